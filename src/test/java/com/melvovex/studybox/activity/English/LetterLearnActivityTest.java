/*
 * Checks the letter-learning cards and the writing-image screen. The first test taps a card's
 * parts and the letter strip, then follows the toolbar action to the writing screen. The second
 * test lays out the image view and fits the image. It then drives the image with synthetic one-
 * and two-pointer touches from touch() and touch2() to zoom, pan and reset.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melvovex.studybox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LetterLearnActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    @Test
    public void letterCardsSpeakFollowTheStripAndOpenTheWritingImage() {
        LetterLearnActivity a = Robolectric.buildActivity(LetterLearnActivity.class,
                EnglishHost.fromMenu(R.id.btn_letter_learn)).setup().get();
        assertEquals(26, a.pager.getAdapter().getItemCount());
        LetterLearnActivity.CardAdapter.CardViewHolder card =
                (LetterLearnActivity.CardAdapter.CardViewHolder) EnglishHost.page(a.pager, 0);
        assertEquals("A", card.tvUpper.getText().toString());
        card.layoutUpper.performClick();
        assertEquals("A", EnglishHost.spoken());
        card.layoutWord.performClick();
        assertEquals(a.pairs.get(0).word, EnglishHost.spoken());

        // Tapping strip row 2 moves both the pager and the strip's selection to position 2.
        EnglishHost.row(a.navRecycler, 2).itemView.performClick();
        assertEquals(2, a.pager.getCurrentItem());
        assertEquals(2, a.navAdapter.selectedPosition);

        a.findViewById(R.id.tv_toolbar_action).performClick();
        assertEquals(LetterWritingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void writingImagePinchesPansAndResets() {
        LetterWritingActivity w = Robolectric.buildActivity(LetterWritingActivity.class).setup().visible().get();
        // The view is given a 1000 by 1000 box by hand, so fitToView has a size to work from.
        w.imageView.layout(0, 0, 1000, 1000);
        ShadowLooper.idleMainLooper();
        w.fitToView();
        // A copy is kept so the state after reset can be compared with the fitted state once the
        // gestures have changed the matrix.
        Matrix fitted = new Matrix(w.imageMatrix);
        assertTrue(w.fitScale > 0);

        long t = SystemClock.uptimeMillis();
        touch(w, t, MotionEvent.ACTION_DOWN, 400, 500);
        // The second finger goes down at (400, 600), 100 px below the first. Each move takes it 40
        // px left and 40 px down, while touch2 moves the first finger up by the same amount. At
        // step 5 the fingers are at (400, 300) and (200, 800), about 539 px apart, and this
        // growing span should zoom in.
        touch2(w, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 600);
        for (int i = 1; i <= 5; i++) touch2(w, t + i * 20, MotionEvent.ACTION_MOVE, 400 - i * 40, 600 + i * 40);
        touch2(w, t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 800);
        touch(w, t + 140, MotionEvent.ACTION_UP, 200, 500);
        assertTrue(w.zoomFactor > 1f);

        float[] before = values(w.imageMatrix);
        t += 1000;
        // A one-finger drag from x 500 to x 650 along y 500 on the zoomed image should change the
        // x translation.
        touch(w, t, MotionEvent.ACTION_DOWN, 500, 500);
        for (int i = 1; i <= 5; i++) touch(w, t + i * 20, MotionEvent.ACTION_MOVE, 500 + i * 30, 500);
        touch(w, t + 120, MotionEvent.ACTION_UP, 650, 500);
        assertTrue(values(w.imageMatrix)[Matrix.MTRANS_X] != before[Matrix.MTRANS_X]);

        w.findViewById(R.id.btn_reset).performClick();
        assertEquals(1f, w.zoomFactor, 0f);
        assertEquals(fitted, w.imageMatrix);
    }

    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    private static void touch(LetterWritingActivity w, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        w.imageView.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void touch2(LetterWritingActivity w, long time, int action, float x2, float y2) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 400;
        // Mirrors the second pointer's y: when y2 is 600 + d, the first pointer sits at 500 - d,
        // and its x stays at 400.
        coords[0].y = 500 - (y2 - 600);
        coords[1].x = x2;
        coords[1].y = y2;
        // Builds a two-pointer event with ids 0 and 1; for pointer down and pointer up, the action
        // already carries pointer index 1.
        MotionEvent e = MotionEvent.obtain(time, time, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        w.imageView.dispatchTouchEvent(e);
        e.recycle();
    }
}
