/*
 * Handles clicks on one row of the recordings list, chosen by mode. Mode 0 toggles playback: it
 * stores the recording id in activity.selectedId, refreshes the adapter so rows reflect the
 * selection, and starts or stops the player. Mode 1 asks for confirmation before deleting the
 * recording. Any other mode opens the content the recording belongs to, picking the target screen
 * from item.phonetic and its argument from item.note. When no target can be built, it shows a
 * toast instead.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.activity.English.DialogueListActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseDetailActivity;
import com.melvovex.studybox.activity.English.PhonicsLetterActivity;
import com.melvovex.studybox.activity.English.PhonicsQuizActivity;
import com.melvovex.studybox.activity.English.WordLearnActivity;
import com.melvovex.studybox.activity.SubjectRecordingsActivity;
import com.melvovex.studybox.repository.EnglishDialogueRepository;
import com.google.gson.Gson;

import app.study.WordRecord;
import app.ui.PaperResultDialog;

import java.util.ArrayList;

/**
 * 录音列表中录音条目的点击监听器
 * <p>
 * mode=0：切换播放/停止这段录音
 * mode=1：删除这段录音（弹出确认框）
 * mode=2：跳转到这段录音对应内容的详情页
 */
public final class RecordingItemClickListener implements View.OnClickListener {
    /**
     * The adapter supplies the hosting activity, whose player, selectedId and adapter are shared
     * by every row's listener.
     */
    public final SubjectRecordingsActivity.RecordingAdapter holder;

    /**
     * item.word serves as the recording id, item.phonetic as the content type, and item.note as
     * the type-specific target.
     */
    public final WordRecord item;
    public final int        mode;

    /**
     * 构造一个录音点击监听器
     * @param holder 录音适配器实例
     * @param item   当前点击的录音记录
     * @param mode   点击模式（0=播放,1=删除,2=跳转详情页）
     */
    public RecordingItemClickListener(SubjectRecordingsActivity.RecordingAdapter holder, WordRecord item, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.item = item;
    }

    /**
     * 处理点击事件：根据 mode 分发到对应操作
     * <p>0：播放/停止录音
     * 1：弹出确认框，删除录音
     * 2：跳转到对应内容的详情页</p>
     * @param view 被点击的视图
     */
    @Override public void onClick(View view) {
        switch (mode) {
            case 0: {
                // 播放：切换这段录音的播放/停止状态
                SubjectRecordingsActivity activity = holder.activity;
                if (item == null || TextUtils.isEmpty(item.word)) break;
                // Clicking the recording that is already selected stops every playback and clears
                // the selection.
                if (item.word.equals(activity.selectedId)) {
                    // 同一段录音再次点击 → 停止
                    activity.player.stopAll();
                    activity.selectedId = null;
                    activity.adapter.notifyDataSetChanged();
                } else {
                    // 选中并播放这一段录音
                    activity.selectedId = item.word;
                    activity.adapter.notifyDataSetChanged();
                    // A callback built with mode 2 and this item is handed to the player alongside
                    // the id.
                    activity.player.play(item.word, new DialogCallbackHandler(2, activity, item));
                }
                break;
            } case 1: {
                // 删除：弹出确认对话框，确定后移除这条录音
                SubjectRecordingsActivity activity = holder.activity;
                // A null item or an empty id silently ignores the click, exactly as in the play
                // branch.
                if (item == null || TextUtils.isEmpty(item.word)) break;
                PaperResultDialog dialog = new PaperResultDialog(activity);
                dialog.setBadgeResource(R.drawable.ic_phonics);
                dialog.setTitle("删除录音");
                dialog.setMessage("确定删除这条跟读录音吗？");
                // The recording is removed only through ResultActionListener mode 12, and only when the primary
                // button is pressed.
                dialog.setPrimaryButton("删除", new ResultActionListener(12, activity, item));
                // A null listener means the cancel button only closes the dialog.
                dialog.setSecondaryButton("取消", null);
                dialog.show();
                break;
            } default: {
                // 跳转详情页：按 phonetic 类型分发到不同 Activity
                Context context = holder.activity;
                Intent intent = null;
                // A null or empty type leaves intent null, which leads to the toast below.
                if (item != null && !TextUtils.isEmpty(item.phonetic)) {
                    switch (item.phonetic) {
                        case "dialogue":
                            // 对话：
                            // 优先匹配标题与 note 相同的对话
                            // 找不到再退到对话总列表
                            if (!TextUtils.isEmpty(item.note)) {
                                // All scenes are loaded and scanned in order, and the first
                                // dialogue whose title equals the note wins.
                                ArrayList<EnglishDialogueRepository.Scene> scenes = EnglishDialogueRepository.loadAllDialogues(context);
                                EnglishDialogueRepository.Dialogue found = null;
                                for (EnglishDialogueRepository.Scene s : scenes) {
                                    if (s == null || s.dialogues == null) continue;
                                    for (EnglishDialogueRepository.Dialogue d : s.dialogues) {
                                        if (d != null && item.note.equals(d.title)) { found = d; break; }
                                    }
                                    if (found != null) break;
                                }
                                if (found != null) {
                                    intent = new Intent(context, DialogueDetailActivity.class);
                                    intent.putExtra("dialogue_json", new Gson().toJson(found));
                                    intent.putExtra("scene_name", found.sceneName);
                                    intent.putExtra("scene_icon", found.sceneIcon);
                                    // This break leaves the switch, so the list-screen fallback
                                    // below is skipped once a match is found.
                                    break;
                                }
                            }
                            // Reached when the note is empty or no dialogue title matches it.
                            intent = new Intent(context, DialogueListActivity.class);
                            break;
                        case "word":
                            // 单词记录：note 为目标单词，跳到「单词学习」页
                            if (TextUtils.isEmpty(item.note)) break;
                            intent = new Intent(context, WordLearnActivity.class);
                            intent.putExtra("target_word", item.note);
                            break;
                        case "phrase":
                            // 短语记录：note 为英文短语，交给短语详情页
                            if (TextUtils.isEmpty(item.note)) break;
                            intent = new Intent(context, EnglishPhraseDetailActivity.class);
                            intent.putExtra("extra_phrase_en", item.note);
                            break;
                        case "daka":
                            // 打卡记录：note 为单元序号，解析失败时用 0
                            intent = new Intent(context, PhonicsQuizActivity.class);
                            int unit = 0;
                            // A note of "3" opens unit 3, while "abc" or a null note falls back to
                            // unit 0.
                            try { unit = Integer.parseInt(item.note); } catch (Exception ignore) {}
                            intent.putExtra("unit_index", unit);
                            break;
                        case "letter":
                            // 跳转字母详情：从 note 取出字母
                            intent = new Intent(context, PhonicsLetterActivity.class);
                            // The letter screen opens even without a note; only the extra is
                            // omitted.
                            if (!TextUtils.isEmpty(item.note)) {
                                intent.putExtra("extra_letter", item.note);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Unknown types and empty notes for word or phrase entries end up here with a null
                // intent.
                if (intent != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "这条录音对应的内容暂时打不开", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
