package app.click;

import android.view.View;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.PhonicsQuizActivity;
import com.melvovex.studybox.activity.yuwen.HanziZoomActivity;

import app.listeners.ResultActionListener;
import app.ui.PaperResultDialog;

/**
 * Long-press handler used two ways, with the target's type set by actionId. Action 0 on the
 * phonics quiz offers to delete the recording for the text; any other id speaks the text in
 * Chinese on the hanzi zoom screen.
 */
public final class PhonicsQuizLongClickListener implements View.OnLongClickListener {
    public final int actionId;
    public final Object target;
    public final String text;

    public PhonicsQuizLongClickListener(Object target, String text, int actionId) {
        this.actionId = actionId;
        this.target = target;
        this.text = text;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.actionId) {
            case 0: {
                PhonicsQuizActivity phonicsQuizActivity = (PhonicsQuizActivity) this.target;
                String text = this.text;
                // The dialog appears only when a recording exists for this text. Its primary
                // button passes the same text to ResultActionListener 7.
                if (phonicsQuizActivity.recordManager.hasRecording(text)) {
                    PaperResultDialog dialog = new PaperResultDialog(phonicsQuizActivity);
                    dialog.setBadgeResource(R.drawable.ic_phonics);
                    dialog.setTitle("删除录音");
                    dialog.setMessage("确定删除这个字母的跟读录音吗？");
                    dialog.setPrimaryButton("删除", new ResultActionListener(7, phonicsQuizActivity, text));
                    dialog.setSecondaryButton("取消", null);
                    dialog.show();
                }
                // Returning true consumes the long press even when no recording exists and no
                // dialog appears, so no regular click follows it.
                return true;
            }
            default: {
                HanziZoomActivity.CharAdapter charAdapter = (HanziZoomActivity.CharAdapter) this.target;
                String text = this.text;
                // The character's text is spoken through the adapter's activity.
                charAdapter.activity.speech.speakChinese(text);
                return true;
            }
        }
    }
}
