/*
 * Drives the word-slicing game from its level menu through one won unit and one lost unit. open()
 * reaches the unit screen by way of the word-practice hub and the level menu. slice() puts a
 * labelled item straight into the view's item list and swipes across it, so the game moves on
 * without its thread running. Each test reads gameState, lives and the spoken word from the view,
 * then idles the main looper so the result dialog or toast can appear.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.FruitEngineView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The view's game thread needs a real surface, so the items it would launch are put in its list
 * here and sliced with a swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishSlasherActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    private static EnglishSlasherActivity open() {
        SlasherMenuActivity menu = Robolectric.buildActivity(SlasherMenuActivity.class,
                EnglishWordQuizActivityTest.press(EnglishWordQuizActivityTest.hub(), R.id.btn_mode_8)).setup().get();
        RecyclerView levels = menu.findViewById(R.id.recycler_levels);
        assertEquals(2, levels.getAdapter().getItemCount());
        EnglishHost.row(levels, 0).itemView.performClick();
        Intent unit = shadowOf(menu).getNextStartedActivity();
        assertEquals(EnglishSlasherActivity.class.getName(), unit.getComponent().getClassName());
        return Robolectric.buildActivity(EnglishSlasherActivity.class, unit).setup().get();
    }

    private static void slice(FruitEngineView view, String label, int kind) {
        // The item is placed at (300, 300), and the stroke below runs along y 300 from x 200 to
        // 400, passing through that point. In these tests, kind 1 goes with the called word and
        // kind 2 with a wrong one.
        view.items.add(new FruitEngineView.FloatingItem(label, kind, 300, 300, 0, 0, 60, 40));
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 400, 300, 0);
        // Down and then move, 16 ms apart, make one stroke; both events are recycled after
        // dispatch because obtain takes them from a pool.
        view.onTouchEvent(down);
        view.onTouchEvent(move);
        down.recycle();
        move.recycle();
    }

    @Test
    public void slicingEveryCalledWordWinsTheUnit() {
        EnglishSlasherActivity a = open();
        FruitEngineView view = a.fruitView;
        assertEquals(4, view.level.wordPairs.size());
        assertEquals(view.currentPair.en, EnglishHost.spoken());
        for (int i = 0; i < 4; i++) {
            String word = view.currentPair.en;
            slice(view, word, 1);
            // Each of the first three slices brings a new word, which is spoken; after the fourth
            // slice the unit is over, so the check is skipped there.
            if (i < 3) assertEquals(view.currentPair.en, EnglishHost.spoken());
        }
        // 3 is the state after the win, and 2 is the state after the loss in the next test.
        assertEquals(3, view.gameState);
        ShadowLooper.idleMainLooper();
        assertEquals("挑战完成|你用无影快刀斩断了本单元所有单词！", EnglishHost.result());
        EnglishHost.press(R.id.btn_primary);
        assertTrue(a.isFinishing());
    }

    @Test
    public void slicingWrongWordsBreaksTheShield() {
        EnglishSlasherActivity a = open();
        FruitEngineView view = a.fruitView;
        // Takes entry 1, or entry 0 when entry 1 is the word being called, so the slice hits a
        // word other than the current one.
        String wrong = view.level.wordPairs.get(1).en.equals(view.currentPair.en)
                ? view.level.wordPairs.get(0).en : view.level.wordPairs.get(1).en;
        // Four wrong slices leave one life with the activity still open; the fifth slice ends the
        // game.
        for (int i = 0; i < 4; i++) slice(view, wrong, 2);
        assertEquals(1, view.lives);
        assertFalse(a.isFinishing());
        slice(view, wrong, 2);
        assertEquals(2, view.gameState);
        ShadowLooper.idleMainLooper();
        assertEquals("哎呀，护盾破了，再试一次吧！", ShadowToast.getTextOfLatestToast());
        // The activity finishes only after a further delay, which two idle seconds let pass.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
    }
}
