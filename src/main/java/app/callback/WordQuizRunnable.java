/*
 * Runs one deferred step of the word quiz on WordQuizActivity, with the mode fixed at
 * construction. Modes 0 and 1 move to the next question, modes 2, 4 and 6 reload the questions,
 * and mode 3, mode 5 and any other mode close the screen.
 */
package app.callback;

import com.melvovex.studybox.activity.yuwen.WordQuizActivity;

public final class WordQuizRunnable implements Runnable {

    public final int mode;
    public final WordQuizActivity activity;

    public WordQuizRunnable(WordQuizActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
    case 0: {
        WordQuizActivity activity = this.activity;

        // Advances without touching pendingRunnable, unlike mode 1.
        activity.questionIndex++;
        activity.showNextQuestion();
        break;
    }
    case 1: {
        WordQuizActivity activity = this.activity;

        // Mode 1 drops the stored pendingRunnable reference before advancing.
        activity.pendingRunnable = null;
        activity.questionIndex++;
        activity.showNextQuestion();
        break;
    }
    case 2: {
        WordQuizActivity activity = this.activity;
        {
            // Modes 2, 4 and 6 do the same thing; each one calls loadQuestions.
            activity.loadQuestions();
        }
        break;
    }
    case 3: {
        WordQuizActivity activity = this.activity;
        activity.finish();
        break;
    }
    case 4: {
        WordQuizActivity activity = this.activity;
        {
            activity.loadQuestions();
        }
        break;
    }
    case 5: {
        WordQuizActivity activity = this.activity;
        activity.finish();
        break;
    }
    case 6: {
        WordQuizActivity activity = this.activity;
        {
            activity.loadQuestions();
        }
        break;
    }
    default: {
        WordQuizActivity activity = this.activity;
        activity.finish();
        break;
    }
}
    }
}
