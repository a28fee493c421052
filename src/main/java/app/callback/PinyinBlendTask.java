/*
 * Runs the deferred steps of PinyinBlendActivity: going to the next question, restarting the whole
 * practice, or closing the page. It works directly on the activity's index, correctCount,
 * answered, questions and pendingRunnable fields.
 */
package app.callback;

import android.widget.Toast;

import com.melvovex.studybox.activity.yuwen.PinyinBlendActivity;
import app.util.ToastHelper;

/** PinyinBlendActivity 延迟回调任务 */
public final class PinyinBlendTask implements Runnable {
    /** 0 = 进入下一题, 1 = 重新开始练习, 2 = 关闭页面, 3 = 答对后延迟进入下一题 */
    private final int mode;
    private final PinyinBlendActivity activity;

    public PinyinBlendTask(PinyinBlendActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                activity.index++;
                activity.showQuestion();
                return;
            case 1:
                // Restarting first cancels the pending advance and dismisses the toast, so an old
                // task cannot move the new run forward.
                activity.cancelPending();
                ToastHelper.dismissForActivity(activity);
                activity.loadSyllables();
                // If reloading yields no questions, a short toast is shown and the page closes
                // instead of showing an empty quiz.
                if (activity.questions.isEmpty()) {
                    Toast.makeText(activity, "暂时没有可练习的拼读哦", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    return;
                }
                activity.index = 0;
                activity.correctCount = 0;
                activity.answered = false;
                activity.showQuestion();
                return;
            case 2:
                activity.finish();
                return;
            default:
                // Mode 3 is the runnable stored in pendingRunnable, so it clears that field as it
                // runs, and cancelPending then has nothing stale to remove.
                activity.pendingRunnable = null;
                activity.index++;
                activity.showQuestion();
                return;
        }
    }
}
