/*
 * Starts the first half of a card flip. The visible view turns from 0 to 90 degrees about Y in 250
 * ms, then ResultActionListener receives both views.
 */
package app.util;

import android.view.View;

import app.listeners.ResultActionListener;

/**
 * 卡牌翻转动画工具。
 */
public final class CardFlipAnimator {

    public static void flipCards(View frontView, View backView, boolean showingFront) {
        final View fromView = showingFront ? frontView : backView;
        final View toView = showingFront ? backView : frontView;

        // Cancelling both first stops an earlier flip from overlapping this one.
        fromView.animate().cancel();
        toView.animate().cancel();
        fromView.setRotationY(0f);
        fromView.animate()
                .rotationY(90f)
                .setDuration(250)
                .withEndAction(new ResultActionListener(26, fromView, toView))
                .start();
    }
}
