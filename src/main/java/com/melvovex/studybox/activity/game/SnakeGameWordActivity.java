/*
 * Runs a word-spelling snake game. onCreate loads a shuffled queue of word pairs. startGame sizes
 * a 20-column grid from the board view and starts a tick that reposts itself on the main-thread
 * handler; each tick moves the head one cell in the current direction. Eating the cell marked
 * correct advances eatenCount through targetWord and re-places the letters, and finishing a word
 * pulls the next one from the queue. Hitting a wall, the body or a wrong letter calls
 * showGameOver, whose gameOver flag ends the tick loop. All state lives in activity fields shared
 * by the tick, the button handlers and boardView, which each tick receives the snake list and a
 * copy of the letter cells to draw.
 */
package com.melvovex.studybox.activity.game;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.WordRepository;
import com.melvovex.studybox.view.SnakeWordView;

import app.click.IntMath;

import app.game.SnakeGameWordClickListener;
import app.game.SnakeGameWordRunnable;

import app.quiz2.SoundEffects;

import app.ui.GameResultDialog;

import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class SnakeGameWordActivity extends AppCompatActivity {

    public static final int ZERO;

    static {
        ZERO = 0;
    }

    /**
     * A letter drawn on the board; correct marks the one cell whose letter is the next needed
     * character of targetWord, and eating a cell whose correct is false ends the game.
     */
    public static final class LetterCell extends SnakeWordView.FoodItem {
        public boolean correct;

        public LetterCell(int x, int y, String letter, int color, boolean correct) {
            super(x, y, color, letter);
            this.correct = correct;
        }
    }

    public SnakeWordView boardView;
    public TextView targetView, scoreView, speedView;
    public Button pauseButton;

    /**
     * Index 0 is the head, so each tick inserts the new head at 0 and trims the last element to
     * move.
     */
    public ArrayList<Point> snake;
    // 1 = up, 2 = down, 3 = left, 4 = right
    public int direction = 4;
    // the direction of the last step actually taken
    private int movedDirection = 4;
    /**
     * Set only by showGameOver and cleared by startGame; while it is true the tick returns without
     * scheduling itself again.
     */
    public boolean gameOver = false;
    public boolean paused = false;
    public int score = 0;
    /**
     * Milliseconds between ticks, kept between 100 and 2000 by adjustSpeed; a change takes effect
     * the next time the tick reschedules.
     */
    public long delayMs = 800L;

    /**
     * Computed in startGame from the board height; the column count is fixed at 20 in the tick,
     * startGame and findFreeCell.
     */
    public int rows;
    public String targetWord;
    /**
     * Number of leading letters of targetWord already eaten, which is also the index of the next
     * letter needed.
     */
    public int eatenCount = 0;
    public ArrayList<LetterCell> foodCells = new ArrayList<>();
    /**
     * Assigned only in onCreate; nextWord removes from the front, so used words do not come back
     * while this activity lives.
     */
    public ArrayList<WordRepository.WordPair> wordQueue;

    public final Random random = new Random();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable tickTask = new Runnable() {
        @Override
        public final void run() {
            SnakeGameWordActivity activity = SnakeGameWordActivity.this;
            // This early return, with no new post, is what stops the tick loop after game over or
            // while paused.
            if (activity.gameOver || activity.paused) {
                return;
            }
            Point head = new Point(activity.snake.get(0));
            // Recording the direction actually used lets onDirectionClick reject reversals against
            // this step, not against a direction picked since.
            activity.movedDirection = activity.direction;
            // Cases 0 to 3 move the head up, down, left and right; screen y grows downward, so up
            // decreases y.
            switch (IntMath.decrement(activity.direction)) {
                case 0:
                    head.y--;
                    break;
                case 1:
                    head.y++;
                    break;
                case 2:
                    head.x--;
                    break;
                case 3:
                    head.x++;
                    break;
            }

            // The 20 here must match the column count in startGame and findFreeCell; a head
            // outside the grid ends the game before body or food are checked.
            if (head.x < 0 || head.x >= 20 || head.y < 0 || head.y >= activity.rows) {
                activity.showGameOver("撞到墙啦！");
            } else {
                boolean hitSelf = false;
                // Index 0 is the old head, which the new head never equals, so the scan starts at
                // 1; the tail cell is included even though it would move away this step.
                for (int i = 1; i < activity.snake.size(); i++) {
                    if (head.equals(activity.snake.get(i))) {
                        activity.showGameOver("吃到自己啦！");
                        hitSelf = true;
                        break;
                    }
                }
                if (!hitSelf) {
                    LetterCell eaten = null;
                    for (LetterCell cell : activity.foodCells) {
                        if (head.x == cell.x && head.y == cell.y) {
                            eaten = cell;
                            break;
                        }
                    }
                    boolean ate = eaten != null;
                    if (ate) {
                        // Scoring for "cat": three correct letters give 3 × 10 = 30, and the third
                        // also adds the 50 bonus, for 80 in total.
                        if (eaten.correct) {
                            activity.sound.playMatchSuccess();
                            activity.eatenCount++;
                            activity.score += 10;
                            if (activity.eatenCount >= activity.targetWord.length()) {
                                // bonus for spelling the whole word
                                activity.score += 50;
                                Toast.makeText(activity, "拼写完成: " + activity.targetWord,
                                        Toast.LENGTH_SHORT).show();
                                // nextWord itself ends the game when the queue is empty, and the
                                // gameOver check below then leaves the snake unchanged.
                                activity.nextWord();
                            } else {
                                activity.updateTargetText();
                                // Every correct bite replaces all three letters, so the wrong
                                // letters move as well.
                                activity.placeLetters();
                            }
                        } else {
                            // eatenCount still points at the letter that was needed, so charAt
                            // gives the expected character for the message.
                            activity.showGameOver("吃错字母啦！应该吃: '"
                                    + activity.targetWord.charAt(activity.eatenCount) + "'");
                        }
                    }
                    // On game over the snake keeps its old cells, so the board shows the position
                    // before the fatal move.
                    if (!activity.gameOver) {
                        activity.snake.add(0, head);
                        // the snake only grows when it ate something
                        if (!ate) {
                            // Removing the tail after adding the new head keeps the length the
                            // same; skipping it after a bite makes the snake one cell longer.
                            activity.snake.remove(activity.snake.size() - 1);
                        }
                    }
                }
            }

            // The board gets a new list holding the letter cells, while the snake list itself is
            // shared; the tick then reschedules itself using the current delay.
            ArrayList<SnakeWordView.FoodItem> foods = new ArrayList<>(activity.foodCells);
            activity.boardView.snake = activity.snake;
            activity.boardView.foods = foods;
            activity.boardView.invalidate();
            activity.handler.postDelayed(this, activity.delayMs);
        }
    };

    public SoundEffects sound;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snake_game_word);

        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);

        boardView = findViewById(R.id.snake_view);
        targetView = findViewById(R.id.tv_target);
        scoreView = findViewById(R.id.tv_score);
        speedView = findViewById(R.id.tv_speed);
        pauseButton = findViewById(R.id.btn_pause);

        findViewById(R.id.btn_up).setOnClickListener(new SnakeGameWordClickListener(this, 0));
        findViewById(R.id.btn_down).setOnClickListener(new SnakeGameWordClickListener(this, 1));
        findViewById(R.id.btn_left).setOnClickListener(new SnakeGameWordClickListener(this, 2));
        findViewById(R.id.btn_right).setOnClickListener(new SnakeGameWordClickListener(this, 3));
        findViewById(R.id.btn_back).setOnClickListener(new SnakeGameWordClickListener(this, 4));
        findViewById(R.id.btn_slow).setOnClickListener(new SnakeGameWordClickListener(this, 5));
        findViewById(R.id.btn_fast).setOnClickListener(new SnakeGameWordClickListener(this, 6));
        pauseButton.setOnClickListener(new SnakeGameWordClickListener(this, 7));

        sound = new SoundEffects(this);

        // unit_index -1, which is also the default, selects every pair of the loaded book; any
        // other value picks a single unit.
        int bookType = getIntent().getIntExtra("book_type", 0);
        int unitIndex = getIntent().getIntExtra("unit_index", -1);

        WordRepository.loadBook(this, bookType);
        if (unitIndex == -1) {
            wordQueue = WordRepository.getPairs();
        } else {
            wordQueue = WordRepository.getPairsForUnit(unitIndex);
        }
        // Shuffling once here fixes the word order for the whole session.
        Collections.shuffle(wordQueue);

        boardView.post(new SnakeGameWordRunnable(this, 2));
    }

    /**
     * Maps a button id to a direction code (1 up, 2 down, 3 left, 4 right); any other id keeps the
     * current one. The reversal test compares against movedDirection. For example, while moving
     * right (4), a tap on up sets direction to 1, but a tap on left before the next tick is still
     * compared with 4 and ignored, so two quick taps cannot turn the snake back into its neck.
     */
    public static void onDirectionClick(SnakeGameWordActivity activity, View view) {
        int id = view.getId();
        int current = activity.direction;
        int wanted;
        if (id == R.id.btn_up) {
            wanted = 1;
        } else if (id == R.id.btn_down) {
            wanted = 2;
        } else if (id == R.id.btn_left) {
            wanted = 3;
        } else if (id == R.id.btn_right) {
            wanted = 4;
        } else {
            wanted = current;
        }
        // the snake may not turn straight back onto itself
        int moved = activity.movedDirection;
        if ((moved != 1 || wanted != 2) && (moved != 2 || wanted != 1)
                && (moved != 3 || wanted != 4) && (moved != 4 || wanted != 3)) {
            activity.direction = wanted;
        }
    }

    public static void startGame(SnakeGameWordActivity activity) {
        // Needs a laid-out board: a width of 1000 px gives cells of 1000 / 20 = 50 px, and a
        // height of 1400 px then gives 1400 / 50 = 28 rows; leftover pixels stay unused.
        int boardWidth = activity.boardView.getWidth();
        int boardHeight = activity.boardView.getHeight();
        int cols = 20;
        int cellSize = boardWidth / cols;
        activity.rows = boardHeight / cellSize;

        activity.boardView.setGridSize(cols, activity.rows, cellSize);

        activity.gameOver = false;
        activity.score = 0;
        activity.delayMs = 800L;
        // Direction and movedDirection are reset together so the first turn is checked against the
        // initial rightward move.
        activity.direction = 4;
        activity.movedDirection = 4;
        activity.updateSpeedText();

        activity.snake = new ArrayList<>();
        // Three cells in the middle row, head at x 3 and tail at x 1, already facing right.
        activity.snake.add(new Point(3, activity.rows / 2));
        activity.snake.add(new Point(2, activity.rows / 2));
        activity.snake.add(new Point(1, activity.rows / 2));

        // nextWord sets targetWord and places the first letters, which needs the snake built above
        // because findFreeCell avoids snake cells.
        activity.nextWord();

        // Removing any pending tick first keeps a restart from running two tick loops at once.
        activity.handler.removeCallbacks(activity.tickTask);
        activity.handler.postDelayed(activity.tickTask, activity.delayMs);
    }

    public final void nextWord() {
        // A missing or empty queue means every word has been used, and the game ends with the
        // completion message.
        if (wordQueue == null || wordQueue.isEmpty()) {
            showGameOver("恭喜！词库已全部学完！");
            return;
        }
        // Only the English side is used, lowercased to match the lowercase a to z letters drawn as
        // distractors.
        targetWord = wordQueue.remove(0).en.toLowerCase();
        eatenCount = 0;
        updateTargetText();
        placeLetters();
    }

    /**
     * Rebuilds the food from scratch; clearing first means findFreeCell only has to avoid the
     * snake and the letters added in this call.
     */
    public final void placeLetters() {
        foodCells.clear();
        char correctLetter = targetWord.charAt(eatenCount);

        Point correctPos = findFreeCell();
        foodCells.add(new LetterCell(correctPos.x, correctPos.y,
                String.valueOf(correctLetter),
                ContextCompat.getColor(this, R.color.ds_snake_food), true));

        // Two distractors, each any letter from a to z except the correct one; the two may repeat
        // each other.
        for (int i = 0; i < 2; i++) {
            char wrongLetter;
            do {
                wrongLetter = (char) ('a' + random.nextInt(26));
            } while (wrongLetter == correctLetter);
            Point pos = findFreeCell();
            foodCells.add(new LetterCell(pos.x, pos.y,
                    String.valueOf(wrongLetter),
                    ContextCompat.getColor(this, R.color.ds_sudoku_error), false));
        }
    }

    /**
     * Picks random cells until one lies off the snake and off every letter in foodCells. Picks on
     * the snake retry without counting. After 100 picks that land on a letter, the last pick is
     * returned even though a letter is there. A new Point is made on each call, so callers can
     * keep it.
     */
    public final Point findFreeCell() {
        Point p = new Point();
        // only tries that land on a letter count towards the limit
        for (int attempt = 0; attempt < 100; ) {
            p.x = random.nextInt(20);
            p.y = random.nextInt(rows);
            boolean onSnake = false;
            for (Point s : snake) if (s.equals(p)) {
                onSnake = true;
                break;
            }
            if (onSnake) continue;
            boolean onFood = false;
            for (LetterCell lc : foodCells)
                if (lc.x == p.x && lc.y == p.y) {
                    onFood = true;
                    break;
                }
            if (!onFood) return p;
            attempt++;
        }
        return p;
    }

    /**
     * Steps the delay by 50 ms within bounds. From 800, faster reaches 100 after 14 presses and
     * then stops, since 100 is not above 100. Slower stops at 2000, because 1950 + 50 is the last
     * step allowed.
     */
    public final void adjustSpeed(boolean faster) {
        if (faster) {
            if (delayMs > 100L) {
                delayMs -= 50L;
            }
        } else {
            if (delayMs < 2000L) {
                delayMs += 50L;
            }
        }
        updateSpeedText();
    }

    public final void updateSpeedText() {
        speedView.setText("速度: " + delayMs + "ms");
    }

    /**
     * Colors each eaten letter with the accent and the rest dim; for "cat" with eatenCount 1, 'c'
     * is accented and "at" is dim. The score text is refreshed here too, which is how new points
     * show up after a bite.
     */
    public final void updateTargetText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(targetWord);
        int eatenColor = ContextCompat.getColor(this, R.color.ds_game_accent);
        int dimColor = ContextCompat.getColor(this, R.color.ds_game_text_dim);
        for (int i = 0; i < targetWord.length(); i++) {
            ForegroundColorSpan span = new ForegroundColorSpan(i < eatenCount ? eatenColor : dimColor);
            ssb.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        targetView.setText(ssb);
        scoreView.setText("得分: " + score);
    }

    /**
     * Setting gameOver first makes the running tick skip moving the snake and stop rescheduling;
     * the dialog is marked not cancelable and offers exactly two buttons.
     */
    public final void showGameOver(String reason) {
        gameOver = true;
        sound.playMatchFail();
        GameResultDialog dialog = new GameResultDialog(this);
        dialog.setIconResource(R.drawable.ic_game_snake);
        dialog.titleView.setText("游戏结束");
        dialog.messageView.setText(reason + "\n总得分: " + score);
        dialog.setPositiveButton("重新开始", new SnakeGameWordRunnable(this, 0));
        dialog.setNegativeButton("退出", new SnakeGameWordRunnable(this, 1));
        dialog.cancelable = false;
        dialog.show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dropping queued ticks keeps the handler from running the game after the activity is
        // gone; sound is null-checked because it is only created partway through onCreate.
        handler.removeCallbacks(tickTask);
        if (sound != null) sound.release();
    }
}
