/*
 * Hosts the poetry menu screen: onCreate builds its content view through a PoetryMenuView
 * controller, and onResume asks the same controller to record a page visit each time the screen
 * returns to the foreground.
 */
package com.melvovex.studybox.activity.poetry;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import menu.PoetryMenuView;

public class PoetryMenuActivity extends AppCompatActivity {

    public PoetryMenuView menuController;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menuController = new PoetryMenuView();
        View root = menuController.createView(this, getLayoutInflater());
        setContentView(root);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (menuController != null) {
            menuController.trackPage();
        }
    }
}
