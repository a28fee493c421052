/*
 * Handles the end of text-to-speech for the dictation reader: when built with autoPlay true, it
 * shows the wait hint after each spoken item; otherwise finishing speech does nothing.
 */
package app.callback;

import com.melvovex.studybox.activity.yuwen.DictationReaderActivity;
import app.quiz2.SystemTtsPlayer;

public final class DictationReaderCallback implements SystemTtsPlayer.SpeechDoneCallback {
    public final DictationReaderActivity activity;
    /**
     * Fixed at construction, so each speak call decides through the callback it passes whether a
     * wait hint follows.
     */
    public final boolean autoPlay;

    public DictationReaderCallback(DictationReaderActivity activity, boolean autoPlay) {
        this.activity = activity;
        this.autoPlay = autoPlay;
    }

    @Override
    public final void onDone() {
        DictationReaderActivity activity = this.activity;
        boolean autoPlay = this.autoPlay;
        if (autoPlay) {
            activity.showWaitHint();
        }
    }
}
