/*
 * Runs a Simon-style memory game: a random sequence of tile indices is flashed on a grid, and
 * players must tap it back in order. onCreate reads the mode and difficulty from the intent, picks
 * a DifficultyLevel, wires either one solo board or two duel boards, and then starts with
 * initSoloMode, or with prepareDuelRound followed by showDuelGate. Between rounds a gate overlay
 * with a button and a countdown sits over the boards while input is disabled. All delayed work is
 * posted to one main-looper handler, which pause, back and destroy clear in a single call. In duel
 * mode both players tap the same sequence; the first to finish starts a five-second RoundCountdown
 * for the other, and then finishRound scores the round and advances the level.
 */
package com.melvovex.studybox.activity.game;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import app.click.BoardLayoutRunnable;
import app.game.GameActionRunnable;
import app.game.MemoryBackCallback;
import app.game.MemoryBoardListener;
import app.game.MemoryClickListener;
import app.game.MemoryFadeRunnable;
import app.game.MemoryFlipRunnable;
import app.game.MemoryGameTask;
import app.game.MemoryRevealRunnable;
import app.listeners.ResultActionListener;
import app.quiz2.SoundEffects;
import app.ui.GameResultDialog;
import app.util.ActivityUiHelper;
import com.melvovex.studybox.view.MemoryBoardView;

import java.util.ArrayList;
import java.util.Random;

/**
 * 记忆大挑战（Simon 记忆）。
 * <ul>
 *   <li>单人：{@code extra_mode} 缺省 → {@link #initSoloMode()}，5 颗心，按 {@code extra_difficulty} 选网格。</li>
 *   <li>双人对战：{@code extra_mode = "duel"} → {@link #prepareDuelRound()} + {@link #showDuelGate()}，
 *       双方点同一套，先点完的得 1 分。</li>
 * </ul>
 */
public class MemoryGameActivity extends AppCompatActivity {

    /**
     * Holds the settings for one difficulty tier: the grid size, the starting sequence length, and
     * a reveal interval that drops by delayStep every five levels until it reaches minDelay.
     */
    public static final class DifficultyLevel {
        public final int columns;
        public final int rows;
        public final int startCount;
        public final int baseDelay;
        public final int delayStep;
        public final int minDelay;

        public DifficultyLevel(int cols, int rows, int start, int base, int step, int min) {
            this.columns = cols;
            this.rows = rows;
            this.startCount = start;
            this.baseDelay = base;
            this.delayStep = step;
            this.minDelay = min;
        }
    }

    // [cols, rows, 起始长度, 基准揭示间隔ms, 每5关加速ms, 最小间隔ms]
    public static final DifficultyLevel[] LEVELS = new DifficultyLevel[] {
            new DifficultyLevel(3, 3, 2, 620, 25, 450),
            new DifficultyLevel(4, 4, 3, 520, 30, 340),
            new DifficultyLevel(4, 4, 4, 430, 35, 260),
    };

    // 模式与难度（initSoloMode / prepareDuelRound 都依赖这些）
    public boolean duelMode;
    /**
     * Index into LEVELS, clamped to 0..2 in onCreate.
     */
    public int difficulty;
    public DifficultyLevel level;

    /**
     * Holds the gate overlay views looked up in onCreate; showGate, showCountdown and hideGate
     * animate and reset them.
     */
    public static final class GateOverlay {
        public View overlay, card;
        public TextView titleText, descText, metaText, button, countdownText;
    }

    // ===== Simon 状态（单人 / 双人共用） =====
    public final ArrayList<Integer> sequence = new ArrayList<>(); // 0..cols*rows-1
    /**
     * Starts at 1; each step of (levelNumber - 1) / 5 adds one tile to the sequence and shortens
     * the reveal interval.
     */
    public int levelNumber;
    /**
     * paused is set only by onPause while the game is running, and onResume uses it to decide
     * whether to post the resume task.
     */
    public boolean inputEnabled, gameOver, paused;

