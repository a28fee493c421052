/*
 * Toggles follow-along recording for one dialogue turn when its record button is clicked. It first
 * requires microphone permission, then builds a cache key from the position, the dialogue title
 * and the English line. If the shared recorder is busy it stops, resets the activity's
 * active-record state and shows or hides the replay button; otherwise it starts recording under
 * that key. The activity's recorder, activeRecordPosition and recordUi fields are the shared state
 * that tracks which row owns the recorder.
 */
package app.click;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.study.RecordingStore;
import app.study.WordRecord;
import app.ui.RecordButtonAnimator;

import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.repository.EnglishDialogueRepository;

/**
 * {@code DialogueDetailActivity.DialogueAdapter} 内部 OnClickListener 的合并体。
 */
public final class DialogueRecordClickListener implements View.OnClickListener {

    public final DialogueDetailActivity.DialogueAdapter owner;
    public final int position;
    public final EnglishDialogueRepository.Turn turn;
    public final RecordButtonAnimator controller;
    public final DialogueDetailActivity.DialogueAdapter.TurnViewHolder viewHolder;

    public DialogueRecordClickListener(DialogueDetailActivity.DialogueAdapter owner, int position, EnglishDialogueRepository.Turn turn, RecordButtonAnimator controller, DialogueDetailActivity.DialogueAdapter.TurnViewHolder viewHolder) {
        this.owner = owner;
        this.position = position;
        this.turn = turn;
        this.controller = controller;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        DialogueDetailActivity.DialogueAdapter owner = this.owner;
        final int pos = this.position;
        EnglishDialogueRepository.Turn turn = this.turn;
        RecordButtonAnimator controller = this.controller;
        DialogueDetailActivity.DialogueAdapter.TurnViewHolder holder = this.viewHolder;
        DialogueDetailActivity activity = owner.activity;
        String en = turn.en;
        View replayButton = holder.replayButton;
        // Without permission the click only asks for it and returns, so the user must tap again
        // after granting. Request code 2001 identifies this request in the activity's permission
        // result callback.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    2001);
            return;
        }

        // Stop, replay, start and the saved record all use this same key, so they refer to one
        // recording.
        String key = DialogueDetailActivity.buildCacheKey(pos, activity.dialogue.title, en);
        // A click while any recording runs stops it, even if another row started it. This row's
        // replay button is then shown only if a file exists for this row's key, and toggleReplay
        // is called for it.
        if (activity.recorder.recording) {
            activity.recorder.stopRecording();
            if (activity.recordUi != null) {
                activity.recordUi.showIdle();
            }
            activity.activeRecordPosition = -1;
            activity.recordUi = null;
            replayButton.setVisibility(activity.recorder.hasRecording(key) ? View.VISIBLE : View.GONE);
            activity.toggleReplay(pos, key);
            return;
        }

        // 正在录制其他条目时先停止
        if (activity.activeRecordPosition != -1 && activity.activeRecordPosition != pos) {
            activity.recorder.stopRecording();
            if (activity.recordUi != null) {
                activity.recordUi.showIdle();
            }
        }
        // activeRecordPosition and recordUi are set only when startRecording succeeds, so a
        // failure leaves them as they were.
        if (activity.recorder.startRecording(key)) {
            activity.activeRecordPosition = pos;
            activity.recordUi = controller;
            controller.showRecording();
            // The WordRecord is saved when recording starts, before the recording has finished.
            RecordingStore.saveRecording(activity,
                    new WordRecord(key, "常见对话", en, "dialogue", activity.dialogue.title));
        } else {
            Toast.makeText(activity, "录音失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
