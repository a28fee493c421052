/*
 * Shows eight textbook-character practice buttons, each given a HanziPracticeClickListener with a
 * mode from 0 to 7. openQuiz starts HanziWordQuizGroupActivity with that mode as "quiz_mode". It
 * also passes a "book_type" computed from the repository's current volume.
 */
package com.melvovex.studybox.activity.yuwen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;

import app.callback.HanziPracticeClickListener;
import app.util.ActivityUiHelper;

/**
 * 课本生字练习页面
 * <p>
 * 功能：提供拼音相关、生字图文相关、听写相关的8种生字闯关模式
 * <p>
 * 关键路由：
 *   - 直接闯关：openQuiz(mode) → HanziWordQuizGroupActivity
 */
public class ChineseHanziPracticeActivity extends AppCompatActivity {

    /**
     * Equals the mode of the first button, pinyin tone selection; nothing in this class reads it.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * The mode is passed through unchanged. book_type is recomputed on every call from
     * getCurrentVolume and calcVolumeIndex with a second argument of 0, so it reflects the volume
     * selected at the moment of the click.
     */
    public final void openQuiz(int mode) {
        Intent intent = new Intent(this, HanziWordQuizGroupActivity.class);
        intent.putExtra("quiz_mode", mode);
        int vol = HanziRepository.getCurrentVolume();
        int bookType = HanziRepository.calcVolumeIndex(vol, 0);
        intent.putExtra("book_type", bookType);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_hanzi_practice);
        ActivityUiHelper.setTitleBar(this, "课本生字练习");
        // 选项1: 显示拼音选声调
        findViewById(R.id.btn_pinyin_tone).setOnClickListener(new HanziPracticeClickListener(this, 0));
        // 选项2: 显示拼音选拼写
        findViewById(R.id.btn_pinyin_spell).setOnClickListener(new HanziPracticeClickListener(this, 1));
        // 选项3: 生字测验
        findViewById(R.id.btn_hanzi_quiz).setOnClickListener(new HanziPracticeClickListener(this, 2));
        // 选项4: 看拼音写汉字
        findViewById(R.id.btn_pinyin_hanzi).setOnClickListener(new HanziPracticeClickListener(this, 3));
        // 选项5: 看图选字
        findViewById(R.id.btn_icon_text).setOnClickListener(new HanziPracticeClickListener(this, 4));
        // 选项6: 看字解释选词语
        findViewById(R.id.btn_text_word).setOnClickListener(new HanziPracticeClickListener(this, 5));
        // 选项7: 看词语选字解释
        findViewById(R.id.btn_word_text).setOnClickListener(new HanziPracticeClickListener(this, 6));
        // 选项8: 听写
        findViewById(R.id.btn_dictation).setOnClickListener(new HanziPracticeClickListener(this, 7));
    }
}
