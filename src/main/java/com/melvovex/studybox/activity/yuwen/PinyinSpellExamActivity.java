/*
 * Runs a spelling exam over a list of hanzi. Each hanzi shows its character, icon and words, a row
 * of empty slots with one per character of its pinyin, and a keyboard of at least 12 buttons
 * holding those characters plus extra letters. onCreate builds the list either from one group page
 * or, in mistake mode, from a single focused hanzi or all stored mistake ids, and then calls
 * showHanzi(0). showHanzi resets spelledLetters, slotViews and letterIndex for each hanzi; past
 * the last index it records the session, marks the level done outside mistake mode and shows the
 * result dialog.
 */
package com.melvovex.studybox.activity.yuwen;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.view.TianZiGeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import app.callback.ActivityActionListener;
import app.callback.PinyinSpellExamRunnable;
import app.listeners.RecordComparator;
import app.quiz2.GameLevelStore;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeStore;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ListRotator;
import app.util.ToastHelper;

public class PinyinSpellExamActivity extends AppCompatActivity {

    public static final int NO_SELECTION = 0;

    public HanziRepository.HanziChar currentHanzi;
    public int hanziIndex = 0;
    public ArrayList<HanziRepository.HanziChar> hanziList;
    public GridLayout keyboardGrid;
    /**
     * Holds the current pinyin split into one string per char, in slot order.
     */
    public ArrayList<String> spelledLetters = new ArrayList<>();
    public LinearLayout slotsLayout;
    public ArrayList<TextView> slotViews = new ArrayList<>();
    public TextView iconText;
    public TextView wordsText;
    public TextView progressText;
    public ProgressBar progressBar;
    public SoundEffects helper;
    public TianZiGeView tianZiGeView;

    public boolean mistakeMode = false;
    public int groupIndex = 0;
    public int correctCount = 0;

    /**
     * showHanzi sets this back to 0 for each new hanzi.
     */
    public int letterIndex = 0;

    /**
     * At density 2.0, 40 dp gives 80 px. The int cast truncates any fraction.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** Stable key of a hanzi, used to pick and shuffle the keyboard letters. */
    public final String hanziKey(HanziRepository.HanziChar hc) {
        if (hc == null) return "";
        // An id of 42 gives hanzi#42; ids of 0 or less fall back to the text, and a null text
        // falls back to the empty key.
        if (hc.id > 0) return "hanzi#" + hc.id;
        return hc.text != null ? hc.text : "";
    }

