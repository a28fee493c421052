/*
 * Dispatches clicks from the classic snake screen to SnakeGameActivity by a fixed action code.
 * Codes 0 to 3 behave the same and pass the clicked view to the static changeDirection, so the
 * view is what tells those buttons apart. Code 4 finishes, 5 toggles pause, 6 calls
 * adjustSpeed(false), and any other code calls adjustSpeed(true).
 */
package app.game;

import android.view.View;

import com.melvovex.studybox.activity.game.SnakeGameActivity;

public final class SnakeGameClickListener implements View.OnClickListener {
    public SnakeGameClickListener(SnakeGameActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        SnakeGameActivity activity = this.activity;
        switch (i) {
            case 0:
                SnakeGameActivity.changeDirection(activity, view);
                return;
            case 1:
                SnakeGameActivity.changeDirection(activity, view);
                return;
            case 2:
                SnakeGameActivity.changeDirection(activity, view);
                return;
            case 3:
                SnakeGameActivity.changeDirection(activity, view);
                return;
            case 4:
                activity.finish();
                return;
            case 5:
                activity.paused = !activity.paused;
                // Pausing removes pending moveTask callbacks so the loop stops. Resuming posts
                // moveTask once after activity.delay to restart it. The null checks let the toggle
                // work even when there is no pause button.
                if (activity.paused) {
                    activity.handler.removeCallbacks(activity.moveTask);
                    if (activity.pauseButton != null) {
                        activity.pauseButton.setText("▶");
                    }
                } else {
                    if (activity.pauseButton != null) {
                        activity.pauseButton.setText("❚❚");
                    }
                    activity.handler.postDelayed(activity.moveTask, activity.delay);
                }
                return;
            case 6:
                activity.adjustSpeed(false);
                return;
            default:
                activity.adjustSpeed(true);
        }
    }

    public final int action;
    public final SnakeGameActivity activity;
}
