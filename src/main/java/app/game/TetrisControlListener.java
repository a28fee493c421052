/*
 * Maps the classic tetris buttons onto TetrisActivity. Codes 0 to 4 move, rotate or hard-drop the
 * piece on activity.board, code 5 steps the speed level and its fall delay, and any other code
 * toggles pause. Pause and speed share the activity's handler and dropTask, which is posted with
 * dropDelay.
 */
package app.game;

import android.view.View;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.TetrisActivity;

public final class TetrisControlListener implements View.OnClickListener {

    public final int action;
    public final TetrisActivity activity;

    public TetrisControlListener(TetrisActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg) {
        switch (action) {
            case 0: {
                // Unlike the hand-tetris controls, these moves run whether or not the game is
                // paused.
                activity.board.move(-1, 0);
                break;
            }
            case 1: {
                activity.board.move(1, 0);
                break;
            }
            case 2: {
                activity.board.move(0, 1);
                break;
            }
            case 3: {
                activity.board.rotate();
                break;
            }
            case 4: {
                activity.board.hardDrop();
                break;
            }
            case 5: {
                TetrisActivity activity = this.activity;
                // Cycles the speed level 1..5
                activity.level = ++activity.level;
                // Level 5 wraps to 1, so repeated taps give 1, 2, 3, 4, 5, 1.
                if (activity.level > 5) {
                    activity.level = 1;
                }
                // Each level lowers the delay by 200 ms; for example, level 3 drops every 600 ms.
                switch (activity.level) {
                    case 1: {
                        activity.dropDelay = 1000;
                        break;
                    }
                    case 2: {
                        activity.dropDelay = 800;
                        break;
                    }
                    case 3: {
                        activity.dropDelay = 600;
                        break;
                    }
                    case 4: {
                        activity.dropDelay = 400;
                        break;
                    }
                    case 5: {
                        activity.dropDelay = 200;
                        break;
                    }
                    case 6: {
                        activity.dropDelay = 100;
                        break;
                    }
                }
                // The label shows the level number, not the delay.
                TextView textView = activity.speedText;
                StringBuilder sb = new StringBuilder();
                sb.append("\u901f\u5ea6: ");
                sb.append(activity.level);
                textView.setText(sb.toString());
                break;
            }
            default: {
                TetrisActivity activity = this.activity;
                activity.paused = !activity.paused;
                activity.pauseIcon.setImageResource(activity.paused
                        ? R.drawable.ic_tetris_play
                        : R.drawable.ic_tetris_pause);
                // Resuming reposts dropTask with the current dropDelay, so a speed change made
                // while paused applies from the first fall after resume.
                if (activity.paused) {
                    activity.handler.removeCallbacks(activity.dropTask);
                } else {
                    activity.handler.postDelayed(activity.dropTask, activity.dropDelay);
                }
                break;
            }
        }
    }

}
