/*
 * Tab click handler for the phrase dialog. It writes 0 or 1 into the shared one-element mode array
 * and then runs the update task, which reloads the cards and restyles the tabs for that mode. Any
 * non-zero mode code selects 1.
 */
package app.ui;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
    public final int[] selectedMode;
    public final Runnable updateTask;
    // 0 = first tab, anything else = second tab
    public final int mode;

    /**
     * The constructor accepts only an UpdateTabsTask, although the field that stores it is a plain
     * Runnable.
     */
    public ModeClickListener(int[] selectedMode, UpdateTabsTask updateTask, int mode) {
        this.mode = mode;
        this.selectedMode = selectedMode;
        this.updateTask = updateTask;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                selectedMode[0] = 0;
                updateTask.run();
                break;
            default:
                selectedMode[0] = 1;
                updateTask.run();
                break;
        }

    }
}
