/*
 * Relays EnglishTtsPlayer utterance progress back to SpeechManager. Completion posts a
 * ResultDispatcher on the manager's main-thread handler, start is ignored, and errors are only
 * logged, so no callback is notified on error.
 */
package app.quiz2;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

public final class TtsProgressListener extends UtteranceProgressListener {
    public final SpeechManager.EnglishTtsPlayer owner;

    public TtsProgressListener(SpeechManager.EnglishTtsPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
        // The callback is read at completion time, so once release has cleared it, nothing is
        // posted.
        SpeechManager.SpeechCallback callback = owner.callback;
        if (callback != null) {
            // 回调可能在后台线程触发，切到主线程再分发
            owner.manager.handler.post(new ResultDispatcher(callback, 7));
        }
    }

    @Override
    public void onError(String utteranceId) {
        Log.w("BaiduTTS", "系统 TTS 朗读失败：" + utteranceId);
    }
}
