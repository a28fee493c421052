/*
 * Runs oral arithmetic quizzes from one of three question banks, chosen by the "source" intent
 * extra: a whole grade of practice groups, one practice chapter or group, or an oral bank matched
 * by grade and type. initViews fills questions and sets title and recordKey. loadQuestion then
 * hands out the questions in turn, turning each into a Problem with two judge choices, the bank's
 * own options, or four built choices. onSessionEnd records the outcome under recordKey. If the
 * bank yields nothing, the quiz serves generated ADD_10 problems instead.
 */
package com.melvovex.studybox.activity.math;

import android.text.TextUtils;

import com.melvovex.studybox.repository.MathOralRepository;
import com.melvovex.studybox.repository.MathPracticeRepository;

import app.quiz.MathExamBaseActivity;

import app.quiz2.ProblemGenerator;

import app.stats.StudyUtils;

import app.study.MasteryTracker;

import app.util.ListRotator;
import app.util.NumberPatterns;

import math.topic.ArithmeticTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 口算练习（支持配套练习/综合练习/口算练习题库） */
public class OralExamActivity extends MathExamBaseActivity {

    /**
     * Holds one bank question. Entries from the oral bank carry null options, type and figure, so
     * they always become fill-in questions.
     */
    public static final class OralQuestion {
        public final String question;
        public final String answer;
        public final List<String> options;
        public final String type;          // "judge" 表示判断题
        public final String figure;        // 图形/图片（可空）

        public OralQuestion(String question, String answer, List<String> options, String type, String figure) {
            this.question = question;
            this.answer = answer;
            this.options = options;
            this.type = type;
            this.figure = figure;
        }
    }

    /**
     * initViews fills this list once. index counts questions served so far and keeps rising across
     * rounds.
     */
    public final ArrayList<OralQuestion> questions = new ArrayList<>();
    public int index = 0;

    public String title = "配套练习";

    /**
     * The key under which onSessionEnd records the result. Each source branch builds it with its
     * own StudyUtils helper.
     */
    public String recordKey = "";

    @Override
    public final void initViews() {
        // The literal-first equals checks let a missing extra skip both practice branches and
        // reach the oral bank branch.
        String source = getIntent().getStringExtra("source");

        // ① 综合练习：按年级 code
        if ("practice_grade".equals(source)) {
            String gradeCode = getIntent().getStringExtra("grade_code");
            // The key is built before any lookup, so it is set even when the grade has no groups.
            recordKey = StudyUtils.buildPgKey(gradeCode);
            title = TextUtils.isEmpty(gradeCode) ? "综合练习" : (gradeCode + "综合练习");
            List<MathPracticeRepository.Group> groups =
                    MathPracticeRepository.findGroupsByGrade(this, gradeCode);
            // Groups are appended in the order the repository returns them, and that order is the
            // order in which questions are served.
            for (MathPracticeRepository.Group g :groups) {
                addGroupQuestions(g);
            }
            return;
        }

        // ② 配套练习：按章节 category_id + group_label
        if ("practice".equals(source)) {
            String categoryId = getIntent().getStringExtra("category_id");
            String groupLabel = getIntent().getStringExtra("group_label");
            recordKey = StudyUtils.buildPKey(categoryId, groupLabel);

            // groupLabel 为空时加载整个大类
            if (TextUtils.isEmpty(groupLabel)) {
                MathPracticeRepository.Category category =
                        MathPracticeRepository.findCategory(this, categoryId);
                if (category != null && category.name != null) {
                    title = category.name;
                }

                // If the category or its group list is missing, the list stays empty and the title
                // stays "配套练习".
                List<MathPracticeRepository.Group> groups = category == null? null:category.groups;
                if(groups!=null) {
                    for (MathPracticeRepository.Group g : groups) {
                        addGroupQuestions(g);
                    }
                }
                return;
            }

            MathPracticeRepository.Category category =
                    MathPracticeRepository.findCategory(this, categoryId);
            MathPracticeRepository.Group g = null;
            if (category != null && category.groups != null) {
                // TextUtils.equals compares labels without failing on null, and the first group
                // with a matching label is taken.
                for (MathPracticeRepository.Group x : category.groups) {
                    if (x != null && TextUtils.equals(x.label, groupLabel)) {
                        g = x;
                        break;
                    }
                }
            }

            if (g != null && g.label != null) title = g.label;
            // addGroupQuestions accepts null, so a label with no match leaves the list empty and
            // the generated fallback is used.
            addGroupQuestions(g);
            return;
        }

        // ③ 口算练习题库：按 grade + type 查找
        {
            String grade = getIntent().getStringExtra("grade");
            String oralType = getIntent().getStringExtra("type");

            recordKey = StudyUtils.buildOKey(grade, oralType);

            MathOralRepository.Group matchedGroup = null;
            for (MathOralRepository.Group g : MathOralRepository.loadGroups(this)) {
                if (g == null) continue;
                // TextUtils.equals counts two nulls as equal, so missing extras match a group
                // whose grade and type are both null.
                if (TextUtils.equals(g.grade, grade) && TextUtils.equals(g.type, oralType)) {
                    matchedGroup = g;
                    break;
                }
            }

            if (matchedGroup != null && matchedGroup.type != null) {
                title = matchedGroup.type; //使用 type 作为标题
            }
            if (matchedGroup == null || matchedGroup.questions == null) return;
            for (MathOralRepository.Question q : matchedGroup.questions) {
                // An entry missing its question or its answer is skipped, not shown with an empty
                // field.
                if (q == null || q.q == null || q.a == null) continue;
                questions.add(new OralQuestion(q.q, q.a, null, null, null));
            }
        }
    }

