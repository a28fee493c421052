/*
 * Runnable for the idiom fill game. Kind 0 restarts from round zero with no score, kind 1 closes
 * the page, and other kinds just show the next idiom.
 */
package app.callback;

import com.melvovex.studybox.activity.yuwen.IdiomFillActivity;

public final class IdiomFillRunnable implements Runnable {
    public final int kind;
    public final IdiomFillActivity activity;

    public IdiomFillRunnable(IdiomFillActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Round and score are reset before showNextIdiom so that the first idiom shown
                // counts as a fresh game.
                activity.round = 0;
                activity.score = 0;
                activity.showNextIdiom();
                break;
            case 1:
                activity.finish();
                break;
            default:
                activity.showNextIdiom();
                break;
        }
    }
}