    public final void showHanzi(int index) {
        int size = this.hanziList.size();
        // An index at or past the end closes the round instead of showing a hanzi.
        if (index >= size) {
            ArrayList<HanziRepository.HanziChar> list = this.hanziList;
            int total;
            if (list == null) {
                total = 0;
            } else {
                total = list.size();
            }
            // The group label is one-based: groupIndex 0 is recorded as 第1组. A mistake review
            // credits no group.
            StudyUtils.recordStudySession(this, "YUWEN", "拼音字母拼写",
                    this.mistakeMode ? null : StudyUtils.groupLabel(this.groupIndex), total, this.correctCount);
            this.helper.playLevelWin();
            if (!this.mistakeMode) {
                // The level key includes book_type, so each book keeps its own finished levels;
                // here the default is 0.
                String keyPrefix = "pinyin_spell_book_" + getIntent().getIntExtra("book_type", 0) + "_";
                GameLevelStore.markLevelDone(this, this.groupIndex, keyPrefix);
            }
            boolean hasNext;
            // Mistake mode never has a next group; otherwise there is one only when page
            // groupIndex + 1 is non-empty.
            if ((this.mistakeMode ? null : StudyUtils.groupLabel(this.groupIndex)) == null) {
                hasNext = false;
            } else {
                hasNext = !HanziRepository.getPage(this.groupIndex + 1).isEmpty();
            }
            PaperResultDialog result = new PaperResultDialog(this);
            result.setBadgeResource(R.drawable.ic_check_success);
            result.setTitle("拼写完成");
            result.setMessage(StudyUtils.withStarLine(this.mistakeMode ? "错题复习完毕！"
                    : "你真棒，所有拼音都拼对了！", this.correctCount, total));
            // The primary button takes runnable 0 when a next group exists and runnable 1
            // otherwise; the secondary button, runnable 2, is added only in the first case.
            result.setPrimaryButton(hasNext ? "继续下一组" : "返回",
                    hasNext ? new PinyinSpellExamRunnable(this, 0) : new PinyinSpellExamRunnable(this, 1));
            result.cancelable = false;
            if (hasNext) {
                result.setSecondaryButton("返回", new PinyinSpellExamRunnable(this, 2));
            }
            String groupKey = null;
            if (!this.mistakeMode) {
                groupKey = StudyUtils.groupLabel(this.groupIndex);
            }
            // In mistake mode, or at mastery level 3 or above, the tertiary button gets the plain
            // redo label, and otherwise the label with the three-star line; both use runnable 3.
            result.setTertiaryButton(groupKey == null
                    || MasteryTracker.getMasteryLevel(this, "YUWEN", "拼音字母拼写", groupKey).level >= 3
                    ? "重做本组" : "再试一次拿 ★★★", new PinyinSpellExamRunnable(this, 3));
            result.show();
            return;
        }
        this.hanziIndex = index;
        this.currentHanzi = this.hanziList.get(index);
        this.letterIndex = 0;
        // Text and bar both use index unchanged, so the first hanzi shows 0 / n.
        StringBuilder builder = new StringBuilder().append(index).append(" / ");
        builder.append(this.hanziList.size());
        this.progressText.setText(builder.toString());
        this.progressBar.setProgress(index);
        this.tianZiGeView.setHanzi(this.currentHanzi.text);
        this.iconText.setText(this.currentHanzi.icon);
        this.wordsText.setText(this.currentHanzi.words);
        String pinyin = this.currentHanzi.pinyin;
        this.slotsLayout.removeAllViews();
        this.slotViews.clear();
        this.spelledLetters.clear();
        // Makes one entry per char: hao gives h, a and o, and so three slots.
        for (char ch : pinyin.toCharArray()) {
            this.spelledLetters.add(String.valueOf(ch));
        }
        for (int i = 0; i < this.spelledLetters.size(); i++) {
            TextView slot = new TextView(this);
            // Slots are 40 by 45 dp with 4 dp margins on each side.
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(45));
            params.setMargins(dpToPx(4), 0, dpToPx(4), 0);
            slot.setLayoutParams(params);
            slot.setGravity(Gravity.CENTER);
            slot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
            slot.setTypeface(Typeface.SERIF, Typeface.BOLD);
            slot.setTextColor(Color.parseColor("#3A342A"));
            slot.setBackgroundResource(R.drawable.bg_option_card);
            slot.setElevation(0.0f);
            slot.setText("");
            this.slotsLayout.addView(slot);
            this.slotViews.add(slot);
        }
        String pinyinLetters = this.currentHanzi.pinyin;
        this.keyboardGrid.removeAllViews();
        ArrayList<String> keys = new ArrayList<>();
        // Keys start with every pinyin char, repeats included, so mama puts m and a on two keys
        // each.
        for (char ch : pinyinLetters.toCharArray()) {
            keys.add(String.valueOf(ch));
        }
        // Fill the keyboard up to 12 keys with other letters, starting at a per-hanzi offset
        int offset = ListRotator.hashIndex(51, hanziKey(this.currentHanzi));
        // Walks at most the 51 pool letters, wrapping with % 51, and skips any letter already
        // present; a 3-letter pinyin gains 9 extras for 12 keys, while a 12-letter pinyin gains
        // none.
        for (int i = 0; i < 51 && keys.size() < 12; i++) {
            String letter = String.valueOf("abcdefghijklmnopqrstuvwxyz\u0101\u00e1\u01ce\u00e0\u014d\u00f3\u01d2\u00f2\u0113\u00e9\u011b\u00e8\u012b\u00ed\u01d0\u00ec\u016b\u00fa\u01d4\u00f9\u01d6\u01d8\u01da\u01dc\u00fc"
                    .charAt((offset + i) % 51));
            if (!keys.contains(letter)) {
                keys.add(letter);
            }
        }
        // Reorders the keys in place, again keyed by hanziKey.
        ListRotator.rotateInPlace(hanziKey(this.currentHanzi), keys);
        for (int i = 0; i < keys.size(); i++) {
            Button button = new Button(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // A width of 0 with column weight 1 makes the grid share its width evenly among the
            // columns.
            params.width = 0;
            params.height = dpToPx(54);
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
            params.setMargins(dpToPx(7), dpToPx(5), dpToPx(7), dpToPx(5));
            button.setLayoutParams(params);
            button.setText(keys.get(i));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            button.setTypeface(Typeface.SERIF, Typeface.BOLD);
            button.setTextColor(Color.parseColor("#3A342A"));
            button.setAllCaps(false);
            button.setBackgroundResource(R.drawable.bg_option_card);
            button.setElevation(0.0f);
            // Clearing the state list animator and the elevation drops the default raised button
            // look.
            button.setStateListAnimator(null);
            // Each key gets a new ActivityActionListener with index 1, the same index for every
            // key.
            button.setOnClickListener(new ActivityActionListener(this, 1));
            this.keyboardGrid.addView(button);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinyin_spell_exam);
        this.mistakeMode = getIntent().getBooleanExtra("is_mistake_mode", false);
        this.groupIndex = getIntent().getIntExtra("group_index", 0);
        ActivityUiHelper.setTitleBar(this, this.mistakeMode ? "拼写错题本" : "字母拼写");
        this.helper = new SoundEffects(this);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.progressText = (TextView) findViewById(R.id.tv_progress);
        this.tianZiGeView = (TianZiGeView) findViewById(R.id.view_tian_zi_ge);
        this.iconText = (TextView) findViewById(R.id.tv_icon);
        this.wordsText = (TextView) findViewById(R.id.tv_words);
        this.slotsLayout = (LinearLayout) findViewById(R.id.layout_spell_slots);
        this.keyboardGrid = (GridLayout) findViewById(R.id.grid_keyboard);
        // The volume loads before any hanzi lookup; here book_type defaults to 1.
        HanziRepository.loadVolume(this, getIntent().getIntExtra("book_type", 1));
        if (this.mistakeMode) {
            this.hanziList = new ArrayList<>();
            int focusHanziId = getIntent().getIntExtra("focus_hanzi_id", -1);
            // A positive focus id limits the review to that one hanzi; if it is not found, the
            // stored mistakes are used instead.
            if (focusHanziId > 0) {
                HanziRepository.HanziChar focus = HanziRepository.findHanziById(focusHanziId);
                if (focus != null) this.hanziList.add(focus);
            }
            if (this.hanziList.isEmpty()) {
                // Stored ids are parsed as ints, and ids with no matching hanzi are dropped.
                HashSet<String> ids = MistakeStore.getDistinctItems(this, "拼音字母拼写");
                for (String id : ids) {
                    HanziRepository.HanziChar h = HanziRepository.findHanziById(Integer.parseInt(id));
                    if (h != null) this.hanziList.add(h);
                }
            }
            if (this.hanziList.isEmpty()) {
                Toast.makeText(this, "没有错题了！", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Collections.sort(this.hanziList, new RecordComparator(7));
        } else {
            this.hanziList = HanziRepository.getPage(this.groupIndex);
        }
        // This check catches a null or empty page in normal mode.
        if (this.hanziList == null || this.hanziList.isEmpty()) {
            Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The maximum is the list size while progress starts at 0, so the bar fills as the index
        // rises.
        this.progressBar.setMax(this.hanziList.size());
        showHanzi(0);
    }

    @Override
    public final void onDestroy() {
        ToastHelper.dismissForActivity(this);
        if (this.helper != null) {
            this.helper.release();
        }
        super.onDestroy();
    }
}
