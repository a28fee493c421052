/*
 * Plays the fruit games through their real menus: the fruit menu is reached from the game menu,
 * the campaign and free buttons open the level select, and the mode buttons start FruitActivity or
 * FruitBaseActivity. The helpers share fields with the view's loop thread. startLoop must come
 * first. nextItem resets the spawn time so the loop throws again. sliceNewest holds the item
 * list's lock while it swipes. A FixedRandom has to be set before the loop starts if the first
 * throw is to use it. Every test pauses the activity in a finally block, so this also happens when
 * an assertion fails.
 */
package com.melvovex.studybox.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.FruitEngineView;
import com.melvovex.studybox.view.FruitNinjaView;

import app.quiz2.ProgressStore2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/**
 * The fruit views start their frame loop thread once the surface exists; Robolectric never creates one, so
 * the tests fire surfaceCreated as the host would. The loops time their throws by the wall clock, so the tests make
 * the next throw due instead of waiting for it; rolls that pick fruit or bomb come from a fixed Random where a case needs one kind.
 */
@RunWith(RobolectricTestRunner.class)
public class FruitGamesTest {

    /** nextInt always gives the set value (kept under the bound). */
    static final class FixedRandom extends Random {
        /**
         * volatile, because the loop thread reads it while the test thread may change it mid-run,
         * as the classic test does after its first slice.
         */
        volatile int value;

        FixedRandom(int value) {
            this.value = value;
        }

        @Override
        public int nextInt(int bound) {
            // Clamps into [0, bound). For example, 99 with a bound of 10 gives 9, so a large value
            // always yields the highest roll and 0 the lowest.
            return Math.min(value, bound - 1);
        }
    }

