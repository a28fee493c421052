/*
 * Hosts a full-screen PlanetView and ties its game loop to the activity lifecycle. onResume starts
 * a fresh thread that runs the view, and onPause clears the view's running flag and waits for that
 * thread to end. onDestroy releases the view's sound player. A SpaceFacts instance is created next
 * to the view.
 */
package com.melvovex.studybox.activity.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import app.quiz2.SpaceFacts;
import app.ui.PlanetView;
import app.util.ActivityUiHelper;

/**
 * 星球Boss游戏活动，管理游戏的生命周期事件。
 */
public class PlanetBossActivity extends Activity {
    public PlanetView gameView;
    public SpaceFacts bossState;

    /**
     * 活动创建时调用，设置窗口，初始化状态并设置游戏视图。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before any content is set, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityUiHelper.setupImmersiveWindow(this);

        bossState = new SpaceFacts();
        gameView = new PlanetView(this);
        setContentView(gameView);
    }

    /**
     * 活动销毁时调用，释放声音资源。
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (gameView.soundPlayer != null) {
            gameView.soundPlayer.release();
        }
    }

    /**
     * 活动暂停时调用，停止游戏线程。
     */
    @Override
    public final void onPause() {
        super.onPause();
        // The flag is cleared before the join so the loop can exit, and the join then blocks until
        // the thread has ended.
        gameView.running = false;
        try {
            gameView.thread.join();
        } catch (Exception e) {
        }
    }

    /**
     * 活动恢复时调用，启动游戏线程。
     */
    @Override
    public final void onResume() {
        super.onResume();
        gameView.running = true;
        // A finished Thread cannot be started again, so each resume builds a new one around the
        // view.
        gameView.thread = new Thread(gameView);
        gameView.thread.start();
    }
}
