/*
 * Runs one deferred step of the word-sentence quiz on WordSentenceQuizActivity, with the mode
 * fixed at construction. The steps are: reopen the screen one level up, finish (modes 1, 2),
 * restart the level, advance after cancelling a pending step, or advance after clearing the stored
 * pending reference.
 */
package app.callback;

import android.content.Intent;

import com.melvovex.studybox.activity.yuwen.WordSentenceQuizActivity;

public final class WordSentenceQuizRunnable implements Runnable {

    public final int mode;
    public final WordSentenceQuizActivity activity;

    public WordSentenceQuizRunnable(WordSentenceQuizActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
    case 0: {
        WordSentenceQuizActivity activity = this.activity;
        {
            Intent intent = new Intent(activity, activity.getClass());
            intent.putExtras(activity.getIntent());
            // All current extras are copied, and only the level changes, so level 2 reopens at 3.
            // finish() follows so the old screen leaves the back stack.
            intent.putExtra("extra_level", activity.level + 1);
            activity.startActivity(intent);
            activity.finish();
        }
        break;
    }
    case 1: {
        WordSentenceQuizActivity activity = this.activity;
        activity.finish();
        break;
    }
    case 2: {
        WordSentenceQuizActivity activity = this.activity;
        activity.finish();
        break;
    }
    case 3: {
        WordSentenceQuizActivity activity = this.activity;
        // Index, score and progress bar all return to zero before the first question is shown
        // again.
        activity.questionIndex = 0;
        activity.correctCount = 0;
        activity.progressBar.setProgress(0);
        activity.showQuestion();
        break;
    }
    case 4: {
        WordSentenceQuizActivity activity = this.activity;
        {
            // The pending step is cancelled first, so it cannot advance a second time after this
            // manual advance.
            activity.cancelPending();
            activity.questionIndex++;
            activity.showQuestion();
        }
        break;
    }
    default: {
        WordSentenceQuizActivity activity = this.activity;
        // Only the reference is dropped here; nothing is cancelled before advancing.
        activity.pendingRunnable = null;
        activity.questionIndex++;
        activity.showQuestion();
        break;
    }
}
    }
}
