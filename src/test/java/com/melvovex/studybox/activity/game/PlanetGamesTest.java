/*
 * Drives the three grow-a-planet activities end to end, opening each from the game menu and
 * attaching an off-screen bitmap surface holder before the activity resumes, so the loop thread
 * has a surface to draw on from its first frame. Each test stages a collision the same way. It
 * pauses the activity to stop the loop, edits the view's body lists at the planet's camera
 * position, then resumes and waits for a score change or the result dialog. It then checks the
 * dialog, presses the primary button to replay, and checks the reset state and touch steering.
 * Every test pauses in its finally block so no loop thread outlives it.
 */
package com.melvovex.studybox.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.melvovex.studybox.R;

import app.ui.PlanetGameView;
import app.ui.PlanetView;
import app.ui.PlanetView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;

import java.util.function.BiConsumer;

/**
 * The three grow-a-planet games run their frame loop on the thread the activity starts in onResume. The
 * tests steer by touch, pause the activity (which joins the loop) to put a body in the planet's path, resume,
 * and wait (bounded) for the loop to eat it or be eaten. A wide screen keeps the random bodies, which spawn
 * about a screen away, from reaching the planet during a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1800dp")
public class PlanetGamesTest {

    /** Starts the game from its menu intent, giving its view a drawable surface before onResume starts the loop. */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent,
                                                                    BiConsumer<T, SurfaceHolder> setHolder) {
        // Only create and start run here, so the holder is in place before resume, which is when
        // the loop thread begins.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create().start();
        setHolder.accept(c.get(), new GameRoute.BitmapSurfaceHolder());
        // postCreate, resume and visible complete the lifecycle; the view's surface is already the
        // bitmap holder at this point.
        c.postCreate(null).resume().visible();
        // Runs whatever resume posted to the main looper, so the view has measured its screen
        // before the test reads it.
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static boolean resultShown() {
        // Only the newest dialog is checked, and it must still be showing, so a dismissed result
        // dialog from an earlier round reads as false.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** The fact cards under the heading in the result dialog's custom area. */
    private static int factCards() {
        LinearLayout custom = GameRoute.dialog().findViewById(R.id.ll_custom);
        // The custom area's first child holds a heading followed by one card per fact, so the
        // heading is subtracted: three children mean two cards.
        return ((LinearLayout) custom.getChildAt(0)).getChildCount() - 1;
    }

    @Test
    public void planetGrowsCollectsShardsAndShowsFactCardsThenPlaysAgain() throws Exception {
        ActivityController<PlanetActivity> c = start(PlanetActivity.class,
                GameRoute.click(GameRoute.openGameMenu(), R.id.btn_planet), (a, h) -> a.renderer.holder = h);
        PlanetView2 v = c.get().renderer;
        try {
            // A positive width shows the view was measured on the wide qualifier screen before any
            // body is placed relative to it.
            assertTrue(v.screenWidth > 0);
            // Pausing joins the loop thread, so the list edits below cannot race a frame.
            c.pause();
            // Clearing drops every randomly spawned body, so only the staged ones can touch the
            // planet.
            v.asteroids.clear();
            v.bonuses.clear();
            PlanetView2.Asteroid small = v.new Asteroid();
            // Radius 60 at the camera position overlaps the planet, and the later asserts show it
            // is small enough to be eaten rather than to eat.
            small.radius = 60;
            small.posX = v.camX;
            small.posY = v.camY;
            v.asteroids.add(small);
            for (int i = 0; i < 2; i++) {
                PlanetView2.Bonus shard = v.new Bonus();
                // The test counts kind 2 as a shard: two of these must raise collected to 2 and
                // later show two fact cards.
                shard.kind = 2;
                shard.posX = v.camX;
                shard.posY = v.camY;
                v.bonuses.add(shard);
            }
            c.resume();
            // Waiting for mass above 99, not equal to 100, lets a floating-point sum just under or
            // over 100 end the wait; the exact value is asserted next.
            GameRoute.waitForThread(() -> v.collected == 2 && v.mass > 99);
            assertEquals(100.0, v.mass, 1e-6);   // areas add: sqrt(80² + 60²)

            c.pause();
            PlanetView2.Asteroid big = v.new Asteroid();
            // A radius of 1000 dwarfs the planet's mass of 100, so the planet is the one eaten and
            // the result dialog opens.
            big.radius = 1000;
            big.posX = v.camX;
            big.posY = v.camY;
            v.asteroids.add(big);
            c.resume();
            GameRoute.waitForThread(PlanetGamesTest::resultShown);
            // The loss pauses the game, which is why the dialog can sit there while the loop keeps
            // running.
            assertTrue(v.paused);
            assertEquals("被大魔王吃掉啦", GameRoute.dialogText(R.id.tv_title));
            assertTrue(GameRoute.dialogText(R.id.tv_message).startsWith("最终质量：【 "));
            // Two fact cards, one for each shard collected before the loss.
            assertEquals(2, factCards());

            GameRoute.clickDialog(R.id.btn_primary);   // 再玩一次
            assertFalse(v.paused);
            assertEquals(0, v.collected);
            // Replay resets the mass to a start value below the 100 the planet had grown to.
            assertTrue(v.mass >= 80.0 && v.mass < 100.0);
            // A tap 100 px straight right of centre normalises to direction (1, 0), so dirX is
            // exactly 1.
            GameRoute.tap(v, v.centerX + 100, v.centerY);      // steering: towards the touch
            assertEquals(1.0, v.dirX, 1e-9);
        } finally {
            // Pausing in finally joins the loop thread even when an assertion failed, so the next
            // test does not share it.
            c.pause();
        }
    }

    @Test
    public void bossGameLosesToABiggerPlanetAndWinsByBreakingTheBlackHole() throws Exception {
        ActivityController<PlanetBossActivity> c = start(PlanetBossActivity.class,
                GameRoute.click(GameRoute.openGameMenu(), R.id.btn_planet_universe), (a, h) -> a.gameView.holder = h);
        PlanetView v = c.get().gameView;
        try {
            // Same pause-edit-resume staging as the first test, here with one shard and a size-500
            // planet both at the player's position.
            c.pause();
            v.planets.clear();
            v.pickups.clear();
            PlanetView.Pickup shard = v.new Pickup();
            shard.type = 2;
            shard.x = v.posX;
            shard.y = v.posY;
            v.pickups.add(shard);
            PlanetView.Planet big = v.new Planet();
            big.size = 500;
            big.x = v.posX;
            big.y = v.posY;
            v.planets.add(big);
            c.resume();
            GameRoute.waitForThread(PlanetGamesTest::resultShown);
            assertTrue(v.gameOver);
            // The shard is counted before the bigger planet ends the game, so knowledge is 1 and
            // one fact card shows.
            assertEquals(1, v.knowledge);
            assertEquals("被大魔王吃掉啦", GameRoute.dialogText(R.id.tv_title));
            assertEquals(1, factCards());

            GameRoute.clickDialog(R.id.btn_primary);   // 再玩一次
            assertFalse(v.gameOver);
            assertEquals(0, v.knowledge);
            // A tap 50 px straight above centre normalises to (0, -1).
            GameRoute.tap(v, v.centerX, v.centerY - 50);
            assertEquals(-1.0, v.dirY, 1e-9);

            // from a million the planet is a black hole: ten hostile meteors take its stability to 0, which wins
            c.pause();
            // Set while paused, so the next frame sees the new mass and switches into the
            // black-hole state that the wait below checks for.
            v.mass = 1000000;
            c.resume();
            GameRoute.waitForThread(() -> v.inBlackHole);
            c.pause();
            // Only the ten staged meteors remain, so the drop in stability comes from them alone.
            v.meteors.clear();
            for (int i = 0; i < 10; i++) {
                PlanetView.Meteor m = v.new Meteor(false, 60);
                m.x = v.posX;
                m.y = v.posY;
                v.meteors.add(m);
            }
            c.resume();
            GameRoute.waitForThread(PlanetGamesTest::resultShown);
            // Stability at or below zero is the win condition behind the title checked next.
            assertTrue(v.stability <= 0);
            assertEquals("恭喜！你征服了宇宙", GameRoute.dialogText(R.id.tv_title));
        } finally {
            c.pause();
        }
    }

    @Test
    public void planetGameEatsSmallerBodiesAndEndsOnABiggerOne() throws Exception {
        ActivityController<PlanetGameActivity> c = start(PlanetGameActivity.class,
                GameRoute.click(GameRoute.openGameMenu(), R.id.btn_planet_game), (a, h) -> a.gameView.holder = h);
        PlanetGameView v = c.get().gameView;
        try {
            // Both particles sit on the camera position, so the planet touches both on its first
            // frames after resume.
            c.pause();
            v.particles.clear();
            PlanetGameView.Particle small = v.new Particle();
            small.radius = 60;
            small.x = v.cameraX;
            small.y = v.cameraY;
            v.particles.add(small);
            PlanetGameView.Particle big = v.new Particle();
            big.radius = 400;
            big.x = v.cameraX;
            big.y = v.cameraY;
            v.particles.add(big);
            c.resume();
            GameRoute.waitForThread(PlanetGamesTest::resultShown);
            // A radius of 100 shows the 60 particle was absorbed, and the 400 particle then ended
            // the game at that size.
            assertEquals(100.0, v.planetRadius, 1e-6);
            assertTrue(v.paused);
            assertEquals("被大魔王吃掉啦", GameRoute.dialogText(R.id.tv_title));
            assertTrue(GameRoute.dialogText(R.id.tv_message).startsWith("你这次的星球长到了【 "));

            GameRoute.clickDialog(R.id.btn_primary);   // 再玩一次
            assertFalse(v.paused);
            // A tap 30 px left of centre normalises to (-1, 0).
            GameRoute.tap(v, v.centerX - 30, v.centerY);
            assertEquals(-1.0, v.dirX, 1e-9);
        } finally {
            c.pause();
        }
    }
}
