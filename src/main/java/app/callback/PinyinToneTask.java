/*
 * Runs one step of the tone quiz screen, chosen by the action code: open the next group, close,
 * restart, or advance to the next question. The advance codes raise questionIndex themselves
 * before calling showQuestion.
 */
package app.callback;

import android.content.Intent;

import com.melvovex.studybox.activity.yuwen.PinyinToneActivity;

/**
 * 声调小测页的延时任务，由 action 区分：
 * 0=进入下一组 1、2=关闭页面 3=重新开始 4=下一题 其他=清除待执行任务后下一题。
 */
public final class PinyinToneTask implements Runnable {

    public final int action;
    public final PinyinToneActivity activity;

    public PinyinToneTask(PinyinToneActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {  // 进入下一组
                Intent intent = new Intent(activity, activity.getClass());
                intent.putExtras(activity.getIntent());
                // The next group is groupIndex plus one, and all other extras are copied from the
                // current intent.
                intent.putExtra("group_index", activity.groupIndex + 1);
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
                // Restart zeroes questionIndex, the correct count and the progress bar.
                activity.questionIndex = 0;
                activity.correctCount = 0;
                activity.progressBar.setProgress(0);
                activity.showQuestion();
                break;
            case 4: {
                activity.questionIndex++;
                activity.showQuestion();
                break;
            }
            default: {
                // Only the default code clears pendingAdvance before advancing.
                activity.pendingAdvance = null;
                activity.questionIndex++;
                activity.showQuestion();
                break;
            }
        }
    }
}
