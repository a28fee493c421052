/*
 * Applies pinch zoom to the letter image. Each scale event multiplies the activity's zoomFactor
 * and clamps it, then turns the change into a relative scale around the fingers' focus point. It
 * then keeps the image within bounds and pushes the matrix to the view.
 */
package app.click;

import android.view.ScaleGestureDetector;

import com.melvovex.studybox.activity.English.LetterWritingActivity;

/**
 * {@code LetterWritingActivity} 的双指缩放监听。
 */
public final class LetterWritingScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final LetterWritingActivity activity;

    public LetterWritingScaleListener(LetterWritingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float previousFactor = activity.zoomFactor;
        float newZoom = detector.getScaleFactor() * previousFactor;
        // 缩放倍数限制在 1~8 倍之间
        if (newZoom < 1.0f) newZoom = 1.0f;
        else if (newZoom > 8.0f) newZoom = 8.0f;
        // delta is relative to the current zoom: from 7.5 with a scale factor of 1.2, the zoom
        // clamps to 8, so delta is 8/7.5 ≈ 1.067.
        float delta = newZoom / activity.zoomFactor;
        // When the zoom is held at a limit, delta is about 1 and the matrix is left alone; the
        // event is still reported as handled.
        if (Math.abs(delta - 1f) < 0.0001f) {
            return true;
        }
        activity.zoomFactor = newZoom;
        activity.imageMatrix.postScale(delta, delta, detector.getFocusX(), detector.getFocusY());
        LetterWritingActivity.clampToBounds(activity);
        activity.imageView.setImageMatrix(activity.imageMatrix);
        return true;
    }
}
