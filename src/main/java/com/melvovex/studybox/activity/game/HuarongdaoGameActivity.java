/*
 * Runs a sliding-number puzzle on a square board whose tile values sit in one flat int array read
 * row by row, with 0 marking the empty cell. onCreate reads the board size from the intent, wires
 * the views and two click listeners, then calls startNewGame. startNewGame resets the step count
 * and timer, builds the solved board, scrambles it with random legal slides and posts a board
 * runnable to the grid. A main-looper Handler drives a once-a-second timer that keeps rescheduling
 * itself while timerRunning is true, and onDestroy removes it. renderTile styles one cell view for
 * a given value.
 */
package com.melvovex.studybox.activity.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import app.game.HuarongdaoBoardRunnable;
import app.game.HuarongdaoClickListener;
import app.quiz2.SoundEffects;
import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.Random;

public class HuarongdaoGameActivity extends AppCompatActivity {

    public int gridSize = 3;
    public int[] tiles;
    public int steps = 0;

    public GridLayout gridLayout;
    public TextView timerView;
    public TextView stepsView;
    public int elapsedSeconds = 0;
    public boolean timerRunning = false;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run adds one second and posts itself again 1000 ms later, so a single post keeps the
     * timer ticking until timerRunning turns false or the callback is removed.
     */
    public Runnable timerTask = new Runnable() {
        @Override
        public void run(){
            if (timerRunning) {
                elapsedSeconds++;
                updateTimerText();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public SoundEffects soundEffects;
    public static final int EMPTY_VALUE = 0;

    public ArrayList<TextView> moveHistory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huarongdao_game);
        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);

        // Falls back to a 3 × 3 board when the intent carries no size.
        gridSize = getIntent().getIntExtra("grid_size", 3);
        soundEffects = new SoundEffects(this);

        gridLayout = findViewById(R.id.grid_layout);
        timerView = findViewById(R.id.tv_timer);
        stepsView = findViewById(R.id.tv_steps);

        findViewById(R.id.btn_back).setOnClickListener(new HuarongdaoClickListener(this, 0));
        findViewById(R.id.btn_reset).setOnClickListener(new HuarongdaoClickListener(this, 1));

        startNewGame();
    }

    public void startNewGame() {
        timerRunning = true;
        steps = 0;
        elapsedSeconds = 0;
        stepsView.setText(getString(R.string.steps_format, steps));
        updateTimerText();
        // Clearing any pending tick first keeps a restart from running two timer chains at once,
        // which would count two seconds per real second.
        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 1000);
        
        // Solved layout: for size 3 the array becomes 1 to 8 followed by the empty 0 in the last
        // cell.
        tiles = new int[gridSize * gridSize];
        for (int i = 0; i < tiles.length - 1; i++) {
            tiles[i] = i + 1;
        }
        tiles[tiles.length - 1] = EMPTY_VALUE;

        // Shuffle by random legal moves of the empty cell, never stepping straight back
        Random random = new Random();
        int lastEmpty = -1;
        int emptyIndex = tiles.length - 1;
        // For size 3 this is 60 attempts and for 8 it is 160. Attempts that hit an edge or would
        // undo the last slide do nothing, so fewer real swaps happen. Every swap is a legal slide
        // from the solved board, so the result stays solvable.
        int moveCount = Math.max(50, gridSize * 20);
        
        for (int i = 0; i < moveCount; i++) {
            int move = random.nextInt(4);
            int targetIndex = -1;
            
            // Moves 0 to 3 slide the empty cell up, down, left or right. For size 3 with the empty
            // cell at index 8 (bottom-right), up gives 5 and left gives 7, while down and right
            // fail the bounds checks and leave targetIndex at -1.
            if (move == 0 && emptyIndex >= gridSize) {
                targetIndex = emptyIndex - gridSize;
            } else if (move == 1 && emptyIndex < gridSize * (gridSize - 1)) {
                targetIndex = emptyIndex + gridSize;
            } else if (move == 2 && emptyIndex % gridSize != 0) {
                targetIndex = emptyIndex - 1;
            } else if (move == 3 && (emptyIndex + 1) % gridSize != 0) {
                targetIndex = emptyIndex + 1;
            }
            
            if (targetIndex != -1 && targetIndex != lastEmpty) {
                tiles[emptyIndex] = tiles[targetIndex];
                tiles[targetIndex] = EMPTY_VALUE;
                lastEmpty = emptyIndex;
                emptyIndex = targetIndex;
            }
        }

        gridLayout.post(new HuarongdaoBoardRunnable(this, 0));
    }

    public void updateTimerText() {
        // 125 seconds shows as 02:05; minutes are not capped, so 6000 seconds shows as 100:00.
        int minutes = elapsedSeconds / 60;
        int seconds = elapsedSeconds % 60;
        String timeText = String.format("%02d:%02d", minutes, seconds);
        timerView.setText(timeText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(timerTask);
        if (soundEffects != null) soundEffects.release();
    }

    /**
     * The empty case sets no text color, so that view keeps whatever color it already had.
     */
    public void renderTile(TextView textView, int value) {
        if (value == EMPTY_VALUE) {
            textView.setText("");
            textView.setBackgroundResource(R.drawable.bg_game_tile_empty);
            textView.setContentDescription(getString(R.string.empty_cell));
        } else {
            textView.setText(String.valueOf(value));
            textView.setBackgroundResource(R.drawable.bg_game_tile);
            textView.setTextColor(ContextCompat.getColor(this, R.color.ds_game_text));
            textView.setContentDescription(getString(R.string.cell_number, value));
        }
    }

}
