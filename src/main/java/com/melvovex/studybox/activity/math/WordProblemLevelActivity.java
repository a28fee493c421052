/*
 * Feeds the tile grid every WordProblemTopic, labelled by its label field under the 应用题 key, and
 * names WordProblemExamActivity as the screen for a chosen tile.
 */
package com.melvovex.studybox.activity.math;

import app.quiz.TileGridActivity;
import math.topic.WordProblemTopic;

import java.io.Serializable;

public class WordProblemLevelActivity extends TileGridActivity {
    @Override public final String getCategoryKey() { return "应用题"; }
    @Override public final Serializable[] getItems() { return WordProblemTopic.values(); }
    @Override public final String getLabel(Serializable item) { return ((WordProblemTopic) item).label; }
    @Override public final Class<?> getActivityClass() { return WordProblemExamActivity.class; }
}
