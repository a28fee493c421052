/*
 * Plays spoken lesson text. The two speak methods reject empty text and pass the trimmed text to
 * fetchAndPlay. fetchAndPlay records the session's language, text, level and callback, then runs a
 * RemoteTtsTask on a new thread. playUrl streams a URL through a single MediaPlayer whose
 * listeners report back, and all callbacks are posted to a main-looper handler. In English
 * sessions, an IOException while setting up the stream falls back once per request to
 * EnglishTtsPlayer, which reuses the stored text, level and callback. stopAll tears everything
 * down.
 */
package app.quiz2;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import com.melvovex.studybox.App;

import app.click.MultiActionRunnable;

import java.io.IOException;
import java.util.Locale;

public final class SpeechManager {

    /**
     * 语音朗读状态回调：开始播放 / 播放结束。
     */
    public interface SpeechCallback {
        /**
         * 朗读开始时触发。
         */
        default void onSpeechStart() {}

        /**
         * 朗读结束时触发。
         */
        default void onSpeechEnd() {}

        /**
         * 朗读失败时触发。
         */
        default void onSpeechError() {}
    }

    /**
     * Result dispatches are posted to this handler, so callbacks run on the main thread and
     * stopAll can drop all pending posts in one call.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaPlayer mediaPlayer;
    public MultiActionRunnable pendingTask;
    /**
     * Reset to false at the start of every fetchAndPlay request. Being volatile, a write on one
     * thread is visible on others without locking.
     */
    public volatile boolean cancelled;

    /**
     * 系统 TTS 兜底播放器（仅英文课才会创建并初始化）。
     */
    public final EnglishTtsPlayer ttsPlayer = new EnglishTtsPlayer(Locale.US);
    /**
     * 课程语言："zh" 或 "en"。
     */
    public volatile String language = "zh";
    /**
     * 语速等级，对应 fetchAndPlay 的 speedLevel 参数。
     */
    public volatile int speechLevel = 4;
    /**
     * 缓存上次朗读文本，用于"重试一次"。
     */
    public String lastText;
    /**
     * 是否已经触发过一次系统 TTS 兜底，避免无限重试。
     */
    public boolean systemFallbackStarted;
    /**
     * 当前会话的回调，供系统 TTS 兜底复用。
     */
    public SpeechCallback callback;

    /**
     * Removes the queued runnable before dropping the reference, so a stale task cannot fire
     * against a newer player.
     */
    public void cancelPendingTask() {
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }

    public final void speakChinese(String question) {
        speakChineseWithLevel(question, 4, null);
    }

    public final void speakChineseWithLevel(String question, int speechLevel, SpeechCallback callback) {
        // Empty input never reaches fetchAndPlay. The callback is still notified, but the
        // notification is posted so it runs after this call returns.
        if (TextUtils.isEmpty(question)) {
            if (callback != null) {
                final SpeechCallback cb = callback;
                handler.post(new ResultDispatcher(cb, 0));
            }
            return;
        }
        fetchAndPlay(question.trim(), "zh", speechLevel, callback);
    }

