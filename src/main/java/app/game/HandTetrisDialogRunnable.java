/*
 * Dialog button action for hand-tetris: code 2 finishes the activity, and every other code,
 * including 1 from the game-over dialog and 3 from the reset confirmation, calls
 * HandTetrisActivity.restart.
 */
package app.game;

import com.melvovex.studybox.activity.game.HandTetrisActivity;

public final class HandTetrisDialogRunnable implements Runnable {

    public final int action;
    public final HandTetrisActivity activity;

    public HandTetrisDialogRunnable(HandTetrisActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                HandTetrisActivity.restart(activity);
                break;
            }
            case 1: {
                HandTetrisActivity.restart(activity);
                break;
            }
            case 2: {
                activity.finish();
                break;
            }
            default: {
                HandTetrisActivity.restart(activity);
                break;
            }
        }
    }

}
