/*
 * Returns the score text to its resting look when the score animation finishes: scale 1 on both
 * axes and the ds_game_accent colour, resolved through ContextCompat against the activity.
 */
package app.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.TetrisActivity;

/**
 * onAnimationEnd also fires after a cancel, so the text is restored in either case.
 */
public final class TetrisScoreAnimListener extends AnimatorListenerAdapter {
    public final TetrisActivity activity;

    public TetrisScoreAnimListener(TetrisActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // 动画结束，恢复原样
        this.activity.scoreText.setScaleX(1f);
        this.activity.scoreText.setScaleY(1f);
        this.activity.scoreText.setTextColor(ContextCompat.getColor(activity, R.color.ds_game_accent));
    }
}
