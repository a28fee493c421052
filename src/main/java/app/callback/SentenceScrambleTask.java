/*
 * Runs one step of the sentence scramble screen, chosen by the action code: go to the next unit,
 * close, restart, or advance. Code 4 cancels a pending advance before moving on. The default code
 * is the one stored as pendingRunnable after a correct answer, and it just clears that field.
 */
package app.callback;

import android.content.Intent;

import com.melvovex.studybox.activity.yuwen.SentenceScrambleActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * SentenceScrambleActivity 的延时任务，由 action 区分：
 * 0=进入下一单元 1、2=关闭页面 3=重新开始 4=取消待执行任务后下一题 其他=清除待执行任务后下一题。
 */
public final class SentenceScrambleTask implements Runnable {

    public final int action;
    public final SentenceScrambleActivity activity;

    public SentenceScrambleTask(SentenceScrambleActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {  // 进入下一单元，没有则关闭
                // Looks up the current unit in the list of unit ids. With ids [3, 5, 8], unit 5
                // gives idx 1 and opens unit 8, while unit 8, or an id missing from the list,
                // closes the screen.
                ArrayList<?> ids = activity.getUnitIds();
                int idx = ids.indexOf(activity.unitIndex);
                if (idx >= 0 && idx + 1 < ids.size()) {
                    Intent next = new Intent(activity, activity.getClass());
                    next.putExtras(activity.getIntent());
                    next.putExtra("extra_unit", (Serializable) ids.get(idx + 1));
                    activity.startActivity(next);
                    activity.finish();
                } else {
                    activity.finish();
                }
                break;
            }
            case 1:
                activity.finish();
                break;
            case 2:
                activity.finish();
                break;
            case 3:
                // Restart resets the index, the correct count and the progress bar before showing
                // a question.
                activity.currentIndex = 0;
                activity.correctCount = 0;
                activity.progressBar.setProgress(0);
                activity.showNextQuestion();
                break;
            case 4:
                activity.cancelPendingAdvance();
                activity.currentIndex++;
                activity.showNextQuestion();
                break;
            default:
                activity.pendingRunnable = null;
                activity.currentIndex++;
                activity.showNextQuestion();
                break;
        }
    }
}
