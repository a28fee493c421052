/*
 * Dispatches clicks from the math snake screen to SnakeGameMathActivity. Codes 0 to 3 all hand the
 * clicked view to the static changeDirection, code 4 finishes, 5 and 6 call adjustSpeed with false
 * and true, and any other code toggles pause. These codes differ from SnakeGameClickListener,
 * where 5 toggles pause.
 */
package app.game;

import android.view.View;

import com.melvovex.studybox.activity.game.SnakeGameMathActivity;

public final class SnakeGameMathClickListener implements View.OnClickListener {
    public SnakeGameMathClickListener(SnakeGameMathActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        SnakeGameMathActivity activity = this.activity;
        switch (i) {
            case 0:
                SnakeGameMathActivity.changeDirection(activity, view);
                return;
            case 1:
                SnakeGameMathActivity.changeDirection(activity, view);
                return;
            case 2:
                SnakeGameMathActivity.changeDirection(activity, view);
                return;
            case 3:
                SnakeGameMathActivity.changeDirection(activity, view);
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
                // Pausing cancels pending moveTask callbacks, and resuming posts moveTask once
                // after activity.delay. Unlike the classic snake listener, pauseButton is used
                // without a null check, so it must be set before this code can be clicked.
                if (activity.paused) {
                    activity.handler.removeCallbacks(activity.moveTask);
                    activity.pauseButton.setText("▶");
                } else {
                    activity.handler.postDelayed(activity.moveTask, activity.delay);
                    activity.pauseButton.setText("❚❚");
                }
        }
    }

    public final int action;
    public final SnakeGameMathActivity activity;
}
