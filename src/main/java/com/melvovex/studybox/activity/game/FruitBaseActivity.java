/*
 * Hosts a FruitNinjaView with sound effects and keeps the screen on. It runs the view's game loop
 * on a separate thread, stopping and joining that thread in onPause and starting a fresh one in
 * onResume.
 */
package com.melvovex.studybox.activity.game;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.FruitNinjaView;

import app.quiz2.SoundEffects;

import app.util.ActivityUiHelper;

public class FruitBaseActivity extends AppCompatActivity {

    public FruitNinjaView ninjaView;

    public SoundEffects soundManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 屏幕常亮
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        soundManager = new SoundEffects(this);
        // 1. 加载 XML 布局
        setContentView(R.layout.activity_base_fruit);
        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);

        // 2. 获取 View 实例
        ninjaView = findViewById(R.id.fruitNinjaView);

        // findViewById returns null when the layout lacks fruitNinjaView, and every later use of
        // ninjaView checks for that.
        if (ninjaView != null) {
            ninjaView.setSoundManager(soundManager);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (soundManager != null) soundManager.release();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // 停止循环
        if (ninjaView != null) {
            ninjaView.running = false; // 停止循环
            if (ninjaView.gameThread != null) {
                try {
                    // Waits for the loop thread to return; an interrupt ends the wait early and
                    // only prints the trace.
                    ninjaView.gameThread.join(); // 等待线程结束
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (ninjaView != null) {
            // 只有当屏幕尺寸已经获取到 (screenWidth > 0) 且线程没在跑时，才允许启动
            if (ninjaView.screenWidth > 0 && !ninjaView.running) {
                // running is set before start(), so the new thread sees it as true from its first
                // check.
                ninjaView.running = true;
                // A finished Thread cannot be started again, so each resume builds a new one.
                ninjaView.gameThread = new Thread(ninjaView); // 新建线程
                ninjaView.gameThread.start(); // 启动线程
            }
        }
    }
}
