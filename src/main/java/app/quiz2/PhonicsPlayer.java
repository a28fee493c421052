/*
 * Plays a phonics clip for an audio id. It probes the app assets for that id under the audio
 * folder with each listed extension in turn, copies the first hit into the cache directory, and
 * plays the copy through one MediaPlayer field. A cached copy that already exists with nonzero
 * length is reused, so repeat plays skip the asset copy. Only one player is kept at a time,
 * because each new play and each completion go through stopAndRelease, which
 * PlaybackCompletionListener calls back into. When no asset matches, non-blank speakText is handed
 * to WordPlayer.speak instead.
 */
package app.quiz2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拼读发音播放。
 *
 * 按 {@link #AUDIO_EXTENSIONS} 依次找 assets/{@link #AUDIO_DIR}/{id}.<ext>，命中即拷贝到 cacheDir
 * 再用 MediaPlayer 播放（缓存为空时才拷贝）；都没命中则用 {@link WordPlayer#speak} 在线发音。
 */
public final class PhonicsPlayer {

    private static final String AUDIO_DIR = "phonics_audio";
    /** 离线资源扩展名，按顺序查找。 */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav"};

    public final Context ctx;
    public final WordPlayer online = new WordPlayer();
    public MediaPlayer mediaPlayer;

    /**
     * Keeps the application context rather than the caller's, so the player does not hold a
     * shorter-lived context such as an Activity.
     */
    public PhonicsPlayer(Context ctx) { this.ctx = ctx.getApplicationContext(); }

    /** 按 audioId 找离线资源并本地播放；找不到时若 speakText 非空则在线发音。 */
    public void playPhonics(String audioId, String speakText) {
        String found = null;
        for (String ext : AUDIO_EXTENSIONS) {
            String candidate = AUDIO_DIR + "/" + audioId + ext;
            // Opening and at once closing the stream only tests whether the asset exists; the
            // first extension that opens wins, so .mp3 beats .wav for the same id.
            try { ctx.getAssets().open(candidate).close(); found = candidate; break; }
            catch (IOException ignored) { /* 该扩展无 → 试下一个 */ }
        }
        if (found != null) {
            Log.d("PhonicsAudio", "命中 assets: " + found);
            // Slashes become underscores so the asset path maps to one flat cache file name, e.g.
            // phonics_audio/a.mp3 becomes phonics_phonics_audio_a.mp3.
            String safeName = found.replace('/', '_');
            File outFile = new File(ctx.getCacheDir(), "phonics_" + safeName);
            // A zero-length file counts as missing and is written over.
            if (!outFile.exists() || outFile.length() <= 0) { // 缓存已在则跳过拷贝
                try (InputStream in = ctx.getAssets().open(found); FileOutputStream fos = new FileOutputStream(outFile)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) fos.write(buffer, 0, n);
                } catch (IOException e) {
                    Log.e("PhonicsAudio", "拷贝音频失败: " + found, e);
                    // Nulling outFile sends control to the error branch below instead of playback.
                    outFile = null;
                }
            }
            if (outFile != null) {
                stopAndRelease(); // 先释放上一次的播放
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build());
                    mediaPlayer.setDataSource(outFile.getAbsolutePath());
                    // prepare() runs synchronously, so start can follow at once; an IOException
                    // from setDataSource or prepare releases the half-built player.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this)); // 播完释放（缓存文件保留）
                    Log.d("PhonicsAudio", "MediaPlayer 播放: " + found);
                } catch (IOException e) {
                    Log.e("PhonicsAudio", "MediaPlayer 播放失败: " + found, e);
                    stopAndRelease();
                }
            } else {
                Log.e("PhonicsAudio", "拷贝音频失败: " + found);
            }
            // Returns even when playback failed, so an asset hit never falls back to online
            // speech.
            return;
        }
        // With no asset and null or blank text, nothing is played.
        if (speakText != null && !speakText.trim().isEmpty()) {
            Log.d("PhonicsAudio", "未命中离线，回退在线: " + speakText);
            online.speak(speakText);
        }
    }

    /**
     * Does nothing once mediaPlayer is null; stop errors are swallowed so release and the null
     * reset still run.
     */
    public void stopAndRelease() {
        if (mediaPlayer != null) {
            try { if (mediaPlayer.isPlaying()) mediaPlayer.stop(); } catch (Exception ignored) {}
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
