/*
 * Runs on the engine's handler to deliver a speech result. Types 0 to 3 and 6 call onSpeechError,
 * 4 does nothing, and 5 or any other value calls onSpeechEnd.
 */
package app.quiz2;

public final class ResultDispatcher implements Runnable {
    public final SpeechManager.SpeechCallback callback;
    public final int type;
    
    public ResultDispatcher(SpeechManager.SpeechCallback callback, int type) {
        this.type = type; this.callback = callback;
    }

    @Override
    public final void run() {
        // callback is dereferenced for every type except 4, so it must be non-null.
        switch (type) {
            case 0: callback.onSpeechError(); break;
            case 1: callback.onSpeechError(); break;
            case 2: callback.onSpeechError(); break;
            case 3: callback.onSpeechError(); break;
            case 4: break;
            case 5: callback.onSpeechEnd(); break;
            case 6: callback.onSpeechError(); break;
            default: callback.onSpeechEnd(); break;
        }
    }
}
