/*
 * Exercises the workbook-practice flow. OralLevelSelectActivity lists items by knowledge point or,
 * after its grade button, by term, and each tile starts OralExamActivity with a source of
 * "practice" or "oral". Mastery and the mistake count reach the list only when it resumes, which
 * is why the tests keep an ActivityController. The third test skips the UI: it puts questions
 * straight into the exam and calls loadQuestion to see how choices are built for each kind of
 * answer.
 */
package com.melvovex.studybox.activity.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.study.MistakeStore;

/** Job: 配套练习 (OralLevelSelectActivity, both tabs and the mistake book) → OralExamActivity. */
@RunWith(RobolectricTestRunner.class)
public class OralExamActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void knowledgeTilePracticesItsGroupAndShowsMasteredAfterAPerfectRound() {
        Intent toLevels = MathRoute.clickMenuCard(R.id.card_workbook);
        ActivityController<OralLevelSelectActivity> controller =
                Robolectric.buildActivity(OralLevelSelectActivity.class, toLevels).setup();
        OralLevelSelectActivity levels = controller.get();
        assertEquals("计算", levels.items.get(0).title);
        assertEquals("表内乘法", levels.items.get(1).title);
        assertEquals("二到五的乘法口诀", levels.items.get(1).subtitle);

        Intent toExam = MathRoute.clickTile(levels, R.id.recycler_oral, 1);
        assertEquals("practice", toExam.getStringExtra("source"));
        assertEquals("calc", toExam.getStringExtra("category_id"));
        // The group label joins the item title and its subtitle inside full-width brackets.
        assertEquals("表内乘法（二到五的乘法口诀）", toExam.getStringExtra("group_label"));
        OralExamActivity exam = MathRoute.open(toExam);
        // The 表内乘法 group is expected to hold four bank questions.
        assertEquals(4, exam.questionCount);
        // Fill-in, multiple choice and judge questions each get their choices.
        assertEquals("3×4=", exam.currentQuestion.question);
        // A fill-in question is given generated choices, and these include its answer, 12.
        assertTrue(exam.currentQuestion.choices.contains("12"));
        for (int i = 0; i < 4; i++) {
            // The third question is a judge item, so its choices are exactly 对 and 错, in that
            // order.
            if (i == 2) assertEquals(Arrays.asList("对", "错"), exam.currentQuestion.choices);
            MathRoute.option(exam.optionButtons, exam.currentQuestion.answerText, true).performClick();
            MathRoute.idle();
        }
        assertEquals("太棒了", MathRoute.dialogTitle());

