/*
 * Runs delayed steps of the phonics quiz: 0 sets the progress bar to the share of items done, 1
 * fills it, 2 restarts the quiz, 3 closes the screen, and any other id moves to the next question.
 */
package app.click;

import android.widget.ProgressBar;

import com.melvovex.studybox.activity.English.PhonicsQuizActivity;

public final class PhonicsQuizRunnable implements Runnable {
    public final int actionId;
    public final PhonicsQuizActivity activity;

    public PhonicsQuizRunnable(PhonicsQuizActivity phonicsQuizActivity, int i) {
        this.actionId = i;
        this.activity = phonicsQuizActivity;
    }

    @Override
    public final void run() {
        PhonicsQuizActivity phonicsQuizActivity;
        switch (this.actionId) {
            case 0:
                phonicsQuizActivity = this.activity;
                ((ProgressBar) phonicsQuizActivity.progressBar).setProgress((int) ((phonicsQuizActivity.currentIndex * 100.0f) / phonicsQuizActivity.quizItems.size()));
                return;
            case 1:
                ((ProgressBar) this.activity.progressBar).setProgress(100);
                return;
            case 2:
                phonicsQuizActivity = this.activity;
                // Counters are reset before buildQuizItems and showNextQuestion, so the new round
                // starts at the first item with no score carried over.
                phonicsQuizActivity.currentIndex = 0;
                phonicsQuizActivity.correctCount = 0;
                phonicsQuizActivity.totalQuestions = 0;
                phonicsQuizActivity.buildQuizItems();
                phonicsQuizActivity.showNextQuestion();
                return;
            case 3:
                this.activity.finish();
                return;
            case 4:
                phonicsQuizActivity = this.activity;
                // The index is incremented before showNextQuestion is called, so it runs with the
                // next item.
                phonicsQuizActivity.currentIndex++;
                phonicsQuizActivity.showNextQuestion();
                return;
            default:
                phonicsQuizActivity = this.activity;
                phonicsQuizActivity.currentIndex++;
                phonicsQuizActivity.showNextQuestion();
                return;
        }
    }
}
