/*
 * Holds deferred actions for the pinyin sorting game, chosen by actionId. Id 0 restarts the round,
 * id 1 closes the screen, and id 2 skips straight to the next question. Any other id is the
 * scheduled auto-advance itself. The restart and skip paths cancel any pending advance first, so
 * an old delayed callback cannot move the index a second time.
 */
package app.callback;

import android.widget.Toast;

import com.melvovex.studybox.activity.yuwen.PinyinSortActivity;
import app.util.ToastHelper;

public final class PinyinSortRunnable implements Runnable {
    public final PinyinSortActivity activity;
    public final int actionId;

    public PinyinSortRunnable(PinyinSortActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                PinyinSortActivity activity = this.activity;
                activity.cancelPendingAdvance();
                // Any tip toast still showing from the previous round is dismissed before new
                // questions load.
                ToastHelper.dismissForActivity(activity);
                activity.loadQuestions();
                // With no questions loaded, the screen shows a toast and closes instead of
                // starting an empty round.
                if (activity.questions.isEmpty()) {
                    Toast.makeText(activity, "暂时没有可练习的拼音哦", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    // All round state is reset before the first question is shown: index and score
                    // go to 0, answered to false, and correctBasket to -1.
                    activity.questionIndex = 0;
                    activity.correctCount = 0;
                    activity.answered = false;
                    activity.correctBasket = -1;
                    activity.showNextQuestion();
                }
                break;
            }
            case 1: {
                PinyinSortActivity activity = this.activity;
                activity.finish();
                break;
            }
            case 2: {
                PinyinSortActivity activity = this.activity;
                // Cancelling first keeps a queued auto-advance from adding a second step after
                // this manual one.
                activity.cancelPendingAdvance();
                ++activity.questionIndex;
                activity.showNextQuestion();
                break;
            }
            default: {
                PinyinSortActivity activity = this.activity;
                // This runnable is the pending advance now running, so the reference is cleared; a
                // later cancelPendingAdvance then has nothing stale to remove.
                activity.advanceRunnable = null;
                ++activity.questionIndex;
                activity.showNextQuestion();
            }
        }

    }
}
