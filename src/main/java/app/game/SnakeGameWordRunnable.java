/*
 * Posts start or exit actions for the word snake game. Code 1 finishes SnakeGameWordActivity,
 * while code 0 and any other code both call the static startGame, so both restart paths behave the
 * same.
 */
package app.game;

import com.melvovex.studybox.activity.game.SnakeGameWordActivity;

public final class SnakeGameWordRunnable implements Runnable {
    public SnakeGameWordRunnable(SnakeGameWordActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.action;
        SnakeGameWordActivity activity = this.activity;
        switch (i) {
            case 0:
                SnakeGameWordActivity.startGame(activity);
                return;
            case 1:
                activity.finish();
                return;
            default:
                SnakeGameWordActivity.startGame(activity);
        }
    }

    public final int action;
    public final SnakeGameWordActivity activity;
}
