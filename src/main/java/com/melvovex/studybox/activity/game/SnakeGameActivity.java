/*
 * Runs a snake game on a 20 by 26 grid, driven by a Runnable that reposts itself on the
 * main-thread Handler. resetGame sizes the board from the view, builds a three-cell snake and
 * food, and starts moveTask. Each tick moves the head, checks walls, body and food, hands the
 * result to SnakeView and reschedules after delay milliseconds. endGame sets gameOver to stop the
 * loop and offers restart or exit.
 */
package com.melvovex.studybox.activity.game;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.SnakeView;

import java.util.ArrayList;
import java.util.Random;

import app.quiz2.SoundEffects;
import app.ui.GameResultDialog;
import app.util.ActivityUiHelper;

public class SnakeGameActivity extends AppCompatActivity {

    public SnakeView boardView;
    public TextView scoreView;
    public TextView speedView;
    public Button pauseButton;

    /**
     * Grid cells, with the head at index 0 and the tail at the end.
     */
    public ArrayList<Point> snake;
    public Point food;
    public int direction = Direction.RIGHT;
    public boolean gameOver = false;
    public boolean paused = false;
    public int score = 0;
    public Random random = new Random();

    public android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
    /**
     * Tick interval. The buttons keep it between 100 and 1000, and each food eaten while it is
     * above 100 lowers it by 2.
     */
    public long delay = 500; // 默认速度（毫秒）

