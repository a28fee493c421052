/*
 * Handles clicks on the pinyin listening quiz screen, with the mode fixed at construction. Mode 0
 * replays the current sound. Every other mode treats the view as an answer button whose tag holds
 * the chosen PinyinChar. An answer locks input and scores the pick, colours the buttons and shows
 * feedback. It then hands a PinyinListenRunnable the move to the next question: a handler post
 * after 1000 ms when right, or ToastHelper when wrong.
 */
package app.callback;

import android.view.View;
import android.widget.Button;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.yuwen.PinyinListenActivity;
import app.util.ButtonAnimator;
import app.util.ToastHelper;
import com.melvovex.studybox.repository.PinyinRepository;

public final class PinyinListenClickListener implements View.OnClickListener {

    public final int mode;
    public final PinyinListenActivity activity;

    public PinyinListenClickListener(PinyinListenActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PinyinListenActivity activity = this.activity;
        switch (mode) {
            case 0: {
                ButtonAnimator.pressScale(v);
                // Replays only when both a current item and a player exist.
                if (activity.currentItem != null && activity.pinyinPlayer != null) {
                    activity.pinyinPlayer.play(activity.currentItem.code, null);
                }
                break;
            }
            default: {
                // The tag is read before the guard, but nothing is done with it once the question
                // is already answered.
                PinyinRepository.PinyinChar selected = (PinyinRepository.PinyinChar) v.getTag();
                // Setting answered before any other work makes repeated taps after the first do
                // nothing. PinyinListenRunnable mode 1 sets it back to false on restart.
                if (activity.answered) return;
                activity.answered = true;

                // 禁用所有按钮
                for (Button btn : activity.optionButtons) {
                    btn.setEnabled(false);
                }
                // Progress counts the answered question, so index 0 fills to 1.
                activity.progressBar.setProgress(activity.index + 1);

                // This is a reference comparison. Option tags must hold the same PinyinChar
                // instances as currentItem, or a right answer is judged wrong.
                boolean correct = (selected == activity.currentItem);

                if (correct) {
                    activity.correctCount++;
                    if (activity.soundPlayer != null) activity.soundPlayer.playMatchSuccess();
                    activity.tvFeedback.setText("答对啦！是 " + activity.currentItem.code);
                    activity.tvFeedback.setTextColor(0xFF4CAF50);
                    activity.tvFeedback.setVisibility(View.VISIBLE);

                    for (Button btn : activity.optionButtons) {
                        if (btn.getTag() == selected) {
                            btn.setBackgroundResource(R.drawable.bg_btn_correct);
                        }
                    }

                    // Any earlier pending advance is cancelled before the new one is stored, so
                    // the field refers to at most the latest posted runnable. After 1000 ms that
                    // runnable's default branch clears the field and moves on.
                    activity.cancelPendingAdvance();
                    activity.pendingAdvance = new PinyinListenRunnable(activity, 4);
                    activity.handler.postDelayed(activity.pendingAdvance, 1000);
                } else {

                    if (activity.soundPlayer != null) activity.soundPlayer.playMatchFail();
                    activity.tvFeedback.setText("正确答案：" + activity.currentItem.code);
                    activity.tvFeedback.setTextColor(0xFFB4573A);
                    activity.tvFeedback.setVisibility(View.VISIBLE);

                    // The chosen button is marked wrong first, and then the correct one is marked
                    // right, so the right answer is always highlighted.
                    for (Button btn : activity.optionButtons) {
                        if (btn.getTag() == selected) {
                            btn.setBackgroundResource(R.drawable.bg_btn_wrong);
                        }
                    }
                    final PinyinRepository.PinyinChar correctAnswer = activity.currentItem;
                    for (Button btn : activity.optionButtons) {
                        if (btn.getTag() == correctAnswer) {
                            btn.setBackgroundResource(R.drawable.bg_btn_correct);
                        }
                    }

                    // The wrong path schedules nothing on the handler. It gives ToastHelper a mode
                    // 3 runnable, which advances without touching pendingAdvance.
                    ToastHelper.showForActivity(activity, activity.currentItem.code,
                            new PinyinListenRunnable(activity, 3));
                }
                break;
            }
        }
    }
}
