/*
 * Shows a full-screen PlanetGameView and runs its game loop only while the activity is in the
 * foreground. Resume starts a new thread on the view, pause stops it by flag and join, and destroy
 * frees the view's sound effects.
 */
package com.melvovex.studybox.activity.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import app.ui.PlanetGameView;
import app.util.ActivityUiHelper;

public class PlanetGameActivity extends Activity {
    public PlanetGameView gameView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityUiHelper.setupImmersiveWindow(this);

        gameView = new PlanetGameView(this);
        setContentView(gameView);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (gameView.soundEffects != null) {
            gameView.soundEffects.release();
        }
    }
    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Clearing the flag first lets the loop exit, so the join that follows can return.
            gameView.running = false;
            gameView.gameThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        gameView.running = true;
        // A finished Thread cannot be restarted, so every resume creates a new one.
        gameView.gameThread = new Thread(gameView);
        gameView.gameThread.start();
    }

}
