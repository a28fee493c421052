/*
 * Performs one countdown step in two posts. Code 0 fades the countdown text over 120 ms and posts
 * a code-1 copy 140 ms later, which leaves 20 ms after the fade ends. Code 1 calls showCountdown
 * with index minus one, so 3 becomes 2, and carries the same callback.
 */
package app.game;

import com.melvovex.studybox.activity.game.MemoryGameActivity;

public final class MemoryFlipRunnable implements Runnable {
    public final int action;
    public final MemoryGameActivity activity;
    public final int index;
    public final Runnable callback;

    public MemoryFlipRunnable(MemoryGameActivity activity, int index, Runnable callback, int action) {
        this.action = action;
        this.activity = activity;
        this.index = index;
        this.callback = callback;
    }

    /**
     * action 0：提示文字淡出后延时进入下一拍；
     * 其他：继续倒数（index - 1）。
     */
    @Override
    public final void run() {
        switch (action) {
            case 0:
                if (this.activity.gameOver || this.activity.paused) {
                    return;
                }

                // 1. 提示文字淡出
                this.activity.gate.countdownText.animate().alpha(0.0F).setDuration(120L).start();

                // 2. 文字动画结束后继续倒数
                this.activity.handler.postDelayed(new MemoryFlipRunnable(this.activity, index, this.callback, 1), 140L); // 稍微等一下文字动画结束
                break;
            default:
                // This stage has no gameOver or paused check of its own; only stage 0 checks them
                // before posting it.
                activity.showCountdown(this.index - 1, this.callback);
                break;
        }
    }
}
