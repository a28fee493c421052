/*
 * Drives the spelling game through its on-screen keys and then checks score, study stats and
 * mistake records. A menu starts a game for a level, and the helpers work out the hidden letters,
 * press the matching keys and confirm. A missed word is stored as a mistake, and a review game
 * started from the menu's mistake card clears it once it is spelled right. Each test first sets up
 * the shared English host through EnglishHost.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvovex.studybox.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.study.MistakeRecord;
import app.study.MistakeStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpellingGameActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    /**
     * Gives the letters the player must type: the word is reduced to letters, lowercased and read
     * at each hidden index in order, so "big" with its first letter shown gives "ig".
     */
    private static String expected(SpellingGameActivity g) {
        String clean = SpellingGameActivity.keepLettersOnly(g.currentWord.en).toLowerCase();
        StringBuilder want = new StringBuilder();
        for (int i : g.hiddenIndexes) want.append(clean.charAt(i));
        return want.toString();
    }

    private static void type(SpellingGameActivity g, char letter) {
        // Presses the first visible key whose label starts with the letter; keys that are not
        // visible are passed over, and if no key matches the test fails.
        for (Button key : g.keyButtons) {
            if (key.getVisibility() == View.VISIBLE && key.getText().charAt(0) == letter) {
                key.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + letter);
    }

    /** Types the hidden letters (the first one swapped for another key when wrong) and confirms. */
    private static String spell(SpellingGameActivity g, boolean right) {
        // Idles first so the current round is on screen before any keys are read.
        ShadowLooper.idleMainLooper();
        // The word is read before confirming because currentWord can change once the game moves
        // on.
        String en = g.currentWord.en;
        String want = expected(g);
        for (int i = 0; i < want.length(); i++) {
            char c = want.charAt(i);
            // For a wrong answer only the first letter changes: the inner loop keeps overwriting
            // c, so c ends as the last key whose letter differs from the wanted one.
            if (!right && i == 0) {
                for (Button key : g.keyButtons) {
                    if (key.getText().charAt(0) != want.charAt(0)) c = key.getText().charAt(0);
                }
            }
            type(g, c);
        }
        g.confirmButton.performClick();
        // Six seconds of main-looper time let the delayed steps after confirming run, including
        // the move to the next word that the callers' loops depend on.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        return en;
    }

    @Test
    public void gapRoundRecordsResultAndMistakeWhichTheReviewClears() {
        EnglishWordPracticeActivity hub = EnglishWordQuizActivityTest.hub();
        ActivityController<SpellingMenuActivity> menuScreen = Robolectric.buildActivity(SpellingMenuActivity.class,
                EnglishWordQuizActivityTest.press(hub, R.id.btn_mode_4)).setup();
        SpellingMenuActivity menu = menuScreen.get();
        // The btn_mode_4 button puts the menu in mode 1, the mode whose mistakes are read back
        // below.
        assertEquals(1, menu.mode);
        EnglishHost.row(menu.findViewById(R.id.recycler_levels), 0).itemView.performClick();
        SpellingGameActivity g = Robolectric.buildActivity(SpellingGameActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(4, g.wordList.size());
        assertEquals("书", g.meaningView.getText().toString());

        ShadowLooper.idleMainLooper();
        // Confirming while letters are still blank only shows a toast and does not end the round.
        g.confirmButton.performClick();
        assertEquals("还有字母没填完哦", ShadowToast.getTextOfLatestToast());

        // One wrong word and then right ones to the end: four words give a score of 3, with four
        // questions and three correct in the stats.
        String missed = spell(g, false);
        while (g.currentIndex < g.wordList.size()) spell(g, true);
        assertEquals("缺字母填空完成", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, g.score);
        assertEquals(4, EnglishHost.stat("questions_total"));
        assertEquals(3, EnglishHost.stat("correct_total"));
        // The mistake is filed under ENGLISH and the title of mode 1; its item is the missed word
        // and its hint is the unit label.
        ArrayList<MistakeRecord> mistakes = MistakeStore.getMistakes(g, "ENGLISH", SpellingGameActivity.modeTitle(1));
        assertEquals(missed, mistakes.get(0).item);
        assertEquals("通用版一年级下册 · Unit 1", mistakes.get(0).hint);

        // The menu shows the new mistake count only after it has been paused and resumed.
        menuScreen.pause().resume();
        assertEquals("1", menu.mistakeCountView.getText().toString());
        // The mistake card starts a review game that holds just the one missed word, and spelling
        // it right removes it from the store.
        SpellingGameActivity review = Robolectric.buildActivity(SpellingGameActivity.class,
                EnglishWordQuizActivityTest.press(menu, R.id.card_mistake)).setup().get();
        assertEquals(1, review.wordList.size());
        spell(review, true);
        assertTrue(MistakeStore.getMistakes(g, "ENGLISH", SpellingGameActivity.modeTitle(1)).isEmpty());
    }

    @Test
    public void firstLetterAndWholeWordModesAndBackspace() {
        EnglishWordPracticeActivity hub = EnglishWordQuizActivityTest.hub();
        SpellingMenuActivity first = Robolectric.buildActivity(SpellingMenuActivity.class,
                EnglishWordQuizActivityTest.press(hub, R.id.btn_mode_5)).setup().get();
        EnglishHost.row(first.findViewById(R.id.recycler_levels), 1).itemView.performClick();
        SpellingGameActivity g = Robolectric.buildActivity(SpellingGameActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // Level row 1 starts with "big"; in this mode the first letter stays shown, so only "ig"
        // has to be typed, and backspace after one letter leaves nothing typed.
        assertEquals("big", g.currentWord.en);
        assertEquals("ig", expected(g));
        type(g, 'i');
        g.backspaceButton.performClick();
        assertTrue(g.typedLetters.isEmpty());
        spell(g, true);
        assertEquals(1, g.score);

        SpellingMenuActivity whole = Robolectric.buildActivity(SpellingMenuActivity.class,
                EnglishWordQuizActivityTest.press(hub, R.id.btn_mode_6)).setup().get();
        EnglishHost.row(whole.findViewById(R.id.recycler_levels), 0).itemView.performClick();
        SpellingGameActivity w = Robolectric.buildActivity(SpellingGameActivity.class,
                shadowOf(whole).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // In whole-word mode every letter is hidden and there is one key per letter; the word is
        // spoken as soon as it is shown.
        assertEquals("book", expected(w));
        assertEquals(4, w.keyButtons.size());
        assertEquals("book", EnglishHost.spoken());
    }
}
