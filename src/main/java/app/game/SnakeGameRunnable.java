/*
 * Posts actions for the classic snake game. Codes 0 and 1 both call resetGame on
 * SnakeGameActivity, and any other code finishes the activity. This is the reverse of the math and
 * word runnables, where code 1 finishes.
 */
package app.game;

import com.melvovex.studybox.activity.game.SnakeGameActivity;

public final class SnakeGameRunnable implements Runnable {
    public SnakeGameRunnable(SnakeGameActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.action;
        SnakeGameActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.resetGame();
                return;
            case 1:
                activity.resetGame();
                return;
            default:
                activity.finish();
        }
    }

    public final int action;
    public final SnakeGameActivity activity;
}
