/*
 * Routes spoken text to one of two players. System TTS is used when ttsReady is set; otherwise the
 * SpeechManager clip player is used once sourceReady is set. While neither flag is set, only the
 * latest request is kept in pendingText and pendingRate. The flags are set outside these methods.
 * release stops both players.
 */
package app.quiz2;

import android.content.Context;
import android.text.TextUtils;

import app.callback.DeviceIdCallback;

public final class SpeechController {

    public SystemTtsPlayer ttsPlayer;
    public SpeechManager clipPlayer;

    public volatile boolean ttsReady = false;
    public volatile boolean sourceReady = false;

    public String pendingText;
    public float pendingRate = 0f;

    /**
     * Returns null for null, empty or whitespace-only input and the trimmed text otherwise, so
     * callers test only for null.
     */
    public static String normalizeText(String s) {
        if (TextUtils.isEmpty(s)) return null;
        s = s.trim();
        return s.isEmpty() ? null : s;
    }

    public final void release() {
        if (ttsPlayer != null) {
            // The done callback is cleared before stopping, so no completion reaches the old
            // caller.
            ttsPlayer.doneCallback = null;
            if (ttsPlayer.tts != null) {
                try { ttsPlayer.tts.stop(); } catch (Exception ignored) {}
                try { ttsPlayer.tts.shutdown(); } catch (Exception ignored) {}
                // Nulling tts and resetting engineReady makes later speak calls take the not-ready
                // path and report done at once.
                ttsPlayer.tts = null;
            }
            ttsPlayer.engineReady = false;
        }
        if (clipPlayer != null) {
            clipPlayer.releasePlayer();
        }
    }

    public final void speakText(String text) {
        text = normalizeText(text);
        if (text == null) return;


        // A rate of 0 selects the engine's current rate instead of setting one.
        speakWithRate(text, 0f);
    }

    public final void speakWithRate(String text, float rate) {
        if (ttsReady) {
            if (rate > 0f) ttsPlayer.speakAtRate(text, rate);
            else ttsPlayer.speak(text, null);
            return;
        }
        // Neither player is ready, so the request is stored, replacing any earlier pending one.
        if (!sourceReady) {
            pendingText = text;
            pendingRate = rate;
            return;
        }

        clipPlayer.speakChinese(text);
    }

    public final void speakQueued(String text) {
        text = normalizeText(text);
        if (text == null) return;

        final String normalized = text;
        // Plays the clip first; when it ends, the same text is repeated through system TTS if that
        // is ready by then.
        clipPlayer.speakChineseWithLevel(text, 4, new SpeechManager.SpeechCallback() {
            @Override
            public void onSpeechEnd() {
                if (ttsReady) {
                    ttsPlayer.speak(normalized, null);
                }
            }
        });
    }

    public SpeechController(Context c) {
        Context appCtx = c.getApplicationContext();

        ttsPlayer = new SystemTtsPlayer(appCtx, new DeviceIdCallback(this, 15));

        clipPlayer = new SpeechManager();
    }

}
