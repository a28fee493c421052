/*
 * Gathers the PoetryScrambleActivity callbacks in one Runnable, chosen by the action code given at
 * construction. Code 0 starts the round over, 1 finishes the activity, and any other code shows
 * the next question.
 */
package app.poetry.callbacks;

import com.melvovex.studybox.activity.poetry.PoetryScrambleActivity;

public final class PoetryScrambleRunnable implements Runnable {
    // Selects which callback this instance performs.
    public final int action;
    public final PoetryScrambleActivity activity;

    public PoetryScrambleRunnable(PoetryScrambleActivity poetryScrambleActivity, int i) {
        this.action = i;
        this.activity = poetryScrambleActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PoetryScrambleActivity poetryScrambleActivity = this.activity;
                // currentIndex and correctCount are zeroed before showNextQuestion, so the replay
                // starts at the first question with no score.
                poetryScrambleActivity.currentIndex = 0;
                poetryScrambleActivity.correctCount = 0;
                poetryScrambleActivity.showNextQuestion();
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                // Codes other than 0 and 1 only advance and keep both counters.
                PoetryScrambleActivity poetryScrambleActivity2 = this.activity;
                poetryScrambleActivity2.showNextQuestion();
                return;
            default:
                PoetryScrambleActivity poetryScrambleActivity3 = this.activity;
                poetryScrambleActivity3.showNextQuestion();
                return;
        }
    }
}
