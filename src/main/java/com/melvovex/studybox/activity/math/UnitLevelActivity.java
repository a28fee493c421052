/*
 * Feeds the tile grid every UnitConversionTopic, labelled by its label field under the 单位换算 key,
 * and names UnitExamActivity as the screen for a chosen tile.
 */
package com.melvovex.studybox.activity.math;

import app.quiz.TileGridActivity;
import math.topic.UnitConversionTopic;

import java.io.Serializable;

public class UnitLevelActivity extends TileGridActivity {
    @Override public final String getCategoryKey() { return "单位换算"; }
    @Override public final Serializable[] getItems() { return UnitConversionTopic.values(); }
    @Override public final String getLabel(Serializable item) { return ((UnitConversionTopic) item).label; }
    @Override public final Class<?> getActivityClass() { return UnitExamActivity.class; }
}
