/*
 * Finishes setting up a system TextToSpeech engine once it reports its init status, for one of
 * four players chosen by type: 0 EnglishTtsPlayer, 1 GoogleTtsLoader, 2 WordPlayer, and any other
 * value WordSpeaker. Each branch checks the status and the setLanguage result, tunes rate and
 * pitch or attaches a progress listener, and sets its ready flag. On failure, branches 0 and 2 and
 * the WordSpeaker branch set an unavailable flag, while branch 1 shows a toast. Players 0 and 2
 * then speak any text they were given before the engine was ready.
 */
package app.quiz2;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;
import java.util.Set;

/**
 * 系统 TTS 初始化回调，按类型配置对应的播放器
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final Object target;
    public final int type;
    
    public TtsInitListener(Object target, int type) {
        this.type = type; this.target = target;
    }

    @Override
    public final void onInit(int status) {
        switch (type) {
            case 0: {
                SpeechManager.EnglishTtsPlayer player = (SpeechManager.EnglishTtsPlayer) this.target;
                if (status != TextToSpeech.SUCCESS || player.tts == null) {
                    player.unavailable = true;
                    Log.w("BaiduTTS", "系统 TTS 初始化失败（" + player.locale + "）");
                    return;
                }
                int result = player.tts.setLanguage(player.locale);
                // LANG_MISSING_DATA and LANG_NOT_SUPPORTED are the failing results of setLanguage;
                // other values mean the locale can be used.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    player.unavailable = true;
                    Log.w("BaiduTTS", "设备缺少语音包，无法兜底发音：" + player.locale);
                    return;
                }

                player.tts.setOnUtteranceProgressListener(new TtsProgressListener(player));

                // ready is set only after the progress listener is attached, so speakText runs
                // with its callbacks in place.
                player.ready = true;
                // Text queued before init is spoken now; empty or null text is skipped.
                if (!TextUtils.isEmpty(player.text)) player.speakText();
                return;
            }
            case 1: {
                GoogleTtsLoader loader = (GoogleTtsLoader) this.target;
                if (status == TextToSpeech.SUCCESS) {
                    // If US English is unusable, the loader retries with generic English.
                    int result = loader.tts.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "不支持该语言");
                        loader.tts.setLanguage(Locale.ENGLISH);
                    }
                    try {
                        Set<Voice> voices = loader.tts.getVoices();
                        // Picks the first US voice that works offline. getVoices may return null;
                        // that, like any other error here, is caught, so rate and pitch are still
                        // set.
                        for (Voice voice : voices) {
                            if (voice.getLocale().equals(Locale.US)
                                    && !voice.isNetworkConnectionRequired()) {
                                loader.tts.setVoice(voice);
                                break;
                            }
                        }
                    } catch (Exception e) { e.printStackTrace(); }

                    // A rate of 0.9 speaks 10 percent slower than normal, and a pitch of 1.0 is
                    // the default.
                    loader.tts.setSpeechRate(0.9f);
                    loader.tts.setPitch(1.0f);
                    loader.initialized = true;
                } else {
                    // On failure initialized stays false and the user sees a short toast.
                    Toast.makeText(loader.appContext, "语音引擎启动失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 2: {
                WordPlayer player = (WordPlayer) this.target;
                if (status != TextToSpeech.SUCCESS || player.tts == null) {
                    player.ttsUnavailable = true;
                    Log.w("WordPlayer", "系统 TTS 初始化失败");
                    return;
                }
                int result = player.tts.setLanguage(Locale.US);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    player.ttsUnavailable = true;
                    Log.w("WordPlayer", "设备缺少英语语音包，无法兜底发音");
                    return;
                }

                player.tts.setSpeechRate(0.9f);
                player.tts.setPitch(1.0f);

                player.ttsReady = true;
                // Speaks the word requested before init finished, if there is one.
                if (!TextUtils.isEmpty(player.currentText)) {
                    player.speakWithTts(player.currentText);
                }
                return;
            }
            default: {
                WordSpeaker speaker = (WordSpeaker) this.target;
                if (status != TextToSpeech.SUCCESS || speaker.tts == null) {
                    speaker.ttsUnavailable = true;
                    Log.w("WordSpeaker", "TextToSpeech 初始化失败，将使用在线发音");
                    return;
                }
                // Configuration errors here are caught and also mark the speaker unavailable, and
                // its logs say online pronunciation is used instead.
                try {
                    int result = speaker.tts.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        speaker.ttsUnavailable = true;
                        Log.w("WordSpeaker", "设备缺少英语语音包，将使用在线发音");
                        return;
                    }
                    // A rate of 0.85 speaks 15 percent slower than normal.
                    speaker.tts.setSpeechRate(0.85f);
                    speaker.tts.setPitch(1.0f);
                    speaker.tts.setOnUtteranceProgressListener(new WordSpeakerListener());
                    speaker.ttsReady = true;
                } catch (Exception e) {
                    speaker.ttsUnavailable = true;
                    Log.e("WordSpeaker", "配置 TextToSpeech 失败", e);
                }
                return;
            }
        }
    }
}
