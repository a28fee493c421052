/*
 * Runs one step of the character exam screen, chosen by the fixed action code: move to the next
 * group, close, restart, or show the next question.
 */
package app.callback;

import android.content.Intent;

import com.melvovex.studybox.activity.yuwen.HanziExamActivity;

/**
 * HanziExamActivity 的延时任务，由 action 区分：
 * 0=进入下一组 1、2=关闭页面 3=重新开始 其他=下一题。
 */
public final class HanziExamTask implements Runnable {

    public final int action;
    public final HanziExamActivity activity;

    public HanziExamTask(HanziExamActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {  // 进入下一组
                // Relaunches the same activity with all current extras and group_index raised by
                // one, then finishes this one. A missing group_index counts as 0, so the new
                // screen gets 1.
                Intent intent = new Intent(activity, activity.getClass());
                intent.putExtras(activity.getIntent());
                intent.putExtra("group_index", activity.getIntent().getIntExtra("group_index", 0) + 1);
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            case 1:
                activity.finish();
                break;
            case 2:
                activity.finish();
                break;
            case 3:
                // Restart zeroes the score and the progress bar before showing question 0.
                activity.score = 0;
                activity.progressBar.setProgress(0);
                activity.showQuestion(0);
                break;
            case 4:
                // Shows the question after currentIndex, and the default code does the same.
                activity.showQuestion(activity.currentIndex + 1);
                break;
            default:
                activity.showQuestion(activity.currentIndex + 1);
                break;
        }
    }
}
