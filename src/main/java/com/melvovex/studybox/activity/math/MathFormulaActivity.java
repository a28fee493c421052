/*
 * Shows math knowledge cards as a row of tabs over a ViewPager2, with one page per category and
 * each page a RecyclerView of rows flattened from that category. The mode field chooses the tab
 * source: either the repository categories as loaded, or a regrouping where each grade becomes a
 * page and items are grouped under their source category name. buildTabs refills categories, tab
 * views and the adapter, then resets to the first tab. Page selection keeps selectedIndex, tab
 * styles, description, practice button and empty state in step. onResume reruns updateForTab so
 * the practice button reflects mastery records saved elsewhere.
 */
package com.melvovex.studybox.activity.math;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.MathFormulaRepository;
import com.melvovex.studybox.repository.MathPracticeRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import app.listeners.MultiActionClickListener;
import app.quiz.PracticeStartClickListener;
import app.stats.StudyUtils;
import app.study.MasteryRecord;
import app.study.MasteryTracker;
import app.util.ActivityUiHelper;
import app.util.GradeMapper;

public class MathFormulaActivity extends AppCompatActivity {
    /**
     * Index that buildTabs and each mode switch return the selection to, so a rebuilt tab row
     * starts on its first tab.
     */
    public static final int DEFAULT_TAB_INDEX = 0;

    // 0 = 按知识点分页，1 = 按年级分页
    public int mode = 0;
    /**
     * Backs both the tab row and PageAdapter; buildTabs clears and refills it in place, so
     * positions in tabViews, pager pages and this list line up by index.
     */
    public final ArrayList<MathFormulaRepository.Category> categories = new ArrayList<>();
    /**
     * One TextView per category in the same order as categories, which lets updateTabStyles
     * compare each index against selectedIndex.
     */
    public final ArrayList<TextView> tabViews = new ArrayList<>();
    public LinearLayout tabRow;
    public HorizontalScrollView tabScroll;
    public TextView descriptionView;
    public LinearLayout gradeFilterRow;
    public HorizontalScrollView gradeFilterScroll;
    /**
     * Grade prefix applied by filterRows; the value "全部" turns filtering off, and resetGradeFilter
     * restores it on every page change and rebuild.
     */
    public String gradeFilter = "全部";

