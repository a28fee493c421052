/*
 * Routes a click on one of UpdateProgressDialog's buttons to the owner's action runnables, chosen
 * by the index given at construction.
 */
package app.ui;

import android.view.View;

public final class DialogButtonListener
        implements View.OnClickListener {
    public final int index;
    public final UpdateProgressDialog owner;

    public DialogButtonListener(UpdateProgressDialog owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Actions are read from the owner at click time, so they may be assigned after the
        // listener is attached. Index 0 runs installAction, and 1 or any other index runs
        // laterAction. A null action makes the click do nothing.
        switch (index) {
            case 0:
                if (owner.installAction != null) {
                    owner.installAction.run();
                }
                break;
            case 1:
                if (owner.laterAction != null) {
                    owner.laterAction.run();
                }
                break;
            default:
                if (owner.laterAction != null) {
                    owner.laterAction.run();
                }
        }
    }
}
