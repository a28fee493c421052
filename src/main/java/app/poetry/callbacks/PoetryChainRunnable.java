/*
 * Dispatches one of three PoetryChainActivity callbacks by the action code given at construction.
 * Code 0 restarts the round, 1 finishes the activity, and every other code shows the next
 * question, so one class serves all three uses.
 */
package app.poetry.callbacks;

import com.melvovex.studybox.activity.poetry.PoetryChainActivity;

public final class PoetryChainRunnable implements Runnable {
    // Selects which callback this instance performs.
    public final int action;
    public final PoetryChainActivity activity;

    public PoetryChainRunnable(PoetryChainActivity poetryChainActivity, int i) {
        this.action = i;
        this.activity = poetryChainActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PoetryChainActivity poetryChainActivity = this.activity;
                // Resetting questionIndex and correctCount before showNextQuestion makes the
                // replay begin at the first question with a zero score.
                poetryChainActivity.questionIndex = 0;
                poetryChainActivity.correctCount = 0;
                poetryChainActivity.showNextQuestion();
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                // Any code other than 0 or 1 just shows the next question and touches neither
                // counter.
                PoetryChainActivity poetryChainActivity2 = this.activity;
                poetryChainActivity2.showNextQuestion();
                return;
            default:
                PoetryChainActivity poetryChainActivity3 = this.activity;
                poetryChainActivity3.showNextQuestion();
                return;
        }
    }
}
