/*
 * Builds the idiom practice hub: a daily idiom card on top and buttons that open the challenge
 * modes through IdiomPracticeClickListener. The daily idiom is chosen from the loaded idioms in
 * several steps. Entries whose text is not exactly four characters are dropped. Entries whose text
 * plus meaning contains any negative word are also dropped. One remaining entry is then picked by
 * the number of whole days since the epoch, so the choice stays the same all day and moves on the
 * next. If filtering removes everything, the full list is used; if nothing loaded, placeholder
 * texts fill the card.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.IdiomRepository;
import com.melvovex.studybox.repository.IdiomRepository.Idiom;

import app.callback.IdiomPracticeClickListener;
import app.quiz2.SpeechController;
import app.util.ActivityUiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 成语专项练习 Hub 页面
 *
 * 功能：
 * 1. 顶部展示每日成语卡片（根据今天日期决定）
 * 2. 各闯关模式入口按钮
 */
public class ChineseIdiomPracticeActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE = 0;

    /**
     * Stays null when the idiom list is empty, which makes the card show placeholder texts.
     */
    public Idiom dailyIdiom;
    public SpeechController speechController;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_idiom_practice);
        ActivityUiHelper.setTitleBar(this, "成语专项练习");
        TextView tvDailyLabel = (TextView) findViewById(R.id.tv_daily_label);
        TextView tvDailyDate = (TextView) findViewById(R.id.tv_daily_date);
        TextView tvDailyText = (TextView) findViewById(R.id.tv_daily_text);
        TextView tvDailyPinyin = (TextView) findViewById(R.id.tv_daily_pinyin);
        TextView tvDailyMeaning = (TextView) findViewById(R.id.tv_daily_meaning);
        TextView tvDailyAction = (TextView) findViewById(R.id.tv_daily_action);
        // 设置每日成语卡片标签
        tvDailyLabel.setText("每日成语");
        // The date label is formatted with the device's default time zone, for example "3月7日".
        tvDailyDate.setText(new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date()));
        tvDailyAction.setText("查看典故与造句");
        IdiomRepository.loadIdioms(this);
        // Reset before selection so the null branch below applies whenever no idiom can be chosen.
        this.dailyIdiom = null;
        if (!IdiomRepository.idioms.isEmpty()) {
            List<Idiom> positiveIdioms = new ArrayList<>();
            for (Idiom idiom : IdiomRepository.idioms) {
                // Only four-character texts qualify; a null text is skipped here, so the null
                // fallback on the next line always takes the text.
                if (idiom.text == null || idiom.text.length() != 4) continue;
                boolean hasNegative = false;
                String merged = (idiom.text != null ? idiom.text : "") + (idiom.meaning != null ? idiom.meaning : "");
                // Any single negative word found anywhere in the merged text and meaning excludes
                // the idiom; the loop stops at the first match.
                for (String neg : IdiomRepository.negativeWords) {
                    if (merged.contains(neg)) {
                        hasNegative = true;
                        break;
                    }
                }
                if (!hasNegative) positiveIdioms.add(idiom);
            }
            // If filtering removes every idiom, the unfiltered list is used instead, so a
            // non-empty repository always yields a daily pick.
            if (positiveIdioms.isEmpty()) positiveIdioms = IdiomRepository.idioms;
            if (!positiveIdioms.isEmpty()) {
                // Whole days since the epoch, in UTC, taken modulo the candidate count. For
                // example, day 20000 with 30 candidates picks index 20000 % 30 = 20, and the next
                // day picks 21.
                int day = (int) (System.currentTimeMillis() / 86400000L % positiveIdioms.size());
                // Java's % keeps the sign of the dividend, so a clock before the epoch would give
                // a negative remainder; adding the size brings it back into range.
                if (day < 0) day += positiveIdioms.size();
                this.dailyIdiom = positiveIdioms.get(day);
            } else if (!IdiomRepository.idioms.isEmpty()) {
                this.dailyIdiom = IdiomRepository.idioms.get(IdiomRepository.random.nextInt(IdiomRepository.idioms.size()));
            }
        }
        if (this.dailyIdiom != null) {
            tvDailyText.setText(this.dailyIdiom.text);
            tvDailyPinyin.setText(this.dailyIdiom.pinyin);
            // An empty or null meaning is replaced by "暂无释义" so the card never shows a blank
            // meaning line.
            tvDailyMeaning.setText(TextUtils.isEmpty(this.dailyIdiom.meaning) ? "暂无释义" : this.dailyIdiom.meaning);
        } else {
            tvDailyText.setText("敬请期待");
            tvDailyPinyin.setText("");
            tvDailyMeaning.setText("词库加载中，稍后再来看看吧～");
        }
        // Created after the card is filled and released in onDestroy; the daily speak button, code
        // 5, is wired right after this.
        this.speechController = new SpeechController(this);
        // 每日成语朗读
        findViewById(R.id.btn_daily_speak).setOnClickListener(new IdiomPracticeClickListener(this, 5));
        // 每日成语卡片
        findViewById(R.id.cv_daily_idiom).setOnClickListener(new IdiomPracticeClickListener(this, 6));
        // 开始闯关按钮
        findViewById(R.id.btn_meaning_idiom).setOnClickListener(new IdiomPracticeClickListener(this, 0));
        // Challenge buttons use codes 1 to 4 after the 0 above, while 5 and 6 belong to the daily
        // card's speak button and the card itself.
        findViewById(R.id.btn_idiom_meaning).setOnClickListener(new IdiomPracticeClickListener(this, 1));
        findViewById(R.id.btn_emoji_idiom).setOnClickListener(new IdiomPracticeClickListener(this, 2));
        findViewById(R.id.btn_idiom_chain).setOnClickListener(new IdiomPracticeClickListener(this, 3));
        findViewById(R.id.btn_idiom_fill).setOnClickListener(new IdiomPracticeClickListener(this, 4));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Guards against a destroy that happens before onCreate reached the controller's creation.
        if (this.speechController != null) {
            this.speechController.release();
        }
    }
}
