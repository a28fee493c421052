/*
 * Opens the letter quiz unit screen with a quiz type. Action 0 and action 1 pass their own value
 * as extra_quiz, and any other action passes 2.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.English.LetterQuizModeActivity;
import com.melvovex.studybox.activity.English.LetterQuizUnitActivity;

/**
 * {@code LetterQuizModeActivity} 内部 OnClickListener 的合并体。
 */
public final class LetterQuizModeClickListener implements View.OnClickListener {

    public final int action;
    public final LetterQuizModeActivity activity;

    public LetterQuizModeClickListener(LetterQuizModeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                LetterQuizModeActivity target = activity;
                Intent intent = new Intent(target, LetterQuizUnitActivity.class);
                // The same extra name, extra_quiz, is used later when the unit screen starts
                // LetterQuizActivity with its quizType.
                intent.putExtra("extra_quiz", 0);
                target.startActivity(intent);
                return;
            }
            case 1: {
                LetterQuizModeActivity target = activity;
                Intent intent = new Intent(target, LetterQuizUnitActivity.class);
                intent.putExtra("extra_quiz", 1);
                target.startActivity(intent);
                return;
            }
            // Every action other than 0 and 1, for example 2 or 7, opens quiz type 2.
            default: {
                LetterQuizModeActivity target = activity;
                Intent intent = new Intent(target, LetterQuizUnitActivity.class);
                intent.putExtra("extra_quiz", 2);
                target.startActivity(intent);
                return;
            }
        }
    }
}
