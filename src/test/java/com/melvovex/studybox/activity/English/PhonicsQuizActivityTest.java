/*
 * Plays phonics quiz units and checks scores, stars, unlocking and retry. play() walks quizItems
 * from currentIndex. A follow-along item (type 3 with the done button shown) is confirmed with
 * done, and is recorded first when answering wrong. Any other item is answered by tapping the
 * option that matches, or does not match, the expected text. After each step the main looper idles
 * six seconds so the next item loads. Results go to the progress preferences and the shared star
 * count, and the unit menu shows them after a resume.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.quiz2.StarStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhonicsQuizActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    /** Plays the whole unit: listen and sound questions right or wrong, every follow-along confirmed. */
    private static void play(PhonicsQuizActivity q, boolean right) {
        play(q, right, () -> false);
    }

    /** Plays on until the unit ends or the condition holds. */
    private static void play(PhonicsQuizActivity q, boolean right, BooleanSupplier until) {
        // The condition is checked before each item, so play stops with the matching item still
        // current.
        while (q.currentIndex < q.quizItems.size() && !until.getAsBoolean()) {
            PhonicsQuizActivity.QuizItem item = q.quizItems.get(q.currentIndex);
            if (q.doneButton.getVisibility() == View.VISIBLE && item.type == 3) {
                if (!right) {
                    // Follow-along: record, stop, and the replay button appears for the take.
                    q.recordButton.performClick();
                    assertTrue(q.recording && q.recordManager.recording);
                    EnglishHost.microphoneWrites(q.recordManager.recordFile);
                    q.recordButton.performClick();
                    assertFalse(q.recording);
                    assertEquals(View.VISIBLE, q.replayButton.getVisibility());
                }
                q.doneButton.performClick();
            } else {
                // A question whose big text is "?" asks for the letter; any other question asks
                // for the phonics sound.
                String want = q.bigQuestionText.getText().toString().equals("?") ? item.letter.letter : item.letter.phonicsSound;
                for (int i = 0; i < q.optionsLayout.getChildCount(); i++) {
                    TextView option = (TextView) q.optionsLayout.getChildAt(i);
                    // Taps the first option whose match with the expected text equals right: the
                    // matching option when right, the first other option when wrong. Every option
                    // child is cast to TextView.
                    if (option.getText().toString().equals(want) == right) {
                        option.performClick();
                        break;
                    }
                }
            }
            // Six idle seconds let the feedback delay pass and the next item load before the loop
            // reads currentIndex again.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        }
    }

    private static TextView dialogText(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void unitRoundGivesStarsAndUnlocksTheNextUnit() {
        PhonicsHomeActivity home = Robolectric.buildActivity(PhonicsHomeActivity.class,
                EnglishHost.fromMenu(R.id.btn_phonics)).setup().get();
        home.findViewById(R.id.card_quiz).performClick();
        ActivityController<PhonicsQuizMenuActivity> menuScreen = Robolectric.buildActivity(
                PhonicsQuizMenuActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        PhonicsQuizMenuActivity menu = menuScreen.get();
        RecyclerView list = menu.findViewById(R.id.recycler_units);
        // There are four units, and unit 1 is locked before unit 0 is passed.
        assertEquals(4, list.getAdapter().getItemCount());
        PhonicsQuizMenuActivity.UnitAdapter.UnitViewHolder second =
                (PhonicsQuizMenuActivity.UnitAdapter.UnitViewHolder) EnglishHost.row(list, 1);
        assertEquals(View.VISIBLE, second.lockIcon.getVisibility());

        ((PhonicsQuizMenuActivity.UnitAdapter.UnitViewHolder) EnglishHost.row(list, 0)).quizButton.performClick();
        PhonicsQuizActivity q = Robolectric.buildActivity(PhonicsQuizActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(9, q.quizItems.size());
        play(q, true);

        assertEquals("闯关成功！", dialogText(R.id.tv_title).getText().toString());
        // 9 of 9 earns three stars, saved as stars_0 together with passed_0. The shared star count
        // goes from 20 to 26, and 20 is the count the failing test leaves unchanged.
        assertEquals("正确 9 / 9\n★★★", dialogText(R.id.tv_message).getText().toString());
        assertEquals(3, q.progressStore.prefs.getInt("stars_0", 0));
        assertTrue(q.progressStore.prefs.getBoolean("passed_0", false));
        assertEquals(20 + 6, StarStore.getStarCount(q));
        assertEquals(1, EnglishHost.stat("rounds_total"));

        // After the pause and resume the menu shows unit 1 unlocked, with its quiz button visible.
        menuScreen.pause().resume();
        second = (PhonicsQuizMenuActivity.UnitAdapter.UnitViewHolder) EnglishHost.row(list, 1);
        assertEquals(View.GONE, second.lockIcon.getVisibility());
        assertEquals(View.VISIBLE, second.quizButton.getVisibility());
    }

    @Test
    public void wrongAnswersGiveNoStarsAndRetryStartsOver() {
        // The wrong-answer play records each follow-along item before confirming it, so the
        // permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PhonicsQuizActivity q = Robolectric.buildActivity(PhonicsQuizActivity.class,
                new android.content.Intent().putExtra("unit_index", 3)).setup().get();
        assertEquals(7, q.quizItems.size());
        // Every option pick is wrong and each done tap counts once, so 2 of 7 matches two
        // follow-along items. No stars are added and no passed_3 key is written.
        play(q, false);
        assertEquals("再试一次吧", dialogText(R.id.tv_title).getText().toString());
        assertEquals("正确 2 / 7\n☆☆☆", dialogText(R.id.tv_message).getText().toString());
        assertFalse(q.progressStore.prefs.contains("passed_3"));
        assertEquals(20, StarStore.getStarCount(q));

        // Retry resets the index and the count and shows item 1 of 7.
        EnglishHost.press(R.id.btn_primary);
        assertEquals(0, q.currentIndex);
        assertEquals(0, q.correctCount);
        assertEquals("1 / 7", q.progressText.getText().toString());
    }

    /** A double tap on a follow-along's done button counts the item once and moves on by one. */
    @Test
    public void doubleTapOnFollowAlongDoneCountsOnce() {
        PhonicsQuizActivity q = Robolectric.buildActivity(PhonicsQuizActivity.class,
                new android.content.Intent().putExtra("unit_index", 0)).setup().get();
        // Stops on the first follow-along item; two done taps before any idling must advance by
        // one item and add one to the score.
        play(q, true, () -> q.quizItems.get(q.currentIndex).type == 3);
        int index = q.currentIndex;
        int score = q.correctCount;
        q.doneButton.performClick();
        q.doneButton.performClick();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(index + 1, q.currentIndex);
        assertEquals(score + 1, q.correctCount);
    }
}
