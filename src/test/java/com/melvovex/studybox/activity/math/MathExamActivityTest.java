/*
 * Drives the maths drill screen end to end through MathRoute. The level list starts
 * MathExamActivity with an ArithmeticTopic in the "type" extra. One deliberate wrong answer and
 * then nine right ones make up a ten-question round, and afterwards the mistake store and the
 * StudyStats preferences are read back. The mistake-mode test depends on its own steps running in
 * order: first the empty book, then one wrong answer, then the review.
 */
package com.melvovex.studybox.activity.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.quiz2.StudyStats;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import math.topic.ArithmeticTopic;

/** Job: 口算特训 (MathLevelSelectActivity) → MathExamActivity, and its mistake mode. */
@RunWith(RobolectricTestRunner.class)
public class MathExamActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void drillRoundJudgesRecordsAndEndsWithItsDialog() {
        // Tile 0 of the calc level list is expected to carry ADD_10; the mistake-mode test uses
        // tile 1, which yields SUB_10.
        MathLevelSelectActivity levels = MathRoute.open(MathRoute.clickMenuCard(R.id.card_calc));
        Intent toExam = MathRoute.clickTile(levels, R.id.recycler_groups, 0);
        assertEquals(ArithmeticTopic.ADD_10, toExam.getSerializableExtra("type"));
        MathExamActivity exam = MathRoute.open(toExam);

        // The scratch pad opens over the question and closes again.
        exam.scratchButton.performClick();
        assertEquals(View.VISIBLE, exam.scratchLayer.getVisibility());
        exam.closeButton.performClick();
        assertEquals(View.GONE, exam.scratchLayer.getVisibility());

        // A wrong answer is saved with the tag mistake mode regenerates from.
        String wrongQuestion = exam.currentQuestion.question;
        // With right=false, option returns the first visible button whose text differs from
        // answerText, so the click is wrong whatever order the options are shuffled into.
        MathRoute.option(exam.optionButtons, exam.currentQuestion.answerText, false).performClick();
        // The record is written at click time, before MathRoute.idle, so it can be read back at
        // once; the note pairs the category id with the topic name, "calc" and "ADD_10".
        List<MistakeRecord> saved = MistakeStore.getMistakesBySubject(context, "MATH");
        assertEquals(1, saved.size());
        assertEquals(wrongQuestion, saved.get(0).question);
        assertEquals("calc#ADD_10", saved.get(0).note);
        // Lets the wrong-answer tip delay run so the activity moves on to question 2.
        MathRoute.idle();

        // Covers questions 2 to 10: before each answer the label is index plus one over ten, e.g.
        // "2 / 10" when i is 1, and all nine are answered right.
        for (int i = 1; i < 10; i++) {
            assertEquals((i + 1) + " / 10", exam.progressText.getText().toString());
            MathRoute.option(exam.optionButtons, exam.currentQuestion.answerText, true).performClick();
            MathRoute.idle();
        }
        // After the tenth answer the result dialog is up; dialogTitle returns null if it were not
        // showing.
        assertEquals("太棒了", MathRoute.dialogTitle());
        // The totals cover the whole round: 10 answered and 9 right, because only the first answer
        // was wrong.
        assertEquals(10, StudyStats.prefs(context).getInt("questions_total", 0));
        assertEquals(9, StudyStats.prefs(context).getInt("correct_total", 0));

        // 再来一组 starts a new round of ten.
        MathRoute.clickDialogButton(R.id.btn_primary);
        // questionIndex returns to 0 on the same activity instance; no new activity is started.
        assertEquals(0, exam.questionIndex);
        assertEquals("1 / 10", exam.progressText.getText().toString());
    }

    @Test
    public void mistakeModeRegeneratesFromTheTagAndResolvesTheMistake() {
        // With no mistakes the mode says so and closes.
        MathLevelSelectActivity levels = MathRoute.open(MathRoute.clickMenuCard(R.id.card_calc));
        // The mistake card starts the exam with is_mistake=true, and this same intent is opened
        // again later for the review.
        levels.findViewById(R.id.card_mistake).performClick();
        Intent toMistakes = shadowOf(levels).getNextStartedActivity();
        assertTrue(toMistakes.getBooleanExtra("is_mistake", false));
        // With no MATH mistakes stored, the activity shows a toast and finishes itself during
        // setup.
        MathExamActivity empty = MathRoute.open(toMistakes);
        assertEquals("太棒了，没有错题！", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        // Tile 1 gives a SUB_10 round, and one wrong answer leaves exactly one MATH mistake for
        // the review to find.
        Intent toExam = MathRoute.clickTile(levels, R.id.recycler_groups, 1);
        MathExamActivity exam = MathRoute.open(toExam);
        MathRoute.option(exam.optionButtons, exam.currentQuestion.answerText, false).performClick();
        MathRoute.idle();

        // Reopening the saved intent now finds that single mistake, so the review holds one
        // question, rebuilt from its tag as a subtraction.
        MathExamActivity review = MathRoute.open(toMistakes);
        assertEquals(1, review.questionCount);
        assertEquals("calc#SUB_10", review.currentQuestion.tag);
        assertTrue(review.currentQuestion.question.contains(" - "));
        // A right answer in review removes the record at once, before any feedback delay has run.
        MathRoute.option(review.optionButtons, review.currentQuestion.answerText, true).performClick();
        assertTrue(MistakeStore.getMistakesBySubject(context, "MATH").isEmpty());
        MathRoute.idle();
        assertEquals("太棒了", MathRoute.dialogTitle());
    }
}
