/*
 * Handles clicks on the step-math snake screen by changing SnakeGameStepMathActivity fields
 * directly instead of calling helper methods. Code 0 finishes, 1 and 2 change stepDelayMillis, 3
 * toggles pause, and any other code serves the direction pad.
 */
package app.game;

import android.view.View;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.SnakeGameStepMathActivity;

public final class SnakeGameStepMathClickListener implements View.OnClickListener {
    public SnakeGameStepMathClickListener(SnakeGameStepMathActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        SnakeGameStepMathActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.finish();
                return;
            case 1:
                // Code 1 slows the game by 100 ms per click and code 2 speeds it up by 100 ms.
                // This keeps the delay between 200 and 1200 when it starts on a multiple of 100;
                // for example, 1100 goes to 1200 and then stops, since 1200 is not below 1200.
                if (activity.stepDelayMillis < 1200) {
                    activity.stepDelayMillis += 100;
                    return;
                }
                return;
            case 2:
                if (activity.stepDelayMillis > 200) {
                    activity.stepDelayMillis -= 100;
                    return;
                }
                return;
            case 3:
                activity.paused = !activity.paused;
                activity.pauseButton.setText(activity.paused ? "▶" : "❚❚");
                // Resuming posts gameLoop once after the current stepDelayMillis, and pausing
                // removes it so no further step runs.
                if (!activity.paused) {
                    activity.handler.postDelayed(activity.gameLoop, activity.stepDelayMillis);
                } else {
                    activity.handler.removeCallbacks(activity.gameLoop);
                }
                return;
            default:
                // D-Pad listener
                int id = view.getId();
                // Directions are coded 1 to 4 for up, down, left and right. A view id other than
                // the four pad buttons keeps the current direction.
                int newDir = activity.direction;
                if (id == R.id.btn_up) {
                    newDir = 1;
                } else if (id == R.id.btn_down) {
                    newDir = 2;
                } else if (id == R.id.btn_left) {
                    newDir = 3;
                } else if (id == R.id.btn_right) {
                    newDir = 4;
                }

                // Update direction only if it's not a reverse of the current one
                if ((activity.direction == 1 && newDir != 2) ||
                        (activity.direction == 2 && newDir != 1) ||
                        (activity.direction == 3 && newDir != 4) ||
                        (activity.direction == 4 && newDir != 3)) {
                    activity.direction = newDir;
                }
        }
    }

    public final int action;
    public final SnakeGameStepMathActivity activity;
}
