/*
 * Shows a word-of-the-day card and a menu of practice buttons. Categories come from
 * SpecialWordRepository and are filtered down to eligible items, and one item is picked by the
 * current day so the same word shows all day. When nothing qualifies, placeholder text is shown
 * instead. Each button gets a ChineseWordPracticeClickListener with an integer code. The
 * SpeechController created here is released when the activity is destroyed.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.SpecialWordRepository;

import app.callback.ChineseWordPracticeClickListener;
import app.quiz2.SpeechController;
import app.util.ActivityUiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChineseWordPracticeActivity extends AppCompatActivity  {
    /**
     * Code passed for the flashcard button; the other buttons pass the literal codes 1 to 6 to the
     * same listener class.
     */
    public static final int PLAY_WHICH_DEFAULT = 0;
    public SpeechController speechController;
    /**
     * Stays null when no category yields an eligible item, and the card then shows placeholder
     * text.
     */
    public SpecialWordRepository.Item dailyItem;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_word_practice);
        ActivityUiHelper.setTitleBar(this,"课本词语练习");
        TextView label = findViewById(R.id.tv_daily_label);
        TextView date = findViewById(R.id.tv_daily_date);
        TextView word = findViewById(R.id.tv_daily_text);
        TextView pinyin = findViewById(R.id.tv_daily_pinyin);
        TextView meaning = findViewById(R.id.tv_daily_meaning);
        TextView action = findViewById(R.id.tv_daily_action);
        label.setText("每日词语");
        // Formats the current date with the device's default time zone and Chinese month and day
        // markers.
        date.setText(new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date()));
        action.setText("查看词典释义");
        List<SpecialWordRepository.Item> allItems = new ArrayList<>();
        List<SpecialWordRepository.Category> categories = SpecialWordRepository.loadCategories(this);
        for (SpecialWordRepository.Category category:categories){
            if (category == null || category.id == null || category.groups == null) {
                continue;
            }
            // 只检查前两个允许的分类
            boolean allowCategory = false;
            String[] types = SpecialWordRepository.CATEGORY_IDS;
            // Reads only indexes 0 and 1, so CATEGORY_IDS must hold at least two entries or this
            // throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 2; i++) {
                if (types[i].equals(category.id)) {
                    allowCategory = true;
                    break;
                }
            }
            if (!allowCategory) {
                continue;
            }
            for (SpecialWordRepository.Group group : category.groups) {
                if (group == null || group.items == null) {
                    continue;
                }
                for (SpecialWordRepository.Item item : group.items) {
                    if (item == null) {
                        continue;
                    }
                    // Keeps two- or three-character words; length() counts UTF-16 units, so a
                    // character outside the BMP counts as two.
                    if (item.word == null || item.word.length() < 2 || item.word.length() > 3) {
                        continue;
                    }
                    if (item.desc == null || item.desc.isEmpty()) {
                        continue;
                    }
                    allItems.add(item);
                }

            }
        }
        if (allItems.isEmpty()) {
            dailyItem = null;
        } else {
            // 86400000 ms is one day, so this counts whole UTC days since the epoch and the word
            // changes at UTC midnight, not local midnight; for example, day 19723 with 7 items
            // gives index 4.
            long dayIndex = System.currentTimeMillis() / 86400000L;
            int index = (int) (dayIndex % allItems.size());//每一个词语取余
            // The remainder is negative only when the clock reads before the epoch, and adding the
            // size brings it back into range.
            if (index < 0) {
                index += allItems.size();
            }
            dailyItem = allItems.get(index);
        }
        if (dailyItem != null) {
            word.setText(dailyItem.word);
            pinyin.setText(dailyItem.pinyin);
            meaning.setText(TextUtils.isEmpty(dailyItem.desc) ? "暂无释义" : dailyItem.desc);
        } else {
            word.setText("敬请期待");
            pinyin.setText("");
            meaning.setText("词库加载中，稍后再来看看吧～");
        }
        // Created before the listeners are attached, so the field is already set when any button
        // can be clicked.
        speechController = new SpeechController(this);
        findViewById(R.id.btn_daily_speak).setOnClickListener(new ChineseWordPracticeClickListener(this, 5));
        findViewById(R.id.cv_daily_word).setOnClickListener(new ChineseWordPracticeClickListener(this, 6));
        findViewById(R.id.btn_word_flashcard).setOnClickListener(new ChineseWordPracticeClickListener(this, PLAY_WHICH_DEFAULT));
        findViewById(R.id.btn_word_quiz_word2pinyin).setOnClickListener(new ChineseWordPracticeClickListener(this, 1));
        findViewById(R.id.btn_word_quiz_pinyin2word).setOnClickListener(new ChineseWordPracticeClickListener(this, 2));
        findViewById(R.id.btn_word_quiz_icon2word).setOnClickListener(new ChineseWordPracticeClickListener(this, 3));

        findViewById(R.id.btn_word_sentence).setOnClickListener(new ChineseWordPracticeClickListener(this, 4));

    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Checked for null because onCreate may have stopped before the controller was assigned.
        if (speechController != null) {
            speechController.release();
        }
    }
}
