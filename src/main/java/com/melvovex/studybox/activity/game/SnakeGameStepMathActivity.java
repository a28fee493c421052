/*
 * Runs a snake game on a 20-column grid where the snake eats numbered food to fill in the hidden
 * operands of a chained addition and subtraction puzzle. A main-thread Handler drives the Runnable
 * gameLoop, which moves the head one cell per tick, checks walls, self-collision and food, then
 * reposts itself after stepDelayMillis. showNextEquation builds a chain of difficulty steps, and
 * updateEquationDisplay and spawnEquationFood redraw the puzzle and place one correct number among
 * difficulty wrong ones. After three solved chains, gameState becomes 2 for a timed bonus round of
 * star food, after which difficulty rises to at most 5 and then speed increases. startGame must
 * run after layout, because it derives the row count from the view's measured size.
 */
package com.melvovex.studybox.activity.game;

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

import app.click.IntMath;

import app.ui.GameResultDialog;

import app.quiz2.SoundEffects;

import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class SnakeGameStepMathActivity extends AppCompatActivity {

    /**
     * Column count of the grid; randomFreeCell and the wall check in gameLoop also use 20
     * directly.
     */
    private static final int GRID_WIDTH = 20;

    // UI
    public SnakeWordView gameView;
    public TextView scoreView;
    public TextView equationView;
    public TextView hintView;
    public TextView levelInfoView;
    public Button pauseButton;

    public SoundEffects soundPlayer;

    // 动态高度
    public int rowCount;

    // 游戏逻辑
    private static final int RIGHT = 4;
    /**
     * Requested heading set by the arrow buttons: 1 up, 2 down, 3 left, 4 right.
     */
    public int direction = RIGHT;
    /**
     * Heading used on the last tick; the arrow handlers test this rather than direction so that
     * two quick presses inside one tick cannot turn the snake back onto itself.
     */
    private int movedDirection = RIGHT; // 上一步实际移动的方向

    // 状态机: 1=做题中, 2=奖励时间, 3=失败
    public int gameState = 1;
    public boolean paused = false;
    public int score = 0;
    /**
     * Tick interval in milliseconds; the fast button and the post-max-difficulty speedup keep it
     * at or above 100, while the slow button adds 50 with no upper limit.
     */
    public long stepDelayMillis = 600;

    // 难度系统
    public int difficulty = 2;
    public int stageIndex = 0;
    private static final int STAGE_ROUNDS = 3;

    // 奖励时间
    public int bonusTicks = 0;
    /**
     * Bonus length in seconds, measured as ticks times stepDelayMillis rather than wall-clock
     * time.
     */
    private static final int BONUS_DURATION = 10;

    // 算式系统
    public ArrayList equations; // 这一关的算式序列
    /**
     * Position in equations of the step whose operand the player must eat next; steps before it
     * are shown as solved.
     */
    public int equationIndex = 0; // 当前进行到第几个算式 (从0开始)
    public int startValue = 0; // 初始值
    public int targetValue = 0; // 最终目标

    // 数据结构
    public ArrayList snakeBody; // 蛇身
    public ArrayList foodItems = new ArrayList(); // 食物列表

    public final Random random = new Random();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One game tick, run on the main looper so it can touch views directly.
     */
    public final Runnable gameLoop = new Runnable() {
        @Override
        public void run() {
            // The game-over and paused cases return without reposting, which is what stops the
            // loop; resume and restart must post it again.
            if (gameState == 3 || paused) return;

            // The head is index 0 of snakeBody and the tail is the last element.
            android.graphics.Point head = (android.graphics.Point) snakeBody.get(0);
            
            // 计算新蛇头
            android.graphics.Point newHead = new android.graphics.Point(head);
            movedDirection = direction;
            // The branches below read the result 0 as up, 1 as down, 2 as left and 3 as right.
            int i = IntMath.decrement(direction);
            if (i == 0) {
                newHead.y--; // Up
            } else if (i != 1) {
                if (i == 2) {
                    newHead.x--; // Left
                } else if (i == 3) {
                    newHead.x++; // Right
                }
            } else {
                newHead.y++; // Down
            }

            // The labeled block lets a self-bite jump past the head insertion while still
            // rendering and rescheduling below.
            move:
            if (newHead.x >= 0 && newHead.x < 20 && newHead.y >= 0 && newHead.y < rowCount) {
                // 检查撞自己
                for (int j = 1; j < snakeBody.size(); j++) {
                    // The scan starts at index 1 because index 0 is the old head.
                    if (newHead.equals(snakeBody.get(j))) {
                        showGameOver("咬到自己了！");
                        break move;
                    }
                }

                // 检查吃食物
                ScoredFood eaten = null;
                Iterator iterable = foodItems.iterator();
                while (iterable.hasNext()) {
                    ScoredFood f = (ScoredFood) iterable.next();
                    if (f.x == newHead.x && f.y == newHead.y) {
                        eaten = f;
                        break; // 找到就跳出
                    }
                }

                // grow decides whether the tail is trimmed after the new head is added, so eating
                // keeps the length one cell longer.
                boolean grow = false;
                if (eaten != null) {
                    foodItems.remove(eaten);

                    // In the bonus round every item counts as a hit and scores its own value, 50
                    // for stars.
                    if (gameState == 2) {
                        soundPlayer.playMatchSuccess();
                        score += eaten.value;
                        scoreView.setText("得分: " + score);
                        grow = true;
                    } else {
                        // A correct number gives a flat 20 points regardless of its value and
                        // advances to the next step of the chain.
                        if (eaten.correct) {
                            soundPlayer.playMatchSuccess();
                            score += 20;
                            equationIndex++;

                            // 检查是否完成所有算式
                            if (equationIndex >= equations.size()) {
                                // Finishing a chain counts one stage; the third stage switches to
                                // the bonus round, and earlier ones start a fresh chain.
                                stageIndex++;
                                if (stageIndex >= STAGE_ROUNDS) {
                                    gameState = 2;
                                    bonusTicks = 0;
                                    foodItems.clear();
                                    soundPlayer.playMatchSuccess();
                                    hintView.setVisibility(View.INVISIBLE);
                                    levelInfoView.setText("🎉 奖励关卡 🎉");
                                    Toast.makeText(SnakeGameStepMathActivity.this, "进入金币奖励时间！尽情吃吧！", Toast.LENGTH_SHORT).show();
                                    // foodItems was cleared just above, so this places a full set
                                    // of 8 stars.
                                    fillBonusFood();
                                } else {
                                    showNextEquation();
                                }
                            } else {
                                // 更新显示，生成下一个目标数的食物
                                updateEquationDisplay();
                                spawnEquationFood();
                            }
                            grow = true;
                        } else {
                            soundPlayer.playMatchFail();
                            Toast.makeText(SnakeGameStepMathActivity.this, "算错啦！", Toast.LENGTH_SHORT).show();
                            // A wrong number costs 10 points, floored at 0, and trims one extra
                            // tail cell while the snake is longer than 3. Example: length 5 drops
                            // to 4 here, then the head is added (5) and the tail removed again
                            // (4).
                            score = Math.max(0, score - 10);
                            scoreView.setText("得分: " + score);
                            if (snakeBody.size() > 3) {
                                ArrayList arrayList = snakeBody;
                                arrayList.remove(arrayList.size() - 1);
                            }
                            spawnEquationFood();
                            grow = false;
                        }
                    }
                }

                // The new head is inserted before the tail is removed, so a snake of length 3 that
                // does not eat stays at 3.
                snakeBody.add(0, newHead);
                if (!grow) {
                    ArrayList arrayList2 = snakeBody;
                    arrayList2.remove(arrayList2.size() - 1);
                }

            } else {
                showGameOver("撞墙了！");
            }

            // The view receives a copy of the food list but the live snake list.
            ArrayList renderList = new ArrayList(foodItems);
            gameView.snake = snakeBody;
            gameView.foods = renderList;
            gameView.invalidate();

            if (gameState == 2) {
                // Example at 600 ms per tick: tick 16 gives 9600 ms and shows 10 - 9 = 1s left;
                // tick 17 gives 10200 ms and ends the bonus.
                bonusTicks++;
                long elapsed = bonusTicks * stepDelayMillis;
                if (elapsed >= BONUS_DURATION * 1000) {
                    Toast.makeText(SnakeGameStepMathActivity.this, "奖励结束，难度升级！", Toast.LENGTH_SHORT).show();
                    stageIndex = 0;
                    if (difficulty < 5) {
                        difficulty++;
                    } else {
                        // Past difficulty 5 the chain length no longer grows, so each further
                        // bonus round only shortens the tick by 50 ms, down to 100 ms.
                        stepDelayMillis = Math.max(100, stepDelayMillis - 50);
                        Toast.makeText(SnakeGameStepMathActivity.this, "已达最高难度，速度提升！", Toast.LENGTH_SHORT).show();
                    }
                    showNextEquation();
                } else {
                    // Stars are topped back up to 8 whenever fewer than 5 remain.
                    if (foodItems.size() < 5) {
                        fillBonusFood();
                    }
                }
                // 奖励结束后不覆盖新算式的显示
                if (gameState == 2) {
                    // Integer division truncates, so the countdown shows whole seconds.
                    equationView.setText("💰 奖励时间剩余: " + (BONUS_DURATION - elapsed / 1000) + "s");
                }
            }

            // Reposting at the current delay lets speed changes from the buttons take effect on
            // the next tick.
            handler.postDelayed(this, stepDelayMillis);
        }
    };

    // --- 核心逻辑方法 ---

    public final void fillBonusFood() {
        // Adds stars until 8 are on the board; existing food is kept, and each star is marked
        // correct and worth 50.
        while (foodItems.size() < 8) {
            android.graphics.Point pt = randomFreeCell();
            ScoredFood bonusFood = new ScoredFood(pt.x, pt.y, "★", ContextCompat.getColor(this, R.color.ds_game_accent), 50, true);
            foodItems.add(bonusFood);
        }
    }

    /**
     * Picks a random cell not covered by the snake or any food, trying at most 100 times; if every
     * try collides, the last tried point is returned anyway.
     */
    public final android.graphics.Point randomFreeCell() {
        android.graphics.Point pt = new android.graphics.Point();
        int k = 0;
        // Each try redraws both coordinates and checks the snake first, scanning food only if the
        // snake is clear.
        while (k < 100) {
            pt.x = random.nextInt(20);
            pt.y = random.nextInt(rowCount);
            
            boolean collision = false;
            Iterator iterator = snakeBody.iterator();
            while (true) {
                if (!iterator.hasNext()) break;
                android.graphics.Point s = (android.graphics.Point) iterator.next();
                if (s.equals(pt)) {
                    collision = true;
                    break;
                }
            }
            
            if (!collision) {
                Iterator foodIter = foodItems.iterator();
                while (true) {
                    if (!foodIter.hasNext()) break;
                    ScoredFood f = (ScoredFood) foodIter.next();
                    if (f.x == pt.x && f.y == pt.y) {
                        collision = true;
                        break;
                    }
                }
            }

            if (!collision) return pt;

            k++;
        }
        return pt;
    }

    /**
     * 生成当前算式的食物
     * 包含: 1个正确答案 + (difficulty)个错误答案
     */
    public final void spawnEquationFood() {
        // Any earlier numbers are removed, so only the current step's food is on the board.
        foodItems.clear();

        // 1. 获取当前步骤的正确答案
        Equation currentStep = (Equation) equations.get(equationIndex);
        int correctVal = currentStep.operand; // 我们要吃的数字就是操作数

        int colorGreen = ContextCompat.getColor(this, R.color.ds_snake_food);
        int colorRed = ContextCompat.getColor(this, R.color.ds_sudoku_error);

        // 添加正确食物
        android.graphics.Point ptCorrect = randomFreeCell();
        // Food for the correct answer carries the operand as its label and value; the operator is
        // shown only in the hint text.
        foodItems.add(new ScoredFood(ptCorrect.x, ptCorrect.y, String.valueOf(correctVal), colorGreen, correctVal, true));

        // 2. 生成错误食物 (难度越高，干扰越多)
        int trapCount = difficulty;
        // Each wrong item is placed after the earlier items are in foodItems, so randomFreeCell
        // keeps them on separate cells.
        for (int i = 0; i < trapCount; i++) {
            android.graphics.Point ptTrap = randomFreeCell();
            int trapVal;
            // Half the draws are one more or one less than the answer, and the rest fall in 1 to
            // 20; the loop redraws any value equal to the answer, but two traps may share a value.
            // Example: answer 7 with r 1 gives trap 6.
            do {
                // 生成干扰项: 正确值 +/- 1，或者完全随机
                int r = random.nextInt(4);
                if (r == 0) trapVal = correctVal + 1; // 容易混淆的数
                else if (r == 1) trapVal = correctVal - 1;
                else trapVal = random.nextInt(20) + 1;

                if (trapVal < 0) trapVal = Math.abs(trapVal);
            } while (trapVal == correctVal); // 确保不重复正确答案

            foodItems.add(new ScoredFood(ptTrap.x, ptTrap.y, String.valueOf(trapVal), colorRed, trapVal, false));
        }
    }

    /**
     * Starts a new chain at the current difficulty, shows its first step, and puts the game back
     * in the solving state.
     */
    public final void showNextEquation() {
        gameState = 1;
        hintView.setVisibility(View.VISIBLE);
        levelInfoView.setText("难度: " + difficulty + "步算式 (" + (stageIndex + 1) + "/" + STAGE_ROUNDS + ")");

        // A fresh list replaces the old chain, so equationIndex restarts at 0 against it.
        equations = new ArrayList();
        int currentVal;
        equationIndex = 0;

        // 1. 生成初始值 (10 ~ 49)
        currentVal = random.nextInt(40) + 10;
        startValue = currentVal;

        // 2. 生成 N 个运算
        for (int i = 0; i < difficulty; i++) {
            boolean valid = false;
            int tries = 0;
            // A step is kept only if its result stays within 0 to 100; after 20 failed draws that
            // step is skipped, so the chain can be shorter than difficulty.
            while (!valid && tries < 20) {
                tries++;
                // 随机加或减
                boolean isPlus = random.nextBoolean();
                int opVal = random.nextInt(20) + 1; // 操作数 1~20

                int res;
                if (isPlus) {
                    res = currentVal + opVal;
                } else {
                    res = currentVal - opVal;
                }

                // 结果必须合法 (0~100)
                if (res >= 0 && res <= 100) {
                    // Example: start 30, draw +12 gives 42, then -5 gives 37, so targetValue is
                    // 37.
                    equations.add(new Equation(isPlus ? "+" : "-", opVal, res));
                    currentVal = res;
                    valid = true;
                }
            }
        }

        // 3. 目标最终结果
        targetValue = currentVal;

        // The display must run before spawning food, and both rely on equations already being
        // filled.
        updateEquationDisplay();
        spawnEquationFood();
    }

    public final void updateEquationDisplay() {
        // Outside the solving state the equation line holds the bonus countdown, which this must
        // not overwrite.
        if (gameState != 1) return;

        // 构建显示的算式，提示玩家
        // 例如: 20 + 10 - ? = 40
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(startValue);

        int tempVal = startValue;
        // Example with the chain above and equationIndex 1: the line reads "30 + 12 - ? = 37" and
        // the hint shows value 42 with the next step -5.
        for (int i = 0; i < equations.size(); i++) {
            Equation eq = (Equation) equations.get(i);
            stringBuilder.append(" ").append(eq.operator).append(" ");

            // tempVal follows the result of the last solved step, giving the running value shown
            // in the hint.
            if (i < equationIndex) {
                // 已完成的部分，显示操作数
                stringBuilder.append(eq.operand);
                tempVal = eq.result;
            } else {
                // 当前正在做的部分，隐藏操作数
                stringBuilder.append("?");
            }
        }
        stringBuilder.append(" = ").append(targetValue);

        equationView.setText(stringBuilder.toString());

        // 更新提示
        if (equationIndex < equations.size()) {
            Equation nextStep = (Equation) equations.get(equationIndex);
            hintView.setText("当前值: " + tempVal + " (寻找 " + nextStep.operator + nextStep.operand + ")");
        } else {
            hintView.setText("完成!"); // 不应该走到这里，因为完成会直接切下一关
        }
        scoreView.setText("得分: " + score);
    }

    // --- 内部类 ---

    public static final class Equation {
        /**
         * Holds one step of the chain as "+" or "-", the hidden operand from 1 to 20, and the
         * running value after this step.
         */
        public String operator;
        public int operand;
        public int result;

        public Equation(String op, int opnd, int res) {
            this.operator = op;
            this.operand = opnd;
            this.result = res;
        }
    }

    public static final class ScoredFood extends SnakeWordView.FoodItem {
        /**
         * value is added to the score only in the bonus round; correct decides success while
         * solving.
         */
        public int value;
        public boolean correct;

        public ScoredFood(int x, int y, String label, int color, int val, boolean isCorrect) {
            super(x, y, color, label);
            this.value = val;
            this.correct = isCorrect;
        }
    }

    // --- Activity 标准生命周期 ---

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Views are bound here, but the game starts only after the layout pass, once the grid view
        // has a size.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snake_step_math);
        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);

        gameView = findViewById(R.id.snake_view);
        levelInfoView = findViewById(R.id.tv_level_info);
        scoreView = findViewById(R.id.tv_score);
        equationView = findViewById(R.id.tv_equation_display);
        hintView = findViewById(R.id.tv_current_calc_hint);
        pauseButton = findViewById(R.id.btn_pause);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        // Speed buttons change only the delay used for the next repost.
        findViewById(R.id.btn_slow).setOnClickListener(v -> {
            stepDelayMillis += 50;
        });
        findViewById(R.id.btn_fast).setOnClickListener(v -> {
            stepDelayMillis = Math.max(100, stepDelayMillis - 50);
        });
        // Pausing relies on gameLoop returning on its next tick; resuming removes any pending tick
        // first so two loops never run at once.
        pauseButton.setOnClickListener(v -> {
            paused = !paused;
            pauseButton.setText(paused ? "继续" : "暂停");
            if (!paused) {
                // 暂停时循环已停止，恢复时重新调度
                handler.removeCallbacks(gameLoop);
                handler.postDelayed(gameLoop, stepDelayMillis);
            }
        });

        // Each handler refuses the exact reverse of the last move, for example down while the
        // snake last moved up.
        View.OnClickListener v_move = v -> {
            int id = v.getId();
            if (id == R.id.btn_up) {
                if (movedDirection != 2) direction = 1;
            } else if (id == R.id.btn_down) {
                if (movedDirection != 1) direction = 2;
            } else if (id == R.id.btn_left) {
                if (movedDirection != 4) direction = 3;
            } else if (id == R.id.btn_right) {
                if (movedDirection != 3) direction = 4;
            }
        };

        findViewById(R.id.btn_up).setOnClickListener(v_move);
        findViewById(R.id.btn_down).setOnClickListener(v_move);
        findViewById(R.id.btn_left).setOnClickListener(v_move);
        findViewById(R.id.btn_right).setOnClickListener(v_move);

        soundPlayer = new SoundEffects(this);

        // Posting to the view delays startGame until after layout, so getWidth and getHeight are
        // no longer 0.
        gameView.post(() -> startGame(SnakeGameStepMathActivity.this));
    }

    /**
     * Resets all game state and is also the restart action from the game-over dialog, so every
     * field it sets must return to its starting value here.
     */
    public static void startGame(SnakeGameStepMathActivity activity) {
        int width = activity.gameView.getWidth();
        int height = activity.gameView.getHeight();

        // Cells are square, so the row count follows from the width. Example: 1080 by 1500 pixels
        // gives 54-pixel cells and 27 rows.
        int cellSize = width / GRID_WIDTH;
        int rows = height / cellSize;

        activity.gameView.setGridSize(GRID_WIDTH, rows, cellSize);
        activity.rowCount = rows;

        activity.gameState = 1;
        activity.paused = false;
        activity.score = 0;
        activity.stepDelayMillis = 600;

        activity.difficulty = 2;
        activity.stageIndex = 0;
        activity.direction = RIGHT;
        activity.movedDirection = RIGHT;

        activity.snakeBody = new ArrayList();
        // Three cells in the middle row, head at column 5, facing right.
        activity.snakeBody.add(new android.graphics.Point(5, activity.rowCount / 2));
        activity.snakeBody.add(new android.graphics.Point(4, activity.rowCount / 2));
        activity.snakeBody.add(new android.graphics.Point(3, activity.rowCount / 2));

        activity.showNextEquation();

        // Removing any pending tick prevents a second loop when restarting from the dialog.
        activity.handler.removeCallbacks(activity.gameLoop);
        activity.handler.postDelayed(activity.gameLoop, activity.stepDelayMillis);
    }

    /**
     * Setting gameState to 3 makes the next tick exit without reposting, which ends the loop.
     */
    public final void showGameOver(String message) {
        gameState = 3;
        soundPlayer.playMatchFail();

        GameResultDialog dialog = new GameResultDialog(SnakeGameStepMathActivity.this);

        dialog.setIconResource(R.drawable.ic_game_snake);
        dialog.titleView.setText("游戏结束");
        dialog.messageView.setText(message + "\n最终得分: " + score);
        dialog.setPositiveButton("重来", () -> startGame(this));
        dialog.setNegativeButton("退出", () -> finish());

        // The dialog cannot be dismissed, so the player must choose to restart or exit.
        dialog.cancelable = false;
        dialog.show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the loop does not run against a destroyed activity.
        handler.removeCallbacks(gameLoop);
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }
}