    // 空状态
    public TextView emptyView;
    // ViewPager2 分页（每个 tab 一页）
    public ViewPager2 pager;
    /**
     * Stays null until buildTabs finds at least one category, which is why updateEmptyState checks
     * it before notifying.
     */
    public PageAdapter pageAdapter;
    /**
     * Set by tab clicks, the page callback and rebuilds; readers range-check it against categories
     * because it can point past an empty list.
     */
    public int selectedIndex = 0;
    // 模式切换按钮
    public TextView knowledgeModeButton;
    public TextView gradeModeButton;
    public TextView practiceButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_math_formula);
        ActivityUiHelper.setTitleBar(this, "数学知识卡");

        tabRow = findViewById(R.id.row_formula_tabs);
        tabScroll = findViewById(R.id.scroll_formula_tabs);
        descriptionView = findViewById(R.id.tv_formula_desc);
        gradeFilterRow = findViewById(R.id.row_grade_filter);
        gradeFilterScroll = findViewById(R.id.scroll_grade_filter);
        emptyView = findViewById(R.id.tv_formula_empty);
        pager = findViewById(R.id.pager_formula);
        knowledgeModeButton = findViewById(R.id.btn_mode_knowledge);
        gradeModeButton = findViewById(R.id.btn_mode_grade);
        practiceButton = findViewById(R.id.btn_practice);

        // Selection goes back to the first tab before rebuilding because tab count and meaning
        // differ between modes; clicking the already active mode returns early and keeps the
        // current page.
        knowledgeModeButton.setOnClickListener(v -> {
            if (mode == 0) return;
            mode = 0;
            selectedIndex = DEFAULT_TAB_INDEX;
            styleTab(knowledgeModeButton, true);
            styleTab(gradeModeButton, false);
            buildTabs();
        });
        // Grade mode replaces the tabs with one page per grade, built by the regrouping branch of
        // buildTabs.
        gradeModeButton.setOnClickListener(v -> {
            if (mode == 1) return;
            mode = 1;
            selectedIndex = DEFAULT_TAB_INDEX;
            styleTab(knowledgeModeButton, false);
            styleTab(gradeModeButton, true);
            buildTabs();
        });

        // 分页容器（tab 内的左右滑动）
        pager.setOffscreenPageLimit(1);
        // Both swipes and setCurrentItem from a tab click land here, making this the single place
        // that syncs tab highlight, description, practice button and empty view with the visible
        // page; the grade filter is reset so it does not carry over from the previous page.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
                updateTabStyles();
                updateForTab(position);
                resetGradeFilter();
                updateEmptyState();
            }
        });

        // Button styles are derived from the current mode value rather than fixed, so they match
        // whatever mode starts as.
        styleTab(knowledgeModeButton, mode == 0);
        styleTab(gradeModeButton, mode == 1);

        buildTabs();
    }

    /**
     * Re-evaluates the practice button for the current tab, since mastery records may have changed
     * while another screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 返回时刷新掌握进度
        updateForTab(selectedIndex);
    }

    /**
     * The selected state pairs the "on" drawable with the pill-background colour for text; the
     * unselected state uses the "off" drawable and the row-title colour.
     */
    public void styleTab(TextView button, boolean selected) {
        button.setBackgroundResource(selected ? R.drawable.bg_notebook_tab_on : R.drawable.bg_notebook_tab_off);
        button.setTextColor(ContextCompat.getColor(this, selected ? R.color.ds_pill_bg : R.color.ds_row_title));
    }

    /**
     * Converts density-independent pixels to pixels using the display density, rounding to the
     * nearest pixel; for example 14 at density 2.0 gives 28 px and at density 1.5 gives 21 px.
     */
    public int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Order matters here: categories are refilled first, then tab views and a new adapter are
     * created, and only then are styles, description, filter and empty state updated from index 0,
     * since each of those reads categories or tabViews.
     */
    public void buildTabs() {
        categories.clear();
        List<MathFormulaRepository.Category> loaded;
        if (mode == 0) {
            // Knowledge mode uses the repository categories exactly as loaded.
            loaded = MathFormulaRepository.loadCategories(this);
        } else {
            // 按年级重新分组：每个年级一页，页内以知识点名作为分组
            LinkedHashMap<String, List<MathFormulaRepository.Group>> byGrade = new LinkedHashMap<>();
            // Each non-null item with a title goes into the page for its normalized grade, inside
            // a group labelled with its source category name; null categories, null groups, null
            // item lists and untitled items are skipped.
            for (MathFormulaRepository.Category source : MathFormulaRepository.loadCategories(this)) {
                if (source == null || source.groups == null) {
                    continue;
                }
                for (MathFormulaRepository.Group group : source.groups) {
                    if (group == null || group.items == null) {
                        continue;
                    }
                    for (MathFormulaRepository.Item item : group.items) {
                        if (item == null || TextUtils.isEmpty(item.title)) {
                            continue;
                        }
                        // Normalized grades are the map keys, so grade values that normalize to
                        // the same string share one page.
                        String grade = GradeMapper.normalize(item.grade);
                        // A grade's group list is created the first time an item for that grade
                        // appears.
                        List<MathFormulaRepository.Group> gradeGroups = byGrade.get(grade);
                        if (gradeGroups == null) {
                            gradeGroups = new ArrayList<>();
                            byGrade.put(grade, gradeGroups);
                        }
                        // Linear search for a group in this grade whose label equals the source
                        // category name; two items from one category in the same grade end up in
                        // one group, while the same category in another grade gets a separate
                        // group there. A category with a null name never matches, so each of its
                        // items gets a new group with a null label.
                        MathFormulaRepository.Group target = null;
                        for (MathFormulaRepository.Group existing : gradeGroups) {
                            if (source.name != null && source.name.equals(existing.label)) {
                                target = existing;
                                break;
                            }
                        }
                        if (target == null) {
                            target = new MathFormulaRepository.Group();
                            target.label = source.name;
                            target.items = new ArrayList<>();
                            gradeGroups.add(target);
                        }
                        target.items.add(item);
                    }
                }
            }
            // Page order comes from GradeMapper.COMPARATOR, not from the order grades were first
            // seen.
            List<String> grades = new ArrayList<>(byGrade.keySet());
            Collections.sort(grades, GradeMapper.COMPARATOR);
            loaded = new ArrayList<>();
            for (String grade : grades) {
                // Each grade page gets id "grade_" plus the grade and uses the grade as its name,
                // which updateForTab later reads as the grade for practice lookup.
                MathFormulaRepository.Category gradeCategory = new MathFormulaRepository.Category();
                gradeCategory.id = "grade_" + grade;
                gradeCategory.name = grade;
                gradeCategory.description = "教材 " + grade + " 要掌握的知识卡";
                gradeCategory.groups = byGrade.get(grade);
                loaded.add(gradeCategory);
            }
        }
        categories.addAll(loaded);
        tabRow.removeAllViews();
        tabViews.clear();
        // With no categories the tab row stays empty, no new adapter is set, the description is
        // cleared and the selection and filter are reset.
        if (categories.isEmpty()) {
            descriptionView.setText("");
            selectedIndex = DEFAULT_TAB_INDEX;
            resetGradeFilter();
            return;
        }

        // Tabs are built in code; the final copy of i gives each click lambda its own index.
        for (int i = 0; i < categories.size(); i++) {
            TextView tab = new TextView(this);
            tab.setText(categories.get(i).name);
            // 衬线加粗 + 拉字距
            tab.setTypeface(Typeface.create("serif", Typeface.BOLD));
            tab.setTextSize(15);
            tab.setLetterSpacing(0.06f);
            tab.setGravity(Gravity.CENTER);
            tab.setClickable(true);
            tab.setFocusable(true);
            tab.setPadding(dp(14), dp(10), dp(14), dp(10));
            final int idx = i;
            // The click records the index at once, then the animated page change fires
            // onPageSelected, which does the remaining syncing.
            tab.setOnClickListener(v -> {
                selectedIndex = idx;
                pager.setCurrentItem(idx, true);
            });
            tabRow.addView(tab);
            tabViews.add(tab);
        }
        // A new adapter on each build makes the pager recreate every page against the refilled
        // categories list.
        pageAdapter = new PageAdapter();
        pager.setAdapter(pageAdapter);

        selectedIndex = DEFAULT_TAB_INDEX;
        updateTabStyles();
        updateForTab(selectedIndex);
        resetGradeFilter();
        updateEmptyState();
        // Posted so it runs after layout, when the tab strip can be scrolled back to its start.
        tabScroll.post(() -> tabScroll.smoothScrollTo(0, 0));
    }

    /**
     * An out-of-range index clears the description and hides the practice button. In knowledge
     * mode the button appears when the practice repository has a group with a positive count for
     * this category id, or when the id maps to a level screen; in grade mode it appears when any
     * practice groups match the grade name.
     */
    public void updateForTab(int index) {
        final boolean valid = index >= 0 && index < categories.size();
        final String desc = valid ? categories.get(index).description : null;
        descriptionView.setText(valid && !TextUtils.isEmpty(desc) ? desc : "");

        final MathFormulaRepository.Category category = valid ? categories.get(index) : null;
        // 练一练入口：有可练习内容时才显示
        if (practiceButton != null) {
            if (category == null) {
                practiceButton.setVisibility(View.GONE);
            } else if (mode == 0) {
                // The formula category id serves both as the practice repository lookup key and as
                // the selector for a level screen.
                String topicId = category.id;
                // 检查是否有真题组数据
                MathPracticeRepository.Category practiceCategory = MathPracticeRepository.findCategory(this, topicId);
                // One group with a positive count is enough, so the loop stops at the first; null
                // groups are ignored.
                boolean hasRealPractice = false;
                if (practiceCategory != null && practiceCategory.groups != null) {
                    for (MathPracticeRepository.Group grp : practiceCategory.groups) {
                        if (grp != null && grp.count() > 0) {
                            hasRealPractice = true;
                            break;
                        }
                    }
                }
                // 计算需要跳转的专属关卡 Activity
                Class<?> targetActivity = null;
                if (topicId != null) {
                    // Fixed mapping from category ids to level screens; "relation" and
                    // "application" share one screen, and any other id leaves targetActivity null.
                    switch (topicId) {
                        case "fraction":
                            targetActivity = FractionLevelActivity.class;
                            break;
                        case "number":
                            targetActivity = NumberTheoryLevelActivity.class;
                            break;
                        case "relation":
                        case "application":
                            targetActivity = WordProblemLevelActivity.class;
                            break;
                        case "geometry":
                            targetActivity = GeometryLevelActivity.class;
                            break;
                        case "stat":
                            targetActivity = StatLevelActivity.class;
                            break;
                        case "unit":
                            targetActivity = UnitLevelActivity.class;
                            break;
                        default:
                            break;
                    }
                }
                // 有真题或有练一练入口都显示
                boolean canPractice = hasRealPractice || targetActivity != null;
                if (canPractice) {
                    practiceButton.setVisibility(View.VISIBLE);
                    // A mastery key is built only when real practice exists; with only a level
                    // screen the empty key makes updatePracticeButton show the plain label without
                    // reading records.
                    String practiceKey = hasRealPractice ? StudyUtils.buildPKey(topicId, null) : "";
                    updatePracticeButton(practiceKey);
                    // A new listener is set on every call, replacing the one from the previous
                    // tab.
                    practiceButton.setOnClickListener(new PracticeStartClickListener(this, hasRealPractice, topicId, targetActivity));
                } else {
                    practiceButton.setVisibility(View.GONE);
                }
            } else {
                // In grade mode the category name is the grade string assigned in buildTabs.
                String grade = category.name;
                boolean hasQ = !TextUtils.isEmpty(grade)
                        && !MathPracticeRepository.findGroupsByGrade(this, grade).isEmpty();
                if (hasQ) {
                    practiceButton.setVisibility(View.VISIBLE);
                    updatePracticeButton(StudyUtils.buildPgKey(grade));
                    practiceButton.setOnClickListener(new MultiActionClickListener(27, this, grade));
                } else {
                    practiceButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The label comes from the latest MATH mastery record for the key: mastered gives "✓ 已掌握",
     * otherwise any attempts give "再练一练", and no attempts or no record give "练一练". For example a
     * record with mastered false and attempts 3 shows "再练一练".
     */
    public void updatePracticeButton(String practiceKey) {
        if (TextUtils.isEmpty(practiceKey)) {
            practiceButton.setText("练一练");
            return;
        }
        boolean mastered = false;
        // Loading and searching records happen while holding the MasteryTracker class lock, so
        // they do not interleave with other code synchronizing on that class.
        synchronized (MasteryTracker.class) {
            List<MasteryRecord> records = MasteryTracker.loadRecords(this);
            MasteryRecord rec = MasteryTracker.findLatest("MATH", practiceKey, records);
            mastered = rec != null && rec.mastered;
        }
        if (mastered) {
            practiceButton.setText("✓ 已掌握");
        } else {
            int attempts = 0;
            synchronized (MasteryTracker.class) {
                List<MasteryRecord> records = MasteryTracker.loadRecords(this);
                MasteryRecord rec = MasteryTracker.findLatest("MATH", practiceKey, records);
                attempts = rec != null ? rec.attempts : 0;
            }
            if (attempts > 0) {
                practiceButton.setText("再练一练");
            } else {
                practiceButton.setText("练一练");
            }
        }
    }

    /**
     * The selected tab gets the underline drawable and accent colour; every other tab loses its
     * background and uses the secondary ink colour.
     */
    public void updateTabStyles() {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            boolean selected = i == selectedIndex;
            if (selected) {
                tab.setBackgroundResource(R.drawable.bg_word_tab_underline_on);
                tab.setTextColor(ContextCompat.getColor(this, R.color.ds_accent_bar));
            } else {
                tab.setBackground(null);
                tab.setTextColor(ContextCompat.getColor(this, R.color.ds_ink_secondary));
            }
        }
        if (tabScroll != null && selectedIndex >= 0 && selectedIndex < tabViews.size()) {
            View selectedTab = tabViews.get(selectedIndex);
            tabScroll.post(() -> {
                // Centres the selected tab: its left edge minus half the free space around it.
                // With a tab at left 500 px, width 100, in a 400 px scroll view, 500 - (400 - 100)
                // / 2 = 350. The result is clamped at 0 so tabs near the start never ask for a
                // negative scroll, and the work is posted so sizes are already measured.
                int padding = selectedTab.getLeft() - (tabScroll.getWidth() - selectedTab.getWidth()) / 2;
                tabScroll.smoothScrollTo(Math.max(0, padding), 0);
            });
        }
    }

    // ==================== 分页适配器（每页一个 RecyclerView）====================
    public final class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {
        /**
         * Each page inflates the page layout; its holder builds the RecyclerView and RowAdapter
         * once, so binding only swaps data.
         */
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_math_formula, parent, false);
            return new PageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            // Rows go through filterRows, so the page shows the same set that updateEmptyState
            // tests.
            MathFormulaRepository.Category category = categories.get(position);
            RowAdapter rowAdapter = holder.rowAdapter;
            List<MathFormulaRepository.Row> rows = filterRows(category);
            boolean gradeMode = mode == 1;
            // A null row list becomes an empty one so RowAdapter can always call size on it.
            if (rows == null) {
                rows = new ArrayList<>();
            }
            rowAdapter.rows = rows;
            // Grade labels on rows are hidden in grade mode, where the page itself is the grade.
            rowAdapter.hideGrade = gradeMode;
            // The whole list is replaced, then the page scrolls to the top so a reused holder does
            // not keep another page's scroll position.
            rowAdapter.notifyDataSetChanged();
            // 滚动到顶部
            holder.recyclerView.scrollToPosition(0);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        /**
         * Owns one RecyclerView with a LinearLayoutManager, which lays rows out vertically, and
         * one RowAdapter created once per holder.
         */
        public final class PageHolder extends RecyclerView.ViewHolder {
            public final RecyclerView recyclerView;
            public final RowAdapter rowAdapter;

            public PageHolder(@NonNull View v) {
                super(v);
                recyclerView = v.findViewById(R.id.recycler_formula_page);
                recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
                rowAdapter = new RowAdapter();
                recyclerView.setAdapter(rowAdapter);
            }
        }
    }

    // ==================== 空状态 ====================
    public void updateEmptyState() {
        // Rebinding every page first makes built pages pick up the current mode and filter. The
        // empty view then replaces the pager only when the selected category filters to no rows;
        // an out-of-range selection shows the pager and hides the empty view.
        if (pageAdapter != null) {
            pageAdapter.notifyItemRangeChanged(0, pageAdapter.getItemCount());
        }
        boolean invalidSelection = selectedIndex < 0 || selectedIndex >= categories.size();
        if (invalidSelection) {
            emptyView.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        } else {
            MathFormulaRepository.Category category = categories.get(selectedIndex);
            List<MathFormulaRepository.Row> rows = filterRows(category);
            boolean empty = rows.isEmpty();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            pager.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * With "全部" the flattened list is returned as is; otherwise only rows whose item grade starts
     * with the filter are kept. For filter "G3", grades "G3" and "G3-1" stay, while rows with an
     * empty grade are dropped.
     */
    public List<MathFormulaRepository.Row> filterRows(MathFormulaRepository.Category category) {
        List<MathFormulaRepository.Row> rows = category.flatten();
        if ("全部".equals(gradeFilter)) {
            return rows;
        }
        List<MathFormulaRepository.Row> filtered = new ArrayList<>();
        for (MathFormulaRepository.Row row : rows) {
            String g = row.item.grade;
            if (!TextUtils.isEmpty(g) && (g.equals(gradeFilter) || g.startsWith(gradeFilter))) {
                filtered.add(row);
            }
        }
        return filtered;
    }

    /**
     * Removes the filter chips, restores "全部" and hides the filter strip.
     */
    public void resetGradeFilter() {
        gradeFilterRow.removeAllViews();
        gradeFilter = "全部";
        gradeFilterScroll.setVisibility(View.GONE);
    }

    /**
     * Static row adapter whose rows and hideGrade are set by PageAdapter before
     * notifyDataSetChanged.
     */
    public static final class RowAdapter extends RecyclerView.Adapter<RowAdapter.RowHolder> {
        public List<MathFormulaRepository.Row> rows = new ArrayList<>();
        // 按年级分页时不再单独显示年级标签
        public boolean hideGrade;

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_math_formula, parent, false);
            return new RowHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            MathFormulaRepository.Row row = rows.get(position);
            MathFormulaRepository.Item item = row.item;
            // Null text fields become empty strings so a recycled holder never keeps the previous
            // row's text.
            holder.groupView.setText(row.groupLabel != null ? row.groupLabel : "");
            holder.titleView.setText(item.title != null ? item.title : "");
            holder.valueView.setText(item.value != null ? item.value : "");
            // Visibility is set in both branches because holders are reused; the grade shows only
            // outside grade mode and only when present.
            if (!hideGrade && !TextUtils.isEmpty(item.grade)) {
                holder.gradeView.setVisibility(View.VISIBLE);
                holder.gradeView.setText(item.grade);
            } else {
                holder.gradeView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(item.desc)) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(item.desc);
            }
            // The favourite key is the title, plus a space and the value when the value is
            // non-empty; title "Area" with value "S=ab" gives "Area S=ab", and with no value just
            // "Area".
            String key = (item.title != null ? item.title : "") + (!TextUtils.isEmpty(item.value) ? " " + item.value : "");
            StudyUtils.tintFavorite(holder.favoriteButton, holder.itemView.getContext(), "MATH", key);
            holder.favoriteButton.setOnClickListener(new MultiActionClickListener(28 , holder, key));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        /**
         * Looks up each row view once, so binding only sets text and visibility.
         */
        public static final class RowHolder extends RecyclerView.ViewHolder {
            public final TextView groupView;
            public final TextView titleView;
            public final TextView valueView;
            public final TextView descView;
            public final TextView gradeView;
            public final ImageView favoriteButton;

            public RowHolder(@NonNull View itemView) {
                super(itemView);
                groupView = itemView.findViewById(R.id.tv_formula_group);
                titleView = itemView.findViewById(R.id.tv_formula_title);
                valueView = itemView.findViewById(R.id.tv_formula_value);
                descView = itemView.findViewById(R.id.tv_formula_desc);
                gradeView = itemView.findViewById(R.id.tv_formula_grade);
                favoriteButton = itemView.findViewById(R.id.btn_favorite);
            }
        }
    }
}
