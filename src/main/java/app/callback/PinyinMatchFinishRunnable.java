/*
 * Serves as the two buttons of the round-won dialog that PinyinMatchRunnable builds. Mode 0 starts
 * a new round, and any other mode closes the screen.
 */
package app.callback;

import com.melvovex.studybox.activity.yuwen.PinyinMatchActivity;

public final class PinyinMatchFinishRunnable implements Runnable {

    public final int mode;
    public final PinyinMatchActivity activity;

    public PinyinMatchFinishRunnable(PinyinMatchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                PinyinMatchActivity activity = this.activity;
                activity.startNewRound();
                break;
            }
            default:
                this.activity.finish();
                break;
        }
    }
}
