/*
 * Wraps an Android TextToSpeech engine, created with a TtsInitListener2 that gets this player and
 * the caller's InitCallback. speak sends text only when engineReady and languageReady are both
 * true; otherwise the given callback is invoked immediately. Each utterance gets a fresh id, "sb_"
 * plus a counter. QUEUE_FLUSH drops anything still queued.
 */
package app.quiz2;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import app.listeners.DialogCallbackHandler;

import java.util.concurrent.atomic.AtomicInteger;

public final class SystemTtsPlayer {

    // ================= callback =================
    public interface InitCallback {
        void onInit(boolean ok);
    }

    public interface SpeechDoneCallback {
        void onDone();
    }

    // ================= fields =================
    public TextToSpeech tts;
    public boolean engineReady = false;
    public boolean languageReady = false;

    public SpeechDoneCallback doneCallback;

    public final AtomicInteger utteranceCounter = new AtomicInteger(0);

    // ================= ctor =================
    public SystemTtsPlayer(Context ctx, InitCallback cb) {
        tts = new TextToSpeech(ctx.getApplicationContext(), new TtsInitListener2(this, cb));
    }

    // ================= public API =================

    public final void speakAtRate(String text, float rate) {
        // When not ready, this only logs; the speak call below then reports done immediately.
        if (tts == null || !engineReady || !languageReady) {
            Log.w("SystemTtsPlayer",
                    "TTS 未就绪（走降级） text=" + text);
        } else {
            // setSpeechRate also applies to later speak calls, since nothing here resets it.
            tts.setSpeechRate(rate);
            Log.d("SystemTtsPlayer",
                    "指定语速朗读 rate=" + rate + " text=" + text);
        }
        speak(text, new DialogCallbackHandler(6, this, null));
    }


    public final void speak(String text, SpeechDoneCallback cb) {
        if (TextUtils.isEmpty(text) || !engineReady || !languageReady) {
            if (cb != null) cb.onDone();
            return;
        }

        // Only the latest caller's callback is held; a new speak replaces the previous one.
        doneCallback = cb;

        String uid = "sb_" + utteranceCounter.incrementAndGet();
        Bundle params = new Bundle();

        int r = tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, uid);
        if (r == TextToSpeech.ERROR) {
            // 立即失败：也要回调
            SpeechDoneCallback c = doneCallback;
            doneCallback = null;
            if (c != null) c.onDone();
        }
    }
}
