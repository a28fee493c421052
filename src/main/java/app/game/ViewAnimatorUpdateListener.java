/*
 * Feeds each ValueAnimator frame into one of four targets chosen by the action code. Code 0 writes
 * an integer score into TetrisActivity's score text, codes 1 and 2 set the progress fields of the
 * two ring views, and any other code sets WeekTrendView's progress. The target is held as a
 * KeyEvent.Callback, a type both activities and views implement, and is cast per code.
 */
package app.game;

import android.animation.ValueAnimator;
import android.view.KeyEvent;

import com.melvovex.studybox.activity.game.TetrisActivity;
import com.melvovex.studybox.view.RingCountdownView;
import com.melvovex.studybox.view.SubjectShareRingView;
import com.melvovex.studybox.view.WeekTrendView;

public final class ViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int action;
    public final KeyEvent.Callback view;

    public ViewAnimatorUpdateListener(KeyEvent.Callback view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (action) {
            case 0: {
                TetrisActivity activity = (TetrisActivity) view;
                // Code 0 expects an animator that produces Integer values and the other codes
                // expect Float values; a mismatch throws at the cast.
                int val = (int) animator.getAnimatedValue();
                activity.scoreText.setText("\u5206\u6570: " + val);
                activity.scoreText.setScaleX(1.2f);
                activity.scoreText.setScaleY(1.2f);
                activity.scoreText.setTextColor(0xFFFFD700);
                break;
            }
            case 1: {
                RingCountdownView ring = (RingCountdownView) view;
                ring.progress = (float) animator.getAnimatedValue();
                // invalidate schedules a redraw so the ring is drawn with the new value.
                ring.invalidate();
                break;
            }
            case 2: {
                SubjectShareRingView ring = (SubjectShareRingView) view;
                ring.animatedFraction = (float) animator.getAnimatedValue();
                ring.invalidate();
                break;
            }
            default: {
                WeekTrendView chart = (WeekTrendView) view;
                chart.progress = (float) animator.getAnimatedValue();
                chart.invalidate();
                break;
            }
        }
    }

}
