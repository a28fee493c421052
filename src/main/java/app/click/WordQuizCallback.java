/*
 * Replays the current quiz word when run. The switch has only a default branch, so every action
 * value does the same thing.
 */
package app.click;

import app.util.ViewVisibilityHelper;

import com.melvovex.studybox.activity.English.EnglishWordQuizActivity;

/**
 * {@code EnglishWordQuizActivity} 内部 ViewVisibilityHelper.ClickCallback 的合并体。
 */
public final class WordQuizCallback implements ViewVisibilityHelper.ClickCallback {

    /**
     * Stored, but it never changes what run does.
     */
    public final int action;
    public final EnglishWordQuizActivity activity;

    public WordQuizCallback(EnglishWordQuizActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            default: {
                EnglishWordQuizActivity outer = activity;
                outer.playCurrentWord();
                return;
            }
        }
    }
}
