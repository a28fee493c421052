/*
 * Switches the list activity's mode on click. Action 0 calls setMode(0) and any other action value
 * calls setMode(1), so only these two modes can be reached from here.
 */
package app.click;

import android.view.View;

import com.melvovex.studybox.activity.English.DialogueListActivity;

/**
 * {@code DialogueListActivity} 内部 OnClickListener 的合并体。
 */
public final class DialogueListClickListener implements View.OnClickListener {

    public final int action;
    public final DialogueListActivity activity;

    public DialogueListClickListener(DialogueListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                DialogueListActivity target = activity;
                target.setMode(0);
                return;
            }
            // Every non-zero action, for example 1 or 5, lands here.
            default: {
                DialogueListActivity target = activity;
                target.setMode(1);
                return;
            }
        }
    }
}
