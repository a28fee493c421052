/*
 * Collects the PoetryFillBlankActivity callbacks into one Runnable, chosen by the action code
 * fixed at construction. Code 0 replays the round from the start, 1 finishes the activity, and any
 * other code loads the next question.
 */
package app.poetry.callbacks;

import com.melvovex.studybox.activity.poetry.PoetryFillBlankActivity;

public final class PoetryFillBlankRunnable implements Runnable {
    // Selects which callback this instance performs.
    public final int action;
    public final PoetryFillBlankActivity activity;

    public PoetryFillBlankRunnable(PoetryFillBlankActivity poetryFillBlankActivity, int i) {
        this.action = i;
        this.activity = poetryFillBlankActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PoetryFillBlankActivity poetryFillBlankActivity = this.activity;
                // questionIndex and correctCount are reset before loadQuestion, so the replay
                // starts from the first question with a zero score.
                poetryFillBlankActivity.questionIndex = 0;
                poetryFillBlankActivity.correctCount = 0;
                poetryFillBlankActivity.loadQuestion();
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                // Codes other than 0 and 1 keep the counters as they are and only load a question.
                PoetryFillBlankActivity poetryFillBlankActivity2 = this.activity;
                poetryFillBlankActivity2.loadQuestion();
                return;
            default:
                PoetryFillBlankActivity poetryFillBlankActivity3 = this.activity;
                poetryFillBlankActivity3.loadQuestion();
                return;
        }
    }
}
