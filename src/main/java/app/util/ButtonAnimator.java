/*
 * Shrinks a view to 98% of its size over 100 ms, then runs ViewActionRunnable(4, v) as the end
 * action.
 */
package app.util;

import android.view.View;

import app.game.ViewActionRunnable;

public final class ButtonAnimator {

    public static void pressScale(View v) {
        v.animate()
                .scaleX(0.98f)
                .scaleY(0.98f)
                .setDuration(100)
                .withEndAction(new ViewActionRunnable(4, v))
                .start();
    }
}