    private static FruitMenuActivity fruitMenu() {
        // Clicks the fruit button on the game menu, then starts the activity from the intent that
        // click produced.
        return GameRoute.open(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_fruit_ninja));
    }

    private static LinearLayout levelButton(LevelSelectActivity select, int world, int level) {
        RecyclerView list = select.findViewById(R.id.rv_levels);
        // world and level are 1-based: world picks the list row, and level picks the child in that
        // row's container. The row must already be laid out, or the view holder is null and the
        // next line throws.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(world - 1);
        LinearLayout levels = row.itemView.findViewById(R.id.layout_levels_container);
        return (LinearLayout) levels.getChildAt(level - 1);
    }

    /** Fires surfaceCreated as the host would and waits for the loop's own first throw (due at once). */
    private static void startLoop(FruitEngineView v) throws InterruptedException {
        // The bitmap holder is set before surfaceCreated, so the loop has a drawable surface from
        // its first frame.
        v.holder = new GameRoute.BitmapSurfaceHolder();
        v.surfaceCreated(v.holder);
        // lastSpawnMs starts at 0, so any other value shows that the loop's first throw has
        // happened.
        GameRoute.waitForThread(() -> v.lastSpawnMs != 0);
    }

    /** Makes the next throw due (the loop times it by the wall clock) and waits until the loop has thrown it. */
    private static void nextItem(FruitEngineView v) throws InterruptedException {
        // The earlier time is kept so that the wait below accepts only a spawn time that is
        // neither the 0 just written nor the old one, which means a fresh throw.
        long before = v.lastSpawnMs;
        v.lastSpawnMs = 0;
        GameRoute.waitForThread(() -> v.lastSpawnMs != 0 && v.lastSpawnMs != before);
    }

    /** Swipes through the newest item while holding the items lock, so the loop can't move it meanwhile. */
    private static void sliceNewest(FruitEngineView v) {
        synchronized (v.items) {
            // The newest item is the last in the list, and the swipe crosses the whole width at
            // that item's y.
            GameRoute.swipe(v, v.items.get(v.items.size() - 1).y);
        }
    }

    @Test
    public void campaignLevelWinSavesStarsAndUnlocksTheNextLevel() throws Exception {
        FruitMenuActivity menu = fruitMenu();
        Intent free = GameRoute.click(menu, R.id.btn_free_select);
        assertTrue(free.getBooleanExtra("IS_FREE_MODE", false));
        // World 2, level 5 is deep enough that campaign mode would lock it. In free mode its first
        // cell has no ImageView lock overlay.
        FrameLayout freeLevel5 = (FrameLayout) levelButton(GameRoute.open(free), 2, 5).getChildAt(0);
        assertFalse(freeLevel5.getChildAt(0) instanceof ImageView);            // free mode: nothing locked

        Intent selectIntent = GameRoute.click(menu, R.id.btn_campaign);
        assertFalse(selectIntent.getBooleanExtra("IS_FREE_MODE", true));
        LevelSelectActivity select = GameRoute.open(selectIntent);

        // Clicking a locked level starts nothing and only shows a toast.
        levelButton(select, 1, 2).performClick();   // locked until 1-1 has stars
        assertNull(shadowOf(select).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        levelButton(select, 1, 1).performClick();
        Intent play = shadowOf(select).getNextStartedActivity();
        // MODE 1 is the campaign. The endless and timed tests show 2 and 3.
        assertEquals(1, play.getIntExtra("MODE", 0));
        assertEquals(1, play.getIntExtra("WORLD", 0));
        assertEquals(1, play.getIntExtra("LEVEL", 0));
        ActivityController<FruitActivity> c = GameRoute.start(play);
        FruitEngineView v = c.get().gameView;
        try {
            startLoop(v);
            // With 10 points a fruit, 290 plus one cut makes 300. gameState 3 is the win state,
            // the same one the timed mode ends in.
            v.score = 290;   // 29 fruit already cut: the next one reaches the level's 300
            sliceNewest(v);
            assertEquals(3, v.gameState);
            assertEquals("太棒了！获得 3 颗星！", ShadowToast.getTextOfLatestToast());
        } finally {
            c.pause();
        }
        // A fresh ProgressStore2 reads the stars back, which shows the win was persisted for world
        // 1, level 1.
        assertEquals(3, new ProgressStore2(select).getStars(1, 1));

        // The select screen is reopened so its rows are rebuilt from the stored progress.
        LevelSelectActivity again = GameRoute.open(selectIntent);
        LinearLayout level1 = levelButton(again, 1, 1);
        // Child 1 of a level button holds one view for each star earned.
        assertEquals(3, ((ViewGroup) level1.getChildAt(1)).getChildCount());   // three star icons
        FrameLayout level2 = (FrameLayout) levelButton(again, 1, 2).getChildAt(0);
        assertFalse(level2.getChildAt(0) instanceof ImageView);                // no lock any more
    }

    @Test
    public void endlessModeCostsALifePerBombAndEndsAfterTheLast() throws Exception {
        Intent intent = GameRoute.click(fruitMenu(), R.id.btn_endless);
        assertEquals(2, intent.getIntExtra("MODE", 0));
        ActivityController<FruitActivity> c = GameRoute.start(intent);
        FruitEngineView v = c.get().gameView;
        try {
            // Set before startLoop, so the loop's very first throw is already a bomb.
            v.random = new FixedRandom(0);   // every roll throws a bomb
            startLoop(v);
            assertEquals(5, v.lives);
            // Lives count 5 → 4 … 0. The first pass cuts the loop's own first throw, and each
            // later pass forces a new throw and cuts that one. gameState 2 after the fifth bomb is
            // the game-over state.
            for (int lives = 4; lives >= 0; lives--) {
                if (lives < 4) nextItem(v);
                sliceNewest(v);
                assertEquals(lives, v.lives);
            }
            assertEquals(2, v.gameState);
            assertEquals("游戏结束，再接再厉！", ShadowToast.getTextOfLatestToast());

            // A single ACTION_DOWN, with no ACTION_UP, is enough to restart.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));   // tap restarts
            assertEquals(1, v.gameState);
            assertEquals(5, v.lives);
        } finally {
            c.pause();
        }
    }

    @Test
    public void timedModeEndsWhenNinetySecondsHavePassed() throws Exception {
        Intent intent = GameRoute.click(fruitMenu(), R.id.btn_zen);
        assertEquals(3, intent.getIntExtra("MODE", 0));
        ActivityController<FruitActivity> c = GameRoute.start(intent);
        FruitEngineView v = c.get().gameView;
        try {
            startLoop(v);
            sliceNewest(v);
            assertEquals(10, v.score);
            // timeLeftMs counts down from 90000. Anything above 80000 shows that the round has
            // only just begun.
            assertTrue(v.timeLeftMs > 80000 && v.timeLeftMs <= 90000);
            // Only the field is lowered. The loop's own countdown then takes it to zero and
            // switches gameState to 3.
            v.timeLeftMs = 50;                       // skip to the last moments of the 90 s
            GameRoute.waitForThread(() -> v.gameState == 3);
            // The timed mode runs with 99 lives.
            assertEquals(99, v.lives);
            assertEquals(0, new ProgressStore2(c.get()).getStars(1, 1));   // only the campaign stores stars
        } finally {
            c.pause();
        }
    }

    @Test
    public void classicSlicingScoresFruitAndBombsEndTheRound() throws Exception {
        FruitMenuActivity menu = fruitMenu();
        // The brain-challenge button starts no activity and only shows a toast.
        menu.findViewById(R.id.btn_brain).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("敬请期待：脑力挑战模式开发中！", ShadowToast.getTextOfLatestToast());

        ActivityController<FruitBaseActivity> c = GameRoute.start(GameRoute.click(menu, R.id.btn_classic));
        FruitNinjaView v = c.get().ninjaView;
        FixedRandom rolls = new FixedRandom(99);   // 99: fruit, 0: bomb
        try {
            v.random = rolls;
            v.holder = new GameRoute.BitmapSurfaceHolder();
            v.surfaceCreated(v.holder);
            GameRoute.waitForThread(() -> v.lastSpawnTime != 0);   // the loop's own first throw is due at once
            // Six passes. At lives == 5 a fruit is cut, which scores 10 and costs no life. After
            // that the rolls switch to bombs, and each of the passes 4 … 0 costs one life until
            // gameOver.
            for (int lives = 5; lives >= 0; lives--) {
                if (lives < 5) {
                    long before = v.lastSpawnTime;
                    v.lastSpawnTime = 0;                 // the next throw is due (timed by the wall clock)
                    GameRoute.waitForThread(() -> v.lastSpawnTime != 0 && v.lastSpawnTime != before);
                }
                synchronized (v.sprites) {
                    GameRoute.swipe(v, v.sprites.get(v.sprites.size() - 1).y);
                }
                if (lives == 5) {
                    assertEquals(10, v.score);
                    // Changed after the first slice, so every later throw is a bomb. The volatile
                    // field lets the loop thread see the change.
                    rolls.value = 0;
                }
                assertEquals(lives, v.lives);
            }
            assertTrue(v.gameOver);
            // The restart tap also resets score and lives to their starting values.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));   // tap restarts
            assertFalse(v.gameOver);
            assertEquals(0, v.score);
            assertEquals(5, v.lives);
        } finally {
            c.pause();
        }
    }

}
