/*
 * Starts the MediaPlayer as soon as it is prepared, first calling cancelTimeout on the given
 * WordPlayer.
 */
package app.quiz2;

import android.media.MediaPlayer;

public final class PreparedStartListener implements MediaPlayer.OnPreparedListener {
    public final WordPlayer starter;

    public PreparedStartListener(WordPlayer ws) {
        this.starter = ws;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        starter.cancelTimeout();
        mp.start();
    }
}
