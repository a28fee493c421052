/*
 * Plays a short speech clip for a pinyin syllable from the bundled assets. The asset is first
 * copied to a cache file, because the MediaPlayer is given a file path. play() resolves
 * pinyin/<syllable>.mp3, reuses an existing non-empty cache copy, releases any previous player,
 * then prepares and starts a new one synchronously. The listener's scheduleUpdate runs when
 * playback completes. It also runs when the syllable is empty, the copy fails or preparation
 * throws an IOException, so the caller hears back on those paths too. release() frees the current
 * player and also runs before each new clip.
 */
package app.quiz2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import app.listeners.DialogCallbackHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PinyinPlayer {

    public interface PlayerListener {
    }

    public final Context context;
    /**
     * Holds at most one player at a time; play replaces it and release nulls it.
     */
    public MediaPlayer player;

    public PinyinPlayer(Context context) {
        this.context = context;
    }

    public void play(final String pinyin, final DialogCallbackHandler listener) {
        if (pinyin == null || pinyin.isEmpty()) {
            if (listener != null) listener.scheduleUpdate();
            return;
        }

        final String assetName = "pinyin/" + pinyin + ".mp3";

        // The cache name is flat: syllable ma becomes pinyin_ma.mp3 in the cache directory, so
        // later calls reuse the one copy.
        File file = new File(context.getCacheDir(), "pinyin_" + pinyin + ".mp3");
        // A zero-length file counts as missing, so a copy that was cut short earlier is made
        // again.
        if (!file.exists() || file.length() <= 0) {
            try {
                InputStream inputStream = context.getAssets().open(assetName);
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                Log.e("PinyinPlayer", "拷贝 audio 失败: " + assetName, e);
                // Nulling file sends control to the failure branch below, which logs and notifies
                // the listener.
                file = null;
            }
        }

        if (file == null) {
            Log.e("PinyinPlayer", "找不到音频文件: " + pinyin);
            if (listener != null) listener.scheduleUpdate();
            return;
        }

        // Stops and frees the previous clip before building a new player, so only one clip plays
        // at a time.
        release();
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() { @Override public void onCompletion(android.media.MediaPlayer p) { if (listener != null) listener.scheduleUpdate(); } });
            // prepare is synchronous and the source is a local file, so start can follow right
            // away.
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("PinyinPlayer", "播放失败: " + pinyin, e);
            // Frees the partly set-up player so the field does not keep an unusable instance.
            release();
            if (listener != null) listener.scheduleUpdate();
        }
    }

    public void release() {
        if (player != null) {
            try {
                // stop can throw in some player states; that is ignored because release follows in
                // either case.
                if (player.isPlaying()) player.stop();
            } catch (Exception ignored) {}
            player.release();
            player = null;
        }
    }
}
