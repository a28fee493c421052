/*
 * Shows Chinese sentences for study on three swipeable pages: textbook sentences for the current
 * volume's grade, grouped by unit, plus quote and "beauty" sentences filtered by a difficulty
 * band. Each page is a PagePresenter that owns its own RecyclerView and SentenceAdapter.
 * PageAdapter hosts those presenter views inside ViewPager2 pages. All page contents come from
 * buildItems, which reads the shared selectedTab and selectedBand fields. An optional incoming
 * sentence is looked up first on the textbook page and then in every quote and beauty band, and
 * the pager jumps to the first match.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.SentenceLearningRepository;
import com.melvovex.studybox.repository.SentenceScrambleRepository;

import app.game.GameActionRunnable;

import app.quiz.ActionClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.callback.SentenceLearningClickListener;
import app.callback.SentencePageChangeListener;

import app.quiz2.SpeechController;

import app.util.GradeMapper;
import app.util.ActivityUiHelper;

import app.stats.StudyUtils;

public class SentenceLearningActivity extends AppCompatActivity {

    public final ArrayList<TextView> tabs = new ArrayList<>();
    public final ArrayList<View> chipViews = new ArrayList<>();
    public final ArrayList<TextView> chipTexts = new ArrayList<>();
    public ViewPager2 viewPager;
    /**
     * One presenter per pager page, indexed like the tabs; they are created in onCreate before the
     * pager adapter is set, because PageAdapter.onBindViewHolder reads pages[position].
     */
    public final PagePresenter[] pages = new PagePresenter[3];
    public View bandRow;
    public TextView bookHint;
    public TextView countView;
    public SpeechController speechController;
    public int selectedTab = 0;   // 0 课文 / 1 名言 / 2 美句
    public int selectedBand = 0;  // 难度档位 0..2

    /**
     * Indexed by page - 1, so page 1 maps to "quote" and page 2 to "beauty"; page 0 never uses it.
     */
    public static final String[] TAB_KEYS = {"quote", "beauty"};

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sentence_learning);
        ActivityUiHelper.setTitleBar(this, "句子学习");
        speechController = new SpeechController(this);

        tabs.add(findViewById(R.id.tab_textbook));
        tabs.add(findViewById(R.id.tab_quote));
        tabs.add(findViewById(R.id.tab_beauty));
        for (int i = 0; i < tabs.size(); i++) {
            int page = i;
            tabs.get(i).setOnClickListener(new SentenceLearningClickListener(this, page, 0));
        }

        chipViews.add(findViewById(R.id.chip_band_0));
        chipViews.add(findViewById(R.id.chip_band_1));
        chipViews.add(findViewById(R.id.chip_band_2));
        chipTexts.add(findViewById(R.id.tv_band_0));
        chipTexts.add(findViewById(R.id.tv_band_1));
        chipTexts.add(findViewById(R.id.tv_band_2));
        for (int i = 0; i < chipViews.size(); i++) {
            int band = i;
            chipViews.get(i).setOnClickListener(new SentenceLearningClickListener(this, band, 1));
        }

        bandRow = findViewById(R.id.row_band);
        bookHint = findViewById(R.id.tv_book_hint);
        countView = findViewById(R.id.tv_count);

        viewPager = findViewById(R.id.vp_sentences);
        // 难度随年级自动：低/中/高段
        int idx = HanziRepository.getCurrentVolume();
        String grade = GradeMapper.gradeOfVolume(idx);
        // gradeIndex is zero-based, so adding 1 gives a 1-based grade number used for the band
        // cut-offs below.
        int gradeInt = GradeMapper.gradeIndex(grade) + 1;
        // Example: a gradeIndex of 4 gives gradeInt 5, which falls in 4..9 and selects band 1;
        // 1..3 gives band 0 and anything above 9 gives band 2.
        selectedBand = gradeInt <= 3 ? 0 : (gradeInt <= 9 ? 1 : 2);

        for (int i = 0; i < 3; i++) pages[i] = new PagePresenter(viewPager);
        viewPager.setAdapter(new PageAdapter());
        // A limit of 2 around any of the three pages keeps every page bound at once, so each
        // presenter's view stays attached.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(selectedTab, false);
        viewPager.registerOnPageChangeCallback(new SentencePageChangeListener(this));

        // 带入的句子：定位到该句
        String focus = getIntent() != null ? getIntent().getStringExtra("focus_sentence_text") : null;
        boolean located = false;
        if (!TextUtils.isEmpty(focus)) {
            // 先在课文页找
            ArrayList<SentenceItem> sp = buildItems(0, selectedBand);
            int fp = -1;
            for (int f = 0; f < sp.size(); f++) {
                if (focus.equals(sp.get(f).text)) { fp = f; break; }
            }
            if (fp >= 0) {
                selectPage(0);
                PagePresenter page = pages[0];
                int fpos = fp;
                // Posting defers the action until the RecyclerView has handled its pending layout;
                // the runnable receives the presenter, the matched row index and the code 4.
                page.recycler.post(new GameActionRunnable(page, fpos, 4));
                located = true;
            } else {
                // 再在名言/美句的各档位中查找，命中则切换档位与页面
                for (int t = 1; t <= 2 && !located; t++) {
                    for (int band = 0; band < 3 && !located; band++) {
                        ArrayList<SentenceItem> sb = buildItems(t, band);
                        int fb = -1;
                        for (int f = 0; f < sb.size(); f++) {
                            if (focus.equals(sb.get(f).text)) { fb = f; break; }
                        }
                        if (fb >= 0) {
                            // The band must change before the presenters refresh, because refresh
                            // rebuilds its list with selectedBand.
                            selectedBand = band;
                            refreshChips();
                            // Refreshing with both flags set rebuilds each list and scrolls
                            // non-empty ones back to the top before the posted action runs.
                            for (PagePresenter p : pages) p.refresh(true, true);
                            selectPage(t);
                            PagePresenter page = pages[t];
                            int fpos = fb;
                            page.recycler.post(new GameActionRunnable(page, fpos, 4));
                            located = true;
                        }
                    }
                }
            }
        }
        // Also runs when no focus text was passed, so the tab styling, band row and count are
        // always initialised.
        if (!located) selectPage(0);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (speechController != null) speechController.release();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 返回时刷新各页
        pages[0].refresh(true, false);
        pages[1].adapter.notifyDataSetChanged();
        pages[2].adapter.notifyDataSetChanged();
        updateCount();
    }

    public final void selectPage(int page) {
        // Indices outside 0..2 are ignored, which matches the three fixed pages.
        if (page < 0 || page >= 3) return;
        // The smooth scroll only runs when the pager is on a different page, so reselecting the
        // current tab just restyles it.
        if (viewPager.getCurrentItem() != page) viewPager.setCurrentItem(page, true);
        selectTab(page);
    }

    public final void selectTab(int page) {
        selectedTab = page;
        for (int i = 0; i < tabs.size(); i++) {
            boolean on = i == selectedTab;
            tabs.get(i).setBackgroundResource(on ? R.drawable.bg_word_tab_underline_on : 0);
            tabs.get(i).setTextColor(ContextCompat.getColor(this, on ? R.color.ds_accent_bar : R.color.ds_ink_secondary));
        }
        // 难度段仅名言/美句用;课文按年级自动
        boolean quote = selectedTab != 0;
        bandRow.setVisibility(quote ? View.VISIBLE : View.GONE);
        if (!quote) {
            int gi = HanziRepository.getCurrentVolume();
            bookHint.setVisibility(View.VISIBLE);
            // The hint indexes gradeNames with the current volume directly, so the volume index
            // must be valid for that array.
            bookHint.setText("当前：" + HanziRepository.gradeNames[gi] + " · 换册请回语文天地顶部");
        } else {
            bookHint.setVisibility(View.GONE);
        }
        updateCount();
    }

    /**
     * Only restyles the chips; callers that change selectedBand must refresh the pages themselves,
     * as the focus search in onCreate does.
     */
    public final void refreshChips() {
        for (int i = 0; i < chipViews.size(); i++) {
            boolean on = i == selectedBand;
            chipViews.get(i).setBackgroundResource(on ? R.drawable.bg_mode_chip_on : R.drawable.bg_mode_chip_off);
            chipTexts.get(i).setTextColor(ContextCompat.getColor(this, on ? android.R.color.white : R.color.ds_ink_secondary));
        }
    }

    public final void updateCount() {
        PagePresenter p = pages[selectedTab];
        // The null check covers a call before the presenters exist; a count of 0 clears the label
        // instead of showing "共 0 句".
        int n = p == null ? 0 : p.adapter.getItemCount();
        countView.setText(n > 0 ? "共 " + n + " 句" : "");
    }

    /** 构建某页(0课文 1名言 2美句)的句子列表 */
    public final ArrayList<SentenceItem> buildItems(int page, int band) {
        ArrayList<SentenceItem> items = new ArrayList<>();
        if (page == 0) {
            int idx = HanziRepository.getCurrentVolume();
            String grade = GradeMapper.gradeOfVolume(idx);
            Map<String, List<SentenceScrambleRepository.Item>> all = SentenceScrambleRepository.groupByGrade(this);
            List<SentenceScrambleRepository.Item> sl = all.get(grade);
            if (sl != null && !sl.isEmpty()) {
                // Iterates units in the order returned by groupByUnit, and each sentence's unit
                // tag combines the grade name and the unit label.
                for (Map.Entry<Integer, List<SentenceScrambleRepository.Item>> e : SentenceScrambleRepository.groupByUnit(sl).entrySet()) {
                    String unitTag = grade + " · " + SentenceScrambleRepository.unitLabel(e.getKey());
                    for (SentenceScrambleRepository.Item it : e.getValue()) {
                        String raw = it.answer();
                        String sent = raw;
                        if (TextUtils.isEmpty(sent)) sent = "";
                        else {
                            char last = sent.charAt(sent.length() - 1);
                            // Adds a full stop unless the text already ends in Chinese or ASCII
                            // terminal punctuation, so "我爱学习" becomes "我爱学习。" while "好吗？" is left
                            // as is; an empty or null answer becomes "".
                            if (last != '。' && last != '？' && last != '！' && last != '?' && last != '!') sent = sent + "。";
                        }
                        // For textbook rows, the hint fills the theme slot, the unit tag fills the
                        // attribution slot, there is no note, and the spoken text is the
                        // punctuated sentence.
                        items.add(new SentenceItem(sent, it.hint, unitTag, null, it.id, sent));
                    }
                }
            }
        } else {
            // Out-of-range pages fall back to the first key, "quote".
            String theme = (page >= 1 && page - 1 < TAB_KEYS.length) ? TAB_KEYS[page - 1] : TAB_KEYS[0];
            // A band outside 0..2 falls back to "低" instead of indexing LEVELS.
            String b = (band >= 0 && band < 3) ? SentenceLearningRepository.LEVELS[band] : "低";
            for (SentenceLearningRepository.Item it : SentenceLearningRepository.findItems(this, theme, b)) {
                items.add(new SentenceItem(it.text, it.theme, it.attribution(), it.note, it.id, it.speakText()));
            }
        }
        return items;
    }

    // ---- 每页 ----
    public final class PagePresenter {
        public final View view;
        public final TextView emptyView;
        public final RecyclerView recycler;
        public final SentenceAdapter adapter = new SentenceAdapter();
        /**
         * Stays 0 until PageAdapter.onBindViewHolder assigns the real position, so any refresh
         * before binding builds page 0's items.
         */
        public int pageIndex;

        public PagePresenter(ViewPager2 parent) {
            // The view is inflated against the pager for its layout params but not attached;
            // PageAdapter later moves it into a page container.
            view = LayoutInflater.from(SentenceLearningActivity.this).inflate(R.layout.layout_sentence_page, parent, false);
            emptyView = view.findViewById(R.id.tv_empty);
            recycler = view.findViewById(R.id.recycler_sentences);
            recycler.setLayoutManager(new LinearLayoutManager(SentenceLearningActivity.this));
            recycler.setAdapter(adapter);
        }

        /**
         * Replaces the adapter's whole list with the current buildItems result, then swaps the
         * list for an empty message when nothing was found.
         */
        public final void refresh(boolean force, boolean toTop) {
            ArrayList<SentenceItem> list = buildItems(pageIndex, selectedBand);
            adapter.items.clear();
            adapter.items.addAll(list);
            adapter.notifyDataSetChanged();
            boolean empty = list.isEmpty();
            String msg;
            if (pageIndex == 0) {
                int gi = HanziRepository.getCurrentVolume();
                msg = HanziRepository.gradeNames[gi] + " 的课本句子还没有整理，换一册或先看看名言警句吧";
            } else {
                msg = "这一档的句子正在补充中，敬请期待";
            }
            emptyView.setText(msg);
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            recycler.setVisibility(empty ? View.GONE : View.VISIBLE);
            // Only a forced refresh that asks for the top and has rows scrolls; passive refreshes
            // from binding keep the current position.
            if (force && toTop && !empty) recycler.scrollToPosition(0);
        }
    }

    /**
     * Immutable row data; theme, attribution and note may be empty or null, and the row binder
     * hides the matching views in that case.
     */
    public static final class SentenceItem {
        public final String text, theme, attribution, note, id, speak;
        public SentenceItem(String text, String theme, String attribution, String note, String id, String speak) {
            this.text = text; this.theme = theme; this.attribution = attribution; this.note = note; this.id = id; this.speak = speak;
        }
    }

    public final class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {
        @NonNull
        @Override
        public final PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each page starts as an empty full-size FrameLayout; the presenter's prebuilt view is
            // added to it when the page is bound.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new PageHolder(container);
        }

        @Override
        public final void onBindViewHolder(@NonNull PageHolder holder, int position) {
            // A holder that already hosts this position keeps its view and list untouched, which
            // avoids rebuilding the list and moving the view again.
            if (holder.boundPage == position) return;
            PagePresenter presenter = pages[position];
            presenter.pageIndex = position;
            presenter.refresh(false, false);
            ViewGroup host = (ViewGroup) holder.itemView;
            // A View can have only one parent, so it is detached from any earlier container first;
            // addView would throw otherwise.
            if (presenter.view.getParent() != null) ((ViewGroup) presenter.view.getParent()).removeView(presenter.view);
            host.addView(presenter.view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.boundPage = position;
        }

        @Override
        public final int getItemCount() { return 3; }

        public final class PageHolder extends RecyclerView.ViewHolder {
            /**
             * -1 marks a container that hosts no presenter view yet.
             */
            public int boundPage = -1;
            public PageHolder(@NonNull FrameLayout itemView) { super(itemView); }
        }
    }

    public final class SentenceAdapter extends RecyclerView.Adapter<SentenceAdapter.SentenceHolder> {
        public final SentenceLearningActivity activity = SentenceLearningActivity.this;
        /**
         * Owned and refilled by PagePresenter.refresh, which always calls notifyDataSetChanged
         * after changing it.
         */
        public final ArrayList<SentenceItem> items = new ArrayList<>();

        @NonNull
        @Override
        public final SentenceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sentence_learn, parent, false);
            return new SentenceHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull SentenceHolder holder, int position) {
            SentenceItem item = items.get(position);
            holder.text.setText(item.text);
            // Each optional field is shown or hidden on every bind, because recycled holders would
            // otherwise keep the visibility and text from an earlier row.
            if (TextUtils.isEmpty(item.theme)) holder.theme.setVisibility(View.GONE);
            else { holder.theme.setVisibility(View.VISIBLE); holder.theme.setText(item.theme); }
            if (TextUtils.isEmpty(item.attribution)) holder.attribution.setVisibility(View.GONE);
            else { holder.attribution.setVisibility(View.VISIBLE); holder.attribution.setText(item.attribution); }
            if (TextUtils.isEmpty(item.note)) holder.note.setVisibility(View.GONE);
            else { holder.note.setVisibility(View.VISIBLE); holder.note.setText(item.note); }

            // 朗读
            holder.speak.setOnClickListener(new ActionClickListener(17, this, item));
            // 收藏
            StudyUtils.tintFavorite(holder.favorite, holder.itemView.getContext(), "YUWEN", item.text);
            holder.favorite.setOnClickListener(new ActionClickListener(18, holder, item));
        }

        @Override
        public final int getItemCount() { return items.size(); }

        /**
         * Looks up the row's child views once when the holder is created, so binding does not
         * search the view tree again.
         */
        public final class SentenceHolder extends RecyclerView.ViewHolder {
            public final TextView theme;
            public final TextView text;
            public final TextView attribution;
            public final TextView note;
            public final View speak;
            public final ImageView favorite;

            public SentenceHolder(@NonNull View itemView) {
                super(itemView);
                theme = itemView.findViewById(R.id.tv_theme);
                text = itemView.findViewById(R.id.tv_sentence);
                attribution = itemView.findViewById(R.id.tv_attribution);
                note = itemView.findViewById(R.id.tv_note);
                speak = itemView.findViewById(R.id.btn_speak);
                favorite = itemView.findViewById(R.id.btn_favorite);
            }
        }
    }
}
