/*
 * Runs a fraction and decimal exam on top of MathExamBaseActivity. It reads the FractionTopic from
 * the intent's "type" extra and falls back to FRACTION_ADD_SAME. It then answers the base class's
 * hooks for the title, category id, question source, result message and subtitle tag.
 */
package com.melvovex.studybox.activity.math;

import app.quiz2.ProblemGenerator.Problem;
import app.quiz2.QuestionGenerator2;
import app.quiz.MathExamBaseActivity;
import math.topic.FractionTopic;

/**
 * 分数与小数考试页面
 * 使用 QuestionGenerator2.generateQuestion 生成题目
 */
public class FractionExamActivity extends MathExamBaseActivity {

    public FractionTopic fractionType;

    @Override
    public final void initViews() {
        // 获取题型（支持 Serializable 方式传递）
        fractionType = (FractionTopic) getIntent().getSerializableExtra("type");
        
        // 默认题型，防止空指针
        if (fractionType == null) {
            fractionType = FractionTopic.FRACTION_ADD_SAME;
        }
    }

    @Override
    public final String getCategoryTitle() {
        return "分数与小数 · " + getCategoryId();
    }

    @Override
    public final Problem loadQuestion() {
        // Depends on initViews having set fractionType first, which the fallback guarantees is
        // non-null.
        return QuestionGenerator2.generateQuestion(fractionType);
    }

    @Override
    public final String getCategoryId() {
        if(fractionType != null) {
            return fractionType.label;
        }
        return "分数与小数";
    }

    @Override
    public final String getResultMessage() {
        return "分数与小数闯关成功！";
    }
    
    @Override
    public final String getSubtitleText() {

        // Produces tags such as "fraction#FRACTION_ADD_SAME". MathExamActivity splits these at the
        // first '#' and, under "fraction", regenerates a mistake from the same topic.
        return fractionType != null ? "fraction#" + fractionType.name() : "";
    }
}
