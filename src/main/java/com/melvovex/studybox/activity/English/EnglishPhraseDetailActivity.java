/*
 * Detail screen for one phrase: it shows the phrase, speaks it at normal or slow speed, records
 * the user reading it and replays that recording. The phrase fields arrive as intent extras, and
 * the recording is stored under a key built from the English text by buildAudioKey. Speak, slow
 * speak and replay each show an animated wave view. The two speech waves share one animator list
 * and the currentWave pointer, so starting one play cancels the other's animation and hides its
 * wave. Playback callbacks, onPause and onDestroy all stop the waves, and pausing also stops an
 * active recording and resets the record button.
 */
package com.melvovex.studybox.activity.English;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import java.util.ArrayList;
import java.util.List;

import app.click.PhraseDetailClickListener;
import app.quiz2.SimpleRecorder;
import app.quiz2.SpeechManager;

import app.stats.StudyUtils;

import app.util.ActivityUiHelper;

import app.ui.RecordButtonAnimator;

/**
 * 句型详情：朗读句子 + 录音。
 *
 * 每条短语用 "phrase_" + 小写化 en 字符串作为录音 key。
 */
public class EnglishPhraseDetailActivity extends AppCompatActivity {

    public static final String EXTRA_EN    = "extra_phrase_en";
    public static final String EXTRA_CN    = "extra_phrase_cn";
    public static final String EXTRA_TIP   = "extra_phrase_tip";
    public static final String EXTRA_GROUP = "extra_phrase_group";

    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored
     * here.
     */
    private static final int REQ_PERMISSION = 2001;

    public SpeechManager player;
    public SimpleRecorder recorder;
    public RecordButtonAnimator recordController;

    public String phrase = "";
    public String phraseCn = "";
    public String tip = "";
    public String group = "";

    public View replayButton;
    public View replayWave;
    /**
     * Animators for the replay wave bars, kept apart from speakAnimators so stopping one wave does
     * not cancel the other.
     */
    public final ArrayList<ValueAnimator> replayAnimators = new ArrayList<>();
    /**
     * Animators shared by the speak and slow-speak waves; only one of those waves animates at a
     * time.
     */
    public final ArrayList<ValueAnimator> speakAnimators = new ArrayList<>();
    public ImageView favoriteButton;
    public View speakWave;
    public View speakSlowWave;

