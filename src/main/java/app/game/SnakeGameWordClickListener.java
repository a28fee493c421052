/*
 * Dispatches clicks on the word snake screen to SnakeGameWordActivity, with the same code layout
 * as the math snake listener. Codes 0 to 3 pass the clicked view to the static onDirectionClick, 4
 * finishes, 5 and 6 call adjustSpeed(false) and adjustSpeed(true), and any other code toggles
 * pause.
 */
package app.game;

import android.view.View;

import com.melvovex.studybox.activity.game.SnakeGameWordActivity;

public final class SnakeGameWordClickListener implements View.OnClickListener {
    public SnakeGameWordClickListener(SnakeGameWordActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        SnakeGameWordActivity activity = this.activity;
        switch (i) {
            case 0:
                SnakeGameWordActivity.onDirectionClick(activity, view);
                return;
            case 1:
                SnakeGameWordActivity.onDirectionClick(activity, view);
                return;
            case 2:
                SnakeGameWordActivity.onDirectionClick(activity, view);
                return;
            case 3:
                SnakeGameWordActivity.onDirectionClick(activity, view);
                return;
            case 4:
                activity.finish();
                return;
            case 5:
                activity.adjustSpeed(false);
                return;
            case 6:
                activity.adjustSpeed(true);
                return;
            default:
                activity.paused = !activity.paused;
                // Pausing removes pending tickTask callbacks, and resuming posts tickTask once
                // after delayMs. pauseButton is used without a null check, so it must exist
                // whenever this code can be clicked.
                if (activity.paused) {
                    activity.handler.removeCallbacks(activity.tickTask);
                    activity.pauseButton.setText("▶");
                } else {
                    activity.handler.postDelayed(activity.tickTask, activity.delayMs);
                    activity.pauseButton.setText("❚❚");
                }
        }
    }

    public final int action;
    public final SnakeGameWordActivity activity;
}
