/*
 * Shows the activity_pinyin layout under the title 单词消消乐; it sets up no state, listeners or other
 * logic.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

/**
 * 单词消消乐
 */
public class PinyinActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinyin);
        setTitle("单词消消乐");
    }
}
