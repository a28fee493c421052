/*
 * Closes an AlertDialog and then runs one of three optional actions held by a PaperResultDialog,
 * chosen by the fixed type code. The action is read from the owner on each click, so it reflects
 * whatever the owner holds at that moment.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ActionClickListener implements View.OnClickListener {
  public final PaperResultDialog owner;
  public final AlertDialog dialog;
  // 0 = primary, 1 = secondary, anything else = tertiary action
  public final int type;

  public ActionClickListener(PaperResultDialog owner, AlertDialog dialog, int type) {
    this.type = type;
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {

    switch (type) {
      case 0 :
        // The dialog is closed before the action runs, so a null action still closes it; the other
        // two branches follow the same order.
        dialog.dismiss();
        if (owner.primaryAction != null) owner.primaryAction.run();
        break;
      case 1:
        dialog.dismiss();
        if (owner.secondaryAction != null) owner.secondaryAction.run();
        break;
      default:
        dialog.dismiss();
        if (owner.tertiaryAction != null) owner.tertiaryAction.run();
        break;
    }

  }
}
