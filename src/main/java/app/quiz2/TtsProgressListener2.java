/*
 * Relays text-to-speech outcomes to the owning SystemTtsPlayer's doneCallback: finishing and
 * failing an utterance both read the callback, clear the field, then invoke it, so each stored
 * callback runs at most once; errors are also logged with the utterance id.
 */
package app.quiz2;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

public final class TtsProgressListener2 extends UtteranceProgressListener {
    public final SystemTtsPlayer owner;

    public TtsProgressListener2(SystemTtsPlayer safeTts) {
        this.owner = safeTts;
    }

    @Override
    public final void onDone(String utteranceId) {
        SystemTtsPlayer safeTts = this.owner;
        SystemTtsPlayer.SpeechDoneCallback callback = safeTts.doneCallback;
        // Clearing before invoking lets the callback install a new doneCallback without it being
        // wiped.
        safeTts.doneCallback = null;
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    public final void onError(String utteranceId) {
        Log.e("SystemTtsPlayer", "朗读出错: " + utteranceId);
        SystemTtsPlayer safeTts = this.owner;
        SystemTtsPlayer.SpeechDoneCallback callback = safeTts.doneCallback;
        safeTts.doneCallback = null;
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    public final void onStart(String utteranceId) {
    }
}
