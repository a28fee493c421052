/*
 * Runs a full-screen word slicing game for one unit of one book. onCreate loads that unit's word
 * pairs, builds a starting QuizState, gives FruitEngineView its sound, speech and status listener,
 * and then starts the level. onPause stops and joins the view's game thread, and onResume restarts
 * it with startLoop, so the loop runs only while the screen is in the foreground. An empty unit
 * shows a toast and closes the screen before any game setup is done.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.WordRepository;
import com.melvovex.studybox.view.FruitEngineView;

import java.util.ArrayList;

import app.click.SlasherRunnable;
import app.quiz2.QuizState;
import app.quiz2.SoundEffects;
import app.quiz2.WordPlayer;

public class EnglishSlasherActivity extends AppCompatActivity {
    public FruitEngineView fruitView;
    public SoundEffects soundManager;
    public WordPlayer wordPlayer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏状态栏，全屏沉浸
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 防止屏幕休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_fruit);

        // ── 初始化组件 ─────────────────────────────────────────
        fruitView   = findViewById(R.id.fruitNinjaView);
        soundManager = new SoundEffects(this);
        wordPlayer   = new WordPlayer();

        fruitView.setSoundManager(soundManager);
        fruitView.setWordPlayer(wordPlayer);

        // ── 获取单元参数并加载单词 ─────────────────────────────
        int unitIndex = getIntent().getIntExtra("unit_index", 0);
        int bookType  = getIntent().getIntExtra("book_type", 0);
        // loadBook must run before getPairsForUnit, because the unit lookup reads whichever book
        // the repository loaded last. Both extras fall back to 0 when absent.
        WordRepository.loadBook(this, bookType);

        ArrayList<WordRepository.WordPair> wordPairs =
                WordRepository.getPairsForUnit(unitIndex);

        // The return after finish() ends onCreate here, so no QuizState is built and startLevel is
        // never called for an empty unit.
        if (wordPairs.isEmpty()) {
            Toast.makeText(this, "本单元暂无单词数据", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // ── 构造默认 QuizState（单词切水果模式）────────────────
        QuizState defaultState = new QuizState();
        defaultState.choices = new String[]{
                "\uD83C\uDF4E",  // 🍎
                "\uD83C\uDF49"   // 🍉
        };
        defaultState.answers = new String[]{"\uD83D\uDCA3"}; // 💣
        defaultState.streak = 10;
        defaultState.bestStreak = 0;
        defaultState.score = 4;
        defaultState.wordPairs = wordPairs;
        defaultState.progress = 0.8f;
        defaultState.speed = 1.0f;
        defaultState.lives = 1500;

        // ── 设置游戏状态回调 ──────────────────────────────────
        fruitView.setOnGameStatusChangeListener(new SlasherStatusListener(this));

        // ── 开始游戏 ──────────────────────────────────────────
        fruitView.startLevel(defaultState);
    }

    /**
     * Game status callbacks for this screen. Losing shows a toast right away and finishes 2000 ms
     * later on the main looper; winning shows the completion dialog.
     */
    public static final class SlasherStatusListener implements FruitEngineView.GameStatusChangeListener {
        public final EnglishSlasherActivity activity;

        public SlasherStatusListener(EnglishSlasherActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onGameLost() {
            // runOnUiThread runs the toast task at once when already on the main thread and posts
            // it otherwise. The finish task goes through a main-looper Handler, so its 2000 ms
            // delay holds either way.
            activity.runOnUiThread(new SlasherRunnable(this, 0));
            new Handler(Looper.getMainLooper())
                    .postDelayed(new SlasherRunnable(this, 1), 2000L);
        }

        @Override
        public final void onGameWon(int score) {
            activity.runOnUiThread(new SlasherRunnable(this, 2));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (soundManager != null) soundManager.release();
        if (wordPlayer != null) wordPlayer.release();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (fruitView != null) {
            // running is cleared first so the loop can exit; join then blocks the main thread
            // until the game thread ends. An interrupt only prints the stack trace and returns
            // without waiting further.
            fruitView.running = false;
            if (fruitView.gameThread != null) {
                try { fruitView.gameThread.join(); }
                catch (InterruptedException e) { e.printStackTrace(); }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // startLoop runs on every resume, the first one after onCreate included, which pairs it
        // with the stop in onPause.
        if (fruitView != null) fruitView.startLoop();
    }

}
