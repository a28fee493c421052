/*
 * Binds the snake menu activity to both the book-selection and the difficulty dialog callback
 * interfaces, so one object can serve either dialog.
 */
package app.game;

import com.melvovex.studybox.activity.game.SnakeMenuActivity;

import app.ui.DialogUtils;
import app.ui.GameResultDialog;

public final class SnakeMenuDialogCallbacks implements DialogUtils.BookSelectCallback, GameResultDialog.GameResultCallback {

    public final SnakeMenuActivity activity;

    public SnakeMenuDialogCallbacks(SnakeMenuActivity activity) {
        this.activity = activity;
    }

}
