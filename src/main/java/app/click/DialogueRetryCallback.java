package app.click;

import app.quiz2.SpeechManager;

import com.melvovex.studybox.activity.English.DialogueDetailActivity;

/**
 * {@code DialogueDetailActivity} 内部 SpeechCallback 的合并体。
 */
public final class DialogueRetryCallback implements SpeechManager.SpeechCallback {

    public final DialogueDetailActivity activity;
    public final int position;

    public DialogueRetryCallback(DialogueDetailActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    /**
     * Speech error and speech end both call resetPlaying with the same position, so this item is
     * reset when playback ends or fails.
     */
    @Override
    public void onSpeechError() {
        DialogueDetailActivity outer = activity;
        final int pos = position;
        outer.resetPlaying(pos);
    }

    @Override
    public void onSpeechEnd() {
        DialogueDetailActivity outer = activity;
        final int pos = position;
        outer.resetPlaying(pos);
    }
}
