/*
 * Performs one PoetryClueGuessActivity callback, chosen by the action code: 0 restarts the round,
 * 1 closes the screen, and any other code shows the next question. PoetryClueGuessClickListener
 * posts code 2 after a right answer and passes code 3 after a wrong one, and both of these simply
 * advance.
 */
package app.poetry.callbacks;

import com.melvovex.studybox.activity.poetry.PoetryClueGuessActivity;

public final class PoetryClueGuessRunnable implements Runnable {
    // Selects which callback this instance performs.
    public final int action;
    public final PoetryClueGuessActivity activity;

    public PoetryClueGuessRunnable(PoetryClueGuessActivity poetryClueGuessActivity, int i) {
        this.action = i;
        this.activity = poetryClueGuessActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PoetryClueGuessActivity poetryClueGuessActivity = this.activity;
                // Both counters are cleared before showNextQuestion, so the replay begins at the
                // first question with no score.
                poetryClueGuessActivity.questionIndex = 0;
                poetryClueGuessActivity.correctCount = 0;
                poetryClueGuessActivity.showNextQuestion();
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                PoetryClueGuessActivity poetryClueGuessActivity2 = this.activity;
                poetryClueGuessActivity2.showNextQuestion();
                return;
            default:
                PoetryClueGuessActivity poetryClueGuessActivity3 = this.activity;
                poetryClueGuessActivity3.showNextQuestion();
                return;
        }
    }
}
