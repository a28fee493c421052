/*
 * Hosts a menu page object: onCreate creates it and uses the view it builds as the whole content.
 * Every resume then calls trackPage on it, including the first, right after onCreate.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 语文模块菜单 Activity
 */
public class ChineseMenuActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, which always runs before onResume, so the page exists whenever
     * trackPage is called.
     */
    public menu.ChineseMenuActivity menuPage;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化 MenuPage
        menuPage = new menu.ChineseMenuActivity();
        // 创建 View 并设置为内容视图
        View contentView = menuPage.createView(this, getLayoutInflater());
        setContentView(contentView);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (menuPage != null) {
            menuPage.trackPage();
        }
    }
}
