/*
 * Configures the shared math exam screen for one word-problem topic and gets each question from
 * WordProblemGenerator.generate. initViews reads the topic from the "type" extra and falls back to
 * ADD_ONE_STEP, so the null checks in the title and subtitle getters matter only if they run
 * before initViews.
 */
package com.melvovex.studybox.activity.math;

import app.quiz.MathExamBaseActivity;
import app.quiz2.ProblemGenerator;
import app.quiz2.WordProblemGenerator;
import math.topic.WordProblemTopic;

public class WordProblemExamActivity extends MathExamBaseActivity {
    public WordProblemTopic problemType;

    @Override public final String getCategoryTitle() {
        return "应用题 · " + getCategoryId();
    }

    @Override public final String getSubtitleText() {
        return problemType == null ? "" : "word#" + problemType.name();
    }

    @Override public final ProblemGenerator.Problem loadQuestion() {
        return WordProblemGenerator.generate(problemType);
    }

    @Override public final void initViews() {
        problemType = (WordProblemTopic) getIntent().getSerializableExtra("type");
        if (problemType == null) problemType = WordProblemTopic.ADD_ONE_STEP;
    }

    @Override public final String getCategoryId() {
        return problemType == null ? "应用题" : problemType.label;
    }

    @Override public final String getResultMessage() {
        return "应用题闯关成功！";
    }
}
