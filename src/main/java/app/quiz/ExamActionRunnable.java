/*
 * Deferred action for a MathExamBaseActivity, picked by an int code. Code 0 restarts the session
 * from zero, 1 closes the activity, and any other code moves on to the next question.
 */
package app.quiz;

public final class ExamActionRunnable implements Runnable {

    public final MathExamBaseActivity target;
    public final int action;

    public ExamActionRunnable(MathExamBaseActivity activity, int action) {
        this.action = action;
        this.target = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Resetting score first matters: showNextQuestion treats score >= questionCount as
                // the end, so without this it would reopen the result dialog.
                this.target.score = 0;
                this.target.correctCount = 0;
                this.target.wrongCount = 0;
                this.target.progressBar.setProgress(0);
                this.target.showNextQuestion();
                break;
            case 1:
                this.target.finish();
                break;
            case 2:
            default:
                this.target.showNextQuestion();
                break;
        }
    }
}
