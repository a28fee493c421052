/*
 * Click listener for the three mode tabs of the textbook table. Kinds 0 and 1 select modes 0 and
 * 1, and any other kind selects mode 2.
 */
package app.callback;

import android.view.View;

import com.melvovex.studybox.activity.yuwen.TextbookTableActivity;

public final class TextbookModeClickListener implements View.OnClickListener {
    public final int kind;
    public final TextbookTableActivity activity;

    public TextbookModeClickListener(TextbookTableActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // The guard makes a tap on the tab that is already active do nothing, so the table
                // is not rebuilt.
                if (activity.mode != 0) {
                    activity.mode = 0;
                    // The mode is set before updateTabs and refreshTable so that both read the new
                    // value.
                    activity.updateTabs();
                    activity.refreshTable();
                }
                break;
            case 1:
                if (activity.mode != 1) {
                    activity.mode = 1;
                    activity.updateTabs();
                    activity.refreshTable();
                }
                break;
            default:
                if (activity.mode != 2) {
                    activity.mode = 2;
                    activity.updateTabs();
                    activity.refreshTable();
                }
                break;
        }
    }
}
