/*
 * Handles the end of SystemTtsPlayer's TextToSpeech initialization. It selects Chinese, records
 * engine and language readiness on the player, attaches a TtsProgressListener2 on success, and
 * reports the combined result to the optional InitCallback.
 */
package app.quiz2;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public final class TtsInitListener2 implements TextToSpeech.OnInitListener {
    public final SystemTtsPlayer player;
    public final SystemTtsPlayer.InitCallback callback;

    public TtsInitListener2(SystemTtsPlayer player, SystemTtsPlayer.InitCallback initCallback) {
        this.player = player;
        this.callback = initCallback;
    }

    @Override
    public void onInit(int status) {
        SystemTtsPlayer p = player;
        SystemTtsPlayer.InitCallback cb = callback;
        if (status == TextToSpeech.SUCCESS) {
            int langResult = p.tts.setLanguage(Locale.CHINA);
            // When Chinese voice data is missing or unsupported, the engine is still marked ready,
            // but languageReady is false, so the callback reports false.
            if (langResult == TextToSpeech.LANG_MISSING_DATA
                    || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                // 语音包未安装，回退到百度 TTS
                Log.w("SystemTtsPlayer", "系统未安装中文语音，将回退到百度 TTS");
                p.languageReady = false;
            } else {
                p.languageReady = true;
                p.tts.setSpeechRate(0.9f);
                p.tts.setPitch(1.0f);
            }
            p.engineReady = true;
            p.tts.setOnUtteranceProgressListener(new TtsProgressListener2(p));
        } else {
            Log.e("SystemTtsPlayer", "TextToSpeech 初始化失败");
            // languageReady keeps its previous value here; engineReady being false is enough to
            // make the reported result false.
            p.engineReady = false;
        }
        if (cb != null) {
            // True only when the engine started and Chinese is usable.
            cb.onInit(p.engineReady && p.languageReady);
        }
    }
}
