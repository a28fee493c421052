/*
 * Handles MediaPlayer errors for three owners picked by type. SpeechManager falls back to system
 * TTS and reports an error. SimpleRecorder stops playback and signals done. For WordPlayer, the
 * listener field holds the text being spoken, and the player falls back to TTS for that text.
 */
package app.quiz2;

import android.media.MediaPlayer;
import android.util.Log;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final Object owner;
    public final Object listener;
    public final int type;
    
    public ErrorListener(int type, Object owner, Object listener) {
        this.type = type; this.owner = owner; this.listener = listener;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (type) {
            case 0: {
                SpeechManager engine = (SpeechManager) this.owner;
                SpeechManager.SpeechCallback callback = (SpeechManager.SpeechCallback) this.listener;
                Log.e("BaiduTTS", "MediaPlayer Error: what=" + what + ", extra=" + extra);
                engine.speakWithSystemTts();
                if (callback != null) {
                    // ResultDispatcher type 6 calls onSpeechError on the handler's thread.
                    engine.handler.post(new ResultDispatcher(callback, 6));
                }
                // Returning true marks the error as handled, so MediaPlayer does not also fire its
                // completion listener. The other branches return true for the same reason.
                return true;
            }
            case 1: {
                SimpleRecorder recorder = (SimpleRecorder) this.owner;
                SimpleRecorder.PlaybackListener playListener = (SimpleRecorder.PlaybackListener) this.listener;
                recorder.stopPlayback();
                if (playListener != null) playListener.onDone();
                return true;
            }
            default: {
                WordPlayer wordPlayer = (WordPlayer) this.owner;
                // In this branch the listener slot holds the String to re-speak, not a callback
                // object.
                String errText = (String) this.listener;
                Log.w("WordPlayer", "在线发音失败，降级系统 TTS: " + errText + " (what=" + what + ", extra=" + extra + ")");
                wordPlayer.fallbackToTts(errText);
                return true;
            }
        }
    }
}
