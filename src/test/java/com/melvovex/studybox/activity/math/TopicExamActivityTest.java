/*
 * Checks the shared topic exam flow. Six menu cards each open a TileGridActivity whose tile starts
 * its own MathExamBaseActivity exam. A geometry round is then played to its end, restarted, and
 * replayed from the mistake card. Clicks and idling go through MathRoute, and state such as
 * correctCount, score and progressView is read straight from the activity.
 */
package com.melvovex.studybox.activity.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.quiz.MathExamBaseActivity;
import app.quiz.TileGridActivity;
import app.quiz2.StudyStats;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import math.topic.GeometryTopic;

/** Job: the topic level screens (TileGridActivity) and their exams on MathExamBaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class TopicExamActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachTopicCardOpensItsTilesAndItsExamJudgesARightAnswer() {
        // Cards and exam classes are paired by index, so both arrays must keep the same order.
        int[] cards = {R.id.card_geometry, R.id.card_wordproblem, R.id.card_stat, R.id.card_unit,
                R.id.card_fraction, R.id.card_numbertheory};
        Class<?>[] exams = {GeometryExamActivity.class, WordProblemExamActivity.class, StatExamActivity.class,
                UnitExamActivity.class, FractionExamActivity.class, NumberTheoryExamActivity.class};
        for (int i = 0; i < cards.length; i++) {
            TileGridActivity levels = MathRoute.open(MathRoute.clickMenuCard(cards[i]));
            // The second tile is used; its intent must name the matching exam class and carry a
            // type.
            Intent toExam = MathRoute.clickTile(levels, R.id.recycler_groups, 1);
            assertEquals(exams[i].getName(), toExam.getComponent().getClassName());
            assertNotNull(toExam.getSerializableExtra("type"));
            MathExamBaseActivity exam = MathRoute.open(toExam);
            MathRoute.option(exam.optionButtons, exam.currentQuestion.answerText, true).performClick();
            // One right pick counts once, and after idling the progress shows the second of ten
            // questions.
            assertEquals(exams[i].getSimpleName(), 1, exam.correctCount);
            MathRoute.idle();
            assertEquals("2 / 10", exam.progressView.getText().toString());
        }
    }

    @Test
    public void roundEndsAfterTheLastQuestionAndAgainStartsOverWithoutCrashing() {
        TileGridActivity levels = MathRoute.open(MathRoute.clickMenuCard(R.id.card_geometry));
        Intent toExam = MathRoute.clickTile(levels, R.id.recycler_groups, 0);
        assertEquals(GeometryTopic.values()[0], toExam.getSerializableExtra("type"));
        MathExamBaseActivity exam = MathRoute.open(toExam);

        // The single wrong answer is stored as a MATH mistake whose note joins "geometry#" and the
        // topic name. That note is later used to rebuild the question.
        MathRoute.option(exam.optionButtons, exam.currentQuestion.answerText, false).performClick();
        List<MistakeRecord> saved = MistakeStore.getMistakesBySubject(context, "MATH");
        assertEquals(1, saved.size());
        assertEquals("geometry#" + GeometryTopic.values()[0].name(), saved.get(0).note);
        MathRoute.idle();
        for (int i = 1; i < 10; i++) {
            MathRoute.option(exam.optionButtons, exam.currentQuestion.answerText, true).performClick();
            MathRoute.idle();
        }
        assertEquals("太棒了", MathRoute.dialogTitle());
        // Only the nine right answers reach the stored total.
        assertEquals(9, StudyStats.prefs(context).getInt("correct_total", 0));

        MathRoute.clickDialogButton(R.id.btn_primary);
        // The primary button resets the score and restarts at question one.
        assertEquals(0, exam.score);
        assertEquals("1 / 10", exam.progressView.getText().toString());

        // The level screen's mistake card replays the saved question regenerated from its tag.
        levels.findViewById(R.id.card_mistake).performClick();
        // The started intent is read from the level screen, because the mistake card starts the
        // review exam from there.
        Intent toMistakes = shadowOf(levels).getNextStartedActivity();
        MathExamActivity review = MathRoute.open(toMistakes);
        // The review question carries the same tag as the saved note and still offers its right
        // answer among the choices.
        assertEquals("geometry#" + GeometryTopic.values()[0].name(), review.currentQuestion.tag);
        assertTrue(review.currentQuestion.choices.contains(review.currentQuestion.answerText));
    }
}
