/*
 * Deferred action for the classic tetris screen: code 0 resets the game through resetGame, and any
 * other code finishes the activity.
 */
package app.game;

import com.melvovex.studybox.activity.game.TetrisActivity;

public final class TetrisRunnable implements Runnable {

    public final int action;
    public final TetrisActivity activity;

    public TetrisRunnable(TetrisActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                TetrisActivity activity = this.activity;
                activity.resetGame();
                break;
            }
            default: {
                activity.finish();
                break;
            }
        }
    }

}