    public SoundEffects effects;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snake_game);
        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);

        effects = new SoundEffects(this);

        boardView = findViewById(R.id.snake_view);
        scoreView = findViewById(R.id.tv_score);
        speedView = findViewById(R.id.tv_speed);

        findViewById(R.id.btn_up).setOnClickListener(v -> changeDirection(this, v));
        findViewById(R.id.btn_down).setOnClickListener(v -> changeDirection(this, v));
        findViewById(R.id.btn_left).setOnClickListener(v -> changeDirection(this, v));
        findViewById(R.id.btn_right).setOnClickListener(v -> changeDirection(this, v));
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        
        pauseButton = findViewById(R.id.btn_pause);
        if (pauseButton != null) {
           pauseButton.setOnClickListener(v -> togglePause());
        }
        
        findViewById(R.id.btn_slow).setOnClickListener(v -> adjustSpeed(false)); // 减速
        findViewById(R.id.btn_fast).setOnClickListener(v -> adjustSpeed(true)); // 加速

        // Deferred until after layout, so the width and height that resetGame divides for the cell
        // size are no longer zero.
        boardView.post(this::resetGame);
    }

    /**
     * Steps delay by 50 within 100 to 1000, so speeding up turns 500 into 450. It then cancels the
     * pending tick and reposts it, so the new interval applies at once without starting a second
     * loop.
     */
    public final void adjustSpeed(boolean speedUp) {
        if (speedUp) {
            if (delay > 100) delay -= 50;
        } else {
            if (delay < 1000) delay += 50;
        }
        updateSpeedLabel();
        handler.removeCallbacks(moveTask);
        handler.postDelayed(moveTask, delay);
    }

    public static void changeDirection(SnakeGameActivity activity, View view) {
        int newDirection;
        if (view.getId() == R.id.btn_up) {
            newDirection = Direction.UP;
        } else if (view.getId() == R.id.btn_down) {
            newDirection = Direction.DOWN;
        } else if (view.getId() == R.id.btn_left) {
            newDirection = Direction.LEFT;
        } else if (view.getId() == R.id.btn_right) {
            newDirection = Direction.RIGHT;
        } else {
            newDirection = 0;
        }
        int direction = activity.direction;
        // Compares with the direction of the last move, taken from the head and the neck.
        if (activity.snake != null && activity.snake.size() > 1) {
            Point head = activity.snake.get(0);
            Point neck = activity.snake.get(1);
            // Several presses can fall between ticks. If the snake moves right and the player
            // presses up then left, a check against activity.direction (now UP) would pass. Here
            // the last move is still right, so left is refused.
            direction = head.x > neck.x ? Direction.RIGHT : head.x < neck.x ? Direction.LEFT
                    : head.y > neck.y ? Direction.DOWN : Direction.UP;
        }
        // 防止反向移动
        if ((direction == Direction.UP && newDirection == Direction.DOWN) ||
            (direction == Direction.DOWN && newDirection == Direction.UP) ||
            (direction == Direction.LEFT && newDirection == Direction.RIGHT) ||
            (direction == Direction.RIGHT && newDirection == Direction.LEFT)) {
            return;
        }
        activity.direction = newDirection;
    }

    public final Runnable moveTask = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the tick chain; resetGame and togglePause start it
            // again.
            if (gameOver || paused) return;
            Point head = snake.get(0);
            Point newHead = new Point(head);
            switch (direction) {
                case Direction.UP: newHead.y--; break;
                case Direction.DOWN: newHead.y++; break;
                case Direction.LEFT: newHead.x--; break;
                case Direction.RIGHT: newHead.x++; break;
            }

            // Breaking out of this block skips growth but still redraws and reposts; the reposted
            // tick then returns because gameOver is set.
            move:
            {
                // 碰到墙
                if (newHead.x < 0 || newHead.x >= 20 || newHead.y < 0 || newHead.y >= 26) {
                    endGame();
                    break move;
                }
                // 碰到自己
                for (int i = 1; i < snake.size(); i++) {
                    // Starts at index 1, so the current tail cell counts as body. Moving into it
                    // ends the game even though the tail would leave that cell this tick.
                    if (newHead.equals(snake.get(i))) {
                        endGame();
                        break move;
                    }
                }

                // On a meal the tail is kept, so the snake grows by one, and the next tick comes 2
                // ms sooner, for example 500 becoming 498.
                boolean ate = false;
                if (newHead.equals(food)) {
                    ate = true;
                    score++;
                    scoreView.setText("得分: " + score);
                    effects.playMatchSuccess();
                    placeFood();
                    // 吃到食物加速
                    if (delay > 100) delay -= 2;
                }
                snake.add(0, newHead);
                if (!ate) {
                    snake.remove(snake.size() - 1);
                }
            }

            boardView.snake = snake;
            boardView.food = food;
            boardView.invalidate();
            handler.postDelayed(this, delay);
        }
    };

    public final void resetGame() {
        // 按视图大小计算格子尺寸
        int gridPixelSize = Math.min(boardView.getWidth() / 20, boardView.getHeight() / 26);
        // The cell size is the smaller of width/20 and height/26 so the whole grid fits. A 1080 by
        // 1560 view gives min(54, 60) = 54 pixels.
        boardView.setGridSize(20, 26, gridPixelSize);

        gameOver = false;
        paused = false;
        if (pauseButton != null) pauseButton.setText("❚❚");
        score = 0;
        delay = 500;
        direction = Direction.RIGHT;
        scoreView.setText("得分: 0");
        updateSpeedLabel();
        snake = new ArrayList<>();
        snake.add(new Point(3, 5));
        snake.add(new Point(2, 5));
        snake.add(new Point(1, 5));
        // Called only once the snake exists, because placeFood rejects the cells the snake
        // occupies.
        placeFood();
        // Cancelling first keeps a restart from the dialog from leaving two tick chains running.
        handler.removeCallbacks(moveTask);
        handler.postDelayed(moveTask, delay);
    }

    public final void placeFood() {
        // Draws random cells until one is off the snake; Point equality compares x and y.
        do {
            food = new Point(random.nextInt(20), random.nextInt(26));
        } while (snake.contains(food));
    }

    public final void updateSpeedLabel() {
        // Four tiers: 100 or less, up to 500, below 1000, and 1000. The default 500 falls in the
        // second tier.
        String desc = delay <= 100 ? "极速" : delay <= 500 ? "快速" : delay < 1000 ? "正常" : "缓慢";
        speedView.setText("速度: " + desc + " (" + delay + "ms)");
    }

    public final void endGame() {
        gameOver = true;
        effects.playMatchFail();
        GameResultDialog dialog = new GameResultDialog(this);
        dialog.setIconResource(R.drawable.ic_game_snake);
        dialog.titleView.setText("游戏结束");
        dialog.messageView.setText("总得分: " + score);
        dialog.setPositiveButton("重新开始", () -> resetGame());
        dialog.setNegativeButton("退出", () -> finish());
        dialog.cancelable = false;
        dialog.show();
    }

    private static final class Direction {
        static final int UP = 1;
        static final int DOWN = 2;
        static final int LEFT = 3;
        static final int RIGHT = 4;
    }

    private void togglePause() {
        // Pausing needs no cancel because the next tick sees paused and stops. Resuming cancels
        // any tick still pending before it reposts.
        paused = !paused;
        if (pauseButton != null) pauseButton.setText(paused ? "▶" : "❚❚");
        if (!paused) {
            handler.removeCallbacks(moveTask);
            handler.postDelayed(moveTask, delay);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so the loop does not run after the activity is gone.
        handler.removeCallbacks(moveTask);
        if (effects != null) effects.release();
    }

}
