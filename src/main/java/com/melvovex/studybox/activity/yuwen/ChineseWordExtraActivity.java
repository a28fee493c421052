/*
 * Shows four word-practice buttons, each given a WordExtraClickListener with a mode from 0 to 3.
 * The modes are word to meaning, meaning to word, synonyms and antonyms. openQuiz starts
 * WordIdiomQuizGroupActivity, passing the mode as "extra_mode".
 */
package com.melvovex.studybox.activity.yuwen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.callback.WordExtraClickListener;
import app.util.ActivityUiHelper;

/**
 * 词语拓展练习页面
 * <p>
 * 功能：通过词语解释、近义词、反义词等辨析练习强化词语理解深度
 * <p>
 * 题型设计：
 *   - 看词语连解释：给出词语，选出正确的解释
 *   - 看解释连词语：给出解释，选出对应的词语
 *   - 近义词匹配：给出词语，选出近义词
 *   - 反义词匹配：给出词语，选出反义词
 */
public class ChineseWordExtraActivity extends AppCompatActivity {

    /**
     * Equals the mode of the first button, word to meaning; nothing in this class reads it.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Passes the mode unchanged under "extra_mode"; unlike the textbook practice page, it sends no
     * volume information.
     */
    public final void openQuiz(int mode) {
        Intent intent = new Intent(this, WordIdiomQuizGroupActivity.class);
        intent.putExtra("extra_mode", mode);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_word_extra);
        ActivityUiHelper.setTitleBar(this, "拓展词语练习");
        // 词语解释闯关（看词语连解释）
        findViewById(R.id.btn_word_desc).setOnClickListener(new WordExtraClickListener(this, 0));

        // 词语解释闯关（看解释连词语）
        findViewById(R.id.btn_desc_word).setOnClickListener(new WordExtraClickListener(this, 1));

        // 近义词匹配闯关
        findViewById(R.id.btn_synonym).setOnClickListener(new WordExtraClickListener(this, 2));

        // 反义词匹配闯关
        findViewById(R.id.btn_antonym).setOnClickListener(new WordExtraClickListener(this, 3));
    }
}
