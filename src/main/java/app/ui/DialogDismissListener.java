/*
 * Dismisses the given AlertDialog when the attached view is clicked. The constructor stores the
 * dialog and an integer mode for onClick to read.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final int mode;

    public DialogDismissListener(AlertDialog alertDialog, int modeConstant) {
        this.mode = modeConstant;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View v) {
        // Both branches call dismiss, so every mode value, including 0, has the same effect.
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                break;
            default:
                this.dialog.dismiss();
                break;
        }
    }
}
