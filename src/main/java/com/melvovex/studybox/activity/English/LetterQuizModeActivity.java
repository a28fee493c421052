/*
 * Offers the three letter quiz modes as separate buttons, each wired to a listener that is given
 * this activity and its mode number 0, 1 or 2.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.click.LetterQuizModeClickListener;

import app.util.ActivityUiHelper;

/**
 * 字母专项练习入口：三个按钮分别进入 {@link LetterQuizActivity} 的三种练习模式。
 */
public class LetterQuizModeActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;

    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setContentView(R.layout.activity_letter_quiz_mode);
        ActivityUiHelper.setTitleBar(this, "字母专项练习");
        // The numbers passed here are exactly the quizMode values LetterQuizActivity keeps after
        // clamping.
        findViewById(R.id.btn_mode_0).setOnClickListener(new LetterQuizModeClickListener(this, 0));
        findViewById(R.id.btn_mode_1).setOnClickListener(new LetterQuizModeClickListener(this, 1));
        findViewById(R.id.btn_mode_2).setOnClickListener(new LetterQuizModeClickListener(this, 2));
    }
}
