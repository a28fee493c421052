/*
 * Builds an online TTS request URL from the text, language and speed, and hands it to the engine
 * to play. Any exception switches to system TTS and reports an error through the callback as
 * ResultDispatcher type 2.
 */
package app.quiz2;

import android.util.Log;

import app.click.MultiActionRunnable;

import java.net.URLEncoder;

public final class RemoteTtsTask implements Runnable {
    public final SpeechManager engine;
    public final String text;
    public final String lang;
    public final int speed;
    public final SpeechManager.SpeechCallback callback;
    
    public RemoteTtsTask(SpeechManager engine, String text, String lang, int speed, SpeechManager.SpeechCallback callback) {
        this.engine = engine; this.text = text; this.lang = lang; this.speed = speed; this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // Only the text is URL-encoded as UTF-8; lang and speed are appended as given. For
            // example, text "hi", lang "en" and speed 5 give text=hi&lan=en&spd=5.
            String url = "https://api.tts-service.example/api/tts?text=" + URLEncoder.encode(text, "UTF-8")
                    + "&lan=" + lang + "&spd=" + speed;
            if ("en".equals(lang)) {
                // 英文请求额外安排一个 5 秒后执行的延时任务
                engine.cancelPendingTask();
                MultiActionRunnable task = engine.pendingTask = new MultiActionRunnable(engine, 16);
                engine.handler.postDelayed(task, 5000L);
            }
            engine.playUrl(url, callback);
        } catch (Exception e) {
            Log.e("BaiduTTS", "播放异常: " + e.getMessage());
            engine.speakWithSystemTts();
            if (callback != null) {
                engine.handler.post(new ResultDispatcher(callback, 2));
            }
        }
    }
}
