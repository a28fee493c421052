package app.click;

import app.util.ViewVisibilityHelper;

import com.melvovex.studybox.activity.English.EnglishPhraseQuizActivity;

/**
 * Callback run through ViewVisibilityHelper. Every kind takes the default branch, which replays the current
 * quiz audio.
 */
public final class QuizFinishCallback implements ViewVisibilityHelper.ClickCallback {
    public final int kind;

    public final EnglishPhraseQuizActivity activity;
    @Override
    public final void run() {
        switch (kind) {
            default: {
                EnglishPhraseQuizActivity activity2 = this.activity;
                activity2.playCurrentAudio();
                return;
            }
        }
    }

    public QuizFinishCallback(EnglishPhraseQuizActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
