/*
 * Runs the word quiz through its four question modes and its mistake review. hub(), press() and
 * quiz() open the hub, a mode button and a unit row in turn, each by clicking and then building
 * the next activity from the intent Robolectric recorded. answer() taps an option and idles past
 * the feedback delay. The first test checks that one unit round writes its score, stats, mistake
 * and mastery, and that the mistake card then replays and clears that mistake. The other tests
 * check how each mode shows its question and how mode titles map back to mode indexes.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.study.MasteryTracker;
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
public class EnglishWordQuizActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    static EnglishWordPracticeActivity hub() {
        return Robolectric.buildActivity(EnglishWordPracticeActivity.class,
                EnglishHost.fromMenu(R.id.btn_word_practice)).setup().get();
    }

    /**
     * Clicks the view and returns the intent that the click started; the slasher test uses this as
     * well.
     */
    static Intent press(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The word is read before the click because answering moves on to the next question. A wrong
     * pick is the button after the correct one, wrapping round the four buttons, so when the
     * correct option is 3 the pick is button 0. Six idle seconds let the feedback run out and the
     * next question load.
     */
    private static String answer(EnglishWordQuizActivity q, boolean right) {
        String en = q.currentPair.en;
        q.optionButtons[right ? q.correctOption : (q.correctOption + 1) % 4].performClick();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        return en;
    }

    @Test
    public void unitRoundRecordsStarsAndMistakeWhichTheReviewClears() {
        ActivityController<EnglishWordQuizUnitActivity> unitScreen = Robolectric.buildActivity(
                EnglishWordQuizUnitActivity.class, press(hub(), R.id.btn_mode_0)).setup();
        EnglishWordQuizUnitActivity u = unitScreen.get();
        RecyclerView list = u.findViewById(R.id.recycler_units);
        assertEquals(2, list.getAdapter().getItemCount());
        EnglishHost.row(list, 0).itemView.performClick();
        Intent unit = shadowOf(u).getNextStartedActivity();
        assertEquals(1, unit.getIntExtra("book_type", -1));

        EnglishWordQuizActivity q = Robolectric.buildActivity(EnglishWordQuizActivity.class, unit).setup().get();
        assertEquals(4, q.questionCount);
        assertEquals("book", q.questionText.getText().toString());
        assertEquals("书", q.optionButtons[q.correctOption].getText().toString());
        assertEquals("book", EnglishHost.spoken());
        // One miss on the first question, then right answers to the end, gives three correct out
        // of four; the result shows this as 30 points.
        String missed = answer(q, false);
        while (q.questionIndex < q.questionCount) answer(q, true);

        assertEquals("闯关完成|本次得分：30 分！", EnglishHost.result());
        assertEquals(4, EnglishHost.stat("questions_total"));
        assertEquals(3, EnglishHost.stat("correct_total"));
        String title = EnglishWordQuizActivity.modeTitle(0);
        ArrayList<MistakeRecord> mistakes = MistakeStore.getMistakes(q, "ENGLISH", title);
        assertEquals(missed, mistakes.get(0).item);
        assertEquals("通用版一年级下册 · Unit 1", mistakes.get(0).source);
        assertTrue(MasteryTracker.getMasteryLevel(q, "ENGLISH", title, "Unit 1").level > 0);

        EnglishHost.press(R.id.btn_primary);
        // The result's primary button starts the next unit, at index 1.
        assertEquals(1, shadowOf(q).getNextStartedActivity().getIntExtra("unit_index", -1));

        unitScreen.pause().resume();
        assertEquals("1", ((TextView) u.findViewById(R.id.tv_mistake_count)).getText().toString());
        EnglishWordQuizActivity review = Robolectric.buildActivity(EnglishWordQuizActivity.class,
                press(u, R.id.card_mistake)).setup().get();
        // The review holds only the one missed word, and answering it right empties the store. Its
        // result dialog offers a return label instead of a next unit.
        assertEquals(1, review.questionCount);
        answer(review, true);
        assertTrue(MistakeStore.getMistakes(q, "ENGLISH", title).isEmpty());
        assertEquals("返回", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.btn_primary)).getText().toString());
    }

    private static EnglishWordQuizActivity quiz(EnglishWordPracticeActivity hub, int button) {
        EnglishWordQuizUnitActivity u = Robolectric.buildActivity(EnglishWordQuizUnitActivity.class,
                press(hub, button)).setup().get();
        EnglishHost.row(u.findViewById(R.id.recycler_units), 1).itemView.performClick();
        return Robolectric.buildActivity(EnglishWordQuizActivity.class, shadowOf(u).getNextStartedActivity()).setup().get();
    }

    @Test
    public void chineseToEnglishPictureAndListenModes() {
        EnglishWordPracticeActivity hub = hub();
        // Chinese-to-English shows the meaning as text with no emoji, picture mode shows only the
        // emoji, and listen mode shows a listen button that speaks the word.
        EnglishWordQuizActivity cn = quiz(hub, R.id.btn_mode_1);
        assertEquals("大的", cn.questionText.getText().toString());
        assertEquals("big", cn.optionButtons[cn.correctOption].getText().toString());
        assertEquals(View.GONE, cn.questionEmoji.getVisibility());

        EnglishWordQuizActivity picture = quiz(hub, R.id.btn_mode_2);
        assertEquals("🐘", picture.questionEmoji.getText().toString());
        assertEquals(View.GONE, picture.questionText.getVisibility());

        EnglishWordQuizActivity listen = quiz(hub, R.id.btn_mode_3);
        assertEquals(View.VISIBLE, listen.listenButton.getVisibility());
        assertEquals(View.GONE, listen.questionEmoji.getVisibility());
        listen.listenButton.performClick();
        assertEquals("big", EnglishHost.spoken());
        answer(listen, true);
        assertEquals(1, listen.correctCount);
    }

    @Test
    public void modeTitlesThatKeyMistakesMapBackToTheirModes() {
        // Titles of modes 0 to 3 map back to their indexes. A bare title string maps to 0, while
        // an empty title or a letter-quiz title maps to -1. An out-of-range mode such as 7 gets
        // mode 0's title.
        for (int m = 0; m < 4; m++) assertEquals(m, EnglishWordQuizActivity.indexOfMode(EnglishWordQuizActivity.modeTitle(m)));
        assertEquals(0, EnglishWordQuizActivity.indexOfMode("单词闯关"));
        assertEquals(-1, EnglishWordQuizActivity.indexOfMode(""));
        assertEquals(-1, EnglishWordQuizActivity.indexOfMode("字母练习 · 听音选字母"));
        assertEquals(EnglishWordQuizActivity.modeTitle(0), EnglishWordQuizActivity.modeTitle(7));
        // Spelling titles round-trip for modes 1 to 3, and a null title falls back to mode 3.
        // Letter quiz mode 5 gets mode 0's title.
        for (int m = 1; m < 4; m++) assertEquals(m, SpellingGameActivity.modeFromTitle(SpellingGameActivity.modeTitle(m)));
        assertEquals(3, SpellingGameActivity.modeFromTitle(null));
        assertEquals("字母练习 · 大小写配对", LetterQuizActivity.quizModeTitle(1));
        assertEquals(LetterQuizActivity.quizModeTitle(0), LetterQuizActivity.quizModeTitle(5));
    }
}
