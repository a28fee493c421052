/*
 * Posts start or exit actions for the math snake game. Code 1 finishes SnakeGameMathActivity,
 * while code 0 and any other code both restart it through the static startGame, so only code 1
 * changes behaviour.
 */
package app.game;

import com.melvovex.studybox.activity.game.SnakeGameMathActivity;

public final class SnakeGameMathRunnable implements Runnable {
    public SnakeGameMathRunnable(SnakeGameMathActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.action;
        SnakeGameMathActivity activity = this.activity;
        switch (i) {
            case 0:
                SnakeGameMathActivity.startGame(activity);
                return;
            case 1:
                activity.finish();
                return;
            default:
                SnakeGameMathActivity.startGame(activity);
        }
    }

    public final int action;
    public final SnakeGameMathActivity activity;
}
