/*
 * Runs a handheld Tetris screen in which a main-looper Handler keeps posting tickTask to move the
 * current piece down one row, at a delay set by speed. The activity holds score, level, speed,
 * line count and the pause and game-over flags, and refreshScoreboard shows three of them. Ten
 * control buttons pass indices 0 to 9 to HandTetrisControlListener. restart resets the state and
 * the tick chain, and onPause and onDestroy remove pending ticks.
 */
package com.melvovex.studybox.activity.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.HandTetrisView;
import com.melvovex.studybox.view.NextPieceView;

import app.game.HandTetrisControlListener;
import app.game.HandTetrisDialogRunnable;
import app.game.HandTetrisViewCallbacks;

import app.quiz2.SoundEffects;

public class HandTetrisActivity extends AppCompatActivity {

    public static final int defaultIndex = 0;

    public HandTetrisView tetrisView;
    public NextPieceView nextPieceView;
    public TextView scoreText, levelText, speedText;
    public Button pauseButton;
    public SoundEffects soundManager;

    public int score = 0, level = 1, speed = 1, lines = 0;
    public boolean paused = false;
    public boolean gameOver = false;

    /**
     * Bound to the main looper, so tickTask and the view moves it makes run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // Once paused or gameOver is true, the task does not repost itself and the chain ends;
            // tickTask has to be posted again for pieces to keep dropping.
            if (!paused && !gameOver) {
                if (tetrisView != null) {
                    tetrisView.move(0, 1); // 下移
                }
                handler.postDelayed(this, getTickDelay());
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tetris_handheld);
        soundManager = new SoundEffects(this);
        // 1. 获取游戏画面
        tetrisView = findViewById(R.id.tetris_view);

        // 2. 获取 NextPieceView
        // 注意：这里 ID 对应 XML 中 NextPieceView 的 id
        try {
            // With the generic findViewById, the cast happens at this assignment. A view of
            // another type under fl_next_piece therefore throws ClassCastException here, and the
            // catch rethrows it as a RuntimeException.
            nextPieceView = findViewById(R.id.fl_next_piece);
        } catch (ClassCastException e) {
            throw new RuntimeException("请检查 XML 文件");
        }

        // 3. 获取数据显示
        scoreText = findViewById(R.id.tv_score);
        levelText = findViewById(R.id.tv_level);
        speedText = findViewById(R.id.tv_speed);
        pauseButton = findViewById(R.id.btn_pause);

        // 4. 绑定按钮
        findViewById(R.id.btn_left).setOnClickListener(new HandTetrisControlListener(this,0));
        findViewById(R.id.btn_right).setOnClickListener(new HandTetrisControlListener(this,1));
        findViewById(R.id.btn_down).setOnClickListener(new HandTetrisControlListener(this,2));
        findViewById(R.id.btn_up).setOnClickListener(new HandTetrisControlListener(this,3));
        findViewById(R.id.btn_rotate).setOnClickListener(new HandTetrisControlListener(this,4));
        findViewById(R.id.btn_drop).setOnClickListener(new HandTetrisControlListener(this,5));
        pauseButton.setOnClickListener(new HandTetrisControlListener(this,6));
        findViewById(R.id.btn_reset).setOnClickListener(new HandTetrisControlListener(this,7));
        findViewById(R.id.btn_speed_plus).setOnClickListener(new HandTetrisControlListener(this,8));
        findViewById(R.id.btn_speed_minus).setOnClickListener(new HandTetrisControlListener(this,9));


        // 5. 设置回调
        if (tetrisView != null) {
            // The listener is set before the post below, so it is already in place when the posted
            // initialisation runs.
            tetrisView.setOnGameListener(new HandTetrisViewCallbacks(this));
        }

        // 6. 在 View 布局完成后再执行初始化
        if (tetrisView != null) {
            tetrisView.post(new HandTetrisDialogRunnable(this, 0));
        }
    }

    public final long getTickDelay() {
        long base = 800;
        // Each speed step takes 70 ms off 800 ms: speed 1 gives 800, speed 5 gives 520 and speed
        // 11 gives 100. From speed 12 on the result would be 30 or less, so the floor of 50
        // applies. A speed below 1 gives more than 800.
        return Math.max(50, base - (speed - 1) * 70);
    }

    public final void refreshScoreboard() {
        // lines is tracked but not shown. The three TextViews from onCreate must be non-null.
        scoreText.setText(String.valueOf(score));
        levelText.setText(String.valueOf(level));
        speedText.setText(String.valueOf(speed));
    }

    public static void restart(HandTetrisActivity activity) {
        activity.score = 0; activity.level = 1; activity.speed = 1; activity.lines = 0;
        activity.gameOver = false; activity.paused = false;
        activity.refreshScoreboard();
        if (activity.tetrisView != null) activity.tetrisView.restart();
        // Removing any pending tick first keeps a single chain, because a restart during play
        // would otherwise add a second chain and double the drop rate. The first drop comes one
        // full delay after the restart.
        activity.handler.removeCallbacks(activity.tickTask);
        activity.handler.postDelayed(activity.tickTask, activity.getTickDelay());
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (!gameOver) {
            // Only the pending tick is removed and nothing here reposts it, so the game stays
            // paused after the activity returns until tickTask is posted again. A finished game is
            // left untouched.
            paused = true;
            handler.removeCallbacks(tickTask);
        }
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (soundManager != null) soundManager.release();
        // Removes any pending tick so the main-looper Handler does not run it after the activity
        // is destroyed.
        handler.removeCallbacks(tickTask);
    }

}
