/*
 * Gathers the routes the game tests share. openGameMenu and click follow real clicks from
 * MainActivity. start builds the started activity and idles the main looper. BitmapSurfaceHolder
 * gives SurfaceView games somewhere to draw. Two waits cover two kinds of timing: idleUntil
 * advances simulated main-looper time, and waitForThread sleeps in real time for loop threads. tap
 * and swipe feed views their own touch events, and steer picks snake directions by a breadth-first
 * search.
 */
package com.melvovex.studybox.activity.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The joins the game tests walk: MainActivity's game card, the game menu, the result dialogs, taps and snake steering. */
final class GameRoute {

    private GameRoute() {
    }

    /** MainActivity's game card starts GameMenuActivity; returns the menu started from that intent. */
    static GameMenuActivity openGameMenu() {
        // setup() runs MainActivity through to the resumed state before its card is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return open(click(main, R.id.card_game));
    }

    /** Clicks a view and returns the intent the click started. */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the queue and returns null when the click
        // started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) {
        // Fails with a clear message rather than a NullPointerException from getComponent.
        assertNotNull("no activity was started", intent);
        try {
            // The class comes from the intent's component. The cast is unchecked, so the caller's
            // T must match it.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            // Runs work that the activity posted to the main looper during its creation.
            ShadowLooper.idleMainLooper();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The host's part of a SurfaceView game: Robolectric's holder has no surface, so the game views get one
     * with a valid Surface whose canvas is a bitmap (set before the loop thread starts).
     */
    static final class BitmapSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(0));
        /**
         * Every frame is drawn into this one fixed 1080×1920 bitmap.
         */
        private final Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            // Each lock wraps a new Canvas around the same bitmap, so each frame draws over the
            // last.
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    static <T extends Activity> T open(Intent intent) {
        return GameRoute.<T>start(intent).get();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper in 50 ms steps until the condition holds (at most the given simulated time). */
    static void idleUntil(BooleanSupplier done, long maxMs) {
        // Checks before each step and advances 50 ms of simulated time. For example, a maxMs of
        // 10000 allows at most 200 steps.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 50) idle(50);
        if (!done.getAsBoolean()) throw new AssertionError("condition not reached in " + maxMs + " ms");
    }

    /** Waits (bounded, real time) for a game loop thread the code started, running posted UI work meanwhile. */
    static void waitForThread(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of a 5 ms real sleep, about 2 s. The main looper is idled each round
        // so that UI work posted from the loop thread runs meanwhile.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // One more idle after the loop runs work posted as the condition became true, such as a
        // toast, before the caller asserts on it.
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean()) throw new AssertionError("game loop did not get there in 2 s");
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /** Clicks btn_primary / btn_secondary of the latest GameResultDialog. */
    static void clickDialog(int id) {
        dialog().findViewById(id).performClick();
        // Idles after the click so that work posted by the dialog's handler has run before the
        // caller checks the game.
        ShadowLooper.idleMainLooper();
    }

    /** A tap (down and up) at a point of a view, through its own touch handling. */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event carries event time 10, after the DOWN.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A swipe along a horizontal line through a view: down at the left edge, one move to the right edge. */
    static void swipe(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        // A single MOVE jumps from x 0 to the view's width at the same y, and the UP ends there.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
    }

    /**
     * These values equal the index plus 1 in steer's moves table, so steer returns them directly.
     */
    static final int UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4;

    /** The direction pad button for a snake direction (1 up, 2 down, 3 left, 4 right). */
    static int button(int dir) {
        // Any value other than UP, DOWN or LEFT maps to the right button.
        return dir == UP ? R.id.btn_up : dir == DOWN ? R.id.btn_down : dir == LEFT ? R.id.btn_left : R.id.btn_right;
    }

    /**
     * The first step of a shortest path from the snake's head to the target on a cols × rows board, avoiding
     * the body and the blocked cells. While there is none (the games may deal an item onto the cell the head
     * is entering, so it lies under the body until the tail has passed), the first step with the most room.
     */
    static int steer(int cols, int rows, List<Point> body, Collection<Point> blocked, Point target, int dir) {
        Point head = body.get(0);
        Map<Point, Integer> firstStep = new HashMap<>();
        ArrayDeque<Point> queue = new ArrayDeque<>();
        int[] room = new int[5];
        // The head is stored with the current direction, so it counts as visited and the fallback
        // has a default.
        firstStep.put(head, dir);
        queue.add(head);
        // The order up, down, left, right makes d + 1 equal to UP..RIGHT.
        int[][] moves = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        while (!queue.isEmpty()) {
            Point p = queue.poll();
            for (int d = 0; d < 4; d++) {
                Point n = new Point(p.x + moves[d][0], p.y + moves[d][1]);
                // Body cells are skipped before the target test, so a target lying under the body
                // is never returned and the fallback decides.
                if (n.x < 0 || n.y < 0 || n.x >= cols || n.y >= rows || firstStep.containsKey(n) || body.contains(n)) continue;
                // Neighbours of the head start a new first step. Every other cell inherits the
                // first step of the cell it was reached from. For example, with the head at (2,2)
                // and the target at (2,0), (2,1) gets UP, and (2,0) is then returned as UP.
                int first = p == head ? d + 1 : firstStep.get(p);
                if (n.equals(target)) return first;
                // The target is matched before this test. Blocked cells are neither counted nor
                // expanded.
                if (blocked.contains(n)) continue;
                firstStep.put(n, first);
                // room counts the free cells reached for each first direction. Index 0 is unused.
                room[first]++;
                queue.add(n);
            }
        }
        int best = dir;
        // Only strictly more room replaces the current direction. For example, with up at 3 and
        // left at 7 the result is LEFT, and when nothing is reachable dir stays.
        for (int d = 1; d <= 4; d++) if (room[d] > room[best]) best = d;
        return best;
    }
}
