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
        // Kinds 0 (dead end) and 2 (再来一组) start a new game; kind 1 shows the next question
        // (showQuestion ends the round after the last one). Any other kind finishes the activity.
        switch (kind) {
            case 0:
                activity.startGame();
                break;
            case 1:
                activity.showQuestion();
                break;
            case 2:
                activity.startGame();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
