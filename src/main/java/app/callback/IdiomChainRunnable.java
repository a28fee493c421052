package app.callback;

import com.melvovex.studybox.activity.yuwen.IdiomChainActivity;

public final class IdiomChainRunnable implements Runnable {
    public final int kind;
    public final IdiomChainActivity activity;

    public IdiomChainRunnable(IdiomChainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Kinds 0, 1 and 2 all show the next question (showQuestion ends the round after the
        // last one). Any other kind finishes the activity.
        switch (kind) {
            case 0:
                activity.showQuestion();
                break;
            case 1:
                activity.showQuestion();
                break;
            case 2:
                activity.showQuestion();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
