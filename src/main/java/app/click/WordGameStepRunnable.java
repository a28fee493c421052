/*
 * Win-dialog button action for WordGameActivity. Mode 0 reloads the current unit, mode 1 loads the
 * next unit, and any other mode closes the screen.
 */
package app.click;

import com.melvovex.studybox.activity.English.WordGameActivity;

public final class WordGameStepRunnable implements Runnable {

    public final WordGameActivity activity;
    public final int mode;

    public WordGameStepRunnable(WordGameActivity activity, int classId) {
        this.mode = classId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int unit = this.activity.currentUnit;
                this.activity.loadUnit(unit);
                break;
            case 1:
                // There is no bound check here; WordGameRunnable offers mode 1 only when a further
                // unit exists.
                unit = this.activity.currentUnit + 1;
                this.activity.loadUnit(unit);
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
