/*
 * Menu for word practice: nine buttons each get a WordPracticeClickListener carrying their index 0
 * to 8. The two open methods start either the spelling menu or the quiz unit list, passing on the
 * current book and the chosen mode.
 */
package com.melvovex.studybox.activity.English;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.click.WordPracticeClickListener;
import app.util.ActivityUiHelper;

public class EnglishWordPracticeActivity extends AppCompatActivity {
    /**
     * Defaults to 1 both here and as the intent fallback, while the other word screens fall back
     * to 0.
     */
    public int bookType = 1;

    /**
     * Both open methods send the same two extras, book_type and extra_mode, and the target screens
     * read them back under those keys.
     */
    public final void openSpellingMenu(int mode) {
        Intent intent = new Intent(this, SpellingMenuActivity.class);
        intent.putExtra("book_type", bookType);
        intent.putExtra("extra_mode", mode);
        startActivity(intent);
    }

    public final void openQuizUnits(int mode) {
        Intent intent = new Intent(this, EnglishWordQuizUnitActivity.class);
        intent.putExtra("book_type", bookType);
        intent.putExtra("extra_mode", mode);
        startActivity(intent);
    }

    public static final int DEFAULT_MODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_word_practice);
        ActivityUiHelper.setTitleBar(this, "单词专项练习");

        // Read after setContentView but before any listener is bound, so every click already sees
        // the book from the intent.
        bookType = getIntent().getIntExtra("book_type", 1);
        // 绑定各个模式按钮点击事件，统一用 WordPracticeClickListener 处理
        findViewById(R.id.btn_mode_0).setOnClickListener(new WordPracticeClickListener(this, 0));
        findViewById(R.id.btn_mode_1).setOnClickListener(new WordPracticeClickListener(this, 1));
        findViewById(R.id.btn_mode_2).setOnClickListener(new WordPracticeClickListener(this, 2));
        findViewById(R.id.btn_mode_3).setOnClickListener(new WordPracticeClickListener(this, 3));

        findViewById(R.id.btn_mode_4).setOnClickListener(new WordPracticeClickListener(this, 4));
        findViewById(R.id.btn_mode_5).setOnClickListener(new WordPracticeClickListener(this, 5));
        findViewById(R.id.btn_mode_6).setOnClickListener(new WordPracticeClickListener(this, 6));
        findViewById(R.id.btn_mode_7).setOnClickListener(new WordPracticeClickListener(this, 7));
        findViewById(R.id.btn_mode_8).setOnClickListener(new WordPracticeClickListener(this, 8));
    }

}
