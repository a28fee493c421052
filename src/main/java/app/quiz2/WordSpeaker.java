/*
 * Starts the system TextToSpeech engine on the application context and records its state in two
 * flags. ttsReady turns true only when the init callback reports SUCCESS, and ttsUnavailable is
 * set when construction throws. A WordPlayer is created alongside.
 */
package app.quiz2;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

/**
 * 单词发音：创建系统 TextToSpeech；创建失败时标记为不可用，改用 {@link WordPlayer} 在线发音。
 */
public final class WordSpeaker {

    public final WordPlayer wordPlayer = new WordPlayer();
    public TextToSpeech tts;
    /**
     * Set from onInit, which the engine calls asynchronously, so it stays false until success is
     * reported.
     */
    public boolean ttsReady = false;
    public boolean ttsUnavailable = false;

    public WordSpeaker(Context ctx) {
        Context app = ctx.getApplicationContext();
        try {
            tts = new TextToSpeech(app, new TextToSpeech.OnInitListener() {
                @Override public void onInit(int status) {
                    if (status != TextToSpeech.SUCCESS) {
                        ttsReady = false;
                        Log.e("WordSpeaker", "TTS 初始化失败，将回退在线发音 status=" + status);
                        return;
                    }
                    ttsReady = true;
                }
            });
        } catch (Exception e) {
            // tts stays null here, and ttsReady stays false.
            ttsUnavailable = true;
            Log.e("WordSpeaker", "创建 TextToSpeech 异常，将使用在线发音", e);
        }
    }
}
