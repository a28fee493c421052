/*
 * Routes MediaPlayer completion to one of three owners chosen by type: 0 means SpeechManager, 1
 * means PinyinPlayer, and any other value means SimpleRecorder. Each branch first releases or
 * stops the owner's player and then notifies its listener if one was given.
 */
package app.quiz2;

import android.media.MediaPlayer;

import app.listeners.DialogCallbackHandler;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final Object owner;
    public final Object listener;
    /**
     * Decides how owner and listener are cast in onCompletion. A pair that does not match the type
     * throws ClassCastException there.
     */
    public final int type;
    
    public CompletionListener(int type, Object owner, Object listener) {
        this.type = type; this.owner = owner; this.listener = listener;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (type) {
            case 0: {
                SpeechManager engine = (SpeechManager) this.owner;
                SpeechManager.SpeechCallback callback = (SpeechManager.SpeechCallback) this.listener;
                engine.releasePlayer();
                if (callback != null) {
                    // Posts through the engine's handler; ResultDispatcher type 5 calls
                    // onSpeechEnd.
                    engine.handler.post(new ResultDispatcher(callback, 5));
                }
                return;
            }
            case 1: {
                PinyinPlayer player = (PinyinPlayer) this.owner;
                PinyinPlayer.PlayerListener playerListener = (PinyinPlayer.PlayerListener) this.listener;
                player.release();
                // The PinyinPlayer listener must actually be a DialogCallbackHandler, because it
                // is cast to that class to schedule the update.
                if (playerListener != null) {
                    ((DialogCallbackHandler) playerListener).scheduleUpdate();
                }
                return;
            }
            default: {
                SimpleRecorder recorder = (SimpleRecorder) this.owner;
                SimpleRecorder.PlaybackListener playListener = (SimpleRecorder.PlaybackListener) this.listener;
                recorder.stopPlayback();
                if (playListener != null) playListener.onDone();
                return;
            }
        }
    }
}
