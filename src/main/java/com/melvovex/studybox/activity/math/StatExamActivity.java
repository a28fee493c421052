/*
 * Supplies a statistics-and-probability exam to `MathExamBaseActivity`. `initViews` reads the
 * topic from the intent's 'type' extra and defaults to `AVG_FIND`; `loadQuestion` asks
 * `QuestionGenerator` for a problem of that topic. The other overrides derive the category id,
 * title and subtitle from the topic, falling back to the category name while it is null.
 */
package com.melvovex.studybox.activity.math;

import app.quiz2.ProblemGenerator;
import app.quiz2.QuestionGenerator;
import app.quiz.MathExamBaseActivity;
import math.topic.StatisticsTopic;

public class StatExamActivity extends MathExamBaseActivity {

    public StatisticsTopic statType;

    @Override
    public final ProblemGenerator.Problem loadQuestion() {
        return QuestionGenerator.createQuestion(statType);
    }

    @Override
    public final void initViews() {
        statType = (StatisticsTopic) getIntent().getSerializableExtra("type");
        if (statType == null) {
            statType = StatisticsTopic.AVG_FIND;
        }
    }

    @Override
    public final String getCategoryId() {
        return statType == null ? "统计与概率" : statType.label;
    }

    @Override
    public final String getCategoryTitle() {
        return "统计与概率 · " + getCategoryId();
    }

    @Override
    public final String getSubtitleText() {
        return statType == null ? "" : ("stat#" + statType.name());
    }

    @Override
    public final String getResultMessage() {
        return "统计与概率闯关成功！";
    }
}
