/*
 * Routes taps on a poetry game unit screen to its activity, using the action code given at
 * construction. Code 0 opens mistake practice. Codes 1 and 2 set group mode 0 and 1, and any
 * higher code sets group mode 2.
 */
package app.poetry.callbacks;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.poetry.PoetryGameUnitActivity;

public final class PoetryGameUnitClickListener implements View.OnClickListener {
    // 0 starts mistake practice, 1 to 3 pick the group mode.
    public final int action;
    public final PoetryGameUnitActivity activity;

    public PoetryGameUnitClickListener(PoetryGameUnitActivity poetryGameUnitActivity, int i) {
        this.action = i;
        this.activity = poetryGameUnitActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PoetryGameUnitActivity poetryGameUnitActivity = this.activity;
                // buildPracticeIntent may return null, and then the tap does nothing. Otherwise
                // is_mistake is set to true before the activity starts; this is the same key that
                // PoetryGroupParams.fromIntent reads into mistakeMode.
                Intent buildPracticeIntent = poetryGameUnitActivity.buildPracticeIntent();
                if (buildPracticeIntent != null) {
                    buildPracticeIntent.putExtra("is_mistake", true);
                    poetryGameUnitActivity.startActivity(buildPracticeIntent);
                    return;
                }
                return;
            case 1:
                PoetryGameUnitActivity poetryGameUnitActivity2 = this.activity;
                poetryGameUnitActivity2.setGroupMode(0);
                return;
            case 2:
                PoetryGameUnitActivity poetryGameUnitActivity3 = this.activity;
                poetryGameUnitActivity3.setGroupMode(1);
                return;
            default:
                PoetryGameUnitActivity poetryGameUnitActivity4 = this.activity;
                poetryGameUnitActivity4.setGroupMode(2);
                return;
        }
    }
}
