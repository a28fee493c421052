/*
 * Shows English grammar rules as swipeable pages of cards, grouped either one page per grammar
 * point or one page per grade. onCreate picks the grouping from the launching intent's group key
 * and calls populateTabs. populateTabs builds GrammarTab entries from EnglishGrammarRepository, a
 * row of tab labels, and a ViewPager2 whose RuleCardAdapter renders each tab's rule cards. The
 * tabs list, the parallel tabViews list and currentTab are shared state: the page-change callback
 * updates currentTab, then updateTabSelection restyles the labels and showDescription fills the
 * text above the pager. Taps on labels, cards, headers and stars go to listener objects built with
 * this activity.
 */
package com.melvovex.studybox.activity.English;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.EnglishGrammarRepository;
import com.melvovex.studybox.repository.EnglishPhraseQuizRepository;

import app.click.DialogConfirmClickListener;
import app.click.ClickHandler;
import app.click.GrammarLearnClickListener;
import app.click.GrammarPointClickListener;
import app.click.MultiActionRunnable;
import app.listeners.ResultActionListener;
import app.stats.StudyUtils;
import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.List;

public class EnglishGrammarLearnActivity extends AppCompatActivity {

    /**
     * Page shown when the focus key is empty or matches no tab.
     */
    public static final int DEFAULT_TAB_INDEX = 0;

    /**
     * Set in onCreate from the intent extra and read by populateTabs to decide how tabs are
     * grouped.
     */
    public int mode = 0; // 0=按专题；1=按年级

    public TextView modeButtonPoint;
    public TextView modeButtonGrade;
    public HorizontalScrollView tabScroll;
    public LinearLayout tabRow;
    public TextView descText;
    public ViewPager2 pager;

