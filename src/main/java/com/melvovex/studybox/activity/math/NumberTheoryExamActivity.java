/*
 * Number-theory quiz screen on top of MathExamBaseActivity. initViews reads the topic from the
 * "type" intent extra and falls back to FACTOR_FIND. The title, subtitle tag and every question
 * then come from that topic, and loadQuestion hands the stored topic to NumberTheoryGenerator.
 */
package com.melvovex.studybox.activity.math;

import app.quiz.MathExamBaseActivity;

import app.quiz2.NumberTheoryGenerator;
import app.quiz2.ProblemGenerator;

import math.topic.NumberTheoryTopic;

/** 因数与倍数练习 */
public class NumberTheoryExamActivity extends MathExamBaseActivity {

    public NumberTheoryTopic type;

    @Override
    public final void initViews () {
        type = (NumberTheoryTopic) getIntent ().getSerializableExtra ("type");
        // A launch without the extra, or with a value of another type, still gets a valid topic.
        if (type == null) type = NumberTheoryTopic.FACTOR_FIND;
    }

    @Override
    public final String getCategoryId () {
        // The null check covers a call that comes before initViews has set the topic.
        return type == null ? "因数与倍数" : type.label;
    }

    @Override
    public final String getCategoryTitle () {
        return "因数与倍数 · " + getCategoryId ();
    }

    @Override
    public final String getSubtitleText () {
        if (type == null) return "";
        return "number#" + type.name ();
    }

    @Override
    public final String getResultMessage () {
        return "因数与倍数闯关成功！";
    }

    @Override
    public final ProblemGenerator.Problem loadQuestion () {
        return NumberTheoryGenerator.generate (type);
    }

}
