/*
 * Deferred actions for the phrase quiz, chosen by type. Type 2 reopens the screen on the next
 * unit, types 3 and 4 close it, and type 5 reloads the questions. Types 0, 1 and 6, and any other
 * value, increase questionIndex and render the next question.
 */
package app.click;

import android.content.Intent;

import com.melvovex.studybox.activity.English.EnglishPhraseQuizActivity;

public final class PhraseQuizRunnable implements Runnable {

    public final EnglishPhraseQuizActivity activity;

    public final int type;

    @Override
    public final void run() {
        switch (type) {
            case 2: {

                // 以相同参数重新打开本页，进入下一单元
                Intent next = new Intent(activity, activity.getClass());
                // All extras of the current intent are copied first, and unit_index is set
                // afterwards so the incremented value overrides the copied one.
                next.putExtras(activity.getIntent());
                next.putExtra("unit_index", activity.unitIndex + 1);
                activity.startActivity(next);
                // Finishing this screen keeps the old unit from staying under the new one on the
                // back stack.
                activity.finish();
            } break;
            case 6 : {
                // The index must be increased before renderQuestion, which shows the question at
                // the new index.
                activity.questionIndex++;
                activity.renderQuestion();
            } break;
            case 5: { 
            activity.loadQuestions();
            } break;
            case 1: { 

                activity.questionIndex++;
                activity.renderQuestion();
            } break;
            case 4: { 

                activity.finish();
            } break;
            case 3: { 

                                activity.finish();
            } break;
            case 0: {

        activity.questionIndex++;
        activity.renderQuestion();
            } break;
            default: {
                activity.questionIndex++;
                activity.renderQuestion();
            } break;

        }
    }
    public PhraseQuizRunnable(EnglishPhraseQuizActivity activity, int type ) {
        this.type = type;
        this.activity = activity;
    }    
}
