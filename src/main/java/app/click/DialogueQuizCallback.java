package app.click;

import com.melvovex.studybox.activity.English.EnglishDialogueQuizActivity;

import app.util.ViewVisibilityHelper;

/**
 * Every actionId leads to playStem, so the id has no effect on the outcome.
 */
public final class DialogueQuizCallback implements ViewVisibilityHelper.ClickCallback {
    public final int actionId;
    public final EnglishDialogueQuizActivity activity;

    public DialogueQuizCallback(EnglishDialogueQuizActivity englishDialogueQuizActivity, int i) {
        this.actionId = i;
        this.activity = englishDialogueQuizActivity;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            default:
                this.activity.playStem();
                return;
        }
    }
}
