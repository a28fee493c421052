/*
 * Wraps the PoetryReorderActivity callbacks in one Runnable, chosen by the action code fixed at
 * construction. Code 0 restarts the round, 1 finishes the activity, and any other code shows the
 * next question.
 */
package app.poetry.callbacks;

import com.melvovex.studybox.activity.poetry.PoetryReorderActivity;

public final class PoetryReorderRunnable implements Runnable {
    // Selects which callback this instance performs.
    public final int action;
    public final PoetryReorderActivity activity;

    public PoetryReorderRunnable(PoetryReorderActivity poetryReorderActivity, int i) {
        this.action = i;
        this.activity = poetryReorderActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PoetryReorderActivity poetryReorderActivity = this.activity;
                // This game tracks its place in currentIndex rather than questionIndex. Both it
                // and correctCount are zeroed before showNextQuestion, so the replay begins at the
                // first question.
                poetryReorderActivity.currentIndex = 0;
                poetryReorderActivity.correctCount = 0;
                poetryReorderActivity.showNextQuestion();
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                // Codes other than 0 and 1 advance without changing either counter.
                PoetryReorderActivity poetryReorderActivity2 = this.activity;
                poetryReorderActivity2.showNextQuestion();
                return;
            default:
                PoetryReorderActivity poetryReorderActivity3 = this.activity;
                poetryReorderActivity3.showNextQuestion();
                return;
        }
    }
}
