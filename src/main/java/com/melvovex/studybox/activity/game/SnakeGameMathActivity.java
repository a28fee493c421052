/*
 * Runs an arithmetic snake game in which the snake eats numbered items to bring a round score
 * exactly to a target. Going above the target or below zero ends the game. startGame sizes the
 * grid from the view, resets the snake and starts SnakeMoveTask, which reposts itself on the
 * main-thread Handler every delay milliseconds. Reaching the target adds 50 to totalScore, and
 * setTarget then starts a new round with fresh items.
 */
package com.melvovex.studybox.activity.game;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.SnakeWordView;

import java.util.ArrayList;
import java.util.Random;

import app.quiz2.SoundEffects;
import app.ui.GameResultDialog;
import app.util.ActivityUiHelper;

public class SnakeGameMathActivity extends AppCompatActivity {
    public SnakeWordView boardView;
    public TextView scoreView, speedView, totalScoreView;
    public Button pauseButton;
    public int direction = Direction.RIGHT;
    /**
     * The direction the snake last actually moved in. changeDirection checks against it, so quick
     * presses between ticks cannot reverse the snake into its neck.
     */
    private int movedDirection = Direction.RIGHT;
    public boolean gameOver = false;
    public boolean paused = false;
    public ArrayList<Point> snake;
    /**
     * Items on the board this round. spawnItems replaces them all after every pickup that does not
     * end the game.
     */
    public ArrayList<WordItem> items = new ArrayList<>();
    /**
     * Round score, set back to 0 by setTarget.
     */
    public int score;
    public int target;
    public final Random random = new Random();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SoundEffects effects;
    public long delay = 800;
    public final SnakeMoveTask moveTask = new SnakeMoveTask();
    public int totalScore = 0;
    /**
     * Grid height in cells, derived in startGame from the view height.
     */
    public int rows;
    /**
     * Comes from the math_difficulty extra. 0 gives only small positive items. Any other value
     * adds negative items and a target of 20 or 25, and only 2 adds the special items.
     */
    public int difficulty;
    /**
     * Doubles the value of the next numeric item only and is then cleared; setTarget also clears
     * it.
     */
    public boolean doubleScore = false; // 双倍积分效果
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snake_game_math);

        difficulty = getIntent().getIntExtra("math_difficulty", 0);
        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);
        boardView = findViewById(R.id.snake_view);
        scoreView = findViewById(R.id.tv_score);
        speedView = findViewById(R.id.tv_speed);
        totalScoreView = findViewById(R.id.tv_total_score);
        pauseButton = findViewById(R.id.btn_pause);
        findViewById(R.id.btn_up).setOnClickListener(v -> changeDirection(this, v));
        findViewById(R.id.btn_down).setOnClickListener(v -> changeDirection(this, v));
        findViewById(R.id.btn_left).setOnClickListener(v -> changeDirection(this, v));
        findViewById(R.id.btn_right).setOnClickListener(v -> changeDirection(this, v));
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_slow).setOnClickListener(v -> adjustSpeed(false));
        findViewById(R.id.btn_fast).setOnClickListener(v -> adjustSpeed(true));
        pauseButton.setOnClickListener(v -> togglePause());
        effects = new SoundEffects(this);
        // Posted so the view has been laid out and reports a non-zero size.
        boardView.post(() -> startGame(this));
    }

    public static void startGame(SnakeGameMathActivity activity) {
        // Cells are width/20 pixels and the rows fill the height, so a 1080 by 1700 view gives
        // 54-pixel cells and 31 rows.
        int gridPixelSize = activity.boardView.getWidth() / 20;
        activity.rows = activity.boardView.getHeight() / gridPixelSize;
        activity.boardView.setGridSize(20, activity.rows, gridPixelSize);
        activity.gameOver = false;
        activity.totalScore = 0;
        activity.delay = 800;
        activity.direction = Direction.RIGHT;
        activity.movedDirection = Direction.RIGHT;
        activity.updateSpeedLabel();
        if (activity.totalScoreView != null) activity.totalScoreView.setText("总分: " + activity.totalScore);
        activity.snake = new ArrayList<>();
        activity.snake.add(new Point(3, activity.rows / 2));
        activity.snake.add(new Point(2, activity.rows / 2));
        activity.snake.add(new Point(1, activity.rows / 2));
        // setTarget resets the round score and spawns items, so it has to come after the snake is
        // built, which randomFreeCell avoids.
        activity.setTarget();
        // Cancelling first keeps a restart from the dialog from running two loops at once.
        activity.handler.removeCallbacks(activity.moveTask);
        activity.handler.postDelayed(activity.moveTask, activity.delay);
    }

    public static void changeDirection(SnakeGameMathActivity activity, View view) {
        int id = view.getId();
        int direction = activity.movedDirection;
        int d;
        if (id == R.id.btn_up) d = Direction.UP;
        else if (id == R.id.btn_down) d = Direction.DOWN;
        else if (id == R.id.btn_left) d = Direction.LEFT;
        else if (id == R.id.btn_right) d = Direction.RIGHT;
        else d = activity.direction;
        if ((direction == Direction.UP && d == Direction.DOWN) || (direction == Direction.DOWN && d == Direction.UP) || (direction == Direction.LEFT && d == Direction.RIGHT) || (direction == Direction.RIGHT && d == Direction.LEFT)) return;
        activity.direction = d;
    }

    public final void setTarget() {
        // Targets are 15, 20 and 25; any difficulty other than 0 or 1 gets 25.
        if (difficulty == 0) target = 15;
        else if (difficulty == 1) target = 20;
        else target = 25;
        score = 0;
        doubleScore = false; // 每关重置
        updateTargetLabel();
        spawnItems();
    }

    public final void spawnItems() {
        // Clearing first means randomFreeCell avoids only the items of this new batch.
        items.clear();
        for (int i = 0; i < 3; i++) {
            int val;
            String word;
            int color;
            if (difficulty == 0) {
                val = random.nextInt(3) + 1;
                word = "+" + val;
                color = ContextCompat.getColor(this, R.color.ds_snake_food);
            } else {
                // Item 0 is always positive, from +1 to +5. Each other item is a coin flip between
                // that and -1 to -3.
                if (i == 0 || random.nextBoolean()) {
                    val = random.nextInt(5) + 1;
                    word = "+" + val;
                    color = ContextCompat.getColor(this, R.color.ds_snake_food);
                } else {
                    val = -(random.nextInt(3) + 1);
                    word = String.valueOf(val);
                    color = ContextCompat.getColor(this, R.color.ds_sudoku_error);
                }
            }
            Point p = randomFreeCell();
            items.add(new WordItem(word, p.x, p.y, color, val));
        }
        // 困难模式: 小概率特殊道具
        if (difficulty == 2) {
            // Each special item has its own chance of 1 in 5, 1 in 5 and 1 in 10, so none to three
            // may appear. Their values -999, -888 and -777 are sentinels that SnakeMoveTask
            // matches to end the game, set doubleScore, or zero the round score.
            if (random.nextInt(5) == 0) {
                Point p = randomFreeCell();
                items.add(new WordItem("💣", p.x, p.y, ContextCompat.getColor(this, R.color.ds_sudoku_error), -999));
            }
            if (random.nextInt(5) == 0) {
                Point p = randomFreeCell();
                items.add(new WordItem("⭐", p.x, p.y, ContextCompat.getColor(this, R.color.ds_game_accent), -888));
            }
            if (random.nextInt(10) == 0) {
                Point p = randomFreeCell();
                items.add(new WordItem("🌀", p.x, p.y, ContextCompat.getColor(this, R.color.ds_game_accent_dim), -777));
            }
        }
    }

    public final Point randomFreeCell() {
        Point p = new Point();
        int tries = 0;
        // Counts only the draws that land on an item. After 100 of those, the last cell is
        // returned even though an item sits there.
        while (tries < 100) {
            p.x = random.nextInt(20);
            p.y = random.nextInt(rows);
            boolean onSnake = false;
            for (Point s : snake) if (s.equals(p)) { onSnake = true; break; }
            // 与蛇身重叠时不计入尝试次数
            if (onSnake) continue;
            boolean onItem = false;
            for (WordItem wi : items) if (wi.x == p.x && wi.y == p.y) { onItem = true; break; }
            if (!onItem) return p;
            tries++;
        }
        return p;
    }

    public final void updateTargetLabel() {
        scoreView.setText("目标: " + score + " / " + target);
    }

    public final void updateSpeedLabel() {
        speedView.setText("速度: " + delay + "ms");
    }

    /**
     * Steps delay by 50 within 100 to 2000 but leaves the pending tick alone, so the new interval
     * starts from the tick after it.
     */
    public final void adjustSpeed(boolean up) {
        if (up) {
            if (delay > 100) delay -= 50;
        } else {
            if (delay < 2000) delay += 50;
        }
        updateSpeedLabel();
    }

    private void togglePause() {
        // Pausing relies on the next tick returning early. Resuming cancels any pending tick
        // before reposting, so only one loop runs.
        paused = !paused;
        if (pauseButton != null) pauseButton.setText(paused ? "▶" : "❚❚");
        if (!paused) {
            handler.removeCallbacks(moveTask);
            handler.postDelayed(moveTask, delay);
        }
    }

    private final class SnakeMoveTask implements Runnable {
        @Override
        public void run() {
            if (gameOver || paused) return;
            Point head = snake.get(0);
            Point newHead = new Point(head);
            switch (direction) {
                case Direction.UP: newHead.y--; break;
                case Direction.DOWN: newHead.y++; break;
                case Direction.LEFT: newHead.x--; break;
                case Direction.RIGHT: newHead.x++; break;
            }
            // Recorded before any checks, so changeDirection judges reversal against this move
            // even if the game ends here.
            movedDirection = direction;
            move:
            {
                // 边界
                if (newHead.x < 0 || newHead.x >= 20 || newHead.y < 0 || newHead.y >= rows) {
                    endGame("撞到墙啦！");
                    break move;
                }
                // 自碰
                for (int i = 1; i < snake.size(); i++) {
                    if (newHead.equals(snake.get(i))) {
                        endGame("吃到自己啦！");
                        break move;
                    }
                }
                // 食物
                WordItem hitItem = null;
                // At most one item is taken per tick, the first in list order at the new head.
                for (WordItem wi : items) if (newHead.x == wi.x && newHead.y == wi.y) { hitItem = wi; break; }
                boolean ate = hitItem != null;
                if (ate) {
                    int val = hitItem.value;
                    // A bomb sets gameOver, so the block below leaves the snake where it was.
                    if (val == -999) {
                        endGame("吃到炸弹啦！");
                    } else if (val == -888) {
                        doubleScore = true;
                        Toast.makeText(SnakeGameMathActivity.this, "双倍积分开启！", Toast.LENGTH_SHORT).show();
                        // A special pickup still counts as eating, so the snake grows by one and a
                        // fresh batch replaces the items.
                        spawnItems();
                    } else if (val == -777) {
                        score = 0;
                        Toast.makeText(SnakeGameMathActivity.this, "分数被清零了...", Toast.LENGTH_SHORT).show();
                        updateTargetLabel();
                        spawnItems();
                    } else {
                        // Doubling also applies to a negative value: with doubleScore set, a -2
                        // item costs 4.
                        int getScore = doubleScore ? val * 2 : val;
                        if (doubleScore) {
                            Toast.makeText(SnakeGameMathActivity.this, "双倍！" + (getScore > 0 ? "+" : "") + getScore, Toast.LENGTH_SHORT).show();
                            doubleScore = false;
                        }
                        score += getScore;
                        effects.playMatchSuccess();
                        // With target 15 and score 13, a +2 item reaches 15 and starts a new round
                        // at score 0, while a +3 item gives 16 and ends the game.
                        if (score == target) {
                            totalScore += 50;
                            Toast.makeText(SnakeGameMathActivity.this, "达成目标！进入下一轮！", Toast.LENGTH_SHORT).show();
                            if (totalScoreView != null) totalScoreView.setText("总分: " + totalScore);
                            setTarget();
                        } else if (score > target || score < 0) {
                            endGame("计算错误，分数爆掉啦！当前: " + score);
                        } else {
                            updateTargetLabel();
                            spawnItems();
                        }
                    }
                }
                // Growth is skipped once the game has ended, so the drawn snake stays at its last
                // valid position.
                if (!gameOver) {
                    snake.add(0, newHead);
                    if (!ate) snake.remove(snake.size() - 1);
                }
            }
            // 视图拿到的是道具列表的副本
            ArrayList<SnakeWordView.FoodItem> wordItems = new ArrayList<>(items);
            boardView.snake = snake;
            // spawnItems clears items in place, so giving the view its own list keeps that clear
            // from emptying the list the view holds.
            boardView.foods = wordItems;
            boardView.invalidate();
            handler.postDelayed(this, delay);
        }
    }

    public final void endGame(String msg) {
        gameOver = true;
        effects.playMatchFail();
        GameResultDialog dialog = new GameResultDialog(this);
        dialog.setIconResource(R.drawable.ic_game_snake);
        dialog.titleView.setText("游戏结束");
        // Shows totalScore, not the round score; restarting through startGame sets totalScore back
        // to 0.
        dialog.messageView.setText(msg + "\n总得分: " + totalScore);
        dialog.setPositiveButton("重新开始", () -> startGame(this));
        dialog.setNegativeButton("退出", this::finish);
        dialog.cancelable = false;
        dialog.show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(moveTask);
        if (effects != null) effects.release();
    }

    public static final class WordItem extends SnakeWordView.FoodItem {
        /**
         * Either the points added to score or one of the sentinels -999, -888 or -777.
         */
        public int value;
        /**
         * The arguments reach FoodItem in the order x, y, color, word, which differs from this
         * constructor's word-first order.
         */
        public WordItem(String w, int x, int y, int c, int v) { super(x, y, c, w); this.value = v; }
    }

    private static final class Direction { static final int UP = 1; static final int DOWN = 2; static final int LEFT = 3; static final int RIGHT = 4; }
}
