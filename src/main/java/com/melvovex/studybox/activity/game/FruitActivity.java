/*
 * Reads a mode, world and level from the launching intent, fills one QuizState with item lists and
 * tuning values for that choice, hands it to FruitEngineView and listens for the outcome. Mode 1
 * picks one of nine themed item sets by world and tunes them by level, mode 3 uses a bomb-free
 * set, and every other mode, including the default 2, uses a mixed set. Only a mode 1 win stores
 * stars, keyed by world and level. onPause stops the view's game thread and waits for it, and
 * onResume asks the view to start its loop again.
 */
package com.melvovex.studybox.activity.game;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.FruitEngineView;

import app.click.MultiActionRunnable;

import app.game.GameActionRunnable;

import app.quiz2.ProgressStore2;
import app.quiz2.QuizState;
import app.quiz2.SoundEffects;

import app.util.ActivityUiHelper;

public class FruitActivity extends AppCompatActivity {
    public FruitEngineView gameView;
    public SoundEffects soundManager;
    public ProgressStore2 scoreStore;
    /**
     * Read from the intent once in onCreate; onGameWon later uses mode to decide whether to save
     * stars, and world with level to build the preference key.
     */
    public int mode;
    // 地图参数
    public int world;
    public int level;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 屏幕常亮
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fruit);
        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);

        gameView = findViewById(R.id.fruitNinjaView);
        soundManager = new SoundEffects(this);
        scoreStore = new ProgressStore2(this); // 初始化存储
        // The sound manager is attached before startLevel is called at the end of onCreate.
        gameView.setSoundManager(soundManager);

        Intent intent = getIntent();
        // Missing extras fall back to mode 2 (the mixed set), world 1 and level 1.
        mode = intent.getIntExtra("MODE", 2);
        world = intent.getIntExtra("WORLD", 1);
        level = intent.getIntExtra("LEVEL", 1);

        QuizState state;
        if (mode == 1) {
            String[] tempFruits;
            String[] tempBombs;
            // Any world outside 1 to 8, such as 0 or 9, falls to the default set. Sets differ in
            // size: worlds 1 to 6 have 12 items, world 7 and the default have 10, and world 8 has
            // 13 including four Chinese characters; world 5 has four bombs, worlds 7, 8 and the
            // default three, the rest two.
            switch (world) {
                case 1: // 水果
                    tempFruits = new String[]{"🍎", "🍉", "🍌", "🍇", "🍓", "🍑", "🍍", "🥝", "🍒", "🥭", "🍈", "🍊"};
                    tempBombs = new String[]{"💣", "🧨"};
                    break;
                case 2: // 蔬菜
                    tempFruits = new String[]{"🥕", "🥦", "🌽", "🍅", "🍆", "🥬", "🥒", "🍄", "🧅", "🧄", "🥔", "🍠"};
                    tempBombs = new String[]{"🐛", "🐌"}; // 毛虫, 蜗牛
                    break;
                case 3: // 零食
                    tempFruits = new String[]{"🍔", "🍟", "🍕", "🍩", "🍗", "🌭", "🍦", "🍰", "🍫", "🍬", "🍿", "🥞"};
                    tempBombs = new String[]{"🥗", "🥛"}; // 沙拉, 牛奶
                    break;
                case 4: // 交通
                    tempFruits = new String[]{"🚗", "🚕", "🚓", "🚑", "🚜", "🛵", "🚲", "🚁", "⛵", "✈️", "🚀", "🚂"};
                    tempBombs = new String[]{"🛑", "🚥"}; // 停车, 红绿灯
                    break;
                case 5: // 海洋
                    tempFruits = new String[]{"🐟", "🐠", "🐡", "🦀", "🐙", "🦐", "🦑", "🐬", "🐋", "🦞", "🐢", "🐧"};
                    tempBombs = new String[]{"🛢️", "🗑️", "🥤", "🛍️"}; // 污染物
                    break;
                case 6: // 体育
                    tempFruits = new String[]{"⚽", "🏀", "🏈", "⚾", "🎾", "🏸", "🏓", "🥊", "⛸️", "🎿", "🎯", "⛳"};
                    tempBombs = new String[]{"🟥", "🟨"}; // 红黄卡 (犯规)
                    break;
                case 7: // 天气
                    tempFruits = new String[]{"☀️", "⛅", "☁️", "🌈", "❄️", "⛄", "🌙", "⭐", "☄️", "💧"};
                    tempBombs = new String[]{"⚡", "🌪️", "🔥"}; // 雷电, 龙卷风, 火
                    break;
                case 8: // 学校
                    tempFruits = new String[]{"📚", "✏️", "📐", "🔬", "📖", "🎓", "✒️", "🎒", "🎨", "琴", "棋", "书", "画"};
                    tempBombs = new String[]{"📱", "🎮", "📺"}; // 干扰物
                    break;
                default: // 太空
                    tempFruits = new String[]{"👾", "👽", "🛸", "👻", "🤖", "🚀", "🪐", "☄️", "🦠", "🧿"};
                    tempBombs = new String[]{"🌍", "🌞", "🌛"};
                    break;
            }
            state = new QuizState();
            // These are fallback values. Levels 1 to 5 overwrite every one of them. Any other
            // level keeps them, and questionCount (target score) is never assigned in that case.
            state.speed = 1.0f;
            state.progress = 1.0f;
            state.streak = 10;
            state.maxItems = 0;
            state.lives = 1200;
            // score is set to 2 in this branch, 3 in mode 3 and 1 in the last branch, so it varies
            // by mode, not by level.
            state.score = 2;
            // Every branch fills the item set into choices and the bomb set into answers in the
            // same way.
            state.choices = tempFruits;
            state.answers = tempBombs;

            // 按关卡调整难度
            if (level == 1) {
                // questionCount (target score) is 300 on every level, so difficulty comes only from spawn rate,
                // speed, bomb chance, item cap and interval. Level 1 has no bombs at all.
                state.questionCount = 300;
                // Across levels 1 to 5, speed rises from 0.8 to 1.5, streak from 0 to 20 in steps
                // of 5 and maxItems from 5 to 12, while lives falls from 1200 to 600; progress
                // starts at 1.5 and dips to 0.9 at level 3 before settling at 1.0.
                state.speed = 0.8f;
                state.progress = 1.5f;
                state.streak = 0;
                state.maxItems = 5;
                state.lives = 1200;
            } else if (level == 2) {
                state.questionCount = 300;
                state.speed = 1.0f;
                state.progress = 1.1f;
                state.streak = 5;
                state.maxItems = 5;
                state.lives = 1100;
            } else if (level == 3) {
                state.questionCount = 300;
                state.speed = 1.1f;
                state.progress = 0.9f;
                state.streak = 10;
                state.maxItems = 8;
                state.lives = 1000;
            } else if (level == 4) {
                state.questionCount = 300;
                state.speed = 1.3f;
                state.progress = 1.0f;
                state.streak = 15;
                state.maxItems = 10;
                state.lives = 800;
            } else if (level == 5) {
                state.questionCount = 300;
                state.speed = 1.5f;
                state.progress = 1.0f;
                state.streak = 20;
                state.maxItems = 12;
                state.lives = 600;
            }
        } else if (mode == 3) {
            state = new QuizState();
            state.score = 3;
            state.level = 90;
            String[] tempFruits = {"🌸", "🌺", "🌻", "🌼", "🌷", "🍀", "🍁", "🍄", "🦋", "🕊️", "🍎", "🍑"};
            // This mode has no bombs: the array is empty and streak (bomb chance) is 0. It is also the only
            // branch that sets level (time limit).
            String[] tempBombs = new String[0];
            state.choices = tempFruits;
            state.answers = tempBombs;
            state.speed = 0.9f;
            state.progress = 1.3f;
            state.streak = 0;
            state.maxItems = 15;
            state.lives = 700;
        } else {
            // Reached for mode 2 and any other mode value. The bomb list takes one bomb from each
            // themed world and the default set, and the item list mixes ten themed items with two
            // that appear in no world.
            state = new QuizState();
            state.score = 1;
            String[] tempFruits = {"🍎", "🍉", "🥕", "🍔", "🚗", "🐠", "⚽", "☀️", "📚", "👾", "💎", "💰"};
            String[] tempBombs = {"💣", "🐛", "🥗", "🛑", "🛢️", "🟥", "⚡", "📱", "🌍"};
            state.choices = tempFruits;
            state.answers = tempBombs;
            state.speed = 1.0f;
            state.progress = 1.1f;
            state.streak = 15;
            state.maxItems = 5;
            state.lives = 1200;
        }
        // 设置游戏结束监听器
        gameView.setOnGameStatusChangeListener(new FruitGameHolder());
        // 设置游戏参数
        gameView.startLevel(state);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the SoundEffects created in onCreate.
        if (soundManager != null) soundManager.release();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // 停止循环
        if (gameView != null) {
            gameView.running = false; // 停止循环
            // join blocks the main thread until the loop thread returns, so when onPause finishes
            // that thread has ended; an interrupt cuts the wait short and only prints the trace.
            if (gameView.gameThread != null) {
                try {
                    gameView.gameThread.join(); // 等待线程结束
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (gameView != null) {
            // onResume also runs right after onCreate, so startLoop is called on first launch as
            // well as after every pause.
            gameView.startLoop(); // 重启循环
        }
    }

    /** Game status listener; the runnables it posts reach the activity through fruitActivity. */
    public final class FruitGameHolder implements FruitEngineView.GameStatusChangeListener {
        /**
         * Gives the runnables built with this holder a reference to the enclosing activity.
         */
        public final FruitActivity fruitActivity = FruitActivity.this;

        @Override
        public final void onGameLost() {
            // runOnUiThread runs the action at once when already on the main thread and otherwise
            // posts it there; a loss is handled the same way in every mode.
            FruitActivity.this.runOnUiThread(new MultiActionRunnable(this, 7));
        }

        @Override
        public final void onGameWon(int score) {
            // A win in any mode other than 1 saves nothing and posts nothing.
            if (mode == 1) {
                // 1. 确保分数合法 (1-3)
                int stars = Math.min(3, Math.max(1, score));

                // 2. 保存进度 (只保存更高的星级)
                String key = "star_" + world + "_" + level;
                // Clamp example: score 5 gives 3 stars, and 0 or -4 gives 1. For world 2, level 3
                // the key is star_2_3. A replay that earns equal or fewer stars leaves the stored
                // value, and apply() commits the write in the background.
                if (stars > scoreStore.getStars(world, level)) {
                    scoreStore.prefs.edit().putInt(key, stars).apply();
                }

                // The clamped star count goes to the runnable, which runs on the main thread.
                FruitActivity.this.runOnUiThread(new GameActionRunnable(this, stars, 0));
            }
        }
    }
}
