/*
 * Fills a TileGridActivity under the "因数与倍数" key: every NumberTheoryTopic value becomes a tile,
 * labelled by its label field, and the tile opens NumberTheoryExamActivity.
 */
package com.melvovex.studybox.activity.math;

import app.quiz.TileGridActivity;

import java.io.Serializable;

import math.topic.NumberTheoryTopic;

/** 因倍数入口页面 */
public class NumberTheoryLevelActivity extends TileGridActivity {

    @Override
    public final String getCategoryKey () {
        return "因数与倍数";
    }

    @Override
    public final Class<?> getActivityClass () {
        return NumberTheoryExamActivity.class;
    }

    @Override
    public final Serializable[] getItems () {
        return NumberTheoryTopic.values ();
    }

    @Override
    public final String getLabel (Serializable item) {
        // The cast holds because getItems returns only NumberTheoryTopic values.
        return ((NumberTheoryTopic) item).label;
    }

}