    /**
     * Wave view currently shown for speak/speak-slow playback. A new play hides the previous one
     * before showing its own. Null when idle.
     */
    public View currentWave;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_phrase_detail);
        ActivityUiHelper.setTitleBar(this, "句型详情");

        Intent intent = getIntent();
        phrase = intent.getStringExtra(EXTRA_EN);
        phraseCn = intent.getStringExtra(EXTRA_CN);
        tip = intent.getStringExtra(EXTRA_TIP);
        group = intent.getStringExtra(EXTRA_GROUP);
        // Missing extras become empty strings so the views, the favorite key and the audio key
        // never get null.
        if (phrase == null) phrase = "";
        if (phraseCn == null) phraseCn = "";
        if (tip == null) tip = "";
        if (group == null) group = "";

        player = new SpeechManager();
        recorder = new SimpleRecorder(this);

        TextView groupView = findViewById(R.id.tv_phrase_group);
        TextView enView = findViewById(R.id.tv_phrase_en);
        TextView cnView = findViewById(R.id.tv_phrase_cn);
        TextView tipView = findViewById(R.id.tv_phrase_tip);
        favoriteButton = findViewById(R.id.btn_favorite);
        View speakButton = findViewById(R.id.btn_speak);
        View recordButton = findViewById(R.id.btn_record);
        View recordIconView = findViewById(R.id.iv_record_icon);
        TextView recordTextView = findViewById(R.id.tv_record_text);
        View recordWaveView = findViewById(R.id.ll_wave);
        replayButton = findViewById(R.id.btn_replay);
        replayWave = findViewById(R.id.ll_replay_wave);
        View quizEntry = findViewById(R.id.btn_go_quiz);

        // An empty group label falls back to a fixed heading.
        groupView.setText(TextUtils.isEmpty(group) ? "常用句型" : group);
        enView.setText(phrase);
        cnView.setText(phraseCn);
        if (TextUtils.isEmpty(tip)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("💡 提示：" + tip);
        }

        StudyUtils.tintFavorite(favoriteButton, this, "ENGLISH", phrase);
        // Favorite, speak, slow speak, record and quiz entry share one listener class, told apart
        // by the int code passed with the activity.
        favoriteButton.setOnClickListener(new PhraseDetailClickListener(this, 0));

        // 朗读 / 慢读：每个按钮各自一个波形。
        speakWave = findViewById(R.id.ll_speak_wave);
        speakSlowWave = findViewById(R.id.ll_speak_slow_wave);

        speakButton.setOnClickListener(new PhraseDetailClickListener(this, 1));
        findViewById(R.id.btn_speak_slow).setOnClickListener(new PhraseDetailClickListener(this, 2));

        // 录音按钮的外观配置。
        recordController = new RecordButtonAnimator(recordButton, recordIconView,
                recordTextView, recordWaveView);
        recordController.idleBackgroundRes     = com.melvovex.studybox.R.drawable.bg_dialogue_tool_btn;
        recordController.recordingBackgroundRes = com.melvovex.studybox.R.drawable.bg_phonics_record_active;
        recordController.idleText        = "跟读";
        recordController.recordingText   = "录音中";
        // ARGB color with full opacity, used for the record text while recording.
        recordController.recordingTextColor = 0xFF9A7B3E;

        String key = buildAudioKey(phrase);
        recordController.showIdle();
        // The replay button is shown only if a recording already exists for this phrase's key, for
        // example one saved on an earlier visit.
        replayButton.setVisibility(recorder.hasRecording(key) ? View.VISIBLE : View.GONE);

        recordButton.setOnClickListener(new PhraseDetailClickListener(this, 3));
        replayButton.setOnClickListener(v -> playReplay());
        // A long press replays too, and returning true stops it from also firing a normal click.
        replayButton.setOnLongClickListener(v -> {
            playReplay();
            return true;
        });

        quizEntry.setOnClickListener(new PhraseDetailClickListener(this, 5));
    }

    /** 录音 key 只取决于英文句子。 */
    public final String buildAudioKey(String src) {
        // Null or empty text maps to one fixed fallback key.
        if (TextUtils.isEmpty(src)) return "phrase_unknown";
        // Lowercases the text, then replaces each character outside a-z and 0-9 with an
        // underscore, e.g. "Hello, World!" gives "phrase_hello__world_". Phrases that differ only
        // in case or punctuation share one key and so one recording.
        String k = src.toLowerCase().replaceAll("[^a-z0-9]", "_");
        return "phrase_" + k;
    }

    /**
     * 把"当前显示的 wave" 切到传入的 wave：先 hide 旧的，再 show + 启动波形动画。
     * 播放结束后隐藏波形。
     */
    public final void playSpeak(int level, View waveView) {
        // Nothing plays and no wave is shown when there is no player or no phrase.
        if (player == null || TextUtils.isEmpty(phrase)) return;
        // 切换到新的 waveView：如果有别的wave仍显示，先隐藏它（防止两个一起亮）
        if (currentWave != null && currentWave != waveView) {
            currentWave.setVisibility(View.GONE);
        }
        currentWave = waveView;
        // Only a ViewGroup gets animated, since the bars are its children; any other view is
        // tracked in currentWave but stays hidden.
        if (waveView instanceof ViewGroup) {
            waveView.setVisibility(View.VISIBLE);
            startWaveAnimation(((ViewGroup) waveView), speakAnimators);
        }
        // Both the end and the error callback clear the wave, so it never stays animating after
        // playback finishes.
        player.speakEnglishWithLevel(phrase, level, new SpeechManager.SpeechCallback() {
            @Override public void onSpeechError() { stopCurrentWave(); }
            @Override public void onSpeechEnd()   { stopCurrentWave(); }
        });
    }

    /** 每根条各自的波形缩放动画。 */
    public final void startWaveAnimation(ViewGroup wave, List<ValueAnimator> bucket) {
        // Cancels whatever is still in this bucket first, so starting again never stacks two
        // animators on the same bars.
        stopWaveAnimation(wave, (ArrayList<ValueAnimator>) bucket);
        if (wave == null) return;
        for (int i = 0; i < wave.getChildCount(); i++) {
            View child = wave.getChildAt(i);
            // Each bar scales vertically from its current scale to full, down to 35%, then back to
            // full.
            ObjectAnimator anim = ObjectAnimator.ofFloat(
                    child, "scaleY", child.getScaleY(), 1f, 0.35f, 1f);
            // 每根条的节奏错开，看起来自然
            anim.setDuration(480 + i * 90L);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setRepeatMode(ValueAnimator.RESTART);
            anim.setInterpolator(new LinearInterpolator());
            anim.start();
            bucket.add(anim);
        }
    }

    /**
     * Cancels every animator in the bucket and empties it, then resets each bar to full height so
     * a cancelled mid-animation scale does not stay on screen.
     */
    public final void stopWaveAnimation(ViewGroup wave, ArrayList<ValueAnimator> bucket) {
        for (ValueAnimator a : bucket) a.cancel();
        bucket.clear();
        if (wave != null) {
            for (int i = 0; i < wave.getChildCount(); i++) {
                wave.getChildAt(i).setScaleY(1f);
            }
        }
    }

    /** 隐藏当前显示的speak/speak-slow波形 + 清空 currentWave 指针。 */
    public final void stopCurrentWave() {
        // A null or non-ViewGroup wave still cancels the shared speak animators; only the scale
        // reset is skipped.
        stopWaveAnimation(currentWave instanceof ViewGroup ? (ViewGroup) currentWave : null,
                speakAnimators);
        if (currentWave != null) {
            currentWave.setVisibility(View.GONE);
        }
        currentWave = null;
    }

    public final void playReplay() {
        String key = buildAudioKey(phrase);
        // Replay does nothing until a recording exists under this phrase's key.
        if (!recorder.hasRecording(key)) return;
        // 先显示并启动波形动画，回调里再隐藏 + 停掉动画。
        if (replayWave instanceof ViewGroup) {
            replayWave.setVisibility(View.VISIBLE);
            startWaveAnimation(((ViewGroup) replayWave), replayAnimators);
        }
        // The completion callback hides the wave and stops its animation.
        recorder.play(key, () -> stopReplayWave());
    }

    public final void stopReplayWave() {
        stopWaveAnimation(replayWave instanceof ViewGroup ? (ViewGroup) replayWave : null,
                replayAnimators);
        if (replayWave != null) replayWave.setVisibility(View.GONE);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_PERMISSION) return;
        // Permission is only acknowledged here; recording does not start, and the toast asks the
        // user to tap the follow-read button again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "已获得录音权限，请再点一次跟读", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "需要录音权限才能进行跟读", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // 切后台/熄屏：停录音，并停掉波形动画。
        if (recorder != null && recorder.recording) {
            recorder.stopRecording();
            if (recordController != null) recordController.showIdle();
        }
        stopReplayWave();
        stopCurrentWave();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (recorder != null && recorder.recording) {
            recorder.stopRecording();
            if (recordController != null) recordController.showIdle();
        }
        stopReplayWave();
        stopCurrentWave();
        // After the waves are stopped, both the recorder and the speech player are shut down.
        if (recorder != null) recorder.stopAll();
        if (player != null) player.stopAll();
    }
}