        // Once the list resumes after a perfect round, the tile's status shows the group as
        // mastered.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = levels.findViewById(R.id.recycler_oral);
        TextView status = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_status);
        assertEquals("✓ 已掌握", status.getText().toString());

        // 再来一组 starts again from the first question instead of running past the list.
        MathRoute.clickDialogButton(R.id.btn_primary);
        assertEquals("3×4=", exam.currentQuestion.question);
        assertEquals("1 / 4", exam.progressView.getText().toString());
    }

    @Test
    public void gradeTileOpensTheOralBankAndAWrongAnswerReachesTheMistakeBook() {
        Intent toLevels = MathRoute.clickMenuCard(R.id.card_workbook);
        ActivityController<OralLevelSelectActivity> controller =
                Robolectric.buildActivity(OralLevelSelectActivity.class, toLevels).setup();
        OralLevelSelectActivity levels = controller.get();
        // In grade mode, term rows such as 一年级上册 and 二年级下册 sit among the type rows listed under
        // them.
        levels.modeGradeButton.performClick();
        assertEquals("一年级上册", levels.items.get(0).title);
        assertEquals("10以内加法", levels.items.get(1).title);
        assertEquals("二年级下册", levels.items.get(4).title);

        Intent toExam = MathRoute.clickTile(levels, R.id.recycler_oral, 1);
        // Grade tiles use source "oral" with a short term code and the type name, and no category
        // id.
        assertEquals("oral", toExam.getStringExtra("source"));
        assertEquals("一上", toExam.getStringExtra("grade"));
        assertEquals("10以内加法", toExam.getStringExtra("type"));
        OralExamActivity exam = MathRoute.open(toExam);
        assertEquals("配套练习 · 10以内加法", exam.getCategoryTitle());
        assertEquals("3+4=", exam.currentQuestion.question);
        // 7 is the answer to 3+4=, so with right=false a different button is clicked.
        MathRoute.option(exam.optionButtons, "7", false).performClick();
        // This note joins the source and the type name, unlike calc notes, which name an
        // ArithmeticTopic.
        assertEquals("oral#10以内加法", MistakeStore.getMistakesBySubject(context, "MATH").get(0).note);

        controller.pause().resume();
        // The book button shows the mistake count only after the list resumes.
        assertEquals("错题本 1", levels.belviTorButton.getText().toString());
        levels.belviTorButton.performClick();
        Intent toMistakes = shadowOf(levels).getNextStartedActivity();
        assertTrue(toMistakes.getBooleanExtra("is_mistake", false));
        // The oral record has no generator tag, so it is replayed as stored.
        MathExamActivity review = MathRoute.open(toMistakes);
        assertEquals("3+4=", review.currentQuestion.question);
        // A replayed question still gets four choices, and the stored answer 7 is among them.
        assertEquals(4, review.currentQuestion.choices.size());
        assertTrue(review.currentQuestion.choices.contains("7"));
    }

    @Test
    public void choicesFollowTheQuestionKindAndAnEmptyBankFallsBackToGeneratedSums() {
        // An unknown type in an unknown grade has no bank, so the exam falls back to ten generated
        // additions written as "a + b = ?".
        Intent unknown = new Intent(context, OralExamActivity.class)
                .putExtra("source", "oral").putExtra("grade", "六下").putExtra("type", "没有这组");
        OralExamActivity exam = MathRoute.open(unknown);
        assertEquals(10, exam.questionCount);
        assertTrue(exam.currentQuestion.question.matches("\\d+ \\+ \\d+ = \\?"));

        // Each row gives an answer followed by the four choices expected after a string sort.
        // Values with a unit keep the unit and run from one below to two above the answer,
        // decimals keep two places, an answer of 0 takes 1, 2 and 3 rather than negatives, and an
        // empty answer gives four question marks.
        String[][] cases = {
                {"16厘米", "15厘米", "16厘米", "17厘米", "18厘米"},
                {"2.50", "2.49", "2.50", "2.51", "2.52"},
                {"0", "0", "1", "2", "3"},
                {"", "?", "?", "?", "?"},
        };
        for (String[] c : cases) {
            // Resetting index to 0 makes loadQuestion read the one question just added.
            exam.questions.clear();
            exam.index = 0;
            exam.questions.add(new OralExamActivity.OralQuestion("q", c[0], null, null, null));
            java.util.List<String> choices = new java.util.ArrayList<>(exam.loadQuestion().choices);
            java.util.Collections.sort(choices);
            // Using the answer as the assertion message means a failure names the case that broke.
            assertEquals(c[0], Arrays.asList(c).subList(1, 5), choices);
        }
        exam.questions.clear();
        exam.index = 0;
        // Fewer than four options, or options without the answer, make a fill-in question.
        exam.questions.add(new OralExamActivity.OralQuestion("q", "B", Arrays.asList("A", "B", "C"), null, null));
        exam.questions.add(new OralExamActivity.OralQuestion("q", "B", Arrays.asList("A", "C", "D", "E"), null, null));
        exam.questions.add(new OralExamActivity.OralQuestion("q", "对", null, "judge", null));
        // loadQuestion must advance index by itself, since the loop calls it twice without
        // resetting. Both questions give B plus the generated 1, 2 and 3 once sorted.
        for (int i = 0; i < 2; i++) {
            java.util.List<String> choices = new java.util.ArrayList<>(exam.loadQuestion().choices);
            java.util.Collections.sort(choices);
            assertEquals(Arrays.asList("1", "2", "3", "B"), choices);
        }
        // The third call reaches the judge question, whose null option list becomes 对 and 错.
        assertEquals(Arrays.asList("对", "错"), exam.loadQuestion().choices);
    }
}
