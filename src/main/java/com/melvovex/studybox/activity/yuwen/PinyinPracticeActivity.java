/*
 * Shows a menu screen and wires five buttons from its layout to PinyinPracticeClickListener. Each
 * listener is built with this activity and its own index from 0 to 4, which lets one listener
 * class tell the buttons apart; the screen does nothing else.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.callback.PinyinPracticeClickListener;
import app.util.ActivityUiHelper;

public class PinyinPracticeActivity extends AppCompatActivity {

    public static final int NO_SELECTION = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinyin_practice);
        ActivityUiHelper.setTitleBar(this, "拼音专项练习");
        // Each index is passed as written, so moving these lines does not change which button gets
        // which number.
        findViewById(R.id.btn_pinyin_listen).setOnClickListener(new PinyinPracticeClickListener(this, 0));
        findViewById(R.id.btn_pinyin_sort).setOnClickListener(new PinyinPracticeClickListener(this, 1));
        findViewById(R.id.btn_pinyin_blend).setOnClickListener(new PinyinPracticeClickListener(this, 2));
        findViewById(R.id.btn_pinyin_match).setOnClickListener(new PinyinPracticeClickListener(this, 3));
        findViewById(R.id.btn_pinyin_tone_ride).setOnClickListener(new PinyinPracticeClickListener(this, 4));
    }
}
