/*
 * Carries out one of several deferred actions on DictationGameActivity, chosen by the
 * constructor's mode. The actions are: reopen the screen on the next group, finish it, restart the
 * current group with counters reset, advance to the next question, or clear the template
 * character.
 */
package app.callback;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.yuwen.DictationGameActivity;

public final class DictationGameRunnable implements Runnable {

    public final int mode;
    public final DictationGameActivity activity;

    public DictationGameRunnable(DictationGameActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
    case 0: {
        DictationGameActivity activity = this.activity;
        {
            // Reopens the same activity class with all current extras copied and group_index
            // raised by one. A missing extra counts as 0, so it becomes 1. finish() follows the
            // start so the old screen leaves the back stack.
            Intent intent = new Intent(activity, activity.getClass());
            intent.putExtras(activity.getIntent());
            intent.putExtra("group_index",
                    activity.getIntent().getIntExtra("group_index", 0) + 1);
            activity.startActivity(intent);
            activity.finish();
        }
        break;
    }
    case 1: {
        DictationGameActivity activity = this.activity;
        activity.finish();
        break;
    }
    case 2: {
        DictationGameActivity activity = this.activity;
        activity.finish();
        break;
    }
    case 3: {
        DictationGameActivity activity = this.activity;
        // Counters and index are reset before showQuestion, so the group starts again from its
        // first question with a fresh score.
        activity.correctCount = 0;
        activity.wrongCount = 0;
        activity.currentIndex = 0;
        activity.showQuestion();
        break;
    }
    case 4: {
        DictationGameActivity activity = this.activity;
        activity.currentIndex++;
        activity.showQuestion();
        break;
    }
    default: {
        DictationGameActivity activity = this.activity;
        // Clears the template only when a template view exists and the writing view is showing.
        if (activity.templateView != null && activity.writeView.getVisibility() == View.VISIBLE) {
            activity.templateView.setHanzi("");
        }
        break;
    }
}
    }
}
