/*
 * Runs one step of the tone ride screen, chosen by the action code: replay the current sound,
 * start a fresh round, close, or go to the next question. The restart code first calls
 * cancelAdvance and cancelPendingShow and dismisses the activity's toast, then loads a new round
 * and resets the question state.
 */
package app.callback;

import android.widget.Toast;

import com.melvovex.studybox.activity.yuwen.PinyinToneRideActivity;

import app.util.ToastHelper;

/**
 * PinyinToneRideActivity 的延时任务，由 action 区分：
 * 0=重播读音 1=重新开始一轮 2=关闭页面 3=下一题 其他=清除待执行任务后下一题。
 */
public final class PinyinToneRideTask implements Runnable {

    public final int action;
    public final PinyinToneRideActivity activity;

    public PinyinToneRideTask(PinyinToneRideActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                // Tones 1 to 4 map to hanzi slots 0 to 3, so tone 3 speaks hanzi[2]. Any other
                // tone, such as the -1 set on restart, speaks nothing.
                if (activity.currentGroup != null && activity.speech != null
                        && activity.currentCorrectTone >= 1 && activity.currentCorrectTone <= 4) {
                    activity.speech.speakChineseWithLevel(activity.currentGroup.hanzi[activity.currentCorrectTone - 1], 2, null);
                }
                break;
            }
            case 1: {
                activity.cancelAdvance();
                activity.cancelPendingShow();
                ToastHelper.dismissForActivity(activity);
                activity.loadRound();
                // An empty round shows a toast and closes the screen instead of showing a
                // question.
                if (activity.questions.isEmpty()) {
                    Toast.makeText(activity, "暂时没有可练习的声调哦", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    activity.questionIndex = 0;
                    activity.correctCount = 0;
                    activity.answered = false;
                    activity.currentCorrectTone = -1;
                    activity.showQuestion();
                }
                break;
            }
            case 2: {
                activity.finish();
                break;
            }
            case 3: {
                activity.questionIndex++;
                activity.showQuestion();
                break;
            }
            default: {
                // The default code clears pendingAdvance before moving on, while code 3 advances
                // without touching it.
                activity.pendingAdvance = null;
                activity.questionIndex++;
                activity.showQuestion();
                break;
            }
        }
    }
}
