/*
 * Deferred action on EnglishGrammarQuizActivity, chosen by classId. It can restart the screen at
 * the next unit, close it (modes 1 and 2), reset the quiz, or advance to the next question (mode 4
 * and any other).
 */
package app.click;

import android.content.Intent;

import com.melvovex.studybox.activity.English.EnglishGrammarQuizActivity;

public final class GrammarQuizRunnable implements Runnable {

    public final EnglishGrammarQuizActivity activity;
    public final int classId;

    public GrammarQuizRunnable(EnglishGrammarQuizActivity activity, int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                // Restart this screen with the next unit
                Intent intent = new Intent(this.activity, this.activity.getClass());
                // Copying the current extras keeps whatever started this screen, and the
                // unit_index put afterwards overrides the old value; for example, unitIndex 2
                // restarts at 3. The finish() call then drops the old instance from the back
                // stack.
                intent.putExtras(this.activity.getIntent());
                intent.putExtra("unit_index", this.activity.unitIndex + 1);
                this.activity.startActivity(intent);
                this.activity.finish();
                break;
            case 1:
                this.activity.finish();
                break;
            case 2:
                this.activity.finish();
                break;
            case 3:
                this.activity.resetQuiz();
                break;
            case 4:
                // The index is advanced before showQuestion, so it renders the next question. No
                // bound check is made here.
                this.activity.currentIndex++;
                this.activity.showQuestion();
                break;
            default:
                this.activity.currentIndex++;
                this.activity.showQuestion();
                break;
        }
    }

}
