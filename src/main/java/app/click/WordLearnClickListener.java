/*
 * Click handler for one card in the word-learning list, holding the adapter, the word pair and
 * that card's view holder. Type 0, which the three-argument constructor always sets, flips the
 * card and speaks the word when turning to the back. Type 1 starts or stops an audio recording of
 * the word. Any other type toggles the word as a favourite and recolours the favourite button. The
 * flip state lives in holder.flipped, while the recorder state lives in the activity's
 * recordHelper, which all cards share.
 */
package app.click;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.activity.English.WordLearnActivity;

import app.stats.StudyUtils;
import app.study.RecordingStore;
import app.study.WordRecord;
import app.ui.RecordButtonAnimator;
import app.util.CardFlipAnimator;
import app.quiz2.SimpleRecorder;

public final class WordLearnClickListener implements android.view.View.OnClickListener {

    public final com.melvovex.studybox.activity.English.WordLearnActivity.WordCardAdapter wordLearn;

    public final com.melvovex.studybox.repository.WordRepository.WordPair pair;

    public final com.melvovex.studybox.activity.English.WordLearnActivity.WordCardAdapter.CardViewHolder holder;

    public final int type;

    @Override
    public final void onClick(android.view.View v) {
        switch (type) {
            default: { 

            // The toggle must run before tintFavorite, because the tint reads the favourite state
            // that the toggle has just changed.
            app.stats.StudyUtils.toggleFavorite(wordLearn.activity, "ENGLISH", "单词认知卡", pair.en, null, "wordlearn", null);

            app.stats.StudyUtils.tintFavorite(holder.btnFavorite, wordLearn.activity, "ENGLISH", pair.en);
            } break;
            case 0: {

                            // holder.flipped records which face is showing, and it is flipped only
                            // after the animation starts. The word is spoken only when turning to
                            // the back.
                            if (holder.flipped) {
                                // 翻回正面
                                app.util.CardFlipAnimator.flipCards(holder.layoutFront, holder.layoutBack,
                                        false);
                            } else {
                                // 翻到反面并朗读单词
                                app.util.CardFlipAnimator.flipCards(holder.layoutFront, holder.layoutBack,
                                        true);
                                wordLearn.activity.wordPlayer.speak(pair.en);
                            }
                            holder.flipped = !holder.flipped;
            } break;
            case 1: {

                WordLearnActivity activity = wordLearn.activity;
                String en = pair.en;
                RecordButtonAnimator waveView = holder.waveView;
                View btnReplay = holder.btnReplay;
                // Without microphone permission, the click only requests it with code 2001 and
                // does nothing else, so the user has to tap again after granting it.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO")
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"},
                            2001);
                } else {
                    // The key built from the word serves as the recording path for starting, for
                    // the hasRecording check and for the saved WordRecord.
                    String path = activity.buildCacheKey(en);
                    SimpleRecorder recorder = activity.recordHelper;
                    // The recorder is shared by the activity, so a tap on any card's record button
                    // while recording stops the current recording. The replay button is then shown
                    // or hidden according to this card's key.
                    if (recorder.recording) {
                        // 正在录音：停止并根据录音文件决定是否显示回放按钮
                        recorder.stopRecording();
                        waveView.showIdle();
                        // Clearing waveAnimator means the activity no longer holds this card's
                        // wave view once recording has stopped.
                        activity.waveAnimator = null;
                        // Played back after stopping. The replay button appears only if a recording
                        // file now exists.
                        activity.recordHelper.replay();
                        btnReplay.setVisibility(!activity.recordHelper.hasRecording(path) ? View.GONE : View.VISIBLE);
                    } else if (recorder.startRecording(path)) {
                        activity.waveAnimator = waveView;
                        waveView.showRecording();
                        // The record entry is saved when recording starts, before any audio has
                        // been written.
                        RecordingStore.saveRecording(activity, new WordRecord(path, "单词认知卡", en, "word", en));
                    } else {
                        // If startRecording returns false, only a toast is shown, and the wave
                        // view and waveAnimator stay as they were.
                        Toast.makeText(activity, "录音失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            } break;

        }
    }
    public WordLearnClickListener(com.melvovex.studybox.activity.English.WordLearnActivity.WordCardAdapter wordLearn, com.melvovex.studybox.repository.WordRepository.WordPair pair, com.melvovex.studybox.activity.English.WordLearnActivity.WordCardAdapter.CardViewHolder holder, int type ) {
        this.type = type;
        this.wordLearn = wordLearn;
        this.pair = pair;
        this.holder = holder;
    }    

    /**
     * Putting the holder before the pair selects this constructor, which always gives type 0, the
     * flip action.
     */
    public WordLearnClickListener(com.melvovex.studybox.activity.English.WordLearnActivity.WordCardAdapter wordLearn, com.melvovex.studybox.activity.English.WordLearnActivity.WordCardAdapter.CardViewHolder holder, com.melvovex.studybox.repository.WordRepository.WordPair pair) {
        this.type = 0;
        this.wordLearn = wordLearn;
        this.holder = holder;
        this.pair = pair;
    }
}
