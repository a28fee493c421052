/*
 * Shows three browsable lists of Chinese character distinctions in one RecyclerView: homophone
 * groups, look-alike characters and characters with several readings. onCreate runs a fixed
 * sequence. It binds views, attaches the practice button, sets the layout manager, copies
 * repository data and builds the three adapters, creates the tab row, then selects tab 0. Each
 * adapter, the summary line and the empty-state switch read the matching "shown" list. selectTab
 * swaps the adapter and refreshes both texts whenever the tab changes. Clicks on tabs, characters,
 * readings and speak buttons are handed to separate listener classes together with an integer
 * code.
 */
package com.melvovex.studybox.activity.yuwen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.CharDiscriminationRepository;
import com.melvovex.studybox.repository.CharDiscriminationRepository.HomophoneGroup;
import com.melvovex.studybox.repository.CharDiscriminationRepository.PolyphoneChar;
import com.melvovex.studybox.repository.CharDiscriminationRepository.Reading;
import com.melvovex.studybox.repository.CharDiscriminationRepository.SimilarChar;
import com.melvovex.studybox.repository.HanziRepository.HanziChar;

import app.callback.CharDiscriminationSearchWatcher;
import app.callback.CharLearnClickListener;
import app.callback.ScreenClickListener;
import app.click.ClickDispatcher;
import app.listeners.ActionClickListener;
import app.quiz2.SpeechController;
import app.util.ActivityUiHelper;

import java.util.ArrayList;

/**
 * 拓展生字 —— 生字辨析学习
 * <p>
 * 功能：
 * 1. 同音字：同拼音的字分组展示，可单独朗读
 * 2. 形近字：字形相近的易混字对比
 * 3. 多音字：常见多音字的各读音及用法
 */
public class CharDiscriminationLearnActivity extends AppCompatActivity {

    /**
     * The array index is the tab position used throughout; its length of 3 is the bound selectTab
     * checks against.
     */
    public static final String[] tabTitles = {"同音字", "形近字", "多音字"};
    /**
     * Indexed by the same tab position as tabTitles, so both arrays must keep the same length and
     * order, because selectTab only checks the position against tabTitles.length.
     */
    public static final String[] searchHints = {
            "搜索汉字或拼音", "搜索汉字或提示", "搜索汉字、拼音或词语"
    };

    /**
     * In every switch on this field, 0 means homophones, 1 means look-alike characters and any
     * other value falls through to the polyphone list.
     */
    public int currentTab = 0;

    // UI
    public LinearLayout tabRow;
    public EditText searchInput;
    public TextView summaryText;
    public TextView emptyText;
    public TextView practiceButton;
    public RecyclerView recyclerView;

    // Adapters
    public HomophoneAdapter homophoneAdapter;
    public SimilarAdapter similarAdapter;
    public PolyphoneAdapter polyphoneAdapter;

    /**
     * Each category has a full "all" list filled once from the repository and a "shown" list. The
     * adapters, the summary and the empty state read only the "shown" list.
     */
    public final ArrayList<HomophoneGroup> allHomophoneGroups = new ArrayList<>();
    public final ArrayList<HomophoneGroup> shownHomophoneGroups = new ArrayList<>();
    public final ArrayList<SimilarChar> allSimilarChars = new ArrayList<>();
    public final ArrayList<SimilarChar> shownSimilarChars = new ArrayList<>();
    public final ArrayList<PolyphoneChar> allPolyphoneChars = new ArrayList<>();
    public final ArrayList<PolyphoneChar> shownPolyphoneChars = new ArrayList<>();