    /**
     * Solo only, and starts at 5; updateLives dims every heart whose index is at or above this
     * value.
     */
    public int lives;
    public int score;          // 单人累计得分
    public int stepIndex;      // 单人当前要点第几个

    // ===== 双人对战状态 =====
    /** 同一套序列双方都点。 */
    public int p1Progress, p2Progress;
    /** 本关第一个完成者为赢家（0=无/1=P1/2=P2）。 */
    public int firstWinner;
    public int p1Wins, p2Wins;
    /**
     * Once a player's flag is true, onTileTap ignores further taps from that player for the rest
     * of the round.
     */
    public boolean p1Finished, p2Finished;
    /** 第一个完成后的本关倒计时秒数 */
    public int roundSeconds;
    /**
     * Guards finishRound against a second run, for example when the second finisher and the
     * countdown both end the round, and blocks taps once the round has ended.
     */
    public boolean roundOver;
    /**
     * Set when the back dialog opens, so repeated back presses do not stack dialogs.
     */
    public boolean exiting;

    // ===== 视图 =====
    public MemoryBoardView soloBoard;
    public MemoryBoardView p1Board, p2Board;
    public TextView statusText, levelText, duelStatusText, p1WinsText, p2WinsText;
    public LinearLayout livesLayout, stepsLayout;
    public ImageView[] lifeIcons;
    public View[] stepViews;
    public GateOverlay gate;

    // ===== 运行时 =====
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RoundCountdown roundCountdown = new RoundCountdown();
    public final Random rng = new Random();
    public SoundEffects sfx;
    public SharedPreferences prefs;
    public int countdownStart = 3;

    // 门禁按钮点击后要执行的动作
    public Runnable gateAction;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUiHelper.setupEdgeToEdge(this);
        setContentView(R.layout.activity_memory_game);
        ActivityUiHelper.applyWindowInsets(this);

        sfx = new SoundEffects(this);
        prefs = getSharedPreferences("memory_game", MODE_PRIVATE);

        // 读取模式参数
        String mode = getIntent().getStringExtra("extra_mode");
        duelMode = "duel".equals(mode);
        // Clamps the extra into a valid LEVELS index: a missing extra gives 1, 7 gives 2 and -3
        // gives 0.
        difficulty = Math.max(0, Math.min(2, getIntent().getIntExtra("extra_difficulty", 1)));
        level = LEVELS[difficulty];

        View soloContainer = findViewById(R.id.container_solo);
        LinearLayout duelContainer = findViewById(R.id.container_duel);
        statusText = findViewById(R.id.tv_status);
        levelText = findViewById(R.id.tv_level);
        duelStatusText = findViewById(R.id.tv_duel_status);
        p1WinsText = findViewById(R.id.tv_p1_wins);
        p2WinsText = findViewById(R.id.tv_p2_wins);
        livesLayout = findViewById(R.id.ll_lives);
        stepsLayout = findViewById(R.id.ll_steps);
        gate = new GateOverlay();
        gate.overlay = findViewById(R.id.overlay_gate);
        gate.card = findViewById(R.id.gate_card);
        gate.titleText = findViewById(R.id.gate_title);
        gate.descText = findViewById(R.id.gate_desc);
        gate.metaText = findViewById(R.id.gate_meta);
        gate.button = findViewById(R.id.gate_button);
        gate.countdownText = findViewById(R.id.tv_countdown);
        gate.button.setOnClickListener(new MemoryClickListener(this, 0));

        if (duelMode) {
            soloContainer.setVisibility(View.GONE);
            duelContainer.setVisibility(View.VISIBLE);
            livesLayout.setVisibility(View.GONE);
            p1Board = findViewById(R.id.board_p1);
            p2Board = findViewById(R.id.board_p2);
            p1Board.setGridSize(level.columns, level.rows);
            p2Board.setGridSize(level.columns, level.rows);
            // Each board gets its own tag in its listener, so a tap can be traced to the board it
            // came from.
            p1Board.setOnTileTapListener(new MemoryBoardListener(this, 0));
            p2Board.setOnTileTapListener(new MemoryBoardListener(this, 1));
        } else {
            duelContainer.setVisibility(View.GONE);
            soloContainer.setVisibility(View.VISIBLE);
            soloBoard = findViewById(R.id.board_solo);
            soloBoard.setGridSize(level.columns, level.rows);
            soloBoard.setOnTileTapListener(new MemoryBoardListener(this, 2));
        }

