/*
 * Once the remote audio is prepared, sets the engine's cancelled flag, cancels its pending delayed
 * task, posts a type-4 dispatch (which ResultDispatcher treats as a no-op) and starts playback.
 */
package app.quiz2;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final SpeechManager engine;
    public final SpeechManager.SpeechCallback callback;
    
    public PreparedListener(SpeechManager engine, SpeechManager.SpeechCallback callback) {
        this.engine = engine; this.callback = callback;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        engine.cancelled = true;
        engine.cancelPendingTask();
        if (callback != null) {
            engine.handler.post(new ResultDispatcher(callback, 4));
        }
        mp.start();
    }
}
