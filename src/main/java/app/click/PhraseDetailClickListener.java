/*
 * Sends each button on the phrase detail screen to its action by a fixed actionId: toggling the
 * favourite, playing normal or slow speech, recording and replaying the user's own reading, or
 * opening the quiz. The listener keeps no state of its own and works on the activity's fields,
 * recorder and record controller, so these must exist before a click arrives.
 */
package app.click;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.stats.StudyUtils;
import app.study.FavoriteStore;
import app.study.RecordingStore;
import app.study.WordRecord;

import com.melvovex.studybox.activity.English.EnglishPhraseDetailActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseQuizActivity;

/** EnglishPhraseDetailActivity 各按钮的点击回调，按 actionId 区分。 */
public final class PhraseDetailClickListener implements View.OnClickListener {
    public final int actionId;
    public final EnglishPhraseDetailActivity activity;

    public PhraseDetailClickListener(EnglishPhraseDetailActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EnglishPhraseDetailActivity a = activity;
        switch (actionId) {
            case 0:
                // The toggle runs first so that the tint and the toast both read the new favourite
                // state.
                StudyUtils.toggleFavorite(a,"ENGLISH", "常用句型",a. phrase, a.phraseCn,  "phrase", a.group);
                StudyUtils.tintFavorite(a. favoriteButton, a, "ENGLISH", a.phrase);
                Toast.makeText(a, FavoriteStore.isFavorite(a, "ENGLISH", a.phrase) ? "已收藏该句型" : "已取消收藏",
                        Toast.LENGTH_SHORT).show();
                break;
            case 1:
                a.playSpeak(4, a.speakWave);
                break;
            case 2:
                a.playSpeak(2, a.speakSlowWave);
                break;
            case 3:
                // Without microphone permission the click only requests it, with request code
                // 2001, and returns, so nothing is recorded until the user taps again.
                if (ContextCompat.checkSelfPermission(a, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(a, new String[]{Manifest.permission.RECORD_AUDIO}, 2001);
                    return;
                }
                String audioKey = a.buildAudioKey(a.phrase);
                // One button toggles recording: a tap while recording stops it, shows the replay
                // button only if a recording exists for this key, and replays it.
                if (a.recorder.recording) {
                    a.recorder.stopRecording();
                    a.recordController.showIdle();
                    a.replayButton.setVisibility(a.recorder.hasRecording(audioKey) ? View.VISIBLE : View.GONE);
                    a.playReplay();
                } else {
                    // Both wave playbacks are stopped before recording starts.
                    a.stopReplayWave();
                    a.stopCurrentWave();
                    // On failure the controller stays idle and no WordRecord is saved.
                    if (!a.recorder.startRecording(audioKey)) {
                        Toast.makeText(a, "录音失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    a.recordController.showRecording();
                    RecordingStore.saveRecording(a,
                            new WordRecord(audioKey, "常用句型", a.phrase, "phrase", a.phrase));
                }
                break;
            case 4:
                a.playReplay();
                break;
            case 5:
            // Any actionId outside 0 to 4 also opens the quiz.
            default:
                Intent intent = new Intent(a, EnglishPhraseQuizActivity.class);
                // The quiz reads the focus sentence only in mistake mode.
                intent.putExtra("is_mistake", true);
                intent.putExtra("extra_focus_sentence", a.phrase);
                a.startActivity(intent);
                break;
        }
    }
}