    public final void addGroupQuestions(MathPracticeRepository.Group g) {
        if (g == null || g.questions == null) return;
        for (MathPracticeRepository.Question q : g.questions) {
            // The same skip rule as in the oral bank branch.
            if (q == null || q.q == null || q.a == null) continue;
            questions.add(new OralQuestion(q.q, q.a, q.options, q.type, q.figure));
        }
    }

    @Override
    public final String getCategoryId() {
        return title;
    }

    @Override
    public final String getCategoryTitle() {
        return "配套练习 · " + title;
    }

    @Override
    public final String getSubtitleText() {
        if (title == null || title.isEmpty()) return "";
        // This text is also written into each problem's tag in loadQuestion.
        return "oral#" + title;
    }

    @Override
    public final int getQuestionCount() {
        // 题库为空时默认 10 题，否则按题库数量
        return questions.isEmpty() ? 10 : questions.size();
    }

    @Override
    public final ProblemGenerator.Problem loadQuestion() {
        // getQuestionCount reports 10 in this case, so a whole round is made of generated
        // problems.
        if (questions.isEmpty()) {
            // 兜底：当题库无题时，用生成题保证可玩
            return ProblemGenerator.generate(ArithmeticTopic.ADD_10);
        }

        // 从 0 开始，轮到第 index 题就出第 index 题（再来一组时 index 不清零，取模回到第一题）
        OralQuestion q = questions.get(index % questions.size());
        index++;

        ProblemGenerator.Problem p = new ProblemGenerator.Problem();
        p.question = q.question;
        // The trimmed answer is what the options check and distractor building below work on.
        p.answerText = (q.answer == null) ? "" : q.answer.trim();

        // 1) 判断题（type="judge"）
        if ("judge".equals(q.type)) {
            ArrayList<String> choices = new ArrayList<>();
            choices.add("对");
            choices.add("错");
            p.choices = choices;

        // 2) 选择题（options 至少 4 项且包含答案）
        } else if (q.options != null && q.options.size() >= 4 && q.options.contains(p.answerText)) {
            p.choices = new ArrayList<>(q.options);
            // Only the copy is rotated, so the order stored in q.options stays the same. The
            // rotation key joins the question and the answer with "|".
            ListRotator.rotateInPlace(q.question + "|" + p.answerText, p.choices);

        } else {
            // 3) 填空题（answer 为文本）
            ArrayList<String> choices = new ArrayList<>();
            // The answer is never null here, since it was trimmed above. A blank answer gets four
            // "?" placeholders and is not shuffled.
            if (p.answerText == null || p.answerText.isEmpty()) {
                choices.add("?");
                choices.add("?");
                choices.add("?");
                choices.add("?");
            } else {
                choices.add(p.answerText);

                // 尝试抽取答案中的数字，基于“策略”生成真正的干扰项
                java.util.regex.Matcher m = NumberPatterns.numberPattern.matcher(p.answerText);
                String foundNum = null;
                int start = -1, end = -1;

                // 找到最后一个出现的数字（优先从尾部替换）
                while (m.find()) {
                    foundNum = m.group();
                    start = m.start();
                    end = m.end();
                }

                if (foundNum != null) {
                    // 计算小数位数（若有）
                    int dotIdx = foundNum.indexOf('.');
                    // If the match is "2.50", dotIdx is 1 and the length is 4, so decimals is 2
                    // and unit is 0.01.
                    int decimals = dotIdx < 0 ? 0 : (foundNum.length() - dotIdx - 1);

                    double val = Double.parseDouble(foundNum);
                    double unit = Math.pow(10, -decimals); // 最小单位

                    // 策略：在位数上做小步偏移（+1,-1,+2,-2,+3,-3）
                    int[] shifts = new int[]{1, -1, 2, -2, 3, -3};
                    for (int s : shifts) {
                        if (choices.size() >= 4) break;
                        double newVal = val + s * unit;

                        // 非负检查：若原数非负则跳过负值候选
                        if (newVal < 0 && val >= 0) continue;

                        String newNumStr;
                        if (decimals == 0) {
                            newNumStr = String.valueOf(Math.round(newVal));
                        } else {
                            String fmt = "%." + decimals + "f";
                            // Locale.US keeps "." as the decimal separator whatever the device
                            // locale is, matching the number's original form.
                            newNumStr = String.format(java.util.Locale.US, fmt, newVal);
                        }

                        // Only the last number's span is replaced, so any text around it, such as
                        // a unit, stays the same in each wrong option.
                        String candidate = p.answerText.substring(0, start) + newNumStr + p.answerText.substring(end);
                        if (!choices.contains(candidate)) {
                            choices.add(candidate);
                        }
                    }
                }

                // 候选仍不足时，从 1 递增补足
                int counter = 1;

                while (choices.size() < 4) {
                    String s = String.valueOf(counter++) ;
                    if (!choices.contains(s)) choices.add(s);
                }

                // Shuffling moves the correct answer away from the first slot, where it was added.
                Collections.shuffle(choices);
            }
            p.choices = choices;
        }

        // 图形（可空）
        p.source = q.figure;
        p.tag = getSubtitleText();

        getCategoryTitle();
        return p;
    }

    @Override
    public final void onSessionEnd(boolean isWin) {
        // 记录本关结果
        MasteryTracker.recordAttempt(
                this,
                "MATH",
                this.recordKey,
                "",
                1,
                isWin ? 1 : 0
        );


    }

    @Override
    public final String getResultMessage() {
        // The message uses whatever title the chosen source branch left in place.
        return title + " 闯关成功！";
    }
}
