/*
 * Hosts a math menu whose view is built by a separate controller object; onCreate creates the
 * controller and sets its view as content, and onResume calls its trackPage whenever the screen
 * returns.
 */
package com.melvovex.studybox.activity.math;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// 数学菜单：界面由 menu.MathMenuActivity 构建
public class MathMenuActivity extends AppCompatActivity {
    public menu.MathMenuActivity menuController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menuController = new menu.MathMenuActivity();
        setContentView(menuController.createView(this, getLayoutInflater()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // 返回时刷新菜单
        if (menuController != null) {
            menuController.trackPage();
        }
    }
}
