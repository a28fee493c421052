/*
 * Configures the shared math exam screen for one unit-conversion topic and gets each question from
 * UnitConversionGenerator. initViews reads the topic from the "type" extra and falls back to
 * LEN_M_CM, so the null checks in the text getters matter only if those run before initViews.
 */
package com.melvovex.studybox.activity.math;

import app.quiz.MathExamBaseActivity;
import app.quiz2.ProblemGenerator;
import app.quiz2.UnitConversionGenerator;
import math.topic.UnitConversionTopic;

public class UnitExamActivity extends MathExamBaseActivity {
    public UnitConversionTopic unit;

    @Override public final String getCategoryTitle() {
        return "单位换算 · " + getCategoryId();
    }

    @Override public final String getSubtitleText() {
        return unit == null ? "" : "unit#" + unit.name();
    }

    @Override public final ProblemGenerator.Problem loadQuestion() {
        return UnitConversionGenerator.generateUnitQuestion(unit);
    }

    @Override public final void initViews() {
        unit = (UnitConversionTopic) getIntent().getSerializableExtra("type");
        if (unit == null) unit = UnitConversionTopic.LEN_M_CM;
    }

    @Override public final String getCategoryId() {
        return unit == null ? "单位换算" : unit.label;
    }

    @Override public final String getResultMessage() {
        return "单位换算闯关成功！";
    }
}
