/*
 * Handles the pinyin-blend quiz buttons in PinyinBlendActivity. Mode 0 is an answer option whose
 * tag holds a Syllable. It locks all options, updates the progress bar and the score, colours the
 * buttons and then schedules a PinyinBlendTask to move on. Any other mode animates the pressed
 * view and replays the question through speakStem. The answered flag, the handler and
 * pendingRunnable are shared with PinyinBlendTask, which clears and advances them.
 */
package app.callback;

import android.view.View;
import android.widget.Button;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.yuwen.PinyinBlendActivity;
import app.util.ButtonAnimator;
import app.util.ToastHelper;
import com.melvovex.studybox.repository.PinyinSyllableRepository;

/** PinyinBlendActivity 多处点击监听器 */
public final class PinyinBlendClickListener implements View.OnClickListener {
    /** 0 = 选项按钮, 其他 = 按钮动画后调用 speakStem */
    private final int mode;
    private final PinyinBlendActivity activity;

    public PinyinBlendClickListener(PinyinBlendActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                PinyinSyllableRepository.Syllable choice = (PinyinSyllableRepository.Syllable) v.getTag();
                // The answered flag ensures each question is scored once, even if a second option
                // is tapped before the buttons are disabled.
                if (activity.answered) return;
                activity.answered = true;
                for (Button option : activity.optionButtons) {
                    option.setEnabled(false);
                }
                // The progress bar counts the questions answered, so at index 0 it shows 1.
                activity.progressBar.setProgress(activity.index + 1);
                // Compared by reference: the option's tag must be the very Syllable object held as
                // currentSyllable, not an equal copy.
                boolean correct = choice == activity.currentSyllable;
                if (correct) {
                    activity.correctCount++;
                    if (activity.soundEffects != null) activity.soundEffects.playMatchSuccess();
                    activity.feedbackText.setText(new StringBuilder("答对啦！")
                            .append(activity.currentSyllable.sheng).append(activity.currentSyllable.yun).append(" 拼作 ").append(activity.currentSyllable.result).toString());
                    activity.feedbackText.setTextColor(0xFF4CAF50);
                    activity.feedbackText.setVisibility(View.VISIBLE);
                    for (Button option : activity.optionButtons) {
                        if (option.getTag() == choice) {
                            option.setBackgroundResource(R.drawable.bg_btn_correct);
                        }
                    }
                    // Any task still waiting is cancelled before the new one is stored, so only
                    // one advance is ever pending through pendingRunnable.
                    activity.cancelPending();
                    // After a correct answer, mode 3 clears pendingRunnable and advances after
                    // 1000 ms.
                    activity.pendingRunnable = new PinyinBlendTask(activity, 3);
                    activity.handler.postDelayed(activity.pendingRunnable, 1000);
                    return;
                }
                if (activity.soundEffects != null) activity.soundEffects.playMatchFail();
                activity.feedbackText.setText(new StringBuilder("正确答案：").append(activity.currentSyllable.result).toString());
                activity.feedbackText.setTextColor(0xFFB4573A);
                activity.feedbackText.setVisibility(View.VISIBLE);
                // The chosen option is marked wrong first, then the option holding the correct
                // syllable is marked correct, so the user sees both.
                for (Button option : activity.optionButtons) {
                    if (option.getTag() == choice) {
                        option.setBackgroundResource(R.drawable.bg_btn_wrong);
                    }
                }
                PinyinSyllableRepository.Syllable correctTone = activity.currentSyllable;
                for (Button option : activity.optionButtons) {
                    if (option.getTag() == correctTone) {
                        option.setBackgroundResource(R.drawable.bg_btn_correct);
                    }
                }
                // A wrong answer does not post to the handler; instead, a task that advances to
                // the next question is passed to ToastHelper along with the correct syllable.
                ToastHelper.showForActivity(activity, activity.currentSyllable.result, new PinyinBlendTask(activity, 0));
                return;
            }
            case 1:
                ButtonAnimator.pressScale(v);
                activity.speakStem();
                return;
            // Every mode other than 0, including negatives, behaves like mode 1.
            default:
                ButtonAnimator.pressScale(v);
                activity.speakStem();
                return;
        }
    }
}
