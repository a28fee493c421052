/*
 * Routes taps on the hand-tetris controls to the shared HandTetrisActivity. Each listener carries
 * a fixed action code chosen at construction, and onClick switches on it to move, rotate or
 * hard-drop the piece through activity.tetrisView, toggle pause, open a reset confirmation, or
 * step the speed. All state it reads and writes lives on the activity (paused, gameOver, speed,
 * handler, tickTask), so the listener keeps nothing of its own beyond the code.
 */
package app.game;

import android.view.View;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.HandTetrisActivity;

import app.listeners.DeferredActionRunnable;
import app.ui.GameResultDialog;

public final class HandTetrisControlListener implements View.OnClickListener {

    /**
     * Codes 0 to 8 select specific controls, and any other value falls through to the speed-down
     * branch.
     */
    public final int action;
    public final HandTetrisActivity activity;

    public HandTetrisControlListener(HandTetrisActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg) {
        // Movement codes 0 to 5 are ignored while paused, so taps cannot shift the piece between
        // frozen ticks.
        switch (action) {
            case 0: {
                if (!activity.paused) {
                    // Offsets are (dx, dy): (-1, 0) shifts left, (1, 0) shifts right and (0, 1)
                    // moves down one row.
                    activity.tetrisView.move(-1, 0);
                }
                break;
            }
            case 1: {
                if (!activity.paused) {
                    activity.tetrisView.move(1, 0);
                }
                break;
            }
            case 2: {
                if (!activity.paused) {
                    activity.tetrisView.move(0, 1);
                }
                break;
            }
            case 3: {
                if (!activity.paused) {
                    activity.tetrisView.rotate();
                }
                break;
            }
            case 4: {
                if (!activity.paused) {
                    activity.tetrisView.rotate();
                }
                break;
            }
            case 5: {
                if (!activity.paused) {
                    activity.tetrisView.hardDrop();
                }
                break;
            }
            case 6: {
                // Toggling is refused after game over, so the tick loop that onGameOver removed is
                // not reposted.
                if (!activity.gameOver) {
                    activity.paused = !activity.paused;
                    if (activity.paused) {
                        // Removing the posted tickTask stops gravity; resuming reposts it with the
                        // current getTickDelay, so the next fall waits a full tick.
                        activity.handler.removeCallbacks(activity.tickTask);
                        activity.pauseButton.setText("RESUME");
                    } else {
                        activity.handler.postDelayed(activity.tickTask, activity.getTickDelay());
                        activity.pauseButton.setText("PAUSE");
                    }
                }
                break;
            }
            case 7: {
                HandTetrisActivity activity = this.activity;
                // Pause while asking; the cancel action restores the previous pause state
                boolean wasPaused = activity.paused;
                // The board is frozen while the dialog is open; the positive button's runnable
                // with code 3 restarts the game, and the negative one receives wasPaused.
                activity.paused = true;
                activity.handler.removeCallbacks(activity.tickTask);
                GameResultDialog dialog = new GameResultDialog(activity);
                dialog.setIconResource(R.drawable.ic_game_refresh);
                dialog.titleView.setText("\u91cd\u7f6e\u6e38\u620f");
                dialog.messageView.setText("\u786e\u5b9a\u8981\u91cd\u65b0\u5f00\u59cb\u5417\uff1f\u5f53\u524d\u8fdb\u5ea6\u5c06\u4e22\u5931\u3002");
                dialog.setPositiveButton("\u786e\u5b9a", new HandTetrisDialogRunnable(activity, 3));
                dialog.setNegativeButton("\u53d6\u6d88", new DeferredActionRunnable(activity, wasPaused, 3));
                dialog.show();
                break;
            }
            case 8: {
                // Speed is clamped to 1..10 after the step, so at 10 an increment leaves it at 10.
                activity.speed = ++activity.speed;
                if (activity.speed < 1) {
                    activity.speed = 1;
                }
                if (activity.speed > 10) {
                    activity.speed = 10;
                }
                // The scoreboard is refreshed so it shows the new speed.
                activity.refreshScoreboard();
                break;
            }
            default: {
                // Any code other than 0 to 8 lowers the speed; at 1 the clamp keeps it at 1.
                activity.speed = --activity.speed;
                if (activity.speed < 1) {
                    activity.speed = 1;
                }
                if (activity.speed > 10) {
                    activity.speed = 10;
                }
                activity.refreshScoreboard();
                break;
            }
        }
    }

}
