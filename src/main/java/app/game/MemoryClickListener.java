/*
 * Click handler for the memory game screen, chosen by an action code. Code 0 dismisses the start
 * gate by fading and shrinking its card, then hands the pending gate action on. Any other code
 * behaves like a back press.
 */
package app.game;

import android.view.View;

import com.melvovex.studybox.activity.game.MemoryGameActivity;

public final class MemoryClickListener implements View.OnClickListener {
    public final MemoryGameActivity activity;
    public final int action;

    public MemoryClickListener(MemoryGameActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // This local shadows the int field. From here on, 'action' is the pending gate
                // Runnable, kept in a local because the field is cleared below.
                Runnable action = this.activity.gateAction;
                // gateAction is cleared on the first tap and the button is disabled. A second
                // tap during the fade returns here.
                if (action == null) {
                    return;
                }

                MemoryGameActivity.GateOverlay gate = this.activity.gate;
                this.activity.gateAction = null;
                // After the 150 ms animation, MemoryFadeRunnable code 0 hides the card and starts
                // the countdown, with this Runnable as its callback.
                gate.button.setEnabled(false);

                // 只对 gate.card 做动画
                gate.card.animate()

                        // 弹窗特有的“淡出 + 缩小”
                        .alpha(0.0F)
                        .scaleX(0.9F)
                        .scaleY(0.9F)

                        .setDuration(150L)
                        .withEndAction(new MemoryFadeRunnable(0, this.activity, action))
                        .start();
                break;
            default:
                this.activity.onBackRequested();
        }
    }
}
