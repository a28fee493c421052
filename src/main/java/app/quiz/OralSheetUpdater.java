/*
 * Runnable callbacks that store one integer setting on an OralSheetActivity, chosen by mode, and
 * then rebuild its config controls. Mode 0 sets maxValue, mode 1 factorMax, mode 2 carryMode, mode
 * 3 steps, and any other mode sets count. Setting steps to 1 also turns off automatic parentheses.
 */
package app.quiz;

import com.melvovex.studybox.activity.math.OralSheetActivity;

public final class OralSheetUpdater implements Runnable {
    public final int mode;
    public final OralSheetActivity activity;
    /**
     * The new setting, applied to whichever field the mode selects.
     */
    public final int value;

    public OralSheetUpdater(OralSheetActivity activity, int value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                OralSheetActivity maxSheet = this.activity;
                int maxValue = this.value;
                maxSheet.maxValue = maxValue;
                maxSheet.buildConfigControls();
                break;
            case 1:
                OralSheetActivity factorSheet = this.activity;
                int factorMax = this.value;
                factorSheet.factorMax = factorMax;
                factorSheet.buildConfigControls();
                break;
            case 2:
                OralSheetActivity carrySheet = this.activity;
                int carryMode = this.value;
                carrySheet.carryMode = carryMode;
                carrySheet.buildConfigControls();
                break;
            case 3:
                OralSheetActivity stepsSheet = this.activity;
                int steps = this.value;
                // Steps are stored first, and autoParen is cleared only for a value of 1. Any
                // other value leaves autoParen as it was.
                stepsSheet.steps = steps;
                // a single step has nothing to bracket
                if (steps == 1) {
                    stepsSheet.autoParen = false;
                }
                // The controls are rebuilt after both fields are set, so they show the cleared
                // parenthesis option.
                stepsSheet.buildConfigControls();
                break;
            default:
                OralSheetActivity countSheet = this.activity;
                int count = this.value;
                countSheet.count = count;
                countSheet.buildConfigControls();
                break;
        }
    }
}
