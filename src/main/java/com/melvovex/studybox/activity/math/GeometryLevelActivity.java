/*
 * Lists every GeometryTopic as a tile, labelled by its label. Tapping a tile opens
 * GeometryExamActivity, with "图形与几何" as the category key.
 */
package com.melvovex.studybox.activity.math;

import app.quiz.TileGridActivity;
import math.topic.GeometryTopic;

import java.io.Serializable;

/**
 * 图形与几何关卡选择页面
 */
public class GeometryLevelActivity extends TileGridActivity {

    @Override
    public final Serializable[] getItems() {
        // Tile order is the enum's declaration order.
        return GeometryTopic.values();
    }

    @Override
    public final String getLabel(Serializable item) {
        return ((GeometryTopic) item).label;
    }

    @Override
    public final Class<?> getActivityClass() {
        return GeometryExamActivity.class;
    }
    
    @Override
    public final String getCategoryKey() {
        return "图形与几何";
    }
}
