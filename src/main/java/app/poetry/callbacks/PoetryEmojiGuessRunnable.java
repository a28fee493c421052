/*
 * Groups the PoetryEmojiGuessActivity callbacks in one Runnable, selected by the action code set
 * at construction. Code 0 starts the round over, 1 finishes the activity, and any other code loads
 * the next question.
 */
package app.poetry.callbacks;

import com.melvovex.studybox.activity.poetry.PoetryEmojiGuessActivity;

public final class PoetryEmojiGuessRunnable implements Runnable {
    // Selects which callback this instance performs.
    public final int action;
    public final PoetryEmojiGuessActivity activity;

    public PoetryEmojiGuessRunnable(PoetryEmojiGuessActivity poetryEmojiGuessActivity, int i) {
        this.action = i;
        this.activity = poetryEmojiGuessActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PoetryEmojiGuessActivity poetryEmojiGuessActivity = this.activity;
                // Zeroing questionIndex and correctCount before loadQuestion makes the round
                // restart at the first question, with the score starting again from nothing.
                poetryEmojiGuessActivity.questionIndex = 0;
                poetryEmojiGuessActivity.correctCount = 0;
                poetryEmojiGuessActivity.loadQuestion();
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                // Codes other than 0 and 1 leave both counters as they are and only call
                // loadQuestion.
                PoetryEmojiGuessActivity poetryEmojiGuessActivity2 = this.activity;
                poetryEmojiGuessActivity2.loadQuestion();
                return;
            default:
                PoetryEmojiGuessActivity poetryEmojiGuessActivity3 = this.activity;
                poetryEmojiGuessActivity3.loadQuestion();
                return;
        }
    }
}
