/*
 * Plays the letter quiz through its listen, case and fact modes. units() opens the mode screen
 * from the English menu, taps a mode, and returns the unit list's controller so a test can pause
 * and resume it. answer() taps the right option or the one after it, then idles past the feedback.
 * The first test checks a full listen round's score, stats and stored mistake, then the
 * one-question review from the mistake card that clears it. The second test checks the
 * random-order toggle, the case and fact question content, and a fact round that has no next
 * group.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.LetterQuizRepository;

import java.util.concurrent.TimeUnit;

import app.study.MistakeRecord;
import app.study.MistakeStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LetterQuizActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    private static ActivityController<LetterQuizUnitActivity> units(int modeButton) {
        LetterQuizModeActivity modes = Robolectric.buildActivity(LetterQuizModeActivity.class,
                EnglishHost.fromMenu(R.id.btn_letter_practice)).setup().get();
        modes.findViewById(modeButton).performClick();
        return Robolectric.buildActivity(LetterQuizUnitActivity.class, shadowOf(modes).getNextStartedActivity()).setup();
    }

    private static Intent open(LetterQuizUnitActivity u, int id) {
        u.findViewById(id).performClick();
        return shadowOf(u).getNextStartedActivity();
    }

    /** Taps the right option, or the one after it, and lets the feedback run out. */
    private static String answer(LetterQuizActivity q, boolean right) {
        // The question is read before the click because answering moves questionIndex on. A wrong
        // pick wraps by the option count, so with four options and answer 3 the pick is 0. The
        // returned key is what the mistake store is expected to hold.
        LetterQuizRepository.Question question = q.questions.get(q.questionIndex);
        int pick = right ? question.answerIndex : (question.answerIndex + 1) % question.options.size();
        q.optionButtons[pick].performClick();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        return question.key();
    }

    @Test
    public void listenRoundRecordsResultAndMistakeThenMistakeReviewClearsIt() {
        ActivityController<LetterQuizUnitActivity> unitScreen = units(R.id.btn_mode_0);
        LetterQuizUnitActivity u = unitScreen.get();
        // The listen mode's unit list has three groups; group 0 holds ten questions and speaks its
        // first letter when it starts.
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) u.findViewById(R.id.recycler_units)).getAdapter().getItemCount());
        EnglishHost.row(u.findViewById(R.id.recycler_units), 0).itemView.performClick();
        Intent group = shadowOf(u).getNextStartedActivity();
        LetterQuizActivity q = Robolectric.buildActivity(LetterQuizActivity.class, group).setup().get();
        assertEquals(10, q.questions.size());
        assertEquals("A", EnglishHost.spoken());

        answer(q, true);
        // Right, then wrong, then right to the end gives 9 of 10 correct. The expected scores here
        // and in the word quiz fit ten points per correct answer.
        String missed = answer(q, false);
        while (q.questionIndex < q.questions.size()) answer(q, true);

        assertEquals("字母练习完成|本次得分：90 分！", EnglishHost.result());
        assertEquals(1, EnglishHost.stat("rounds_total"));
        assertEquals(10, EnglishHost.stat("questions_total"));
        assertEquals(9, EnglishHost.stat("correct_total"));
        String title = LetterQuizActivity.quizModeTitle(0);
        java.util.ArrayList<MistakeRecord> mistakes = MistakeStore.getMistakes(q, "ENGLISH", title);
        assertEquals(1, mistakes.size());
        assertEquals(missed, mistakes.get(0).item);

        // The result's primary button starts group index 1 and closes this quiz.
        EnglishHost.press(R.id.btn_primary);
        Intent next = shadowOf(q).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("unit_index", -1));
        assertTrue(q.isFinishing());

        // The mistake count is read after a pause and resume of the unit screen, and by then the
        // one missed letter shows.
        unitScreen.pause().resume();
        assertEquals("1", ((TextView) u.findViewById(R.id.tv_mistake_count)).getText().toString());
        LetterQuizActivity review = Robolectric.buildActivity(LetterQuizActivity.class, open(u, R.id.card_mistake)).setup().get();
        assertEquals(1, review.questions.size());
        answer(review, true);
        assertTrue(MistakeStore.getMistakes(q, "ENGLISH", title).isEmpty());
        EnglishHost.press(R.id.btn_primary);
        assertTrue(review.isFinishing());
    }

    @Test
    public void caseAndFactModesAndTheOrderToggle() {
        LetterQuizUnitActivity u = units(R.id.btn_mode_1).get();
        // The random-order choice is saved in preferences and passed to the quiz as an extra.
        u.findViewById(R.id.btn_order_random).performClick();
        assertTrue(u.getSharedPreferences("english_letter_prefs", 0).getBoolean("random_order", false));
        EnglishHost.row(u.findViewById(R.id.recycler_units), 2).itemView.performClick();
        Intent last = shadowOf(u).getNextStartedActivity();
        assertTrue(last.getBooleanExtra("extra_random", false));
        LetterQuizActivity q = Robolectric.buildActivity(LetterQuizActivity.class, last).setup().get();
        assertEquals(6, q.questions.size());
        LetterQuizRepository.Question first = q.questions.get(0);
        // In case mode the big letter is the target's upper case, and the right option is its
        // lower case.
        assertEquals(first.target.upper, q.bigLetterText.getText().toString());
        assertEquals(first.target.lower, first.options.get(first.answerIndex));
        answer(q, false);
        assertEquals(1, MistakeStore.getMistakes(q, "ENGLISH", LetterQuizActivity.quizModeTitle(1)).size());

        LetterQuizUnitActivity facts = units(R.id.btn_mode_2).get();
        assertEquals(android.view.View.GONE, facts.findViewById(R.id.row_order_mode).getVisibility());
        EnglishHost.row(facts.findViewById(R.id.recycler_units), 0).itemView.performClick();
        LetterQuizActivity f = Robolectric.buildActivity(LetterQuizActivity.class,
                shadowOf(facts).getNextStartedActivity()).setup().get();
        assertEquals(5, f.questions.size());
        assertFalse(f.questions.get(0).stem.isEmpty());
        // A wrong first fact answer stores the question's key under the fact-mode title. With the
        // other four answered right, five questions give 40.
        String stem = answer(f, false);
        assertEquals(stem, MistakeStore.getMistakes(f, "ENGLISH", LetterQuizActivity.quizModeTitle(2)).get(0).item);
        while (f.questionIndex < f.questions.size()) answer(f, true);
        assertEquals("字母练习完成|本次得分：40 分！", EnglishHost.result());
        // One fact group only: no next level.
        assertEquals("返回", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.btn_primary)).getText().toString());
    }
}
