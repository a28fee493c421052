/*
 * Plays a word's pronunciation by streaming audio from a remote dictionary voice URL through a
 * MediaPlayer, and switches to the platform TextToSpeech engine when building the URL or setting
 * up the player fails. Each speak call releases the previous player, clears the fallback flag and
 * posts a 3-second task on the main-thread handler; releasePlayer and cancelTimeout remove that
 * task. fallbackToTts acts at most once per speak call. The TTS engine is created lazily on the
 * first fallback and kept until release.
 */
package app.quiz2;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import app.listeners.ResultActionListener;
import com.melvovex.studybox.App;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 点读管理器：优先使用有道词典 dictvoice 接口播放单词读音，
 * 出错或超时时降级为手机内置文本转语音发音。
 */
public final class WordPlayer {
    public MediaPlayer mediaPlayer;
    public TextToSpeech tts;
    public boolean ttsReady = false;
    /**
     * Once set because no App instance exists, later fallbacks give up silently; nothing here
     * resets it, not even release.
     */
    public boolean ttsUnavailable = false;
    public String currentText;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ResultActionListener timeoutTask;
    /**
     * Set by fallbackToTts and cleared at the start of each speak, so further fallback requests
     * for the same word are ignored.
     */
    public boolean fallbackStarted;

    /** 播放指定单词的音频。 */
    public final void speak(String text) {
        // Blank or whitespace-only text is ignored.
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) return;
        // 含中文字符的文本不朗读
        if (text.matches(".*[\\u4e00-\\u9fa5].*")) return;

        text = text.trim();
        currentText = text;
        fallbackStarted = false;

        // Stops any earlier word and cancels its pending timeout before a new player is built.
        releasePlayer();

        String url;
        try {
            // Encoding keeps spaces and symbols from breaking the query string, e.g. "ice cream"
            // becomes ice+cream.
            url = "https://dict.youdao.com/dictvoice?audio=" + URLEncoder.encode(text, "UTF-8") + "&type=2";
        } catch (Exception e) {
            Log.e("WordPlayer", "URL 编码失败，直接走系统 TTS: " + text, e);
            fallbackToTts(text);
            return;
        }

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build());
            mediaPlayer.setDataSource(url);
            // Preparation runs asynchronously, so speak returns before any audio is ready; the
            // prepared and error listeners are attached to this player right after.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new PreparedStartListener(this));
            mediaPlayer.setOnErrorListener(new ErrorListener(2, this, text));

            cancelTimeout();
            timeoutTask = new ResultActionListener(24, this, text);
            // cancelTimeout drops any earlier task first, so only one 3000 ms timeout is pending
            // at a time.
            handler.postDelayed(timeoutTask, 3000L);
        } catch (IOException e) {
            Log.e("WordPlayer", "创建 MediaPlayer 失败，降级系统 TTS: " + text, e);
            fallbackToTts(text);
        }
    }

    public final void release() {
        releasePlayer();
        if (tts != null) {
            try {
                tts.stop();
                tts.shutdown();
            } catch (Exception e) {
                Log.e("WordPlayer", "释放 TTS 异常", e);
            }
            tts = null;
        }
        ttsReady = false;
        currentText = null;
        // A null token removes every pending callback on the handler, including the timeout.
        handler.removeCallbacksAndMessages(null);
    }

    public final void releasePlayer() {
        // Once the field is null, repeated calls do nothing; stop is only called while playing,
        // and any exception from stop or release is logged, not thrown.
        cancelTimeout();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
                Log.e("WordPlayer", "释放 MediaPlayer 异常", e);
            }
            mediaPlayer = null;
        }
    }

    public final void cancelTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    public final void fallbackToTts(String text) {
        // Only the first fallback per speak call acts; later ones return at once.
        if (fallbackStarted) return;
        fallbackStarted = true;
        cancelTimeout();
        releasePlayer();

        if (ttsUnavailable) {
            Log.w("WordPlayer", "系统 TTS 不可用，放弃发音: " + text);
            return;
        }

        // A ready engine speaks now; otherwise the word is kept in currentText and, if no engine
        // exists yet, one is created with the application context. An engine that exists but isn't
        // ready only gets currentText updated.
        if (ttsReady && tts != null) {
            speakWithTts(text);
        } else {
            currentText = text;
            if (tts == null && !ttsUnavailable) {
                App app = App.instance;
                // Without an App instance there is no context for the engine, so TTS is marked
                // unavailable for the rest of this object's life.
                if (app == null) {
                    ttsUnavailable = true;
                    return;
                }
                tts = new TextToSpeech(app, new TtsInitListener(this, 2));
            }
        }
    }

    public final void speakWithTts(String text) {
        if (tts != null && ttsReady) {
            // QUEUE_FLUSH drops any utterance still queued; the utterance id is derived from the
            // text's hash.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "wp_" + text.hashCode());
        }
    }
}
