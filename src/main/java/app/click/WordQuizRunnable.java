/*
 * Runs deferred steps of the word quiz by action. Actions 0 and 1 advance to the next question, 2
 * relaunches the quiz on the next unit, 3 and 4 close the screen, and any other value reloads the
 * questions.
 */
package app.click;

import android.content.Intent;

import com.melvovex.studybox.activity.English.EnglishWordQuizActivity;

/**
 * {@code EnglishWordQuizActivity} 内部 Runnable 的合并体。
 */
public final class WordQuizRunnable implements Runnable {

    public final int action;
    public final EnglishWordQuizActivity activity;

    public WordQuizRunnable(EnglishWordQuizActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                EnglishWordQuizActivity outer = activity;
                // The index is raised first so showNextQuestion reads the next question; for
                // example, 4 becomes 5.
                outer.questionIndex++;
                outer.showNextQuestion();
                return;
            }
            case 1: {
                EnglishWordQuizActivity outer = activity;
                outer.questionIndex++;
                outer.showNextQuestion();
                return;
            }
            case 2: {
                EnglishWordQuizActivity outer = activity;
            // The new instance keeps every current extra, with only unit_index raised by one;
            // finish then removes the current screen.
            Intent intent = new Intent(outer, outer.getClass());
            intent.putExtras(outer.getIntent());
            intent.putExtra("unit_index", outer.unitIndex + 1);
            outer.startActivity(intent);
            outer.finish();
                return;
            }
            case 3: {
                EnglishWordQuizActivity outer = activity;
                outer.finish();
                return;
            }
            case 4: {
                EnglishWordQuizActivity outer = activity;
                outer.finish();
                return;
            }
            default: {
                EnglishWordQuizActivity outer = activity;
                // Reached for action 5 and above, and for any negative action.
                outer.loadQuestions();
                return;
            }
        }
    }
}
