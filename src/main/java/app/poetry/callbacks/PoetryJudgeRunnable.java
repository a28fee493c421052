/*
 * Carries one PoetryJudgeActivity callback, chosen by the action code: 0 and 1 show the next
 * question, 2 restarts the round, and any other code finishes the activity. The codes are ordered
 * differently from the other game runnables here, where 0 restarts and 1 finishes, so a code
 * cannot be reused between them.
 */
package app.poetry.callbacks;

import com.melvovex.studybox.activity.poetry.PoetryJudgeActivity;

public final class PoetryJudgeRunnable implements Runnable {
    // Selects which callback this instance performs.
    public final int action;
    public final PoetryJudgeActivity activity;

    public PoetryJudgeRunnable(PoetryJudgeActivity poetryJudgeActivity, int i) {
        this.action = i;
        this.activity = poetryJudgeActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PoetryJudgeActivity poetryJudgeActivity = this.activity;
                poetryJudgeActivity.showNextQuestion();
                return;
            case 1:
                PoetryJudgeActivity poetryJudgeActivity2 = this.activity;
                poetryJudgeActivity2.showNextQuestion();
                return;
            case 2:
                PoetryJudgeActivity poetryJudgeActivity3 = this.activity;
                // A restart clears answeredCount and correctCount before showNextQuestion, so the
                // tally starts again at zero.
                poetryJudgeActivity3.answeredCount = 0;
                poetryJudgeActivity3.correctCount = 0;
                poetryJudgeActivity3.showNextQuestion();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
