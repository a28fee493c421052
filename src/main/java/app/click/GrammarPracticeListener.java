/*
 * Click handler that starts a grammar quiz in EnglishGrammarPracticeActivity, passing 0 or 1 for
 * those modes and 2 for any other mode, so each button needs its own instance.
 */
package app.click;

import android.view.View;

import com.melvovex.studybox.activity.English.EnglishGrammarPracticeActivity;

public final class GrammarPracticeListener implements View.OnClickListener {

    public final EnglishGrammarPracticeActivity activity;
    public final int mode;

    public GrammarPracticeListener(EnglishGrammarPracticeActivity activity, int classId) {
        this.mode = classId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.startQuiz(0);
                break;
            case 1:
                activity.startQuiz(1);
                break;
            default:
                activity.startQuiz(2);
                break;
        }
    }

}