        findViewById(R.id.btn_back).setOnClickListener(new MemoryClickListener(this, 1));
        // Registered with this activity as the lifecycle owner, so the dispatcher drops the
        // callback when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new MemoryBackCallback(this));

        if (duelMode) {
            gameOver = false;
            // roundWinner is 0 and roundOver is false, so showDuelGate opens with the level intro
            // rather than a round result.
            p1Wins = 0; p2Wins = 0; levelNumber = 1;
            roundWinner = 0; roundOver = false;
            updateWinCounts();
            prepareDuelRound();
            showDuelGate();
        } else {
            initSoloMode();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops pending flashes and countdowns so that none of them run against views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    public final void onBackRequested() {
        // After game over, back leaves at once; otherwise the game is frozen and a summary dialog
        // asks whether to continue.
        if (gameOver) {
            finish();
            return;
        }
        if (exiting) return;
        exiting = true;
        // Every pending reveal and countdown is cancelled before the dialog opens, so nothing
        // fires behind it.
        handler.removeCallbacksAndMessages(null);
        disableInput();
        hideGate();
        String title = duelMode ? "退出对战？" : "结束本局？";
        String body = duelMode
                ? "玩家 1    " + p1Wins + " 胜\n玩家 2    " + p2Wins + " 胜\n" + "已打到第 " + levelNumber + " 关"
                : ("已打到第 " + levelNumber + " 关\n得分 " + score + " 分");
        GameResultDialog dialog = new GameResultDialog(this);
        dialog.setIconResource(duelMode ? R.drawable.ic_game_memory_duel : R.drawable.ic_game_memory);
        dialog.titleView.setText(title);
        dialog.messageView.setText(body);
        dialog.setPositiveButton("继续", new MemoryGameTask(this, 6));
        dialog.setNegativeButton("退出", new MemoryGameTask(this, 7));
        // Not cancelable, so the dialog can only close through one of its two buttons.
        dialog.cancelable = false;
        dialog.show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityUiHelper.hideSystemBars(this);
        // The first resume after onCreate passes through here, because paused is still false and
        // nothing has been interrupted yet.
        if (!paused) return;
        paused = false;
        if (gameOver) return;
        // The 300 ms delay lets the window settle after returning to the foreground.
        handler.postDelayed(new MemoryGameTask(this, 3), 300);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Once the game is over nothing is marked paused, so the next onResume posts nothing.
        if (gameOver) return;
        paused = true;
        // Dropping every pending callback stops flashes and countdowns midway, and hiding the gate
        // keeps its button from being pressed while the activity is in the background.
        handler.removeCallbacksAndMessages(null);
        disableInput();
        hideGate();
    }

    // ===== 单人模式 =====

    public final void initSoloMode() {
        // Resets all solo state to a fresh game: level 1, five lives, zero score, and the first
        // step.
        gameOver = false;
        levelNumber = 1;
        lives = 5;
        score = 0;
        stepIndex = 0;
        livesLayout.removeAllViews();
        // Exactly five hearts, matching the starting lives; updateLives later colors the first
        // lives of them.
        lifeIcons = new ImageView[5];
        for (int i = 0; i < 5; i++) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(16), dp(16));
            lp.setMargins(dp(2), 0, dp(1), 0);
            iv.setLayoutParams(lp);
            iv.setImageResource(R.drawable.ic_memory_heart);
            iv.setContentDescription(null);
            livesLayout.addView(iv);
            lifeIcons[i] = iv;
        }
        updateLives();
        updateLevelText();
        prepareSoloRound();
        showSoloGate("开始");
    }

    public final void prepareSoloRound() {
        disableInput();
        soloBoard.resetTiles();
        // Sequence length, capped at the tile count. For example, with difficulty 1, level 1 gives
        // 3 + 0 = 3 and level 11 gives 3 + 10 / 5 = 5; on the 3×3 grid the cap of 9 is first
        // reached at level 36.
        int len = Math.min(level.columns * level.rows,
                level.startCount + (levelNumber - 1) / 5);
        generateSequence(len);
        stepIndex = 0;

        int total = sequence.size();
        stepsLayout.removeAllViews();
        stepViews = new View[Math.max(0, total)];
        // One dot per sequence entry; updateSteps marks the first dots as selected to show how far
        // the player has got.
        for (int i = 0; i < stepViews.length; i++) {
            View step = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(12), dp(12));
            lp.setMargins(dp(4), 0, dp(4), 0);
            step.setLayoutParams(lp);
            step.setBackgroundResource(R.drawable.bg_memory_life);
            step.setSelected(false);
            stepsLayout.addView(step);
            stepViews[i] = step;
        }
        updateSteps(0);
        statusText.setText("准备好了吗？");
    }

    public final void showSoloGate(String action) {
        // The button label comes from the caller, and the task passed here is what the gate button
        // runs when tapped.
        showGate("第 " + levelNumber + " 关", "看清楚灯亮的顺序，\n再按原样点一遍", describeLevel(),
                action,
                new MemoryGameTask(this, 0));
    }

    /** 按顺序依次点亮序列中的灯，播完后执行后续任务。 */
    public static void playSequence(MemoryGameActivity activity) {
        if (activity.gameOver) return;
        // Resets the board, the step dots and the step index before each replay, so a repeated
        // reveal starts clean.
        activity.disableInput();
        activity.soloBoard.resetTiles();
        activity.stepIndex = 0;
        activity.updateSteps(0);
        activity.updateLevelText();
        activity.statusText.setText("仔细看…");

        final MemoryBoardView board = activity.soloBoard;
        DifficultyLevel level = activity.level;
        // Reveal interval, for example with difficulty 1: level 11 gives 520 - 2 × 30 = 460 ms,
        // level 31 gives 520 - 180 = 340 ms, and from then on it stays at minDelay.
        int speed = Math.max(level.minDelay,
                level.baseDelay - ((activity.levelNumber - 1) / 5) * level.delayStep);
        MemoryGameTask done = new MemoryGameTask(activity, 8);
        int count = activity.sequence.size();
        // Each flash lasts three quarters of the interval, so flashes never overlap; at 460 ms
        // that is 345 ms, and no LEVELS entry goes low enough for the 150 ms floor to apply.
        long duration = Math.max(150, (long) speed * 3 / 4);
        for (int i = 0; i < count; i++) {
            final int tile = activity.sequence.get(i);
            // Tile i lights at i × speed ms; every flash is queued up front, so clearing the
            // handler cancels the ones that have not run yet.
            activity.handler.postDelayed(new MemoryRevealRunnable(board, tile, duration, 1), (long) i * speed);
        }
        // The completion task runs 90 ms after the last interval ends, for example 3 × 460 + 90 =
        // 1470 ms for three tiles.
        activity.handler.postDelayed(new ResultActionListener(14, board, done), (long) count * speed + 90);
    }

    // ===== 双人对战 =====

    public final void showDuelGate() {
        String title, desc;
        // Picks the gate text for one of three cases: a new round (roundOver false), a round
        // nobody finished (roundWinner 0), or a round won by one player, shown with the score.
        if (!roundOver) {
            title = "第 " + levelNumber + " 关";
            desc = "同一套题，两人同时点\n先点完的得 1 分";
        } else if (roundWinner == 0) {
            title = "都没完成";
            desc = "这一关谁都没点完\n同一关再来一次";
        } else {
            title = playerName(roundWinner) + " 胜！";
            desc = "比分  " + p1Wins + " : " + p2Wins;
        }
        showGate(title, desc, describeLevel(), "开始", new MemoryGameTask(this, 1));
    }

    public final void prepareDuelRound() {
        disableInput();
        // Clears both players' progress and finish flags, then builds a new sequence with the same
        // length formula as solo mode. roundOver is left as it is, so a following showDuelGate
        // still reports the last round's result.
        p1Progress = 0; p2Progress = 0;
        p1Finished = false; p2Finished = false;
        firstWinner = 0;
        roundSeconds = 0;
        startSeconds = 0;
        p1Board.resetTiles();
        p2Board.resetTiles();
        int len = Math.min(level.columns * level.rows,
                level.startCount + (levelNumber - 1) / 5);
        generateSequence(len);
        levelText.setText("第 " + levelNumber + " 关");
        duelStatusText.setText("准备…");
    }

    public final void onTileTap(int player, int index) {
        // Ignores taps while input is off, after game over or round end, and from a player who has
        // already finished.
        if (!inputEnabled || gameOver || roundOver) return;
        // Any player value other than 1 is treated as player 2.
        boolean finished = (player == 1) ? p1Finished : p2Finished;
        if (finished) return;

        int progress = (player == 1) ? p1Progress : p2Progress;
        // Keeps sequence.get below from going past the end.
        if (progress >= sequence.size()) return;
        MemoryBoardView board = (player == 1) ? p1Board : p2Board;
        // A correct tap marks the tile and advances only that player's progress; the other player
        // is not affected.
        if (sequence.get(progress) == index) {
            board.showTile(index, 2);
            sfx.playBo();
            if (player == 1) p1Progress++; else p2Progress++;

            int total = sequence.size();
            // progress holds the value from before the increment, so it equals total - 1 only when
            // this tap was the last tile; with 4 tiles, the tap made at progress 3 finishes.
            if (progress == total - 1) {
                if (player == 1) p1Finished = true; else p2Finished = true;
                if (player == 1) p1Board.setInputEnabled(false); else p2Board.setInputEnabled(false);

                // If the other player finished first, this second finish ends the round at once;
                // otherwise this player becomes firstWinner, the start countdown is cancelled and
                // a 5-second RoundCountdown begins.
                if (firstWinner != 0) {
                    duelStatusText.setText(playerName(player) + " 也完成了");
                    finishRound();
                } else {
                    /** 第一个完成者 */
                    firstWinner = player;
                    sfx.playMatchSuccess();
                    handler.removeCallbacks(startCountdown);
                    roundSeconds = 5;
                    duelStatusText.setText(playerName(player) + " 得分！"
                            + playerName(player == 1 ? 2 : 1) + " 还剩 " + roundSeconds + " 秒");
                    handler.postDelayed(roundCountdown, 1000);
                }
            }
        } else {
            // A wrong tap locks only this player's board and keeps their progress; the correct
            // tile is shown at 360 ms, and BoardLayoutRunnable runs at 700 ms.
            board.showTile(index, 3);
            sfx.playMatchFail();
            board.setInputEnabled(false);
            // progress is already below the size here, so this picks the tile the player should
            // have tapped.
            int correct = sequence.get(Math.min(progress, sequence.size() - 1));
            handler.postDelayed(new GameActionRunnable(board, correct, 1), 360);
            handler.postDelayed(new BoardLayoutRunnable(this, player, board, 1), 700);
        }
    }

    /**
     * Seconds left on StartCountdown; prepareDuelRound sets it to 0.
     */
    public int startSeconds;
    public final StartCountdown startCountdown = new StartCountdown();

    /**
     * Ticks once per second after the first finish and reposts itself. Starting from 5, ticks one
     * to four show 4, 3, 2 and 1, and the fifth tick reaches 0 and calls finishRound.
     */
    public final class RoundCountdown implements Runnable {
        @Override public void run() {
            if (gameOver || roundOver) return;
            roundSeconds--;
            if (roundSeconds <= 0) {
                finishRound();
            } else {
                duelStatusText.setText(playerName(firstWinner) + " 已得分 · "
                        + playerName(firstWinner == 1 ? 2 : 1) + " 还剩 " + roundSeconds + " 秒");
                handler.postDelayed(this, 1000);
            }
        }
    }

    public final class StartCountdown implements Runnable {
        @Override public void run() {
            // Same shape as RoundCountdown, but it also stops once someone has finished; if it
            // runs out with no finisher, the round ends with no winner.
            if (gameOver || roundOver || firstWinner != 0) return;
            startSeconds--;
            if (startSeconds <= 0) {
                finishRound();
            } else {
                duelStatusText.setText("开始！还剩 " + startSeconds + " 秒");
                handler.postDelayed(this, 1000);
            }
        }
    }

    public final void finishRound() {
        // The roundOver check lets this be called from several places while scoring at most once
        // per round.
        if (roundOver) return;
        roundOver = true;
        disableInput();
        // Both countdowns are removed so that a stale tick cannot edit the status text after the
        // round ends.
        handler.removeCallbacks(startCountdown);
        handler.removeCallbacks(roundCountdown);

        int winner = firstWinner;
        // Copied into roundWinner because prepareDuelRound clears firstWinner but leaves
        // roundWinner, which showDuelGate reads.
        roundWinner = winner;
        if (winner == 0) {
            /** 平局：不加分，同一关重来 */
            sfx.playMatchFail();
            duelStatusText.setText("都没完成 · 这一关重来");
        } else {
            if (winner == 1) p1Wins++; else p2Wins++;
            updateWinCounts();
            sfx.playLevelWin();
            duelStatusText.setText(playerName(roundWinner) + " 得 1 分 · " + p1Wins + " : " + p2Wins);
            // Only a win advances the level; a round nobody finished keeps levelNumber, so the
            // same level is played again.
            levelNumber++;
        }
        handler.postDelayed(new MemoryGameTask(this, 2), 1000);
    }

    public int roundWinner;

    // ===== Gate：进场 / 准备阶段 =====

    public final void showGate(String title, String desc, String meta, String action, MemoryGameTask onAction) {
        // Stores the button's task, fills in the texts and animates the gate in, starting from
        // alpha 0 and scale 0.92 so the fade and zoom can be seen.
        gateAction = onAction;
        disableInput();
        gate.titleText.setText(title);
        gate.descText.setText(desc);
        gate.metaText.setText(meta);
        // The meta line is hidden when it is null or empty.
        gate.metaText.setVisibility(meta == null || meta.isEmpty() ? View.GONE : View.VISIBLE);
        gate.button.setText(action);
        gate.button.setEnabled(true);
        gate.countdownText.setVisibility(View.GONE);
        gate.card.setVisibility(View.VISIBLE);
        gate.card.setAlpha(0f);
        gate.card.setScaleX(0.92f);
        gate.card.setScaleY(0.92f);
        gate.overlay.setVisibility(View.VISIBLE);
        gate.overlay.setAlpha(0f);
        gate.overlay.animate().alpha(1f).setDuration(180).start();
        gate.card.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(220).start();
    }

    public final void showCountdown(int seconds, final Runnable onDone) {
        // Stops when the game is over or paused, so the countdown does not carry on in the
        // background.
        if (gameOver || paused) return;
        if (seconds <= 0) {
            countdownStart = 2;
            gate.countdownText.setVisibility(View.GONE);
            // At zero, the overlay fades out over 160 ms, and MemoryFadeRunnable, carrying onDone,
            // runs as the end action.
            gate.overlay.animate().alpha(0f).setDuration(160)
                    .withEndAction(new MemoryFadeRunnable(1, this, onDone)).start();
            return;
        }
        gate.countdownText.setVisibility(View.VISIBLE);
        gate.countdownText.setText(String.valueOf(seconds));
        gate.countdownText.setAlpha(0f);
        gate.countdownText.setScaleX(1.5f);
        gate.countdownText.setScaleY(1.5f);
        gate.countdownText.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(180).start();
        sfx.playBo();
        // Each digit is shown for about 430 ms before MemoryFlipRunnable runs with the current
        // seconds and onDone.
        handler.postDelayed(new MemoryFlipRunnable(this, seconds, onDone, 0), 430);
    }

    public final void hideGate() {
        // Cancelling the animators first means a pending fade end action, which
        // ViewPropertyAnimator skips on cancel, never runs after the gate is hidden.
        gate.overlay.animate().cancel();
        gate.card.animate().cancel();
        gate.countdownText.animate().cancel();
        gate.overlay.setVisibility(View.GONE);
        // Alpha and scale are restored so that the next showGate or countdown starts from known
        // values.
        gate.overlay.setAlpha(1f);
        gate.card.setVisibility(View.VISIBLE);
        gate.card.setAlpha(1f);
        gate.card.setScaleX(1f);
        gate.card.setScaleY(1f);
        gate.countdownText.setVisibility(View.GONE);
        gateAction = null;
    }

    /**
     * Converts dp to pixels using the screen density; for example 16 dp at density 2.75 gives 44
     * px.
     */
    public final int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    public final void generateSequence(int length) {
        sequence.clear();
        int n = level.columns * level.rows;
        for (int i = 0; i < length; i++) {
            // Only back-to-back repeats are avoided; the same tile can still come back later in
            // the sequence.
            int t = rng.nextInt(n);
            // 避免同一盏灯连续出现两次
            if (i > 0 && t == sequence.get(i - 1)) {
                // Adding a shift of 1..n-1 modulo n never lands back on t and picks evenly among
                // the other tiles. For example, with n = 9, t = 4 and nextInt returning 7, (4 + 1
                // + 7) % 9 = 3; this needs n ≥ 2, which every LEVELS entry meets.
                t = (t + 1 + rng.nextInt(n - 1)) % n;
            }
            sequence.add(t);
        }
    }

    // ===== UI helpers =====

    public final void disableInput() {
        inputEnabled = false;
        // Null checks are needed because onCreate looks up only the solo board or only the duel
        // boards.
        if (soloBoard != null) soloBoard.setInputEnabled(false);
        if (p1Board != null) p1Board.setInputEnabled(false);
        if (p2Board != null) p2Board.setInputEnabled(false);
    }

    public final String describeLevel() {
        // Shows the position within the current five-level block, for example level 7 gives (6 %
        // 5) + 1 = 2, that is 2/5; it reads sequence.size(), so it must be called after
        // generateSequence.
        return level.columns + "×" + level.rows + " · " + sequence.size()
                + " 盏灯 · 第 " + ((levelNumber - 1) % 5 + 1) + "/5 关";
    }

    public final void updateWinCounts() {
        p1WinsText.setText(p1Wins + " 胜");
        p2WinsText.setText(p2Wins + " 胜");
    }

    public final void updateLevelText() { levelText.setText("第 " + levelNumber + " 关"); }

    public final void updateSteps(int filled) {
        // stepViews is null until the first prepareSoloRound builds the dots.
        if (stepViews == null) return;
        for (int i = 0; i < stepViews.length; i++) {
            stepViews[i].setSelected(i < filled);
        }
    }

    public final void updateLives() {
        if (lifeIcons == null) return;
        int red = ContextCompat.getColor(this, R.color.ds_game_card_red);
        for (int i = 0; i < lifeIcons.length; i++) {
            boolean on = i < lives;
            // The first lives hearts are red and the rest grey and translucent; with lives at 3,
            // hearts 0 to 2 are on and hearts 3 and 4 are dimmed.
            lifeIcons[i].setColorFilter(on ? red : 0xFF46514B);
            lifeIcons[i].setAlpha(on ? 1f : 0.55f);
        }
    }

    /**
     * Every value other than 1, including 0, maps to player 2.
     */
    public static String playerName(int player) { return player == 1 ? "玩家 1" : "玩家 2"; }
}
