/*
 * Handles sudoku screen clicks: code 0 finishes the activity, code 1 rebuilds both board and
 * keyboard, code 2 selects the tapped cell, and any other code sends 0 to onNumberInput.
 */
package app.game;

import android.app.Activity;
import android.view.View;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.SudokuGameActivity;

public final class SudokuClickListener implements View.OnClickListener {

    public final int action;
    public final SudokuGameActivity activity;

    public SudokuClickListener(SudokuGameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg) {
        switch (action) {
            case 0: {
                Activity activity = this.activity;
                activity.finish();
                break;
            }
            case 1: {
                SudokuGameActivity activity = this.activity;
                activity.buildBoard();
                activity.buildKeyboard();
                break;
            }
            case 2: {
                SudokuGameActivity activity = this.activity;
                // Code 2 must only be attached to SudokuCell views, since the clicked view is cast
                // without a check.
                SudokuGameActivity.SudokuCell cell = (SudokuGameActivity.SudokuCell) arg;
                if (activity.selected != null) {
                    // The previous selection is reset to the empty-cell background before the new
                    // cell is highlighted, so at most one cell shows as selected.
                    activity.selected.setBackgroundResource(R.drawable.bg_sudoku_cell_empty);
                }
                activity.selected = cell;
                cell.setBackgroundResource(R.drawable.bg_sudoku_cell_selected);
                break;
            }
            default: {
                SudokuGameActivity activity = this.activity;
                activity.onNumberInput(0);
                break;
            }
        }
    }

}
