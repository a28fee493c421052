/*
 * Posts start or exit actions for the step-math snake game. Code 1 finishes
 * SnakeGameStepMathActivity, while code 0 and any other code call the static startGame, so only
 * code 1 differs.
 */
package app.game;

import com.melvovex.studybox.activity.game.SnakeGameStepMathActivity;

public final class SnakeGameStepMathRunnable implements Runnable {
    public SnakeGameStepMathRunnable(SnakeGameStepMathActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.action;
        SnakeGameStepMathActivity activity = this.activity;
        switch (i) {
            case 0:
                SnakeGameStepMathActivity.startGame(activity);
                return;
            case 1:
                activity.finish();
                return;
            default:
                SnakeGameStepMathActivity.startGame(activity);
        }
    }

    public final int action;
    public final SnakeGameStepMathActivity activity;
}
