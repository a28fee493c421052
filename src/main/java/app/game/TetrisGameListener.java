/*
 * Handles Tetris board events. Game over pauses the game, cancels the pending drop task and shows
 * a non-cancelable result dialog with restart and exit actions (TetrisRunnable codes 0 and 1). A
 * new piece updates the preview view. A score event adds the cleared lines to the running total
 * held in pieceX and animates the score text from the old value to the new one.
 */
package app.game;

import android.animation.ValueAnimator;
import android.view.animation.OvershootInterpolator;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.TetrisActivity;
import app.quiz2.SoundEffects;
import app.ui.GameResultDialog;
import com.melvovex.studybox.view.HandTetrisView;

// 对变量 activity 的变量捕获
public final class TetrisGameListener implements HandTetrisView.TetrisBoardListener {
    public final TetrisActivity activity;

    public TetrisGameListener(TetrisActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGameOver() {
        // soundEffects may be null. Sound is skipped then.
        SoundEffects sfx = activity.soundEffects;
        if (sfx != null) {
            sfx.playMatchFail();
        }

        activity.paused = true;
        // Removing the pending dropTask stops the next scheduled drop while the dialog is up.
        activity.handler.removeCallbacks(activity.dropTask);

        // 构造并显示游戏结束弹窗
        GameResultDialog dlg = new GameResultDialog(activity);

        // 设置标题和图标
        dlg.setIconResource(R.drawable.ic_game_tetris);
        dlg.titleView.setText("游戏结束");

        // 设置分数文本信息
        String info = "你的最终得分: " + activity.pieceX;
        // pieceX holds the running score that onScore adds to.
        dlg.messageView.setText(info);

        // 分配按钮事件
        dlg.setPositiveButton("重新开始", new TetrisRunnable(activity, 0));
        dlg.setNegativeButton("退出", new TetrisRunnable(activity, 1));

        // 游戏结束时禁止点背景外部关闭
        dlg.cancelable = false;

        dlg.show();
    }

    @Override
    public final void onNextPiece(int newType) {
        activity.nextPieceView.setPieceType(newType);
    }

    @Override
    public final void onScore(int lines) {
        SoundEffects sfx = activity.soundEffects;
        if (sfx != null) {
            sfx.playMatchSuccess();
        }

        // --- 更新数据并启动 Q弹动画 ---
        int oldScore = activity.pieceX;
        // The total grows by the lines passed in, so 12 + 2 = 14. It is stored before animating,
        // so a later event adds to the real total and not to the value on screen.
        int newScore = activity.pieceX + lines;
        activity.pieceX = newScore; // 更新实际变量

        // 创建数字滚动动画
        ValueAnimator animator = ValueAnimator.ofInt(oldScore, newScore);
        animator.setDuration(300); // 动画时长
        animator.setInterpolator(new OvershootInterpolator()); // 过冲效果，数字会稍微超过一点点再弹回去，非常 Q
        animator.addUpdateListener(new ViewAnimatorUpdateListener(activity, 0));
        // When the animation ends, TetrisScoreAnimListener puts the score text's scale and colour
        // back.
        animator.addListener(new TetrisScoreAnimListener(activity));
        animator.start();
    }
}
