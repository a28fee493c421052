/*
 * Menu screen that reads the group mode and group key from the intent, turning a missing key into
 * an empty string, and gives each of the eleven mode buttons a click listener carrying that
 * button's mode number.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import app.click.ClickHandler;

import app.util.ActivityUiHelper;

/**
 * 英语 · 对话专项练习：选择题型进入练习。
 */
public class EnglishDialoguePracticeActivity extends AppCompatActivity {

    /**
     * Defaults to 0 when the intent has no "extra_group_mode".
     */
    public int groupMode = 0;
    public String groupKey = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_dialogue_practice);
        ActivityUiHelper.setTitleBar(this, "对话专项练习");
        groupMode = getIntent().getIntExtra("extra_group_mode", 0);
        groupKey = getIntent().getStringExtra("extra_group_key");
        if (groupKey == null) groupKey = "";

        // The two arrays are paired by position, so button i gets mode i; they must keep the same
        // length and order.
        int[] modes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int[] buttonIds = {
            R.id.btn_mode_0, R.id.btn_mode_1, R.id.btn_mode_2,
            R.id.btn_mode_3, R.id.btn_mode_4, R.id.btn_mode_5,
            R.id.btn_mode_6, R.id.btn_mode_7, R.id.btn_mode_8,
            R.id.btn_mode_9, R.id.btn_mode_10
        };
        for (int i = 0; i < modes.length; i++) {
            findViewById(buttonIds[i]).setOnClickListener(new ClickHandler(this, modes[i], 3));
        }
    }
}
