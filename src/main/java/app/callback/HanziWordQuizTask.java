/*
 * Runs one step of the word quiz screen, chosen by the action code: open the next group, close,
 * restart, or advance. It reads the next group from the activity's groupIndex field instead of the
 * intent. Its advance codes raise index themselves before calling showNextQuestion.
 */
package app.callback;

import android.content.Intent;

import com.melvovex.studybox.activity.yuwen.HanziWordQuizActivity;

/**
 * HanziWordQuizActivity 的延时任务，由 action 区分：
 * 0=进入下一组 1、2=关闭页面 3=重新开始 4=下一题 其他=清除待执行任务后下一题。
 */
public final class HanziWordQuizTask implements Runnable {

    public final int action;
    public final HanziWordQuizActivity activity;

    public HanziWordQuizTask(HanziWordQuizActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {  // 进入下一组
                Intent next = new Intent(activity, activity.getClass());
                next.putExtras(activity.getIntent());
                // The new screen keeps every current extra except group_index, which becomes
                // groupIndex plus one.
                next.putExtra("group_index", activity.groupIndex + 1);
                activity.startActivity(next);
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
                // Restart resets index, the correct count and the progress bar.
                activity.index = 0;
                activity.correctCount = 0;
                activity.progressBar.setProgress(0);
                activity.showNextQuestion();
                break;
            case 4:
                activity.index++;
                activity.showNextQuestion();
                break;
            default:
                // The default code clears pendingAction before advancing, while code 4 advances
                // without touching it.
                activity.pendingAction = null;
                activity.index++;
                activity.showNextQuestion();
                break;
        }
    }
}
