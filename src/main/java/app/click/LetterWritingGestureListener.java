/*
 * Lets the player drag the letter image. Each scroll event shifts the image matrix, keeps it
 * within bounds, then applies it to the image view.
 */
package app.click;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melvovex.studybox.activity.English.LetterWritingActivity;

public final class LetterWritingGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final LetterWritingActivity activity;

    public LetterWritingGestureListener(LetterWritingActivity letterWritingActivity) {
        this.activity = letterWritingActivity;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll distances are the previous position minus the new one, so negating them makes the
        // image follow the finger: distanceX 12 shifts it 12 px left.
        this.activity.imageMatrix.postTranslate(-distanceX, -distanceY);
        // Clamping happens before setImageMatrix, so the view never shows an out-of-bounds offset.
        LetterWritingActivity.clampToBounds(this.activity);
        LetterWritingActivity letterWritingActivity = this.activity;
        letterWritingActivity.imageView.setImageMatrix(letterWritingActivity.imageMatrix);
        // Returning true consumes the scroll event.
        return true;
    }
}