    public final void speakEnglishWithLevel(String text, int speechLevel, SpeechCallback callback) {
        // Unlike the Chinese path, whitespace-only text also counts as empty here.
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            if (callback != null) {
                final SpeechCallback cb = callback;
                handler.post(new ResultDispatcher(cb, 1));
            }
            return;
        }
        fetchAndPlay(text.trim(), "en", speechLevel, callback);
    }

    public void playUrl(String url, final SpeechCallback callback) {
        // Releasing first keeps at most one MediaPlayer alive and cancels any pending task from
        // the previous request.
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // Preparation is asynchronous, and its outcome arrives through the prepared, error and
            // completion listeners set next.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new PreparedListener(this, callback));
            mediaPlayer.setOnErrorListener(new ErrorListener(0, this, callback));
            mediaPlayer.setOnCompletionListener(new CompletionListener(0, this, callback));
        } catch (IOException exception) {
            exception.printStackTrace();
            // The fallback only speaks in English sessions that have not yet fallen back, but the
            // callback notification is posted regardless of language.
            speakWithSystemTts();
            if (callback != null) {
                final SpeechCallback cb = callback;
                handler.post(new ResultDispatcher(cb, 3));
            }
        }
    }

    public void releasePlayer() {
        cancelPendingTask();
        if (mediaPlayer != null) {
            try {
                // Exceptions from stop and release are ignored, so the field is still cleared and
                // a new player can be created.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }

    /**
     * 释放 MediaPlayer 和系统 TTS 兜底资源。
     */
    public final void stopAll() {
        releasePlayer();
        ttsPlayer.release();
        lastText = null;
        callback = null;
        // Clearing every queued message also drops results that were posted but not yet delivered,
        // so callers hear nothing after stopAll.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 当前课程是英文且还未触发兜底时，用系统 TTS 朗读一次。已触发过则放弃。
     */
    public void speakWithSystemTts() {
        if (!"en".equals(language)) {
            return;
        }
        if (systemFallbackStarted) {
            return;
        }
        // The flag is set before the empty-text check, so even a fallback that speaks nothing uses
        // up the single fallback allowed per request.
        systemFallbackStarted = true;
        cancelPendingTask();
        releasePlayer();
        if (TextUtils.isEmpty(lastText)) {
            return;
        }
        // Maps the speed level to a speech rate: 1 or below gives 0.5, 2 gives 0.7, and anything
        // higher gives 0.9, so the default level 4 plays at 0.9.
        float rate = speechLevel <= 1 ? 0.5f : speechLevel <= 2 ? 0.7f : 0.9f;
        ttsPlayer.speak(lastText, rate, callback);
    }

    public void fetchAndPlay(String text, String lang, int speedLevel, final SpeechCallback callback) {
        this.language = lang;
        this.lastText = text;
        this.speechLevel = speedLevel;
        // Clearing the flag here allows one system TTS fallback for this request, and the stored
        // callback is what that fallback reuses.
        this.systemFallbackStarted = false;
        this.cancelled = false;
        this.callback = callback;
        // Each request starts its own thread and hands the manager, text, language, level and
        // callback to the task.
        new Thread(new RemoteTtsTask(this, text, lang, speedLevel, callback)).start();
    }

    /**
     * 系统 TTS 兜底播放器，仅在英文课时使用。
     * <p>
     * ready 标志控制是否可以立即播放。
     */
    public final class EnglishTtsPlayer {
        public final Locale locale;
        public TextToSpeech tts;
        public boolean ready;
        public boolean unavailable;
        public String text;
        public float rate = 0.9f;
        public SpeechCallback callback;
        // 所属的 SpeechManager，供朗读进度回调切回主线程
        public final SpeechManager manager = SpeechManager.this;

        public EnglishTtsPlayer(Locale locale) {
            this.locale = locale;
        }

        /**
         * The text, rate and callback are stored before any check, so speakText always uses the
         * latest request. While the engine exists but is not yet ready, a call only updates these
         * fields. Creating the engine starts an asynchronous initialization reported to
         * TtsInitListener.
         */
        void speak(String text, float rate, SpeechCallback callback) {
            this.text = text;
            this.rate = rate;
            this.callback = callback;
            if (unavailable) {
                Log.w("BaiduTTS", "系统 TTS 不可用（" + locale + "），本次朗读放弃");
                return;
            }
            if (ready && tts != null) {
                speakText();
                return;
            }
            if (tts == null && !unavailable) {
                App app = App.instance;
                if (app == null) {
                    // Without an App instance the player marks itself unavailable. release does
                    // not reset this flag, so every later speak call returns early.
                    unavailable = true;
                    return;
                }
                tts = new TextToSpeech(app, new TtsInitListener(this, 0));
            }
        }

        public void speakText() {
            if (tts == null || TextUtils.isEmpty(text)) {
                return;
            }
            tts.setSpeechRate(rate);
            tts.setPitch(1.0f);
            Bundle params = new Bundle();
            // QUEUE_FLUSH drops any utterance still queued. The id comes from the text's hash, so
            // repeating the same text reuses the same id.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "baidu_en_" + text.hashCode());
        }

        void release() {
            if (tts != null) {
                try {
                    tts.stop();
                    tts.shutdown();
                } catch (Exception ignored) {
                }
                tts = null;
            }
            // Clearing ready while tts is null makes the next speak build a fresh engine.
            ready = false;
            text = null;
            callback = null;
        }
    }
}
