/*
 * Completion callback that hands control back to the owning PhonicsPlayer, which stops and
 * releases the finished player and clears its field.
 */
package app.quiz2;

import android.media.MediaPlayer;

/** 播放完成后停止并释放 {@link PhonicsPlayer} 的 MediaPlayer。 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PhonicsPlayer owner;

    public PlaybackCompletionListener(PhonicsPlayer owner) { this.owner = owner; }

    @Override public void onCompletion(MediaPlayer mp) { owner.stopAndRelease(); }
}
