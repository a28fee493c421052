/*
 * Deferred sudoku action: code 0 rebuilds the board through buildBoard, and any other code
 * finishes the activity. Unlike the click listener's code 1, this path leaves the keyboard as it
 * is.
 */
package app.game;

import com.melvovex.studybox.activity.game.SudokuGameActivity;

public final class SudokuRunnable implements Runnable {

    public final int action;
    public final SudokuGameActivity activity;

    public SudokuRunnable(SudokuGameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                SudokuGameActivity activity = this.activity;
                activity.buildBoard();
                break;
            }
            default: {
                activity.finish();
                break;
            }
        }
    }

}
