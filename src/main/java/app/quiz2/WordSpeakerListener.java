package app.quiz2;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

/**
 * Logs only errors. onStart and onDone deliberately do nothing.
 */
public final class WordSpeakerListener extends UtteranceProgressListener {

    @Override
    public void onStart(String utteranceId) {
        // Starting playback is not logged as an error
    }

    @Override
    public void onDone(String utteranceId) {
        // Finishing playback is not logged as an error
    }

    @Override
    public void onError(String utteranceId) {
        Log.w("WordSpeaker", "TTS 播报出错: " + utteranceId);
    }
}
