/*
 * Runs one step of a SymbolExamActivity round, chosen by kind, by writing the activity's public
 * counters directly.
 */
package app.quiz;

import com.melvovex.studybox.activity.math.SymbolExamActivity;

/**
 * Steps for SymbolExamActivity. 0 starts a new round, 1 finishes, and any other value shows the
 * next question.
 */
public final class ExamStepCallback implements Runnable {

    public final SymbolExamActivity activity;
    public final int kind;

    public ExamStepCallback(SymbolExamActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Both counters are zeroed before nextQuestion so the new round counts from zero;
                // unlike the time exam, no progress bar is reset here.
                this.activity.completed = 0;
                this.activity.correct = 0;
                this.activity.nextQuestion();
                break;
            case 1:
                this.activity.finish();
                break;
            default:
                this.activity.nextQuestion();
                break;
        }
    }
}
