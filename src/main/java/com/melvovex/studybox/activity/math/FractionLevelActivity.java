/*
 * Feeds TileGridActivity one tile per FractionTopic, labelled by the topic's label. Tapping a tile
 * opens FractionExamActivity, under the category key "分数与小数".
 */
package com.melvovex.studybox.activity.math;

import app.quiz.TileGridActivity;
import math.topic.FractionTopic;

import java.io.Serializable;

/**
 * 分数与小数关卡选择页面
 */
public class FractionLevelActivity extends TileGridActivity {

    @Override
    public final Serializable[] getItems() {
        // values() returns constants in declaration order, so the tiles follow the enum's order.
        return FractionTopic.values();
    }

    @Override
    public final String getLabel(Serializable item) {
        return ((FractionTopic) item).label;
    }

    @Override
    public final Class<?> getActivityClass() {
        return FractionExamActivity.class;
    }
    
    @Override
    public final String getCategoryKey() {
        return "分数与小数";
    }
}
