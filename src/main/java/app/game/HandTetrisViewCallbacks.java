/*
 * Applies HandTetrisView board events to the shared HandTetrisActivity state. Game over stops the
 * tick loop and shows a result dialog that cannot be cancelled. Next-piece events update the
 * preview. Score events add to score, lines, level and speed, then refresh the scoreboard.
 */
package app.game;

import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.HandTetrisActivity;
import com.melvovex.studybox.view.HandTetrisView;
import com.melvovex.studybox.view.NextPieceView;

import app.ui.GameResultDialog;

public final class HandTetrisViewCallbacks implements HandTetrisView.TetrisBoardListener {

    public final HandTetrisActivity activity;

    public HandTetrisViewCallbacks(HandTetrisActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGameOver() {
        if (activity.soundManager != null) {
            activity.soundManager.playMatchFail();
        }
        // Setting gameOver also blocks the pause toggle in HandTetrisControlListener, and removing
        // tickTask stops further falls.
        activity.gameOver = true;
        activity.handler.removeCallbacks(activity.tickTask);
        GameResultDialog dialog = new GameResultDialog(activity);
        dialog.setIconResource(R.drawable.ic_game_tetris);
        dialog.titleView.setText("\u6e38\u620f\u7ed3\u675f");
        String msg = "\u6700\u7ec8\u5f97\u5206: " + activity.score + "\n" + "\u6700\u7ec8\u5173\u5361: " + activity.level;
        dialog.messageView.setText(msg);
        dialog.setPositiveButton("\u91cd\u65b0\u5f00\u59cb", new HandTetrisDialogRunnable(activity, 1));
        dialog.setNegativeButton("\u9000\u51fa", new HandTetrisDialogRunnable(activity, 2));
        // Because the dialog cannot be cancelled, the player must choose restart (code 1) or exit
        // (code 2).
        dialog.cancelable = false;
        dialog.show();
    }

    @Override
    public final void onNextPiece(int pieceType) {
        NextPieceView nextPieceView = activity.nextPieceView;
        // If the preview view is null, the event is dropped.
        if (nextPieceView != null) {
            nextPieceView.setPieceType(pieceType);
        }
    }

    @Override
    public final void onScore(int points) {
        if (activity.soundManager != null) {
            activity.soundManager.playMatchSuccess();
        }
        activity.score += points;
        // Every 20 cleared lines raise the level by one
        activity.lines += points / 100;
        // Lines are derived as points / 100, so every 100 points count as one line; for example,
        // 40 lines gives level 40 / 20 + 1 = 3.
        int newLevel = activity.lines / 20 + 1;
        // Only a rise in level triggers the level-up effects; speed gains one step but never
        // exceeds 10.
        if (newLevel > activity.level) {
            activity.level = newLevel;
            if (activity.speed < 10) {
                activity.speed = ++activity.speed;
            }
            if (activity.soundManager != null) {
                activity.soundManager.playLevelWin();
            }
            Toast.makeText(activity, "Level Up!", Toast.LENGTH_SHORT).show();
        }
        activity.refreshScoreboard();
    }

}
