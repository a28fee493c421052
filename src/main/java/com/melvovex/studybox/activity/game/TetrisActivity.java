/*
 * Hosts a Tetris board with on-screen buttons and advances play by a timer loop. A main-thread
 * Handler reposts dropTask every dropDelay milliseconds, and each run moves the board by (0, 1).
 * The paused flag is shared by dropTask, resetGame, onPause and onResume, and each
 * TetrisControlListener and the TetrisGameListener receive this activity. resetGame dereferences
 * the views and the board, so it can run only after onCreate has looked them up.
 */
package com.melvovex.studybox.activity.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.HandTetrisView;
import com.melvovex.studybox.view.NextPieceView;

import app.quiz2.SoundEffects;
import app.game.TetrisControlListener;
import app.game.TetrisGameListener;
import app.util.ActivityUiHelper;

public class TetrisActivity extends AppCompatActivity {

    public HandTetrisView board;
    public NextPieceView nextPieceView;
    public TextView scoreText;
    public TextView speedText;
    public ImageView pauseIcon;

    public SoundEffects soundEffects;

    /**
     * Cleared by resetGame and not read anywhere else in this class.
     */
    public int pieceX = 0;

    public int level = 1;

    /**
     * Milliseconds between automatic moves. dropTask reads it again at every repost, so a new
     * value takes effect from the next tick.
     */
    public long dropDelay = 1000;

    /**
     * Bound to the main looper, so dropTask runs on the UI thread and can touch the board view
     * directly.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public boolean paused = false;


    public final void resetGame(){
        pieceX = 0;
        level = 1;
        dropDelay = 1000;

        speedText.setText("速度: "+level);
        scoreText.setText("分数: 0");
        pauseIcon.setImageResource(R.drawable.ic_tetris_pause);

        paused = false;
        board.restart();
        // Removing first keeps only one pending drop. Without it, a second resetGame would start a
        // second chain, and the piece would fall twice per interval.
        handler.removeCallbacks(dropTask);
        handler.postDelayed(dropTask,dropDelay);
    }

    public Runnable dropTask = new Runnable(){

        @Override
        public void run() {

            // When paused, the task returns without reposting, so the chain ends. Something has to
            // post dropTask again to restart it.
            if(!paused){

                board.move(0,1);
                handler.postDelayed(this, dropDelay);

            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tetris);
        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);

        soundEffects = new SoundEffects(this);

        board = findViewById(R.id.tetris_view);
        nextPieceView = findViewById(R.id.next_piece_view);
        scoreText = findViewById(R.id.tv_score);
        speedText = findViewById(R.id.tv_speed);
        pauseIcon = findViewById((R.id.tv_pause));

        // Each button gets a listener holding this activity and its own code, from 0 to 6, with
        // the pause icon using 6.
        findViewById(R.id.btn_left).setOnClickListener(new TetrisControlListener(this, 0));
        findViewById(R.id.btn_right).setOnClickListener(new TetrisControlListener(this, 1));
        findViewById(R.id.btn_down).setOnClickListener(new TetrisControlListener(this, 2));
        findViewById(R.id.btn_rotate).setOnClickListener(new TetrisControlListener(this, 3));
        findViewById(R.id.btn_drop).setOnClickListener(new TetrisControlListener(this, 4));
        findViewById(R.id.btn_speed_up).setOnClickListener(new TetrisControlListener(this, 5));
        pauseIcon.setOnClickListener(new TetrisControlListener(this, 6));

        board.setOnGameListener(new TetrisGameListener(this));

        // Called last because it writes to scoreText, speedText, pauseIcon and board, which are
        // only assigned above.
        resetGame();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(soundEffects != null){
            soundEffects.release();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Sets the flag and drops any pending tick, so the board does not move while the activity
        // is not in the foreground.
        paused = true;
        handler.removeCallbacks(dropTask);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The delay is reposted only when paused is false. Removing the old callback first keeps
        // one chain even if resetGame has already posted one.
        if(!paused){
            // 避免与 resetGame 已投递的下落任务重复
            handler.removeCallbacks(dropTask);
            handler.postDelayed(dropTask,dropDelay);
        }
    }

}
