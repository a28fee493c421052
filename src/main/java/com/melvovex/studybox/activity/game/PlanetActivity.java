/*
 * Hosts a full-screen PlanetView2 and ties its render thread to the activity lifecycle. onResume
 * sets the view's running flag and starts a new thread on the view, and onPause clears the flag
 * and waits for that thread to end. onDestroy releases the view's sound effects when they exist.
 */
package com.melvovex.studybox.activity.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import app.quiz2.SoundEffects;
import app.quiz2.SpaceFacts;
import app.ui.PlanetView2;
import app.util.ActivityUiHelper;

/**
 * PlanetActivity — 全屏承载 {@link PlanetView2} 的 Activity
 */
public class PlanetActivity extends Activity {

    public PlanetView2 renderer;
    public SpaceFacts facts;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityUiHelper.setupImmersiveWindow(this);
        facts = new SpaceFacts();
        renderer = new PlanetView2(this);
        setContentView(renderer);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SoundEffects sounds = renderer.sound;
        if (sounds != null) {
            sounds.release();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // 停止渲染线程并等待其结束
        PlanetView2 view = this.renderer;
        view.running = false;
        try {
            // Blocks the UI thread until the render loop sees running as false; any exception from
            // the wait, including an interrupt, is ignored.
            view.gameThread.join();
        } catch (Exception e) {}
    }

    @Override
    public final void onResume() {
        super.onResume();
        PlanetView2 view = this.renderer;
        // A new Thread is created on every resume, because a Java thread that has finished cannot
        // be started again.
        view.running = true;
        (view.gameThread = new Thread(view)).start();
    }
}
