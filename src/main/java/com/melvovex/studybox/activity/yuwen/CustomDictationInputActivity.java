/*
 * Builds a process-wide pinyin index for Chinese characters the first time this screen opens, then
 * lets the user enter text for a custom dictation, pick one of three modes and start. The index
 * lives in static fields of HanziPinyin and is guarded by a class lock plus an initialized flag,
 * so later openings skip the asset loading. onCreate restores the last saved input from the
 * "custom_dictation" preferences, applies an optional start_mode extra and hands each click to a
 * listener object built with this activity and an action code. The mode and selectedChars fields
 * drive refreshChips and updateStartButton, and onResume re-counts stored dictations to enable or
 * dim the mistake card.
 */
package com.melvovex.studybox.activity.yuwen;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziPinyin;
import com.melvovex.studybox.repository.HanziRepository;

import java.util.ArrayList;
import java.util.List;

import app.callback.CustomDictationInputClickListener;
import app.quiz.ActionClickListener;
import app.quiz2.DictationLoader;
import app.util.ActivityUiHelper;

/**
 * 自定义听写输入页
 */
public class CustomDictationInputActivity extends AppCompatActivity {

    public EditText inputText;
    public LinearLayout previewLayout;
    public TextView previewTitle;
    public TextView warningText;
    public Button startButton;
    public TextView wordChip, pinyinOnlyChip, readerChip;

    /**
     * These values double as the start_mode intent extra, which is copied into mode without a
     * range check; a value outside 0 to 2 highlights no chip and labels the button as word
     * dictation.
     */
    private static final int MODE_WORD = 0;
    private static final int MODE_PINYIN = 1;
    private static final int MODE_READER = 2;

    public int mode = MODE_WORD;
    /**
     * Its size is appended to the start button label; when it is empty the label carries no count.
     */
    public ArrayList<String> selectedChars = new ArrayList<>();
    public ArrayList<String> extraList = new ArrayList<>();

    // ============================================================
    // Chip 样式工具
    // ============================================================

    public static void setChipSelected(TextView chip, boolean selected) {
        // A selected chip gets the on background and white bold text; passing 0 to
        // setBackgroundResource removes the background, so an unselected chip shows only grey
        // normal text.
        chip.setBackgroundResource(selected? R.drawable.bg_mode_chip_on : 0);
        chip.setTextColor(selected? 0xFFFFFFFF : 0xFF888888);
        chip.setTypeface(null, selected? Typeface.BOLD: Typeface.NORMAL);
    }

