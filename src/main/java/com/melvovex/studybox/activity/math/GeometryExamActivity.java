/*
 * Runs a geometry exam on top of MathExamBaseActivity. It reads the GeometryTopic from the
 * intent's "type" extra, with RECT_AREA as the fallback. It then fills the base class's hooks for
 * the title, category id, result message, subtitle tag and question generation.
 */
package com.melvovex.studybox.activity.math;

import app.quiz2.MathProblemGenerator;
import app.quiz2.ProblemGenerator.Problem;
import app.quiz.MathExamBaseActivity;
import math.topic.GeometryTopic;

/**
 * 图形与几何考试页面
 * 使用 MathProblemGenerator.generateProblem 生成题目
 */
public class GeometryExamActivity extends MathExamBaseActivity {

    public GeometryTopic geometryType;

    @Override
    public final void initViews() {
        // 获取题型（支持 Serializable 方式传递）
        geometryType = (GeometryTopic) getIntent().getSerializableExtra("type");
        
        // 默认题型，防止空指针
        if (geometryType == null) {
            geometryType = GeometryTopic.RECT_AREA;
        }
    }

    @Override
    public final String getCategoryTitle() {
        return "图形与几何 · " + getCategoryId();
    }

    @Override
    public final Problem loadQuestion() {
        // Relies on initViews having set geometryType, which cannot be null after the fallback.
        return MathProblemGenerator.generateProblem(geometryType);
    }

    @Override
    public final String getCategoryId() {
        if (geometryType != null) {
            return geometryType.label;
        }

        return "图形与几何";
    }

    @Override
    public final String getResultMessage() {
        return "图形与几何闯关成功！";
    }

    @Override
    public final String getSubtitleText() {
        // Produces "geometry#" plus the enum name, for example "geometry#RECT_AREA". This matches
        // the "geometry" case that MathExamActivity uses to regenerate mistakes.
        return geometryType != null ? "geometry#" + geometryType.name() : "";
    }
}
