/*
 * Runs one step of a TimeExamActivity round, chosen by the kind set at construction, by writing
 * the activity's public fields and calling its methods.
 */
package app.quiz;

import com.melvovex.studybox.activity.math.TimeExamActivity;

/**
 * Steps for TimeExamActivity. 2 starts a new round, 3 finishes, and any other value shows the
 * next question.
 */
public final class ExamDialogListener implements Runnable {

    public final TimeExamActivity activity;
    public final int kind;

    public ExamDialogListener(TimeExamActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                // The index, score and progress bar are all reset before showNextQuestion, so the
                // new round's first question starts from zero.
                this.activity.currentIndex = 0;
                this.activity.correctCount = 0;
                this.activity.progressBar.setProgress(0);
                this.activity.showNextQuestion();
                break;
            case 3:
                this.activity.finish();
                break;
            default:
                this.activity.showNextQuestion();
                break;
        }
    }
}