    /**
     * Created in loadData and released in onDestroy; the speak buttons' listeners receive the
     * adapters, which can reach this activity through their activity field.
     */
    public SpeechController speechController;
    public final ArrayList<TextView> tabViews = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_char_learn);
        ActivityUiHelper.setTitleBar(this, "拓展生字手册");
        bindViews();
        setupListeners();
        setupRecyclerView();
        loadData();
        setupTabs();
        selectTab(0);
    }

    private void bindViews() {
        tabRow = findViewById(R.id.row_tabs);
        searchInput = findViewById(R.id.et_search);
        summaryText = findViewById(R.id.tv_summary);
        emptyText = findViewById(R.id.tv_empty);
        practiceButton = findViewById(R.id.btn_practice);
        recyclerView = findViewById(R.id.recycler_items);
    }

    private void setupListeners() {
        // Code 23 tells the shared ActionClickListener which action this button triggers.
        practiceButton.setOnClickListener(new ActionClickListener(this, 23));
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadData() {
        // The repository results are appended, so this is meant to run once per activity instance
        // from onCreate.
        allHomophoneGroups.addAll(CharDiscriminationRepository.getHomophoneGroups(this));
        allSimilarChars.addAll(CharDiscriminationRepository.getSimilarChars(this));
        allPolyphoneChars.addAll(CharDiscriminationRepository.getPolyphoneChars(this));

        // The shown lists start as complete copies, so every item is visible on first display
        // before any search text is entered.
        shownHomophoneGroups.addAll(allHomophoneGroups);
        shownSimilarChars.addAll(allSimilarChars);
        shownPolyphoneChars.addAll(allPolyphoneChars);

        // The adapters are built here, after their shown lists exist, because each one reads its
        // shown list directly in getItemCount and onBindViewHolder.
        homophoneAdapter = new HomophoneAdapter();
        similarAdapter = new SimilarAdapter();
        polyphoneAdapter = new PolyphoneAdapter();

        speechController = new SpeechController(this);
    }

    private void setupTabs() {
        // Clearing both the row and tabViews keeps child index i, tabViews index i and tab
        // position i in step.
        tabRow.removeAllViews();
        tabViews.clear();
        for (int i = 0; i < tabTitles.length; i++) {
            final int index = i;
            TextView tabView = new TextView(this);
            tabView.setText(tabTitles[i]);
            tabView.setTypeface(Typeface.create("serif", Typeface.BOLD));
            tabView.setTextSize(15f);
            tabView.setLetterSpacing(0.06f);
            tabView.setGravity(Gravity.CENTER);
            tabView.setClickable(true);
            tabView.setFocusable(true);
            tabView.setPadding(dp(18), dp(10), dp(18), dp(10));
            // The final index copy carries the tab position into the listener; code 1 selects the
            // listener's tab-switch behaviour.
            tabView.setOnClickListener(new ScreenClickListener(this, index, 1));
            tabRow.addView(tabView);
            tabViews.add(tabView);
        }
        // The watcher is registered once here; because of this, the setText("") call in selectTab
        // also reaches it.
        searchInput.addTextChangedListener(new CharDiscriminationSearchWatcher(this));
    }

    public final void selectTab(int position) {
        // Out-of-range positions are ignored and leave the current tab, adapter and texts
        // untouched.
        if (position < 0 || position >= tabTitles.length) return;
        currentTab = position;
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tv = tabViews.get(i);
            if (i == currentTab) {
                tv.setBackgroundResource(R.drawable.bg_word_tab_underline_on);
                tv.setTextColor(ContextCompat.getColor(this, R.color.ds_accent_bar));
            } else {
                tv.setBackground(null);
                tv.setTextColor(ContextCompat.getColor(this, R.color.ds_ink_secondary));
            }
        }
        // The hint and button label follow the tab; for example, position 1 gives the hint
        // "搜索汉字或提示" and the label "去练形近字".
        searchInput.setHint(searchHints[position]);
        practiceButton.setText("去练" + tabTitles[position]);
        // A search term from the previous tab is cleared so it does not carry over; skipping the
        // call when the box is already empty avoids a needless text-change callback.
        if (!TextUtils.isEmpty(searchInput.getText())) {
            searchInput.setText("");
        }
        // Only the adapter is swapped; all three adapters keep living, so switching back to a tab
        // rebinds from its current shown list.
        switch (currentTab) {
            case 0:
                recyclerView.setAdapter(homophoneAdapter);
                break;
            case 1:
                recyclerView.setAdapter(similarAdapter);
                break;
            default:
                recyclerView.setAdapter(polyphoneAdapter);
                break;
        }
        // Both updates read the shown list of the new currentTab, so they must run after
        // currentTab is assigned above.
        updateSummary();
        updateEmptyState();
    }

    public final void updateEmptyState() {
        // The size comes from the shown list of the current tab; a size of 0 shows the empty text
        // and hides the list, and any other size does the reverse.
        int size = 0;
        switch (currentTab) {
            case 0:
                size = shownHomophoneGroups.size();
                break;
            case 1:
                size = shownSimilarChars.size();
                break;
            default:
                size = shownPolyphoneChars.size();
                break;
        }
        boolean isEmpty = size == 0;
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * The count is taken from the shown list; for example, 12 shown homophone groups give "共 12 组
     * · 点卡片上的声音可朗读".
     */
    public final void updateSummary() {
        switch (currentTab) {
            case 0:
                summaryText.setText("共 " + shownHomophoneGroups.size() + " 组 · 点卡片上的声音可朗读");
                break;
            case 1:
                summaryText.setText("共 " + shownSimilarChars.size() + " 组 · 看口诀记差别");
                break;
            default:
                summaryText.setText("共 " + shownPolyphoneChars.size() + " 个字 · 每个字几种读法");
                break;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // speechController is created in loadData; the null check covers a destroy that happens
        // before onCreate got that far.
        if (speechController != null) speechController.release();
    }

    // ========== 同音字 Adapter ==========

    public final class HomophoneAdapter extends RecyclerView.Adapter<HomophoneAdapter.HomophoneHolder> {
        /**
         * Exposes the enclosing activity to code that receives this adapter, such as the
         * speak-button listener.
         */
        public final CharDiscriminationLearnActivity activity = CharDiscriminationLearnActivity.this;
        @NonNull
        @Override
        public HomophoneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_homophone_group, parent, false);
            return new HomophoneHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HomophoneHolder holder, int position) {
            // Holders are recycled, so the character column is emptied and rebuilt on every bind
            // to keep rows from a previous group out of this one.
            final HomophoneGroup group = shownHomophoneGroups.get(position);
            holder.pinyinView.setText(group.pinyin != null ? group.pinyin : "");
            // 渲染汉字行
            holder.charsColumn.removeAllViews();
            if (group.chars != null) {
                for (final String ch : group.chars) {
                    // The lookup may return null; then the row shows only the character, with no
                    // icon and no words note.
                    HanziChar hanzi = CharDiscriminationRepository.getHanzi(CharDiscriminationLearnActivity.this, ch);
                    // 整行：图标 + 汉字 + 词语注释
                    LinearLayout row = new LinearLayout(CharDiscriminationLearnActivity.this);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(0, dp(6), 0, dp(6));

                    // 有图标时先加图标
                    if (hanzi != null && !TextUtils.isEmpty(hanzi.icon)) {
                        TextView emoji = new TextView(CharDiscriminationLearnActivity.this);
                        emoji.setText(hanzi.icon);
                        emoji.setTextSize(18f);
                        emoji.setPadding(0, 0, dp(8), 0);
                        row.addView(emoji);
                    }

                    // 汉字
                    TextView charView = new TextView(CharDiscriminationLearnActivity.this);
                    charView.setText(ch);
                    charView.setTextSize(24f);
                    charView.setTypeface(Typeface.SERIF, Typeface.BOLD);
                    charView.setTextColor(0xFF2E2A24);
                    row.addView(charView);

                    // 词语注释
                    if (hanzi != null && !TextUtils.isEmpty(hanzi.words)) {
                        TextView wordsView = new TextView(CharDiscriminationLearnActivity.this);
                        wordsView.setText("—— " + hanzi.words);
                        wordsView.setTextSize(14f);
                        wordsView.setTextColor(0xFF9A9184);
                        wordsView.setPadding(dp(8), 0, 0, 0);
                        row.addView(wordsView);
                    }

                    // Tapping a row passes the character with code 0; look-alike characters use
                    // code 1 in createCharView.
                    row.setOnClickListener(new CharLearnClickListener(CharDiscriminationLearnActivity.this, ch, 0));

                    holder.charsColumn.addView(row);
                }
            }
            // 整体朗读按钮
            holder.speakButton.setOnClickListener(new app.quiz.ActionClickListener(7, this, group));
        }

        @Override
        public int getItemCount() {
            return shownHomophoneGroups.size();
        }

        public final class HomophoneHolder extends RecyclerView.ViewHolder {
            public final TextView pinyinView;
            public final android.widget.LinearLayout charsColumn;
            public final View speakButton;

            public HomophoneHolder(View view) {
                super(view);
                pinyinView = view.findViewById(R.id.tv_pinyin);
                charsColumn = view.findViewById(R.id.row_chars);
                speakButton = view.findViewById(R.id.btn_speak);
            }
        }
    }

    // ========== 形近字 Adapter ==========

    public final class SimilarAdapter extends RecyclerView.Adapter<SimilarAdapter.SimilarHolder> {
        public final CharDiscriminationLearnActivity activity = CharDiscriminationLearnActivity.this;
        @NonNull
        @Override
        public SimilarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_similar_char, parent, false);
            return new SimilarHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SimilarHolder holder, int position) {
            // The character row is rebuilt on each bind for the same recycling reason as in the
            // homophone adapter.
            final SimilarChar item = shownSimilarChars.get(position);
            holder.charsRow.removeAllViews();
            if (item.base != null) {
                // The base character comes first, followed by a "·" separator before each
                // non-empty similar character. For example, base A with similar [B, "", C] renders
                // as A · B · C.
                holder.charsRow.addView(createCharView(item.base, true));
            }
            if (item.similar != null) {
                for (String sc : item.similar) {
                    if (TextUtils.isEmpty(sc)) continue;
                    TextView sep = new TextView(CharDiscriminationLearnActivity.this);
                    sep.setText("·");
                    sep.setTextSize(16f);
                    sep.setTextColor(0xFFCFC7B6);
                    sep.setPadding(dp(6), 0, dp(6), 0);
                    holder.charsRow.addView(sep);
                    holder.charsRow.addView(createCharView(sc, false));
                }
            }
            // A null hint becomes an empty string, so a recycled holder never keeps the previous
            // item's hint.
            holder.hintView.setText(item.hint != null ? item.hint : "");
            holder.speakButton.setOnClickListener(new app.quiz.ActionClickListener(9, this, item));
        }

        @Override
        public int getItemCount() {
            return shownSimilarChars.size();
        }

        public final class SimilarHolder extends RecyclerView.ViewHolder {
            public final android.widget.LinearLayout charsRow;
            public final TextView hintView;
            public final View speakButton;

            public SimilarHolder(View view) {
                super(view);
                charsRow = view.findViewById(R.id.row_chars);
                hintView = view.findViewById(R.id.tv_hint);
                speakButton = view.findViewById(R.id.btn_speak);
            }
        }
    }

    /**
     * Base characters are drawn at 26sp in a bold, darker style, and similar ones at 22sp in a
     * normal, lighter style. Both kinds forward taps with code 1.
     */
    public final TextView createCharView(final String ch, boolean isBase) {
        TextView tv = new TextView(this);
        tv.setText(ch);
        tv.setTextSize(isBase ? 26f : 22f);
        tv.setTypeface(Typeface.SERIF, isBase ? Typeface.BOLD : Typeface.NORMAL);
        tv.setTextColor(isBase ? 0xFF2E2A24 : 0xFF6E6455);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setOnClickListener(new CharLearnClickListener(this, ch, 1));
        return tv;
    }

    // ========== 多音字 Adapter ==========

    public final class PolyphoneAdapter extends RecyclerView.Adapter<PolyphoneAdapter.PolyphoneHolder> {
        public final CharDiscriminationLearnActivity activity = CharDiscriminationLearnActivity.this;
        @NonNull
        @Override
        public PolyphoneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_polyphone_char, parent, false);
            return new PolyphoneHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PolyphoneHolder holder, int position) {
            final PolyphoneChar item = shownPolyphoneChars.get(position);
            // A null character is shown as an empty string so the recycled holder is overwritten.
            holder.charView.setText(item.char_ != null ? item.char_ : "");
            holder.readingsColumn.removeAllViews();
            if (item.readings != null) {
                // Each reading becomes its own vertical block: the pinyin line always, a hint line
                // only when non-empty, and a words line only when the list is non-null and
                // non-empty.
                for (final Reading r : item.readings) {
                    // 用纵向 LinearLayout 包裹：读音、注音、词语各占一行
                    android.widget.LinearLayout row = new android.widget.LinearLayout(CharDiscriminationLearnActivity.this);
                    row.setOrientation(android.widget.LinearLayout.VERTICAL);
                    row.setPadding(0, dp(8), 0, dp(8));

                    // 读音
                    TextView readingView = new TextView(CharDiscriminationLearnActivity.this);
                    readingView.setText(r.pinyin != null ? r.pinyin : "");
                    readingView.setTextSize(15f);
                    readingView.setTypeface(Typeface.SERIF, Typeface.BOLD);
                    readingView.setTextColor(0xFFA9793F);
                    row.addView(readingView);

                    if (!TextUtils.isEmpty(r.hint)) {
                        TextView hintView = new TextView(CharDiscriminationLearnActivity.this);
                        hintView.setText(r.hint);
                        hintView.setTextSize(13f);
                        hintView.setTextColor(0xFF9A9184);
                        hintView.setPadding(0, dp(2), 0, 0);
                        row.addView(hintView);
                    }

                    // 伴随词语
                    if (r.words != null && !r.words.isEmpty()) {
                        TextView wordsView = new TextView(CharDiscriminationLearnActivity.this);
                        // The words are joined with " · "; for example, [x, y, z] becomes "x · y ·
                        // z".
                        wordsView.setText(TextUtils.join(" · ", r.words));
                        wordsView.setTextSize(14f);
                        wordsView.setTextColor(0xFF2E2A24);
                        wordsView.setPadding(0, dp(4), 0, 0);
                        row.addView(wordsView);
                    }

                    // The dispatcher receives the single reading and its owning character, with
                    // code 17, so a tap can act on that one pronunciation.
                    row.setOnClickListener(new ClickDispatcher(CharDiscriminationLearnActivity.this, r, item, 17));
                    holder.readingsColumn.addView(row);
                }
            }
            // 整体朗读按钮
            holder.speakButton.setOnClickListener(new app.quiz.ActionClickListener(8, this, item));
        }

        @Override
        public int getItemCount() {
            return shownPolyphoneChars.size();
        }

        public final class PolyphoneHolder extends RecyclerView.ViewHolder {
            public final TextView charView;
            public final android.widget.LinearLayout readingsColumn;
            public final View speakButton;

            public PolyphoneHolder(View view) {
                super(view);
                charView = view.findViewById(R.id.tv_char);
                readingsColumn = view.findViewById(R.id.column_readings);
                speakButton = view.findViewById(R.id.btn_speak);
            }
        }
    }

    /**
     * Converts dp to pixels by multiplying by screen density and adding 0.5 before truncating,
     * which rounds. For example, 18dp at density 2.75 gives 49.5 + 0.5 = 50px.
     */
    public final int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
