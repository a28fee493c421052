/*
 * Creates a TextToSpeech bound to the application context and the engine package
 * "com.google.android.tts", passing itself to a TtsInitListener; initialized starts false.
 */
package app.quiz2;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public final class GoogleTtsLoader {

    public TextToSpeech tts;
    public Context appContext;
    public boolean initialized = false;

    public GoogleTtsLoader(Context context) {
        appContext = context.getApplicationContext();

        tts = new TextToSpeech(
                appContext,
                new TtsInitListener(this, 1),
                "com.google.android.tts"
        );
    }

}
