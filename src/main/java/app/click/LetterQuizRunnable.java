/*
 * Runs deferred steps of the letter quiz, chosen by action. Action 0 relaunches the quiz screen on
 * the next unit, 1 and 2 close it, 3 starts the quiz, and 4 or any other value moves to the next
 * question.
 */
package app.click;

import android.content.Intent;

import com.melvovex.studybox.activity.English.LetterQuizActivity;

/**
 * {@code LetterQuizActivity} 内部 Runnable 的合并体。
 */
public final class LetterQuizRunnable implements Runnable {

    public final int action;
    public final LetterQuizActivity activity;

    public LetterQuizRunnable(LetterQuizActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                LetterQuizActivity target = activity;
            // A new instance is launched with a copy of the current extras, with only unit_index
            // replaced; for example, unit 2 becomes 3. Finishing afterwards takes the old screen
            // off the back stack.
            Intent intent = new Intent(target, target.getClass());
            intent.putExtras(target.getIntent());
            intent.putExtra("unit_index", target.unitIndex + 1);
            target.startActivity(intent);
            target.finish();
                return;
            }
            case 1: {
                LetterQuizActivity target = activity;
            target.finish();
                return;
            }
            case 2: {
                LetterQuizActivity target = activity;
            target.finish();
                return;
            }
            case 3: {
                LetterQuizActivity target = activity;
            target.startQuiz();
                return;
            }
            case 4: {
                LetterQuizActivity target = activity;
            // The index is raised before showNextQuestion so that method sees the new question
            // number.
            target.questionIndex++;
            target.showNextQuestion();
                return;
            }
            default: {
                LetterQuizActivity target = activity;
            target.questionIndex++;
            target.showNextQuestion();
                return;
            }
        }
    }
}
