/*
 * Bundles the callbacks of a FeihualingActivity round into one Runnable. The action code fixed at
 * construction chooses the callback: 0 restarts the round, 1 closes the screen, and any other code
 * moves on to the next question.
 */
package app.poetry.callbacks;

import com.melvovex.studybox.activity.poetry.FeihualingActivity;

public final class FeihualingRunnable implements Runnable {
    // Selects which callback this instance performs.
    public final int action;
    public final FeihualingActivity activity;

    public FeihualingRunnable(FeihualingActivity feihualingActivity, int i) {
        this.action = i;
        this.activity = feihualingActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                FeihualingActivity feihualingActivity = this.activity;
                // Both counters are zeroed before showNextQuestion, so the replayed round starts
                // at the first question with no score.
                feihualingActivity.correctCount = 0;
                feihualingActivity.questionIndex = 0;
                feihualingActivity.showNextQuestion();
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                // Codes 2 and above only advance. The activity's counters are left as they are.
                FeihualingActivity feihualingActivity2 = this.activity;
                feihualingActivity2.showNextQuestion();
                return;
            default:
                FeihualingActivity feihualingActivity3 = this.activity;
                feihualingActivity3.showNextQuestion();
                return;
        }
    }
}
