/*
 * Lets one listener class serve both answer buttons of PoetryJudgeActivity. The action code fixed
 * at construction decides which boolean is passed to judgeAnswer.
 */
package app.poetry.callbacks;

import android.view.View;

import com.melvovex.studybox.activity.poetry.PoetryJudgeActivity;

public final class PoetryJudgeClickListener implements View.OnClickListener {
    // 0 answers "true", anything else answers "false".
    public final int action;
    public final PoetryJudgeActivity activity;

    public PoetryJudgeClickListener(PoetryJudgeActivity poetryJudgeActivity, int i) {
        this.action = i;
        this.activity = poetryJudgeActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PoetryJudgeActivity poetryJudgeActivity = this.activity;
                poetryJudgeActivity.judgeAnswer(true);
                return;
            default:
                PoetryJudgeActivity poetryJudgeActivity2 = this.activity;
                poetryJudgeActivity2.judgeAnswer(false);
                return;
        }
    }
}