    /**
     * Compares mode with each constant, so for modes 0 to 2 exactly one chip is highlighted; call
     * it again after every change to mode.
     */
    public final void refreshChips() {
        setChipSelected(wordChip, mode == MODE_WORD);
        setChipSelected(pinyinOnlyChip, mode == MODE_PINYIN);
        setChipSelected(readerChip, mode == MODE_READER);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 3 dp at
     * density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public final int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    /**
     * Picks the label from mode, with any value other than pinyin or reader falling to the word
     * label, then appends the count; three selected words in word mode read "开始听写 (3 个词)". Call
     * after mode or selectedChars change.
     */
    public final void updateStartButton() {
        String btnText;
        if (mode == MODE_PINYIN) btnText = "开始听音";
        else if (mode == MODE_READER) btnText = "开始报词";
        else btnText = "开始听写";
        if (selectedChars.isEmpty()) {
            startButton.setText(btnText);
        } else {
            startButton.setText(btnText + " (" + selectedChars.size() + " 个词)");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_dictation_input);
        ActivityUiHelper.setTitleBar(this, "自定义听写");

        // 汉字拼音索引只初始化一次
        synchronized (HanziPinyin.class) {
            // The flag is checked inside the class lock so two activities created at once cannot
            // both fill the shared maps; it is set only at the end, so a throw during loading
            // leaves it false and the next onCreate tries again.
            if (!HanziPinyin.initialized) {
                // Files are read in this order and a character keeps the first pinyin found, so
                // earlier files win when a character appears in several.
                String[] assetPaths = {"yuwen/hanzi_grade1_up.json", "yuwen/hanzi_grade1_down_write.json",
                        "yuwen/hanzi_grade1_down_read.json", "yuwen/hanzi_grade2_up_write.json",
                        "yuwen/hanzi_grade2_up_read.json", "yuwen/hanzi_grade2_down_write.json",
                        "yuwen/hanzi_grade2_down_read.json"};
                for (String path : assetPaths) {
                    List<HanziRepository.HanziChar> chars = HanziRepository.loadHanziChars(this, path);
                    // A file that yields a null list is skipped rather than stopping the whole
                    // build.
                    if (chars == null) continue;
                    for (HanziRepository.HanziChar hc : chars) {
                        // Entries without text or pinyin are dropped; only the first character of
                        // text becomes the key below.
                        if (hc == null || hc.text == null || hc.text.isEmpty()
                                || hc.pinyin == null || hc.pinyin.isEmpty()) {
                            continue;
                        }
                        char ch = hc.text.charAt(0);
                        if (!HanziPinyin.charPinyin.containsKey(ch)) {
                            HanziPinyin.charPinyin.put(ch, hc.pinyin);
                        }
                        // Keeps each pinyin once in first-seen order; contains is a linear scan
                        // over the list.
                        if (!HanziPinyin.pinyinList.contains(hc.pinyin)) {
                            HanziPinyin.pinyinList.add(hc.pinyin);
                        }
                        HanziPinyin.cacheWordPinyin(hc);
                    }
                }
                // 每行格式为 "键 值"，按第一个空格拆分
                for (String line : HanziPinyin.pinyinOverrides0) {
                    // A line with no space, or a space at index 0, is skipped, as is one whose
                    // value trims to empty; for "ab cd " the key is "ab" and the value "cd", and
                    // put replaces any word pinyin cached above.
                    int space = line.indexOf(' ');
                    if (space > 0) {
                        String key = line.substring(0, space);
                        String value = line.substring(space + 1).trim();
                        if (!value.isEmpty()) {
                            HanziPinyin.wordPinyin.put(key, value);
                        }
                    }
                }
                // Runs after the built-in override lines above.
                HanziPinyin.loadOverrides(this);
                HanziPinyin.initialized = true;
            }
        }

        inputText = findViewById(R.id.et_input);
        previewLayout = findViewById(R.id.layout_preview);
        previewTitle = findViewById(R.id.tv_preview_title);
        warningText = findViewById(R.id.tv_warning);
        startButton = findViewById(R.id.btn_start);
        wordChip = findViewById(R.id.chip_word);
        pinyinOnlyChip = findViewById(R.id.chip_pinyin_only);
        readerChip = findViewById(R.id.chip_reader);

        // The same preferences object is handed to the start button's listener below.
        SharedPreferences sp = getSharedPreferences("custom_dictation", MODE_PRIVATE);
        String lastInput = sp.getString("last_input", "");
        if (!TextUtils.isEmpty(lastInput)) {
            inputText.setText(lastInput);
            // Puts the cursor after the restored text.
            inputText.setSelection(lastInput.length());
        }

        // 默认听写模式；从入口进入时按 start_mode 跳到对应模式
        mode = 0;
        // The default -1 keeps word mode; any value of 0 or above is taken as is.
        int startMode = getIntent().getIntExtra("start_mode", -1);
        if (startMode >= 0) {
            mode = startMode;
        }
        refreshChips();
        // Both run after mode is final so the highlighted chip and the button label agree with it.
        updateStartButton();

        // 开始按钮默认半透明
        startButton.setAlpha(0.6f);

        // 解析事件
        findViewById(R.id.btn_parse).setOnClickListener(new CustomDictationInputClickListener(this, 0));

        // 模式切换
        wordChip.setOnClickListener(new CustomDictationInputClickListener(this, 1));
        pinyinOnlyChip.setOnClickListener(new CustomDictationInputClickListener(this, 2));
        readerChip.setOnClickListener(new CustomDictationInputClickListener(this, 3));

        // 开始按钮
        startButton.setOnClickListener(new ActionClickListener(10, this, sp));

        // 错题听写入口
        findViewById(R.id.card_mistake).setOnClickListener(new CustomDictationInputClickListener(this, 4));

        // 清空按钮
        findViewById(R.id.btn_clear_input).setOnClickListener(new CustomDictationInputClickListener(this, 5));

        // 帮助页入口
        findViewById(R.id.btn_help).setOnClickListener(new CustomDictationInputClickListener(this, 6));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 刷新错题数量状态
        TextView mistakeCount = findViewById(R.id.tv_mistake_count);
        View mistakeCard = findViewById(R.id.card_mistake);
        // Reloaded on every resume so the count reflects dictations saved while this screen was
        // hidden; zero dims and disables the card and leaves the count text empty.
        int mistakeSize = DictationLoader.loadDictations(this).size();
        mistakeCount.setText(mistakeSize > 0 ? String.valueOf(mistakeSize) : "");
        if (mistakeSize == 0) {
            mistakeCard.setAlpha(0.6f);
            mistakeCard.setEnabled(false);
        } else {
            mistakeCard.setAlpha(1f);
            mistakeCard.setEnabled(true);
        }
    }

}
