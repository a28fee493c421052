/*
 * Shows the extended-character challenge menu. It gives each of its three buttons a
 * HanziExtraClickListener with mode 0 for homophones, 1 for look-alike characters or 2 for
 * polyphones, the same order as the learning screen's tabs.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.callback.HanziExtraClickListener;
import app.util.ActivityUiHelper;

/**
 * 生字拓展闯关页面
 * <p>
 * 功能：通过同音字、形近字、多音字等辨析练习设计新颖的闯关模式
 */
public class ChineseHanziExtraActivity extends AppCompatActivity {

    /**
     * Equals the homophone mode given to the first button; nothing in this class reads it.
     */
    public static final int DEFAULT_MODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_hanzi_extra);
        ActivityUiHelper.setTitleBar(this, "拓展生字练习");
        // 同音字闯关
        findViewById(R.id.btn_homophone).setOnClickListener(new HanziExtraClickListener(this, 0));
        // 形近字闯关
        findViewById(R.id.btn_similar).setOnClickListener(new HanziExtraClickListener(this, 1));
        // 多音字闯关
        findViewById(R.id.btn_polyphone).setOnClickListener(new HanziExtraClickListener(this, 2));
    }
}
