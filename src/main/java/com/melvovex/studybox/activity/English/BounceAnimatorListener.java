/*
 * Shrinks a view back to normal size when its enlarging animation ends, over 160 ms, and only once
 * that shrink has finished sets its elevation to zero, undoing the lift that pulseView applies
 * before the pulse.
 */
package com.melvovex.studybox.activity.English;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class BounceAnimatorListener extends AnimatorListenerAdapter {
    public final View view;

    public BounceAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(160L).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                view.setElevation(0.0f);
            }
        }).start();
    }
}
