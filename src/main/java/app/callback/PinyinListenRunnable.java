/*
 * Runs one deferred step of the pinyin listening quiz on PinyinListenActivity, with the mode fixed
 * at construction. The steps are: replay the current sound, restart the quiz from a freshly loaded
 * pool, finish, advance after a wrong answer, or advance after a right one. The last step also
 * clears the stored pendingAdvance that PinyinListenClickListener posted.
 */
package app.callback;

import android.widget.Toast;

import com.melvovex.studybox.activity.yuwen.PinyinListenActivity;
import app.util.ToastHelper;

public final class PinyinListenRunnable implements Runnable {

    public final int mode;
    public final PinyinListenActivity activity;

    public PinyinListenRunnable(PinyinListenActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
    case 0: {
        PinyinListenActivity activity = this.activity;
        {
            if (activity.currentItem != null && activity.pinyinPlayer != null) {
                activity.pinyinPlayer.play(activity.currentItem.code, null);
            }
        }
        break;
    }
    case 1: {
        PinyinListenActivity activity = this.activity;
        {
            // The pending advance and any toast are removed before reloading, so a leftover step
            // from the old round cannot move the new round's index.
            activity.cancelPendingAdvance();
            ToastHelper.dismissForActivity(activity);
            activity.loadQuizPool();
            if (activity.quizItems.isEmpty()) {
                Toast.makeText(activity, "暂时没有可练习的拼音哦", Toast.LENGTH_SHORT).show();
                activity.finish();
                // An empty pool shows a hint and closes the screen, and break skips the reset
                // below.
                break;
            }
            activity.index = 0;
            activity.correctCount = 0;
            activity.answered = false;
            activity.showNextQuestion();
        }
        break;
    }
    case 2: {
        PinyinListenActivity activity = this.activity;
        activity.finish();
        break;
    }
    case 3: {
        PinyinListenActivity activity = this.activity;
        activity.index++;
        activity.showNextQuestion();
        break;
    }
    default: {
        PinyinListenActivity activity = this.activity;
        // This instance was posted as pendingAdvance and has now run, so the reference is dropped
        // before advancing.
        activity.pendingAdvance = null;
        activity.index++;
        activity.showNextQuestion();
        break;
    }
}
    }
}
