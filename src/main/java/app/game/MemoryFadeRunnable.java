/*
 * End action for gate fade animations. Code 0 follows the card fade: it hides the card and starts
 * the countdown from countdownStart, passing the callback through. Any other code hides the whole
 * overlay, restores its alpha, then runs the callback.
 */
package app.game;

import android.view.View;

import com.melvovex.studybox.activity.game.MemoryGameActivity;

public final class MemoryFadeRunnable implements Runnable {
    public final int action;
    public final MemoryGameActivity activity;
    public final Runnable callback;

    public MemoryFadeRunnable(int action, MemoryGameActivity activity, Runnable callback) {
        this.action = action;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // A pause or game end during the fade leaves the card showing and starts no
                // countdown.
                if (this.activity.gameOver || this.activity.paused) {
                    return;
                }

                this.activity.gate.card.setVisibility(View.GONE);
                this.activity.showCountdown(this.activity.countdownStart, this.callback);
                break;
            default:
                activity.gate.overlay.setVisibility(View.GONE);
                // 隐藏后把透明度重置回 1.0
                activity.gate.overlay.setAlpha(1.0f);

                // The callback may be null, and it is skipped if the game paused or ended before
                // the fade finished.
                if (callback != null && !activity.paused && !activity.gameOver) {
                    callback.run();
                }
        }
    }
}
