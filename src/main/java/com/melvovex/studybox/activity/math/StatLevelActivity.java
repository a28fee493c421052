/*
 * Lists every `StatisticsTopic` value as a tile in `TileGridActivity` under the statistics
 * category, labels each tile with the topic's label, and names `StatExamActivity` as the activity
 * class.
 */
package com.melvovex.studybox.activity.math;

import app.quiz.TileGridActivity;
import math.topic.StatisticsTopic;

import java.io.Serializable;

public class StatLevelActivity extends TileGridActivity {

    @Override
    public final String getCategoryKey() {
        return "统计与概率";
    }

    @Override
    public final Serializable[] getItems() {
        return StatisticsTopic.values();
    }

    @Override
    public final String getLabel(Serializable item) {
        return ((StatisticsTopic) item).label;
    }

    @Override
    public final Class<?> getActivityClass() {
        return StatExamActivity.class;
    }
}
