/*
 * Handles clicks on the letter quiz unit screen. Action 0 starts LetterQuizActivity in mistake
 * mode with the screen's quizType, action 1 switches to ordered questions, and any other value
 * switches to random order.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.English.LetterQuizActivity;
import com.melvovex.studybox.activity.English.LetterQuizUnitActivity;

/**
 * {@code LetterQuizUnitActivity} 内部 OnClickListener 的合并体。
 */
public final class LetterQuizUnitClickListener implements View.OnClickListener {

    public final int action;
    public final LetterQuizUnitActivity activity;

    public LetterQuizUnitClickListener(LetterQuizUnitActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                LetterQuizUnitActivity target = activity;
                Intent intent = new Intent(target, LetterQuizActivity.class);
                // Only is_mistake and extra_quiz are passed on this path; no unit_index is set.
                intent.putExtra("is_mistake", true);
                intent.putExtra("extra_quiz", target.quizType);
                target.startActivity(intent);
                return;
            }
            case 1: {
                LetterQuizUnitActivity target = activity;
            target.setRandomOrder(false);
                return;
            }
            default: {
                LetterQuizUnitActivity target = activity;
            target.setRandomOrder(true);
                return;
            }
        }
    }
}
