/*
 * Performs one step of the memory game's round flow on the activity, selected by an integer code.
 * Instances are posted to the activity's handler or attached to dialog buttons. Code 1 runs the
 * duel showing phase and posts code 9 to end it. Codes 2, 3, 5 and 6 start rounds behind a gate,
 * and code 8 enables solo input. Code 4 shows the end dialog, whose buttons run codes 10 (restart)
 * and 11 (exit). Several codes return first when gameOver is set, so tasks still queued after the
 * end do nothing.
 */
package app.game;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.MemoryGameActivity;
import app.ui.GameResultDialog;

// 按 action 分派的记忆游戏任务
public final class MemoryGameTask implements Runnable {
    public final MemoryGameActivity activity;
    public final int action;

    public MemoryGameTask(MemoryGameActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                MemoryGameActivity.playSequence(activity);
                break;
            case 1:
                if (activity.gameOver) {
                    return;
                }

                // Duel showing phase: input is locked, and both boards, per-player progress,
                // finish flags and round winner are reset before the sequence plays.
                activity.disableInput();
                activity.p1Board.resetTiles();
                activity.p2Board.resetTiles();

                activity.p1Progress = 0;
                activity.p2Progress = 0;

                activity.p1Finished = false;
                activity.p2Finished = false;

                activity.firstWinner = 0;
                activity.roundOver = false;
                activity.roundWinner = 0;

                activity.duelStatusText.setText("仔细看…");

                // 每过 5 关缩短一次间隔，但不低于最小间隔
                MemoryGameActivity.DifficultyLevel config = activity.level;
                // Example with baseDelay 600, delayStep 50 and minDelay 300 at level 12: (12 - 1)
                // / 5 = 2 steps, so 600 - 100 = 500 ms. Integer division keeps levels 1 to 5 on
                // baseDelay.
                int startDelay = Math.max(config.minDelay, config.baseDelay - (activity.levelNumber - 1) / 5 * config.delayStep);
                long gap = startDelay;
                // Each tile stays lit for three quarters of the gap, floored at 150 ms; a 500 ms
                // gap gives 375 ms.
                long lightTime = Math.max(150L, 3L * gap / 4L);

                for (int i = 0; i < activity.sequence.size(); i++) {
                    int index = activity.sequence.get(i);
                    // Tile i lights i * gap ms from now, on both boards at once through
                    // MemoryRevealRunnable code 0.
                    activity.handler.postDelayed(new MemoryRevealRunnable(activity, index, lightTime, 0), i * gap);
                }

                // Code 9 runs 90 ms after the last slot ends: 4 tiles at a 500 ms gap post it at
                // 2090 ms.
                activity.handler.postDelayed(new MemoryGameTask(activity, 9), gap * activity.sequence.size() + 90L);
                break;
            case 2:
                if (activity.gameOver) {
                    return;
                }

                activity.prepareDuelRound();
                activity.showDuelGate();
                break;
            case 3:
                if (!activity.gameOver) {
                    if (!activity.gameOver) {
                        if (activity.duelMode) {
                            activity.prepareDuelRound();
                            activity.showDuelGate();
                        } else {
                            activity.prepareSoloRound();
                            activity.showSoloGate("开始");
                        }
                    }
                }

                return;
            case 4:
                // gameOver is set first so that the gameOver checks in tasks already posted to the
                // handler return early.
                activity.gameOver = true;
                activity.inputEnabled = false;

                activity.hideGate();
                activity.sfx.release();

                // 结束总结Dialog
                GameResultDialog dlg = new GameResultDialog(activity);
                dlg.setIconResource(R.drawable.ic_game_memory);
                dlg.titleView.setText("本局结束");
                String msg = "到达第 " + activity.levelNumber + " 关\n得分 " + activity.score + " 分";
                dlg.messageView.setText(msg);
                dlg.setPositiveButton("再来一局", new MemoryGameTask(activity, 10));
                dlg.setNegativeButton("返回", new MemoryGameTask(activity, 11));
                // The dialog is not cancelable, which leaves its two buttons, codes 10 and 11, as
                // the way out.
                dlg.cancelable = false;
                dlg.show();
                break;
            case 5:
                if (activity.gameOver) {
                    return;
                }

                activity.prepareSoloRound();
                activity.showSoloGate("重来");
                break;
            case 6:
                // Clears the exiting flag, then starts a fresh round in the current mode unless
                // the game has already ended.
                activity.exiting = false;

                if (activity.gameOver) {
                } else if (activity.duelMode) {
                    activity.prepareDuelRound();
                    activity.showDuelGate();
                } else {
                    activity.prepareSoloRound();
                    activity.showSoloGate("开始");
                }

                return;
            case 7:
                activity.finish();
                break;
            case 8:
                if (activity.gameOver) {
                    return;
                }

                // Solo: after the sequence plays, prompts the player and accepts taps on the solo
                // board.
                activity.statusText.setText("按原样点亮");
                activity.soloBoard.setInputEnabled(true);
                activity.inputEnabled = true;
                break;
            case 9:
                if (activity.gameOver) {
                    return;
                }

                // Duel: the showing phase is over, so lit tiles are cleared, a sound marks the
                // start and both boards accept taps.
                activity.p1Board.clearLitTiles();
                activity.p2Board.clearLitTiles();

                activity.sfx.playBo();

                activity.p1Board.setInputEnabled(true);
                activity.p2Board.setInputEnabled(true);
                activity.inputEnabled = true;

                activity.startSeconds = 15;
                activity.duelStatusText.setText("开始！还剩 " + activity.startSeconds + " 秒");
                // Removing before posting keeps two startCountdown chains from running at once.
                // The first tick comes 1 s into the 15.
                activity.handler.removeCallbacks(activity.startCountdown);
                activity.handler.postDelayed(activity.startCountdown, 1000L);
                break;
            case 10:
                // 再来一局
                activity.handler.removeCallbacksAndMessages(null);
                activity.gameOver = false;
                activity.exiting = false;

                // 根据模式启动对应的新局
                if (activity.duelMode) {
                    // --- 对战模式：重置状态 ---
                    activity.gameOver = false;
                    // A duel restart clears wins, level and round state; a solo restart is left to
                    // initSoloMode.
                    activity.p1Wins = 0;
                    activity.p2Wins = 0;
                    activity.levelNumber = 1;
                    activity.roundWinner = 0;
                    activity.roundOver = false;

                    activity.updateWinCounts(); // 刷新比分

                    // 启动第一回合
                    activity.prepareDuelRound();
                    activity.showDuelGate();
                } else {
                    // --- 单人模式 ---
                    activity.initSoloMode();
                }
                break;
            case 11:
                activity.finish();
                break;
            case 12:
                // Code 12 and any unlisted code replay the sequence, the same as code 0.
                MemoryGameActivity.playSequence(activity);
                break;
            default:
                MemoryGameActivity.playSequence(activity);
                break;
        }
    }
}
