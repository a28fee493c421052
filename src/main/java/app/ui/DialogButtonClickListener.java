/*
 * Closes a platform AlertDialog, then runs the owning GameResultDialog's positive or negative
 * Runnable, chosen by the fixed type code. The Runnable is read at click time, and a null one only
 * closes the dialog. GameResultDialog.show passes 1 for its negative button, which falls into the
 * default branch.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {
  public final GameResultDialog owner;
  public final AlertDialog dialog;
  // 0 = primary button, anything else = secondary button
  public final int type;

  public DialogButtonClickListener(GameResultDialog owner, AlertDialog dialog, int type) {
    this.type = type;
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {

    switch (type) {
      case 0 :
        dialog.dismiss();
        if (owner.onPositive != null) owner.onPositive.run();
        break;
      default:
        dialog.dismiss();
        if (owner.onNegative != null) owner.onNegative.run();
        break;
    }

  }
}
