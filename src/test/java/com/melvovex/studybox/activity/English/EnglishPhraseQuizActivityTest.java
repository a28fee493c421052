/*
 * Robolectric tests for the phrase quiz: a full practice round reached from the menu, then each
 * quiz mode opened directly on the first grade. The round test answers through optionButtons at
 * correctIndex and reads score, questionCount and currentItem from the activity. After each answer
 * it idles the main looper so the next question loads. Word order mode is driven through
 * bubbleButtons, confirmButton and backspaceButton with the place helper. Mistakes are read from
 * MistakeStore under the label that modeLabel gives for each mode.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import app.quiz2.StudyStats;
import app.study.MistakeStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EnglishPhraseQuizActivityTest {

    /**
     * Mistake category for mode 0; the round and its review both record and clear under it.
     */
    private static final String MODE0 = EnglishPhraseQuizActivity.modeLabel(0);

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    private static void next() {
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    }

    private static EnglishPhraseQuizActivity quiz(Intent intent) {
        return Robolectric.buildActivity(EnglishPhraseQuizActivity.class, intent).setup().get();
    }

    /**
     * Every quiz opened directly below uses the first grade, g|三年级上册.
     */
    private static EnglishPhraseQuizActivity quiz(int mode) {
        return quiz(new Intent().putExtra("extra_mode", mode).putExtra("extra_group_key", "g|三年级上册"));
    }

    @Test
    public void practiceUnitRoundRecordsMistakeAndStatsThenMistakeCardReviewsIt() {
        Intent practice = EnglishHost.fromMenu(R.id.btn_phrase_practice);
        assertEquals("g|三年级上册", practice.getStringExtra("extra_group_key"));
        EnglishPhrasePracticeActivity p = Robolectric.buildActivity(EnglishPhrasePracticeActivity.class, practice)
                .setup().get();
        p.findViewById(R.id.btn_mode_0).performClick();
        EnglishPhraseQuizUnitActivity u = Robolectric.buildActivity(EnglishPhraseQuizUnitActivity.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
        RecyclerView units = u.findViewById(R.id.recycler_units);
        assertEquals(2, units.getAdapter().getItemCount());
        EnglishHost.row(units, 0).itemView.performClick();
        EnglishPhraseQuizActivity q = quiz(shadowOf(u).getNextStartedActivity());
        assertEquals(10, q.questionCount);

        q.optionButtons[q.correctIndex].performClick();
        // Each right answer is worth 10 points.
        assertEquals(10, q.score);
        next();
        String missed = q.currentItem.en;
        // Adding one modulo 4 always selects a different one of the four options, so this answer
        // is wrong and the English is logged as a mistake straight away.
        q.optionButtons[(q.correctIndex + 1) % 4].performClick();
        assertEquals(missed, MistakeStore.getMistakes(q, "ENGLISH", MODE0).get(0).item);
        next();
        // Answers 3 to 10 are right, giving 9 correct of 10 asked, 90 points, and stats totals of
        // 9 and 10.
        for (int i = 2; i < 10; i++) {
            q.optionButtons[q.correctIndex].performClick();
            next();
        }
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("本次得分：90 分！", ((TextView) result.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(9, StudyStats.prefs(q).getInt("correct_total", 0));
        assertEquals(10, StudyStats.prefs(q).getInt("questions_total", 0));
        TextView nextUnit = result.findViewById(R.id.btn_primary);
        assertEquals("继续下一关", nextUnit.getText().toString());
        // The next unit loads in the same activity, and the grade's remaining level has 2
        // questions.
        nextUnit.performClick();
        assertEquals(2, q.questionCount);

        // The review round holds only the missed phrase, and answering it right clears the
        // mistake.
        u.findViewById(R.id.card_mistake).performClick();
        EnglishPhraseQuizActivity review = quiz(shadowOf(u).getNextStartedActivity());
        assertEquals(1, review.questionCount);
        assertEquals(missed, review.currentItem.en);
        review.optionButtons[review.correctIndex].performClick();
        assertTrue(MistakeStore.getMistakes(review, "ENGLISH", MODE0).isEmpty());
    }

    /**
     * For each word, clicks the first bubble whose text matches; a word with no bubble is skipped.
     * A copy of bubbleButtons is iterated, so a click that changes that list cannot disturb the
     * loop.
     */
    private static void place(EnglishPhraseQuizActivity q, List<String> words) {
        for (String w : words) {
            for (Button b : new ArrayList<>(q.bubbleButtons)) {
                if (b.getText().toString().equals(w)) {
                    b.performClick();
                    break;
                }
            }
        }
    }

    @Test
    public void eachModeAsksItsOwnQuestionAndWordOrderIsChecked() {
        EnglishPhraseQuizActivity cnToEn = quiz(1);
        assertEquals(cnToEn.currentItem.cn, cnToEn.questionText.getText().toString());
        assertEquals(cnToEn.currentItem.en, cnToEn.optionButtons[cnToEn.correctIndex].getText().toString());

        EnglishPhraseQuizActivity listen = quiz(2);
        assertEquals(View.VISIBLE, listen.listenButton.getVisibility());
        assertEquals(View.GONE, listen.questionText.getVisibility());

        EnglishPhraseQuizActivity situation = quiz(3);
        assertEquals("提示：" + situation.currentItem.tip, situation.tipText.getText().toString());

        EnglishPhraseQuizActivity fill = quiz(5);
        // Runs of whitespace are folded to one space before comparing, so the padding around the
        // blank does not matter.
        assertEquals("Good ____ !", fill.questionText.getText().toString().replaceAll("\\s+", " "));
        assertEquals("morning", fill.optionButtons[fill.correctIndex].getText().toString());

        EnglishPhraseQuizActivity classify = quiz(6);
        assertEquals("Good morning!", classify.currentItem.en);
        assertEquals("问候与介绍", classify.optionButtons[classify.correctIndex].getText().toString());
        // None of the options may be the 国籍与朋友 group.
        for (Button b : classify.optionButtons) {
            assertFalse("same topic group", b.getText().toString().equals("国籍与朋友"));
        }

        EnglishPhraseQuizActivity order = quiz(4);
        assertEquals(Arrays.asList("Good", "morning!"), order.answerTokens);
        // Backspace with no word placed only shows a message. Confirming with one of the two words
        // placed shows a toast and scores nothing.
        order.backspaceButton.performClick();
        assertEquals("没有可删的哦~", order.reorderFeedback.getText().toString());
        place(order, Arrays.asList("Good"));
        order.confirmButton.performClick();
        assertEquals("还有单词没有选完哦", ShadowToast.getTextOfLatestToast());
        place(order, Arrays.asList("morning!"));
        order.confirmButton.performClick();
        assertEquals(10, order.score);
        next();
        // The next item's tokens are placed in reverse, so confirming is wrong. The score stays
        // 10, and the English is logged under mode 4's mistake label.
        List<String> reversed = new ArrayList<>(order.answerTokens);
        Collections.reverse(reversed);
        place(order, reversed);
        order.confirmButton.performClick();
        assertEquals(10, order.score);
        assertEquals(order.currentItem.en,
                MistakeStore.getMistakes(order, "ENGLISH", EnglishPhraseQuizActivity.modeLabel(4)).get(0).item);
    }
}
