/*
 * Acts as one adapter for many unrelated UI callbacks. The creator picks a mode and two payload
 * objects, and each callback casts those payloads to the types it expects. Only onDone and
 * onDialogChoice branch on mode. The book picker, the delayed pinyin update and the avatar pick
 * assume their own payload types and ignore mode. A book selection loads that book, builds a
 * scrollable list dialog of review scopes and hands the later row click, together with the book
 * position, to DialogueItemCallback. Payloads that do not match the callback in use fail with a
 * ClassCastException at the first cast.
 */
package app.listeners;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.SubjectRecordingsActivity;
import com.melvovex.studybox.activity.yuwen.IdiomListActivity;
import com.melvovex.studybox.activity.yuwen.PinyinBlendActivity;
import com.melvovex.studybox.activity.yuwen.WordCategoryActivity;
import app.click.DialogueItemCallback;
import app.click.MultiActionClickListener;
import app.quiz2.PinyinPlayer;
import app.quiz2.SimpleRecorder;
import app.quiz2.SystemTtsPlayer;
import app.study.WordRecord;
import app.ui.AvatarProfile;
import app.ui.DialogUtils;
import app.ui.PaperResultDialog;
import com.melvovex.studybox.repository.WordRepository;
import com.melvovex.studybox.view.WeekTrendView;

import java.util.ArrayList;

/**
 * 代理回调类，按 mode 统一处理多种对话框、弹窗、播放等回调。
 */
public final class DialogCallbackHandler implements
        WeekTrendView.OnDayClickListener,
        AvatarProfile.AvatarPickListener,
        SimpleRecorder.PlaybackListener,
        IdiomListActivity.GroupCardAdapter.GroupSelectListener,
        PinyinPlayer.PlayerListener,
        WordCategoryActivity.GroupAdapter.GroupClickListener,
        SystemTtsPlayer.SpeechDoneCallback,
        DialogUtils.BookAdapter.OnBookClickListener,
        DialogUtils.OnBookSelectedListener {

    /**
     * Selects the branch in onDone and onDialogChoice: 2 means a recording finished and 3 means an
     * idiom group was picked; any other value falls to the TTS branch or the word-category branch.
     */
    public final int mode;
    /**
     * Payloads whose runtime types depend on which callback fires, for example an activity and the
     * dialog or record it works on.
     */
    public final Object first;
    public final Object second;

    public DialogCallbackHandler(int mode, Object first, Object second) {
        this.mode = mode; this.first = first; this.second = second;
    }

    @Override
    public final void onDone() {
        // Mode 2: first is the recordings screen and second is the record whose playback ended.
        if (mode == 2) {
            SubjectRecordingsActivity activity = (SubjectRecordingsActivity) first;
            WordRecord record = (WordRecord) second;
            // 停止的正是当前播放的录音时，清除播放状态并刷新列表
            if (record.word.equals(activity.selectedId)) {
                activity.selectedId = null;
                activity.adapter.notifyDataSetChanged();
            }
        } else {
            // Any other mode wraps a TTS player and an optional callback to forward the event to.
            SystemTtsPlayer player = (SystemTtsPlayer) first;
            SystemTtsPlayer.SpeechDoneCallback callback = (SystemTtsPlayer.SpeechDoneCallback) second;
            TextToSpeech tts = player.tts;
            if (tts != null) {
                // The speech rate is reset to 0.9 on each finished utterance, so it is already 0.9
                // when the wrapped callback runs.
                tts.setSpeechRate(0.9F);
            }
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    @Override
    public final void onBookSelected(int position) {
        Context context = (Context) first;
        DialogUtils.BookSelectCallback callback = (DialogUtils.BookSelectCallback) second;
        // The book is loaded before the unit count and titles are read, because both calls take no
        // book argument and read the repository's current book.
        WordRepository.loadBook(context, position);
        int unitCount = WordRepository.getUnitCount();
        java.util.List<String> items = new ArrayList<>();
        // Row 0 is the whole-book challenge, so unit i appears at row i + 1; with 3 units the list
        // has 4 rows.
        items.add("🔥 全书综合挑战");
        for (int i = 0; i < unitCount; i++) {
            items.add(WordRepository.getUnitTitle(i));
        }
        PaperResultDialog dialog = new PaperResultDialog(context);
        dialog.setBadgeResource(R.drawable.ic_my_textbook);
        dialog.setTitle("选择复习范围");
        CharSequence[] labels = items.toArray(new String[0]);
        // The item callback gets the book position, so a chosen row can be tied back to the book
        // loaded above.
        DialogueItemCallback itemCallback = new DialogueItemCallback(callback, position);
        dialog.itemsScrollView.setVisibility(View.VISIBLE);
        // Starts from an empty item container before adding one TextView per label.
        dialog.itemsLayout.removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            TextView itemView = new TextView(dialog.context);
            itemView.setText(labels[i]);
            itemView.setTextColor(0xFF2E2A24);
            itemView.setTextSize(15.0F);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setSingleLine(true);
            itemView.setEllipsize(TextUtils.TruncateAt.END);
            itemView.setClickable(true);
            itemView.setFocusable(true);
            int horizontal = dialog.dpToPx(16);
            itemView.setPadding(horizontal, dialog.dpToPx(14), horizontal, dialog.dpToPx(14));
            itemView.setBackgroundResource(R.drawable.bg_paper_list_item);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get an 8 dp top gap, so spacing appears between items and
            // not above the list.
            if (i > 0) {
                params.topMargin = dialog.dpToPx(8);
            }
            itemView.setLayoutParams(params);
            // Each row passes its own index i to the click listener, together with the dialog and
            // the shared item callback.
            itemView.setOnClickListener(new MultiActionClickListener(dialog, itemCallback, i));
            dialog.itemsLayout.addView(itemView);
        }
        // itemCount is set before the first height update, and the height is computed again after
        // maxItemsDp becomes 320 so the new limit is applied.
        dialog.itemCount = labels.length;
        dialog.updateItemsHeight();
        dialog.maxItemsDp = 320;
        dialog.updateItemsHeight();
        // The cancel button gets a null listener, so no extra action is attached here.
        dialog.setSecondaryButton("取消", null);
        dialog.show();
    }

    @Override
    public final void onClick(int position) {
        // Position clicks from the adapters go through the same mode-based handling as
        // onDialogChoice.
        onDialogChoice(position);
    }

    public final void onDialogChoice(int index) {
        if (mode == 3) {
            IdiomListActivity activity = (IdiomListActivity) first;
            AlertDialog dialog = (AlertDialog) second;
            // Idiom mode closes the dialog first and then shows the chosen group.
            dialog.dismiss();
            activity.showGroup(index);
        } else {
            WordCategoryActivity activity = (WordCategoryActivity) first;
            AlertDialog dialog = (AlertDialog) second;
            // The selection is stored before reloadRows, so the reload sees the new group index.
            activity.selectedGroup = index;
            dialog.dismiss();
            activity.reloadRows();
        }
    }

    /** 延迟 280 ms 后再处理这个词。 */
    public final void scheduleUpdate() {
        PinyinBlendActivity activity = (PinyinBlendActivity) first;
        final String text = (String) second;
        // Each call posts a new delayed task on the activity's handler, and earlier tasks are not
        // removed here.
        activity.handler.postDelayed(new ResultActionListener(21, activity, text), 280L);
    }

    @Override
    public final void onAvatarPicked(int resId, String uri) {
        // first receives the picked uri as text and second receives the picked drawable resource.
        TextView target = (TextView) first;
        ImageView view = (ImageView) second;
        target.setText(uri);
        view.setImageResource(resId);
    }
}
