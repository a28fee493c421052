/*
 * Builds the fruit game menu. Five buttons pass indices 0 to 4 to FruitMenuClickListener, and a
 * sixth opens LevelSelectActivity with the free-mode flag set.
 */
package com.melvovex.studybox.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.game.FruitMenuClickListener;

import app.util.ActivityUiHelper;

public class FruitMenuActivity extends AppCompatActivity {

    public static final int initialTab = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fruit_menu);
        ActivityUiHelper.setTitleBar(this,"欢乐切水果");

        // All six ids must exist in activity_fruit_menu, because setOnClickListener is called on
        // each without a null check.
        View btnCampaign = findViewById(R.id.btn_campaign);
        View btnEndless = findViewById(R.id.btn_endless);
        View btnZen = findViewById(R.id.btn_zen);
        View btnBrain = findViewById(R.id.btn_brain);

        View btnFreeSelect = findViewById(R.id.btn_free_select);

        View btnClassic = findViewById(R.id.btn_classic);

        btnCampaign.setOnClickListener(new FruitMenuClickListener(this,0));
        btnEndless.setOnClickListener(new FruitMenuClickListener(this,1));
        btnZen.setOnClickListener(new FruitMenuClickListener(this,2));
        btnBrain.setOnClickListener(new FruitMenuClickListener(this,3));
        btnClassic.setOnClickListener(new FruitMenuClickListener(this,4));

        // 自由选择关卡 -> 跳转到 LevelSelectActivity (传递 IS_FREE_MODE = true)
        btnFreeSelect.setOnClickListener(v -> {
            // The flag is sent as a boolean extra, so the receiving side has to read it with
            // getBooleanExtra.
            Intent i = new Intent(FruitMenuActivity.this, LevelSelectActivity.class);
            i.putExtra("IS_FREE_MODE", true);
            startActivity(i);
        });
    }


}
