/*
 * Deferred action for a MathExamActivity, picked by an int code. Code 0 restarts the exam from the
 * first question, 1 closes the activity, and any other code shows the question at the current
 * questionIndex. MathExamClickListener posts codes 2 and 3, and both reach that last branch.
 */
package app.quiz;

import com.melvovex.studybox.activity.math.MathExamActivity;

public final class MathExamActionRunnable implements Runnable {

    public final int action;
    public final MathExamActivity activity;

    public MathExamActionRunnable(MathExamActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // questionIndex and correctCount are reset before showQuestion so that it starts
                // from question 0.
                this.activity.questionIndex = 0;
                this.activity.correctCount = 0;
                this.activity.progressBar.setProgress(0);
                this.activity.showQuestion();
                break;
            case 1:
                this.activity.finish();
                break;
            case 2:
            default:
                this.activity.showQuestion();
                break;
        }
    }
}