    // 标签（按模式动态生成）
    public final ArrayList<GrammarTab> tabs = new ArrayList<>();
    /**
     * Label views in the same order as tabs, since both are filled by index in populateTabs;
     * updateTabSelection and scrollTabIntoView look them up by currentTab.
     */
    public final ArrayList<TextView> tabViews = new ArrayList<>();
    /**
     * Index of the selected page, kept in step with the pager by the page-change callback and read
     * when restyling labels.
     */
    public int currentTab = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_grammar_learn);
        ActivityUiHelper.setTitleBar(this, "语法规则卡");

        modeButtonPoint = findViewById(R.id.btn_mode_point);
        modeButtonGrade = findViewById(R.id.btn_mode_grade);
        tabScroll = findViewById(R.id.scroll_grammar_tabs);
        tabRow = findViewById(R.id.row_grammar_tabs);
        descText = findViewById(R.id.tv_grammar_desc);
        pager = findViewById(R.id.pager_grammar);

        // 入口可传 extra_group_key：用于选模式 + 选中对应标签
        String groupKey = getIntent().getStringExtra("extra_group_key");
        // Mode falls to the grade view unless the key is non-empty and not a grade key; e.g. a
        // missing extra gives hasPointKey false and mode 1, so the grade view is the default.
        boolean hasGradeKey = EnglishGrammarRepository.isGradeKey(groupKey);
        boolean hasPointKey = groupKey != null && !groupKey.isEmpty() && !hasGradeKey;
        mode = hasPointKey ? 0 : 1;

        modeButtonPoint.setOnClickListener(new GrammarLearnClickListener(this, 0));
        modeButtonGrade.setOnClickListener(new GrammarLearnClickListener(this, 1));

        // Exactly one of the two buttons is styled as selected, because mode is 0 or 1 here.
        styleModeButton(modeButtonPoint, mode == 0);
        styleModeButton(modeButtonGrade, mode == 1);

        populateTabs(groupKey);
    }

    /**
     * Swaps background and text colour between the on and off looks; called once per button so the
     * pair shows which mode is active.
     */
    public final void styleModeButton(TextView button, boolean selected) {
        button.setBackgroundResource(selected ? R.drawable.bg_notebook_tab_on : R.drawable.bg_notebook_tab_off);
        button.setTextColor(selected ? ContextCompat.getColor(this, R.color.ds_pill_bg) : ContextCompat.getColor(this, R.color.ds_row_title));
    }

    /**
     * One pager page: its label, the text shown above the cards, and the grammar points whose
     * rules the page renders.
     */
    public static final class GrammarTab {
        public String key;   // 如 "g|<年级>" 或 "p|<语法点 id>"
        public String title;
        public String description;
        /**
         * One point in topic mode, every point of the grade in grade mode; RuleCardAdapter treats
         * more than one as merged and adds a header per point.
         */
        public List<EnglishGrammarRepository.GrammarPoint> points;
    }

    /**
     * Rebuilds tabs, the label row and the pager adapter for the current mode, then selects the
     * tab whose key equals focusKey. Both lists are cleared first, so a second call starts from
     * empty lists rather than appending.
     */
    public final void populateTabs(String focusKey) {
        tabs.clear();
        final Context context = this;

        if (mode == 0) {
            // 按专题：直接把每个语法点当一个标签
            ArrayList<EnglishGrammarRepository.GrammarPoint> points =
                    new ArrayList<>(EnglishGrammarRepository.loadGrammarPoints(context));
            // Null points are skipped, so each tab has a point to take its id, name and
            // description from.
            for (EnglishGrammarRepository.GrammarPoint point : points) {
                if (point == null) {
                    continue;
                }
                GrammarTab tab = new GrammarTab();
                tab.key = "p|" + point.id;
                tab.title = point.name;
                tab.description = point.description;
                // A one-element list, so the adapter shows this point's cards without a name
                // header.
                tab.points = java.util.Collections.singletonList(point);
                tabs.add(tab);
            }
        } else {
            // 按年级：每页合并该阶段全部语法点
            List<String> grades = EnglishGrammarRepository.listGrades(context);
            for (String grade : grades) {
                ArrayList<EnglishGrammarRepository.GrammarPoint> points =
                        EnglishGrammarRepository.pointsForGrade(context, grade);
                // Grades with no points get no tab, so tab indexes need not match the order
                // returned by listGrades.
                if (points.isEmpty()) {
                    continue;
                }
                GrammarTab tab = new GrammarTab();
                tab.key = "g|" + grade;
                tab.title = EnglishPhraseQuizRepository.gradeTitle(grade);
                StringBuilder desc = new StringBuilder();
                // Joins the non-empty descriptions with newlines; with several points each line is
                // prefixed by its name, e.g. points A ("x"), B (empty), C ("z") give "A：x", a
                // newline, then "C：z". The size check counts all points, so B still makes the
                // prefix apply.
                for (EnglishGrammarRepository.GrammarPoint point : points) {
                    if (TextUtils.isEmpty(point.description)) {
                        continue;
                    }
                    if (desc.length() > 0) {
                        desc.append('\n');
                    }
                    // 多个语法点合并时带上名字便于区分
                    desc.append(points.size() > 1 ? point.name + "：" + point.description : point.description);
                }
                tab.description = desc.toString();
                tab.points = points;
                tabs.add(tab);
            }
        }

        // 构建标签行
        tabRow.removeAllViews();
        tabViews.clear();
        // With no tabs the label row stays empty and the method returns before a new adapter or
        // page callback is set, leaving a blank description.
        if (tabs.isEmpty()) {
            descText.setText("");
            return;
        }

        // Each label gets a listener bound to its index; labels are added to tabRow and tabViews
        // in the same order as tabs.
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(tabs.get(i).title);
            tab.setTypeface(Typeface.create("serif", Typeface.BOLD));
            tab.setTextSize(15);
            tab.setLetterSpacing(0.06f);
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setClickable(true);
            tab.setFocusable(true);
            // Horizontal padding 14 dp and vertical 10 dp, converted to pixels for the current
            // screen density.
            int pad = dpToPx(14);
            tab.setPadding(pad, dpToPx(10), pad, dpToPx(10));
            tab.setOnClickListener(new ClickHandler(this, index, 6));
            tabRow.addView(tab);
            tabViews.add(tab);
        }

        // 把规则卡内容交给 ViewPager2
        pager.setAdapter(new RuleCardAdapter());
        // Keeps one page on each side of the visible one created and bound, so neighbouring card
        // lists are ready when swiping.
        pager.setOffscreenPageLimit(1);
        // Keeps currentTab, label styling and the description in step with swipes and programmatic
        // page changes.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                updateTabSelection();
                showDescription(position);
            }
        });

        // Looks for an exact key match; e.g. focusKey "g|x" selects the tab built for grade x,
        // while an unmatched or empty key keeps the first tab.
        int start = DEFAULT_TAB_INDEX;
        if (!TextUtils.isEmpty(focusKey)) {
            for (int i = 0; i < tabs.size(); i++) {
                if (TextUtils.equals(focusKey, tabs.get(i).key)) {
                    start = i;
                    break;
                }
            }
        }
        // setCurrentItem without animation may not fire onPageSelected when the target is already
        // the current page, such as index 0 on a fresh adapter, so state, styling and description
        // are also set directly.
        currentTab = start;
        pager.setCurrentItem(start, false);
        updateTabSelection();
        showDescription(start);
        // Posting defers the runnable to a later pass of the main thread's message queue, after
        // the new label views have been added.
        tabScroll.post(new MultiActionRunnable(this, 1));
    }

    /**
     * Does nothing if the scroll view is absent or currentTab has no label, e.g. when tabs is
     * empty; otherwise hands the selected label to a ResultActionListener posted on tabScroll.
     */
    public final void scrollTabIntoView() {

        if (tabScroll == null || currentTab < 0 || currentTab >= tabViews.size()) {
            return;
        }
        final View selected = tabViews.get(currentTab);
        tabScroll.post(new ResultActionListener(4, this, selected));
    }


    /**
     * An out-of-range position only clears the text; an in-range tab with an empty description
     * hides the view, and a non-empty one makes it visible again, so a hidden description returns
     * when swiping to a tab that has one.
     */
    public final void showDescription(int position) {
        if (position < 0 || position >= tabs.size()) {
            descText.setText("");
            return;
        }
        String desc = tabs.get(position).description;
        if (TextUtils.isEmpty(desc)) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(desc);
        }
    }

    /**
     * Gives the label at currentTab the underline background and accent colour and clears the
     * rest, so one label looks selected when currentTab is in range; then asks for that label to
     * be brought into view.
     */
    public final void updateTabSelection() {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            boolean selected = i == currentTab;
            if (selected) {
                tab.setBackgroundResource(R.drawable.bg_word_tab_underline_on);
                tab.setTextColor(ContextCompat.getColor(this, R.color.ds_accent_bar));
            } else {
                tab.setBackground(null);
                tab.setTextColor(ContextCompat.getColor(this, R.color.ds_ink_secondary));
            }
        }
        scrollTabIntoView();
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: 14 dp at density 2.75 is 38.5 + 0.5 = 39
     * px, and at density 1.5 is 21 + 0.5 = 21.5, truncated to 21 px.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** 打开语法点详情页；id 为空时不做任何事。 */
    public final void openGrammarDetail(String pointId) {
        if (TextUtils.isEmpty(pointId)) {
            return;
        }
        // The detail screen receives the point id under the extra_point_id key.
        Intent intent = new Intent(this, EnglishGrammarDetailActivity.class);
        intent.putExtra("extra_point_id", pointId);
        startActivity(intent);
    }

    /** 规则卡 ViewPager2 适配器：每页负责渲染一个标签下的全部规则卡。 */
    public final class RuleCardAdapter extends RecyclerView.Adapter<RuleCardAdapter.RuleListHolder> {

        @NonNull
        @Override
        public RuleListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_english_grammar, parent, false);
            return new RuleListHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RuleListHolder holder, int position) {
            // Reads the live tabs list by position, matching getItemCount.
            GrammarTab tab = tabs.get(position);
            LinearLayout layout = holder.rulesContainer;
            // Holders are recycled between pages, so the container is emptied first; without this,
            // cards from an earlier page would stay above the new ones.
            layout.removeAllViews();
            // A tab with no points shows only the empty hint.
            if (tab == null || tab.points == null || tab.points.isEmpty()) {
                holder.showEmptyHint();
                return;
            }

            // 语法点数量：>1 说明是「按年级」模式下合并进来的，需要点名分隔
            boolean merged = tab.points.size() > 1;
            // Set once any non-null rule produces a card; if none does, the hint is added after
            // the loop, so a page whose points all lack rules is not left blank.
            boolean anyRules = false;
            for (EnglishGrammarRepository.GrammarPoint point : tab.points) {
                if (point == null || point.rules == null) {
                    continue;
                }
                // The header holds the point name, taking the spare width, and a detail link; it
                // is added even when the point's rules list is empty, in which case no cards
                // follow it.
                if (merged) {
                    // 语法点小标题
                    LinearLayout head = new LinearLayout(EnglishGrammarLearnActivity.this);
                    head.setOrientation(LinearLayout.HORIZONTAL);
                    head.setGravity(android.view.Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams headLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    headLp.topMargin = dpToPx(14);
                    headLp.bottomMargin = dpToPx(4);
                    head.setLayoutParams(headLp);
                    TextView intro = new TextView(EnglishGrammarLearnActivity.this);
                    intro.setText(point.name);
                    intro.setTextSize(14);
                    intro.setTextColor(0xFF9A7B3E);
                    intro.setTypeface(Typeface.SERIF, Typeface.BOLD);
                    intro.setLetterSpacing(0.08f);
                    intro.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    head.addView(intro);
                    TextView practiceBtn = new TextView(EnglishGrammarLearnActivity.this);
                    practiceBtn.setText("查看详情 →");
                    practiceBtn.setTextSize(12);
                    practiceBtn.setTextColor(0xFF9A7B3E);
                    practiceBtn.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
                    // Built with the point and 0; the card's detail link and the card body pass 1
                    // and 2 to the same listener class.
                    practiceBtn.setOnClickListener(new GrammarPointClickListener(EnglishGrammarLearnActivity.this, point, 0));
                    head.addView(practiceBtn);
                    layout.addView(head);
                }
                for (EnglishGrammarRepository.Rule rule : point.rules) {
                    if (rule == null) {
                        continue;
                    }
                    anyRules = true;
                    LinearLayout card = new LinearLayout(EnglishGrammarLearnActivity.this);
                    card.setOrientation(LinearLayout.VERTICAL);
                    card.setBackgroundResource(R.drawable.bg_poetry_menu_card);
                    card.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.bottomMargin = dpToPx(10);
                    card.setLayoutParams(lp);
                    LinearLayout titleRow = new LinearLayout(EnglishGrammarLearnActivity.this);
                    titleRow.setOrientation(LinearLayout.HORIZONTAL);
                    titleRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
                    // The title is omitted when empty, leaving the detail link and star at the
                    // start of the row.
                    if (!TextUtils.isEmpty(rule.title)) {
                        TextView title = new TextView(EnglishGrammarLearnActivity.this);
                        title.setText(rule.title);
                        title.setTextSize(15);
                        title.setTextColor(0xFF2E2A24);
                        title.setTypeface(Typeface.SERIF, Typeface.BOLD);
                        title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                        titleRow.addView(title);
                    }
                    TextView detailButton = new TextView(EnglishGrammarLearnActivity.this);
                    detailButton.setText("详情 →");
                    detailButton.setTextSize(12);
                    detailButton.setTextColor(0xFF9A7B3E);
                    detailButton.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
                    detailButton.setOnClickListener(new GrammarPointClickListener(EnglishGrammarLearnActivity.this, point, 1));
                    titleRow.addView(detailButton);
                    ImageView starView = new ImageView(EnglishGrammarLearnActivity.this);
                    starView.setImageResource(R.drawable.ic_star);
                    starView.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
                    starView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28)));
                    // The favourite key joins point name and rule title with " · "; the same
                    // string goes to tintFavorite and to the star's listener, so the tint and the
                    // click refer to one item.
                    final String ruleStudyItem = point.name + " · " + rule.title;
                    StudyUtils.tintFavorite(starView, EnglishGrammarLearnActivity.this, "ENGLISH", ruleStudyItem);
                    starView.setOnClickListener(new DialogConfirmClickListener(EnglishGrammarLearnActivity.this, ruleStudyItem, rule, point, starView, 0));
                    titleRow.addView(starView);
                    card.addView(titleRow);
                    // Detail text and the sample box are each added only when they have content.
                    if (!TextUtils.isEmpty(rule.detail)) {
                        TextView detail = new TextView(EnglishGrammarLearnActivity.this);
                        detail.setText(rule.detail);
                        detail.setTextSize(13);
                        detail.setTextColor(0xFF8A8172);
                        detail.setLineSpacing(dpToPx(3), 1f);
                        LinearLayout.LayoutParams dparms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dparms.topMargin = dpToPx(5);
                        detail.setLayoutParams(dparms);
                        card.addView(detail);
                    }
                    // The box is added whenever the list is non-empty, even if every sample is
                    // empty and skipped, in which case it shows with no lines.
                    if (rule.samples != null && !rule.samples.isEmpty()) {
                        LinearLayout sampleBox = new LinearLayout(EnglishGrammarLearnActivity.this);
                        sampleBox.setOrientation(LinearLayout.VERTICAL);
                        sampleBox.setBackgroundResource(R.drawable.bg_spell_slot);
                        sampleBox.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(8));
                        LinearLayout.LayoutParams bparms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        bparms.topMargin = dpToPx(8);
                        sampleBox.setLayoutParams(bparms);
                        for (String sample : rule.samples) {
                            if (TextUtils.isEmpty(sample)) {
                                continue;
                            }
                            TextView sampleText = new TextView(EnglishGrammarLearnActivity.this);
                            sampleText.setText(sample);
                            sampleText.setTextSize(14);
                            sampleText.setTextColor(0xFF9A7B3E);
                            sampleText.setTypeface(Typeface.SERIF);
                            sampleText.setLineSpacing(dpToPx(2), 1f);
                            sampleBox.addView(sampleText);
                        }
                        card.addView(sampleBox);
                    }
                    // Tapping anywhere on the card body goes to the listener built with the point
                    // and 2.
                    card.setOnClickListener(new GrammarPointClickListener(EnglishGrammarLearnActivity.this, point, 2));
                    layout.addView(card);
                }
            }
            if (!anyRules) {
                holder.showEmptyHint();
            }
        }

        @Override
        public int getItemCount() {
            // One page per tab.
            return tabs.size();
        }

        /**
         * Wraps an inflated page and its rules container, which onBindViewHolder fills.
         */
        public final class RuleListHolder extends RecyclerView.ViewHolder {

            public final LinearLayout rulesContainer;

            public RuleListHolder(@NonNull View itemView) {
                super(itemView);
                rulesContainer = itemView.findViewById(R.id.layout_rules);
            }

            /**
             * Appends a centred message below whatever the container already holds; callers clear
             * it first, so the hint follows at most the merged headers.
             */
            public final void showEmptyHint() {
                TextView empty = new TextView(itemView.getContext());
                empty.setText("这个语法点还没有规则卡哦");
                empty.setTextColor(0xFF8A8172);
                empty.setTextSize(14);
                empty.setGravity(android.view.Gravity.CENTER);
                empty.setPadding(0, dpToPx(40), 0, 0);
                rulesContainer.addView(empty);
            }
        }
    }
}
