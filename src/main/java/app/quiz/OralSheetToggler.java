/*
 * Runnable callbacks that flip options on an OralSheetActivity or trigger one of its actions,
 * chosen by mode. Modes 0 to 3 turn automatic parentheses or blank mode on or off and then call
 * buildConfigControls so the controls show the new value. Mode 4 shows the next wrong answer, and
 * any other mode regenerates the sheet from the activity's opCounts.
 */
package app.quiz;

import com.melvovex.studybox.activity.math.OralSheetActivity;

public final class OralSheetToggler implements Runnable {
    public final int mode;
    public final OralSheetActivity activity;

    public OralSheetToggler(OralSheetActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 0 and 1 set autoParen on and off. 2 and 3 set blankMode off and on.
        switch (mode) {
            case 0:
                OralSheetActivity parenOnSheet = this.activity;
                parenOnSheet.autoParen = true;
                parenOnSheet.buildConfigControls();
                break;
            case 1:
                OralSheetActivity parenOffSheet = this.activity;
                parenOffSheet.autoParen = false;
                parenOffSheet.buildConfigControls();
                break;
            case 2:
                OralSheetActivity blankOffSheet = this.activity;
                blankOffSheet.blankMode = false;
                blankOffSheet.buildConfigControls();
                break;
            case 3:
                OralSheetActivity blankOnSheet = this.activity;
                blankOnSheet.blankMode = true;
                blankOnSheet.buildConfigControls();
                break;
            case 4:
                OralSheetActivity wrongSheet = this.activity;
                wrongSheet.showNextWrong();
                break;
            default:
                OralSheetActivity regenerateSheet = this.activity;
                // The activity's current opCounts map is passed back to regenerateForMistakes.
                java.util.EnumMap<app.quiz2.ProblemGenerator2.Op, Integer> opCounts = regenerateSheet.opCounts;
                regenerateSheet.regenerateForMistakes(opCounts);
                break;
        }
    }
}
