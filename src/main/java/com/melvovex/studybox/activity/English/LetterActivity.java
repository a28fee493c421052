/*
 * Shows the activity_letter layout with the title 单词消消乐, and holds no state or listeners.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

public class LetterActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_letter);
       // 设置标题栏标题
        setTitle("单词消消乐");
    }
}
