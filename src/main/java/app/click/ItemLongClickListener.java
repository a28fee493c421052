/*
 * Handles a long press on a row that may have a saved follow-along recording. The action value
 * picks one of three adapters: 0 for dialogue turns, 1 for phonics letter cards and any other
 * value for word cards. Each branch casts the stored adapter and holder to its own types and
 * checks that a recording exists. If one does, it shows a confirm dialog whose delete button runs
 * a MultiTaskRunnable carrying the activity, the recording key and the row's replay button. Each
 * branch reports the press as consumed, whether or not a dialog appears.
 */
package app.click;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.PaperResultDialog;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.activity.English.PhonicsLetterActivity;
import com.melvovex.studybox.activity.English.WordLearnActivity;

/**
 * RecyclerView.Adapter 内部 OnLongClickListener 的合并体。
 */
public final class ItemLongClickListener implements View.OnLongClickListener {

    /**
     * Selects both the branch and the concrete types that adapter and holder are cast to. A
     * mismatch between action and the passed objects throws ClassCastException on long press.
     */
    public final int action;
    public final RecyclerView.Adapter adapter;
    public final String text;
    public final RecyclerView.ViewHolder holder;

    public ItemLongClickListener(RecyclerView.Adapter adapter, String text, RecyclerView.ViewHolder holder, int action) {
        this.action = action;
        this.adapter = adapter;
        this.text = text;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (action) {
            case 0: {
                DialogueDetailActivity.DialogueAdapter adapter = (DialogueDetailActivity.DialogueAdapter) this.adapter;
                String finalText = this.text;
                DialogueDetailActivity.DialogueAdapter.TurnViewHolder holder = (DialogueDetailActivity.DialogueAdapter.TurnViewHolder) this.holder;
                DialogueDetailActivity activity = adapter.activity;
                View replayButton = holder.replayButton;
                // For dialogue turns, text is used directly as the recording key.
                if (activity.recorder.hasRecording(finalText)) {
                    PaperResultDialog dialog = new PaperResultDialog(activity);
                    dialog.setBadgeResource(R.drawable.ic_phonics);
                    dialog.setTitle("删除录音");
                    dialog.setMessage("确定删除这条对话的跟读录音吗？");
                    // Task code 0 goes to MultiTaskRunnable here; the letter and word branches
                    // pass 2 and 3.
                    dialog.setPrimaryButton("删除", new MultiTaskRunnable(activity, finalText, replayButton, 0));
                    dialog.setSecondaryButton("取消", null);
                    dialog.show();
                }
                return true;
            }
            case 1: {
                PhonicsLetterActivity.LetterCardAdapter adapter = (PhonicsLetterActivity.LetterCardAdapter) this.adapter;
                String finalText = this.text;
                PhonicsLetterActivity.LetterCardAdapter.LetterCardHolder holder = (PhonicsLetterActivity.LetterCardAdapter.LetterCardHolder) this.holder;
                PhonicsLetterActivity activity = adapter.activity;
                View replayButton = holder.replayButton;
        // Unlike the other branches, the letter text is first turned into a key with
        // buildLetterKey. That derived key, not the raw letter, is used for the lookup and passed
        // to the delete task.
        final String key = activity.buildLetterKey(finalText);
        if (activity.recorder.hasRecording(key)) {
            PaperResultDialog dialog = new PaperResultDialog(activity);
            dialog.setBadgeResource(R.drawable.ic_phonics);
            dialog.setTitle("删除录音");
            dialog.setMessage("确定删除这个字母的跟读录音吗？");
            dialog.setPrimaryButton("删除", new MultiTaskRunnable(activity, key, replayButton, 2));
            dialog.setSecondaryButton("取消", null);
            dialog.show();
        }
                return true;
            }
            default: {
                WordLearnActivity.WordCardAdapter adapter = (WordLearnActivity.WordCardAdapter) this.adapter;
                String finalText = this.text;
                WordLearnActivity.WordCardAdapter.CardViewHolder holder = (WordLearnActivity.WordCardAdapter.CardViewHolder) this.holder;
                WordLearnActivity activity = adapter.activity;
                View replayButton = holder.btnReplay;
                // Word cards check the activity's recordHelper instead of a recorder field, keyed
                // by the word text itself.
                if (activity.recordHelper.hasRecording(finalText)) {
                    PaperResultDialog dialog = new PaperResultDialog(activity);
                    dialog.setBadgeResource(R.drawable.ic_phonics);
                    dialog.setTitle("删除录音");
                    dialog.setMessage("确定删除这个单词的跟读录音吗？");
                    dialog.setPrimaryButton("删除", new MultiTaskRunnable(activity, finalText, replayButton, 3));
                    dialog.setSecondaryButton("取消", null);
                    dialog.show();
                }
                return true;
            }
        }
    }
}
