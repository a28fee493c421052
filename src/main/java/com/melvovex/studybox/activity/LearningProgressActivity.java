/*
 * Builds a learning-progress dashboard from stored study counters, per-day study logs, mistake
 * records and mastery records, and rebuilds it every time the activity is created or resumed.
 * updateDashboard fills fixed layout views with numbers and creates rows in code for the weak-spot
 * list, the subject legend and the recent-activity list, and it calls bindLedger to build the
 * mastery ledger. Day data is looked up by yyyyMMdd keys made from local Calendar dates. Theme
 * colours resolved in onCreate are shared by every row builder, so they must be set before the
 * first refresh. Each dynamic container is cleared before it is refilled, so repeated refreshes
 * replace rows instead of appending them.
 */
package com.melvovex.studybox.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.MasteryRingView;
import com.melvovex.studybox.view.SubjectShareRingView;
import com.melvovex.studybox.view.WeekTrendView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.listeners.DialogCallbackHandler;
import app.listeners.IndexComparator;
import app.listeners.LearningProgressClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.RecordComparator;
import app.quiz2.StudyStats;
import app.stats.StudyUtils;
import app.study.LastUpdatedExtractor;
import app.study.MasteryRecord;
import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;

/**
 * 学习看板：学习累计、巩固等级、弱点总览、科目分布、近 7 天趋势与最近活跃。
 */
public class LearningProgressActivity extends AppCompatActivity {

    public static final int UNSET = 0;

    /** 主题感知的颜色（在 onCreate 一次性解析，避免刷新中重复查）。 */
    public int colorTitle, colorSub, colorAccent, colorChevron,
            colorYuwen, colorMath, colorEnglish, colorPoetry, colorWarn, colorHairline, colorDotOff;

    /**
     * Chooses whether bindLedger renders every mastery record or only the first five. It starts
     * collapsed, and bindLedger reads it again on each bind.
     */
    public boolean ledgerExpanded = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id passed to setTextById and the recent-activity
        // container, because those lookups are dereferenced without null checks.
        setContentView(R.layout.activity_learning_progress);
        ActivityUiHelper.setTitleBar(this, "");
        // Each entry point gets a LearningProgressClickListener holding this activity and an
        // integer code. The codes used in this class (0 to 3) are distinct for each entry point.
        findViewById(R.id.row_lp_to_mistakes).setOnClickListener(
                new LearningProgressClickListener(this, 2));
        findViewById(R.id.row_lp_to_record).setOnClickListener(
                new LearningProgressClickListener(this, 3));
        // 主题感知的颜色，一次性解析
        colorTitle = ContextCompat.getColor(this, R.color.ds_row_title);
        colorSub = ContextCompat.getColor(this, R.color.ds_row_subtitle);
        colorAccent = ContextCompat.getColor(this, R.color.ds_accent_bar);
        colorChevron = ContextCompat.getColor(this, R.color.ds_chevron);
        colorYuwen = ContextCompat.getColor(this, R.color.ds_lp_yuwen);
        colorMath = ContextCompat.getColor(this, R.color.ds_lp_math);
        colorEnglish = ContextCompat.getColor(this, R.color.ds_lp_english);
        colorPoetry = ContextCompat.getColor(this, R.color.ds_lp_poetry);
        colorWarn = ContextCompat.getColor(this, R.color.ds_lp_warn);
        colorHairline = ContextCompat.getColor(this, R.color.ds_lp_hairline);
        colorDotOff = ContextCompat.getColor(this, R.color.ds_lp_dot_off);
        // This call comes after every colour field is assigned because the row builders read those
        // fields. On first launch onResume runs right after it, so the dashboard is built twice,
        // and the removeAllViews calls keep the second pass from duplicating rows.
        updateDashboard();
    }

    /**
     * Converts dp to pixels by multiplying by the display density and rounding to the nearest
     * integer. At density 2.75, 8 dp gives 22 px and 1 dp gives round(2.75) = 3 px.
     */
    public final int dp(int d) {
        return Math.round(d * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshing here picks up mistakes, mastery records and study logs that changed while
        // another screen was in front.
        updateDashboard();
    }

    public final void updateDashboard() {
        // ===== ① 学习累计：总题数 / 准确率(来自全局 questions_total/correct_total)。题卡化：大数字 + 小字单位 + 标签 =====
        int totalQuestions = StudyStats.prefs(this).getInt(
                "questions_total", 0);
        int totalRounds = StudyStats.prefs(this).getInt(
                "rounds_total", 0);
        int tQ = StudyStats.prefs(this).getInt("questions_total", 0);
        // Accuracy is correct_total as a rounded percentage of questions_total, using float math
        // to avoid integer truncation. For example, 37 correct of 50 gives round(74.0) = 74. When
        // there are no questions the value is -1, which the card treats as no data.
        int accuracy = tQ > 0 ? Math.round(StudyStats.prefs(this).getInt(
                "correct_total", 0) * 100f / tQ) : -1;
        int streak = StudyStats.currentStreak(this);

        // 题卡1：有题目数时显示总题数，否则显示练习组数
        if (totalQuestions > 0) {
            setTextById(R.id.tv_lp_kpi1, String.valueOf(totalQuestions));
            setTextById(R.id.tv_lp_kpi1_unit, "");
            setTextById(R.id.tv_lp_kpi1_label, "");
        } else {
            // Uses the round counter only when the question counter is zero or negative.
            setTextById(R.id.tv_lp_kpi1, String.valueOf(totalRounds));
            setTextById(R.id.tv_lp_kpi1_unit, "");
            setTextById(R.id.tv_lp_kpi1_label, "");
        }
        // 题卡2：有数据时显示正确率；没数据时隐藏单位
        boolean hasAcc = accuracy >= 0;
        setTextById(R.id.tv_lp_kpi2, hasAcc ? String.valueOf(accuracy) : "");
        View acUnit = findViewById(R.id.tv_lp_kpi2_unit);
        // INVISIBLE rather than GONE keeps the unit's space, so the card layout does not shift
        // when accuracy is missing.
        if (acUnit != null) acUnit.setVisibility(hasAcc ? View.VISIBLE : View.INVISIBLE);
        setTextById(R.id.tv_lp_kpi3, String.valueOf(streak));

        // 第 4 卡「本周坚持」：本周已学天数
        int dowN = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
                + 5) % 7; // 0=周一..6=周日
        // A day counts as studied only if its yyyyMMdd key is in this set, so the keys built below
        // must use the same format.
        java.util.HashSet<String> weekDays = StudyStats.studyDays(
                        this);
        int weekStudied = 0;
        // Walks from Monday up to today. On a Wednesday, dowN = (4 + 5) % 7 = 2, so it checks
        // Monday, Tuesday and Wednesday, going back 2, 1 and 0 days.
        for (int i = 0; i <= dowN; i++) {
            Calendar d = Calendar.getInstance();
            d.add(Calendar.DAY_OF_YEAR, -(dowN - i));
            // Locale.US keeps the digits ASCII whatever the device locale is, so the keys match
            // the stored ones.
            String key = new SimpleDateFormat("yyyyMMdd", Locale.US).format(
                    d.getTime());
            if (weekDays.contains(key)) weekStudied++;
        }
        setTextById(R.id.tv_lp_kpi4, String.valueOf(weekStudied));

        // ===== ② 巩固等级：掌握度环 + 两个汇总数 =====
        int mastered = MasteryTracker.countByStatus(this, 2);
        // The status codes 2 and 1 are passed through to MasteryTracker unchanged.
        int enhanced = MasteryTracker.countByStatus(this, 1);
        setTextById(R.id.tv_lp_mastered, String.valueOf(mastered));
        setTextById(R.id.tv_lp_pending_mastery, String.valueOf(enhanced));
        MasteryRingView ring = findViewById(R.id.view_lp_ring);
        if (ring != null) {
            ring.highlight = true;
            // Only the ring's values are clamped to zero or more. The text views above show the
            // raw counts.
            ring.masteredCount = Math.max(0, mastered);
            ring.pendingCount = Math.max(0, enhanced);
            ring.invalidate();
            ring.setContentDescription("掌握度：已掌握 " + mastered + "" + enhanced + "");
        }
        // The ledger is rebuilt on every refresh, and it reads ledgerExpanded at that moment.
        bindLedger();

        // ===== ④ 弱点总览：按 科目+组 聚合错题数 =====
        // refKey -> MistakeSubject
        LinkedHashMap<String, MistakeSubject> weakMap = new LinkedHashMap<>(
                );
        // The mistake lists are fetched in this subject order. Together with the LinkedHashMap,
        // this fixes the order of groups before they are sorted.
        String[] subjects = {"YUWEN", "MATH", "ENGLISH", "POETRY"};
        int weakTotal = 0; // 错题总数

        for (String subjectKey : subjects) {
            java.util.List<MistakeRecord> list = MistakeStore.getMistakesBySubject(
                    this, subjectKey);
            for (MistakeRecord m : list) {
                // Null entries are skipped and do not count toward weakTotal.
                if (m == null) continue;
                // A null group is normalised so that all such mistakes share the subject-only key.
                String group = m.group == null ? "" : m.group;
                // Mistakes in the same subject and group share one entry. For example, two MATH
                // records with group G both increment the entry under key MATH|G.
                String refKey = subjectKey + "|" + group; // 以 科目+组 聚合
                MistakeSubject sr = weakMap.get(refKey);
                if (sr == null) {
                    String name = "";
                    // If name lookup fails, the exception is swallowed and name keeps its initial
                    // value, so one bad key does not stop the dashboard.
                    try {
                        name = StudyUtils.subjectName(StudyUtils.subjectId(subjectKey));
                    } catch (Exception ignored) {
                    }
                    // 有组名且不同于科目名时用组名，否则用科目名
                    String display = !group.isEmpty() && !group.equals(name) ? group : name;
                    sr = new MistakeSubject(subjectKey, group, display);
                    weakMap.put(refKey, sr);
                }
                // Every non-null record adds one to its group entry and one to the overall total,
                // so the group counts add up to weakTotal.
                sr.count++;
                weakTotal++;
            }
        }

        LinearLayout weakBox = findViewById(R.id.ll_lp_weak_top3);
        TextView tvPending = findViewById(R.id.tv_lp_pending);
        TextView tvWeakEmpty = findViewById(R.id.tv_lp_weak_empty);
        TextView tvGoWeak = findViewById(R.id.tv_lp_goto_mistakes);
        // Without the container the whole weak-spot section is skipped, including the empty-state
        // and pending-count views.
        if (weakBox != null) {
            weakBox.removeAllViews();
            // When there are zero mistakes, the empty hint is shown and the count and link are
            // hidden. Otherwise the visibility is reversed.
            if (weakTotal == 0) {
                if (tvPending != null) tvPending.setVisibility(View.GONE);
                if (tvGoWeak != null) tvGoWeak.setVisibility(View.GONE);
                if (tvWeakEmpty != null) tvWeakEmpty.setVisibility(View.VISIBLE);
            } else {
                if (tvPending != null) {
                    tvPending.setVisibility(View.VISIBLE);
                    tvPending.setText("" + weakTotal + "");
                }
                if (tvGoWeak != null) {
                    tvGoWeak.setVisibility(View.VISIBLE);
                    tvGoWeak.setOnClickListener(
                            new LearningProgressClickListener(this, 1));
                }
                if (tvWeakEmpty != null) tvWeakEmpty.setVisibility(View.GONE);
                // 排序后取前三项
                java.util.ArrayList<MistakeSubject> weakList = new java.util.ArrayList<>(
                        weakMap.values());
                // The list is a copy of the map values, so sorting it with RecordComparator(0)
                // leaves the map untouched.
                weakList.sort(new RecordComparator(0));
                // At most three rows are shown. With two groups, only two rows and one divider are
                // built.
                int showWeak = Math.min(3, weakList.size());
                for (int i = 0; i < showWeak; i++) {
                    // 从第二项起插分割线
                    if (i > 0) {
                        View divider = new View(this);
                        // The height has a floor of 1 px, so the hairline stays visible even if
                        // dp(1) rounds to 0 at densities below 0.5.
                        LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                Math.max(1, dp(1)));
                        // 18 dp is the 8 dp dot plus the name's 10 dp left margin, so the line
                        // starts under the text column.
                        dp.leftMargin = dp(18); // 从圆点下方起，右端到底
                        divider.setLayoutParams(dp);
                        divider.setBackgroundColor(colorHairline);
                        weakBox.addView(divider);
                    }
                    MistakeSubject sr = weakList.get(i);
                    // 整行可点
                    LinearLayout rowW = new LinearLayout(this);
                    rowW.setOrientation(LinearLayout.HORIZONTAL);
                    rowW.setGravity(Gravity.CENTER_VERTICAL);
                    rowW.setPadding(0, dp(9), 0, dp(9));
                    // If the theme does not resolve the attribute, the row simply has no
                    // pressed-state background.
                    android.util.TypedValue tv = new android.util.TypedValue();
                    if (getTheme().resolveAttribute(
                            android.R.attr.selectableItemBackground, tv, true)) {
                        rowW.setBackgroundResource(tv.resourceId);
                    }

                    View dot = new View(this);
                    dot.setLayoutParams(new LinearLayout.LayoutParams(dp(8), dp(8)));
                    GradientDrawable d = new GradientDrawable();
                    d.setShape(GradientDrawable.OVAL);
                    // The subject here is one of the four keys in the subjects array, so
                    // colorForSubject maps it directly.
                    d.setColor(colorForSubject(sr.subject));
                    dot.setBackground(d);
                    rowW.addView(dot);

                    TextView tvN = new TextView(this);
                    tvN.setText(sr.displayName);
                    tvN.setTextSize(13.5f);
                    tvN.setTextColor(colorTitle);
                    tvN.setMaxLines(1);
                    tvN.setEllipsize(android.text.TextUtils.TruncateAt.END);
                    // A width of zero with weight 1 lets the name take the leftover space and
                    // ellipsize, so the count and arrow stay visible.
                    LinearLayout.LayoutParams pN = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    pN.leftMargin = dp(10);
                    tvN.setLayoutParams(pN);
                    rowW.addView(tvN);

                    TextView tvC = new TextView(this);
                    tvC.setText(String.valueOf(sr.count));
                    tvC.setTextSize(14f);
                    tvC.setTextColor(colorWarn);
                    tvC.setTypeface(null, android.graphics.Typeface.BOLD);
                    tvC.setPadding(dp(10), 0, 0, 0);
                    rowW.addView(tvC);
                    TextView arr = new TextView(this);
                    arr.setText("");
                    arr.setTextSize(13f);
                    arr.setTextColor(colorChevron);
                    arr.setPadding(dp(6), 0, 0, 0);
                    rowW.addView(arr);

                    // Each row's listener receives this activity and that row's MistakeSubject
                    // entry.
                    rowW.setOnClickListener(
                            new MultiActionClickListener(19, this, sr));
                    weakBox.addView(rowW);
                }
            }
        }

        // ===== ③ 近 7 天科目分布：图例从完成数据源统计每科次数，环上画比例 =====
        LinearLayout legendBox = findViewById(R.id.ll_lp_subject_legend);
        // Without the legend container, the share ring, its description and the insight text are
        // also left unchanged.
        if (legendBox != null) {
            legendBox.removeAllViews();
            // 科目编号，与 colors（语文 / 数学 / 英语 / 古诗词）一一对应
            int[] keys = {1, 2, 3, 4};
            // Parallel to keys: index 0 is subject 1, and so on. The reordering below must move
            // both arrays together.
            int[] colors = {colorYuwen, colorMath, colorEnglish,
                    colorPoetry};
            int[] counts = new int[4];
            // Covers today (i = 0) back to six days ago, which is seven calendar days.
            for (int i = 0; i < 7; i++) {
                Calendar d = Calendar.getInstance();
                d.add(Calendar.DAY_OF_YEAR, -i);
                String key = new SimpleDateFormat("yyyyMMdd", Locale.US).format(
                        d.getTime());
                for (StudyStats.StudyLogEntry item : StudyStats.logsForSubject(
                        this, key)) {
                    // An entry is counted under the first subject whose key equals its detail.
                    // Entries that match none of the four are ignored and add nothing to tot.
                    for (int k = 0; k < 4; k++) {
                        if (StudyUtils.subjectKey(keys[k])
                                .equals(item.detail)) {
                            counts[k]++;
                            break;
                        }
                    }
                }
            }
            int totalCount = 0;
            for (int c : counts) totalCount += c;
            final int tot = totalCount;
            // 按次数从多到少排，图例和环弧段一起按这个序重排
            Integer[] ord = {0, 1, 2, 3};
            // ord is a permutation of the indices 0 to 3, ordered by IndexComparator over counts.
            // It is boxed because Arrays.sort with a comparator needs objects.
            Arrays.sort(ord, new IndexComparator(counts));
            // New arrays are built in ord order, so counts and colours stay paired. If ord is
            // {2,0,1,3}, then counts2[0] = counts[2] and colors2[0] = colors[2].
            int[] counts2 = new int[4];
            int[] colors2 = new int[4];
            for (int i = 0; i < 4; i++) {
                counts2[i] = counts[ord[i]];
                colors2[i] = colors[ord[i]];
            }
            SubjectShareRingView shareRing = findViewById(R.id.view_lp_subject_ring);
            if (shareRing != null) {
                // The ring gets the reordered arrays while the legend reads through ord, so arcs
                // and legend rows appear in the same order.
                shareRing.counts = counts2;
                shareRing.colors = colors2;
                shareRing.invalidate();
                StringBuilder desc = new StringBuilder("" + tot + "");
                for (int i = 0; i < 4; i++) {
                    if (i > 0) desc.append("");
                    desc.append(StudyUtils.subjectName(keys[ord[i]])).append(" ").append(
                            counts[ord[i]]).append("");
                }
                shareRing.setContentDescription(desc.toString());
            }
            // Each legend row looks up name, count and colour through ord[i], matching the arc at
            // the same position.
            for (int i = 0; i < 4; i++) {
                int k = ord[i];
                String name = StudyUtils.subjectName(keys[k]);
                int c = counts[k];
                int col = colors[k];
                // 色点+科目 / 次数(粗体) / 占比
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(0, dp(5), 0, dp(5));

                View dot = new View(this);
                dot.setLayoutParams(new LinearLayout.LayoutParams(dp(8), dp(8)));
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);
                // Subjects with no sessions get the off-dot colour and subtitle-coloured text
                // instead of their subject colour.
                d.setColor(c > 0 ? col : colorDotOff);
                dot.setBackground(d);
                row.addView(dot);

                TextView tvName = new TextView(this);
                tvName.setText(name);
                tvName.setTextSize(13f);
                tvName.setTextColor(c > 0 ? colorTitle : colorSub);
                LinearLayout.LayoutParams pn = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                pn.leftMargin = dp(9);
                tvName.setLayoutParams(pn);
                row.addView(tvName);

                TextView tvCount = new TextView(this);
                tvCount.setText("" + c + "");
                tvCount.setTextSize(13f);
                tvCount.setTextColor(c > 0 ? col : colorSub);
                tvCount.setTypeface(null, android.graphics.Typeface.BOLD);
                row.addView(tvCount);

                TextView tvPct = new TextView(this);
                // The share is rounded per subject, so shares need not add up to 100. For counts
                // 1, 1 and 1, tot = 3 and each shows 33%, which totals 99.
                tvPct.setText(
                        tot > 0 && c > 0 ? "" + Math.round(c * 100f / tot) + "%" : "");
                tvPct.setTextSize(11f);
                tvPct.setTextColor(colorSub);
                tvPct.setGravity(Gravity.END);
                tvPct.setWidth(dp(40));
                row.addView(tvPct);

                legendBox.addView(row);
            }

            // 科目分布洞察：最多占比 + 未涉及科目
            String insight;
            // With no counted sessions, the insight gets a fixed text and no subject is named.
            if (tot <= 0) {
                insight = "";
            } else {
                // ord[0] is the subject first in the sort order. With counts 5 and 2, tot = 7 and
                // maxPct = round(71.43) = 71.
                int maxPct = Math.round(counts[ord[0]] * 100f / tot);
                StringBuilder ins = new StringBuilder(
                        StudyUtils.subjectName(keys[ord[0]])).append(
                                "").append(maxPct).append("%");
                StringBuilder absent = new StringBuilder();
                // Absent subjects are listed in the original key order, not in ord order, and the
                // balanced note is used only when all four counts are positive.
                for (int i = 0; i < 4; i++) {
                    if (counts[i] <= 0) {
                        if (absent.length() > 0) absent.append("");
                        absent.append(StudyUtils.subjectName(keys[i]));
                    }
                }
                if (absent.length() > 0) {
                    ins.append("").append(absent).append("");
                } else {
                    ins.append(" · 各科都有在练，很均衡");
                }
                insight = ins.toString();
            }
            setTextById(R.id.tv_lp_subject_insight, insight);
        }

        // ===== ③ 近 7 天趋势：每日完成数据源累加（含今天）=====
        WeekTrendView trend = findViewById(R.id.view_lp_trend);
        // The trend chart is optional. When it is missing, the meta text and the day-click handler
        // are also skipped.
        if (trend != null) {
            int[] daily = new int[7];
            String[] labels = new String[7];
            String[] keys7 = new String[7];
            // 周几标签（下标 0=周一）
            final String[] ORDER_LABELS = {"", "", "", "", "", "",
                    ""};
            for (int i = 0; i < 7; i++) {
                Calendar day = Calendar.getInstance();
                // Index 0 is six days ago and index 6 is today, matching setTodayIndex(6) below.
                day.add(Calendar.DAY_OF_YEAR, -(6 - i));
                String key = new SimpleDateFormat("yyyyMMdd", Locale.US).format(
                        day.getTime());
                keys7[i] = key;
                // A bar's value is the number of log entries for that day with no subject filter,
                // so it can exceed the legend's matched counts.
                daily[i] = StudyStats.logsForSubject(this, key).size();
                // This uses the same Monday-based formula as dowN. Sunday (1) gives (1 + 5) % 7 =
                // 6.
                int weekdayIndex = (day.get(Calendar.DAY_OF_WEEK)
                        + 5) % 7; // 0=周一
                labels[i] = ORDER_LABELS[weekdayIndex];
            }
            trend.setTodayIndex(6);
            trend.dailyCounts = daily;
            trend.labels = labels;
            trend.invalidate();
            // keys7 is indexed the same way as the bars, so a bar index maps straight to its day
            // key.
            trend.setOnDayClickListener(
                    new DialogCallbackHandler(0, this, keys7));
            int total7 = 0;
            for (int c : daily) total7 += c;
            // Float division keeps the fraction. For example, 10 sessions give 10 / 7 ≈ 1.43.
            float avg7 = total7 / 7f;
            setTextById(R.id.tv_lp_trend_meta,
                    "" + total7 + String.format(Locale.US, "",
                            avg7) + "");
            // 趋势图可读描述：近 7 天每天练习次数（点柱看当天明细）
            StringBuilder sb = new StringBuilder("近 7 天每天练习次数：");
            // The accessibility text lists the days in bar order, oldest first.
            for (int i = 0; i < 7; i++) {
                if (i > 0) sb.append("");
                sb.append("").append(labels[i]).append(" ").append(daily[i]).append(
                        "");
            }
            trend.setContentDescription(sb.append("。点柱子可查看当天记录").toString());
        }

        // ===== ④ 最近活跃：近 7 天学习记录按显示名汇总，最多 5 行 =====
        LinearLayout recentBox = findViewById(R.id.ll_lp_recent);
        // This container is not null-checked, unlike the earlier sections.
        recentBox.removeAllViews();
        LinkedHashMap<String, RecentSubject> recentSubjects = new LinkedHashMap<>(
                );
        java.util.HashSet<String> studyDays = StudyStats.studyDays(
                this);
        // Days are scanned newest first, so the LinkedHashMap lists the labels first seen on
        // recent days first. The check runs only at the start of each day, so scanning stops once
        // six labels exist and later days are not added to existing counts.
        for (int i = 0; i < 7 && recentSubjects.size() < 6; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, -i);
            String key = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
            // Days missing from the study-day set are skipped without reading their logs.
            if (studyDays.contains(key)) {
                for (StudyStats.StudyLogEntry item : StudyStats.logsForSubject(this,
                        key)) {
                    String item2 = item.detail;
                    String label = "";
                    try {
                        // If the subject lookup throws, label keeps its initial value and the
                        // entry is still counted.
                        label = StudyUtils.subjectName(StudyUtils.subjectId(item2));
                    } catch (Exception ignored) {
                    }
                    String group2 = item.result;
                    if (group2 == null
                            )
                        group2 = "";
                    // A non-empty result that differs from the subject name replaces the label,
                    // mirroring how the weak-spot display name is chosen.
                    if (!group2.isEmpty() && !group2.equals(label)) label = group2;

                    // Entries are merged by label alone, so different subjects with the same label
                    // share one row. The dot colour comes from the detail of the first entry seen.
                    RecentSubject recentSubject = recentSubjects.get(
                            label);
                    if (recentSubject == null) {
                        recentSubject = new RecentSubject(label,
                                item.detail);
                        recentSubjects.put(label, recentSubject);
                    }
                    recentSubject.count++;
                    // lastTime starts at 0, so it ends up as the latest timestamp among the merged
                    // entries. It stays 0 if every timestamp is zero or negative.
                    recentSubject.lastTime = Math.max(recentSubject.lastTime,
                            item.timestamp);
                }
            }
        }
        // With no entries in the scanned days, one placeholder text replaces the list.
        if (recentSubjects.isEmpty()) {
            TextView tv = new TextView(this);
            tv.setText("还没有学习记录");
            tv.setTextSize(13f);
            tv.setTextColor(colorSub);
            tv.setPadding(0, dp(10), 0, dp(10));
            recentBox.addView(tv);
        } else {
            int rc = 0;
            for (RecentSubject recentSubject : recentSubjects.values()) {
                // rc is checked before it is incremented, so rows 0 to 4 are built and the sixth
                // label is dropped.
                if (rc++ >= 5) break;
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(0, dp(8), 0, dp(8));

                View dot = new View(this);
                dot.setLayoutParams(new LinearLayout.LayoutParams(dp(8), dp(8)));
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);
                d.setColor(colorForSubject(recentSubject.subject));
                dot.setBackground(d);
                row.addView(dot);

                TextView tvN = new TextView(this);
                tvN.setText(recentSubject.label);
                tvN.setTextSize(14f);
                tvN.setTextColor(colorTitle);
                tvN.setMaxLines(1);
                tvN.setEllipsize(android.text.TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams pn = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                pn.leftMargin = dp(10);
                tvN.setLayoutParams(pn);
                row.addView(tvN);

                TextView tvC = new TextView(this);
                tvC.setText(recentSubject.count + "");
                tvC.setTextSize(13f);
                tvC.setTextColor(colorAccent);
                tvC.setGravity(Gravity.END);
                tvC.setWidth(dp(46));
                row.addView(tvC);

                TextView tvT = new TextView(this);
                String dateStr = "";
                // A zero lastTime leaves the date column at its initial value.
                if (recentSubject.lastTime > 0) {
                    Calendar lt = Calendar.getInstance();
                    lt.setTimeInMillis(recentSubject.lastTime);
                    String key = new SimpleDateFormat("yyyyMMdd", Locale.US).format(
                            lt.getTime());
                    Calendar cal = Calendar.getInstance();
                    String todayKey = new SimpleDateFormat("yyyyMMdd", Locale.US).format(
                            cal.getTime());
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    String yKey = new SimpleDateFormat("yyyyMMdd", Locale.US).format(
                            cal.getTime());
                    // Dates are compared through their yyyyMMdd keys, so any time today or
                    // yesterday matches regardless of the hour. Older dates are shown as month and
                    // day.
                    dateStr = key.equals(todayKey) ? "" : key.equals(yKey) ? ""
                            : new SimpleDateFormat("M月d日", Locale.CHINA).format(
                                    lt.getTime());
                }
                tvT.setText(dateStr);
                tvT.setTextSize(11f);
                tvT.setTextColor(colorSub);
                tvT.setGravity(Gravity.END);
                tvT.setWidth(dp(52));
                row.addView(tvT);

                recentBox.addView(row);
            }
        }
    }

    /** 巩固等级账本：记录倒序排列，默认显示前 5 条，可展开全部。 */
    public final void bindLedger() {
        LinearLayout box = findViewById(R.id.ll_lp_ledger);
        TextView tvEmpty = findViewById(R.id.tv_lp_ledger_empty);
        TextView tvExpand = findViewById(R.id.tv_lp_expand);
        // If the ledger box is missing, the method returns before changing the empty or expand
        // views.
        if (box == null) return;
        box.removeAllViews();
        java.util.List<MasteryRecord> records;
        // Loading and sorting happen while holding the MasteryTracker class lock, excluding any
        // other code that synchronizes on that class. List.sort works in place, so loadRecords
        // must return a mutable list.
        synchronized (MasteryTracker.class) {
            records = MasteryTracker.loadRecords(
                    this);
            // reversed() makes the order descending by the LastUpdatedExtractor key, so the
            // largest value comes first.
            records.sort(Comparator.comparingLong(new LastUpdatedExtractor(0)).reversed());
        }
        // The expand link is hidden too, so an empty ledger shows only the empty hint.
        if (records.isEmpty()) {
            if (tvEmpty != null) tvEmpty.setVisibility(View.VISIBLE);
            if (tvExpand != null) tvExpand.setVisibility(View.GONE);
            return;
        }
        if (tvEmpty != null) tvEmpty.setVisibility(View.GONE);
        java.util.List<MasteryRecord> showList = records;
        int total = records.size();
        // With 8 records, a collapsed ledger shows 5 rows and an expanded one shows all 8.
        int show = ledgerExpanded ? total : Math.min(5, total);
        for (int i = 0; i < show; i++) {
            MasteryRecord item = showList.get(i);
            // 表格行：掌握圆点✓/⚠ + 名称(一行) / 状态徽章 / 日期
            LinearLayout rowL = new LinearLayout(this);
            rowL.setOrientation(LinearLayout.HORIZONTAL);
            rowL.setGravity(Gravity.CENTER_VERTICAL);
            rowL.setPadding(dp(16), dp(13), dp(16), dp(13));

            ImageView dot = new ImageView(this);
            int ds = dp(22);
            dot.setLayoutParams(new LinearLayout.LayoutParams(ds, ds));
            // The icon depends only on item.mastered, not on counts or accuracy.
            dot.setImageResource(item.mastered
                    ? R.drawable.ic_check_circle
                    : R.drawable.ic_warn_circle);
            rowL.addView(dot);

            // 名称行 + 详情行（纵向）
            LinearLayout textLayout = new LinearLayout(this);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams pt = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            pt.leftMargin = dp(14);
            textLayout.setLayoutParams(pt);

            LinearLayout titleLine = new LinearLayout(this);
            titleLine.setOrientation(LinearLayout.HORIZONTAL);
            titleLine.setGravity(Gravity.CENTER_VERTICAL);

            TextView tvName = new TextView(this);
            // 科目名 + 条目 + 分组，拼成一行标题
            String subjName = "";
            // A failed subject lookup leaves subjName at its initial value, and the title is built
            // from item and group.
            try {
                subjName = StudyUtils.subjectName(StudyUtils.subjectId(item.category));
            } catch (Exception ignored) {
            }
            StringBuilder nm = new StringBuilder(subjName);
            // The item is appended only when it adds something not already in the subject name.
            if (!TextUtils.isEmpty(item.item) && !item.item.equals(subjName)) {
                nm.append("").append(item.item);
            }
            if (!TextUtils.isEmpty(item.group)) nm.append("").append(item.group);
            tvName.setText(nm.toString());
            tvName.setTextSize(15f);
            tvName.setTextColor(colorTitle);
            tvName.setTypeface(null, android.graphics.Typeface.BOLD);
            tvName.setMaxLines(1);
            tvName.setEllipsize(android.text.TextUtils.TruncateAt.END);
            tvName.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            titleLine.addView(tvName);

            // 仅未掌握记录显示操作按钮
            if (!item.mastered) {
                // This action view is added only for unmastered rows, and its listener gets this
                // activity and the row's record.
                TextView tvEx = new TextView(this);
                tvEx.setText("");
                tvEx.setTextSize(13f);
                tvEx.setTextColor(colorAccent);
                tvEx.setTypeface(null, android.graphics.Typeface.BOLD);
                tvEx.setPadding(dp(10), 0, 0, 0);
                tvEx.setOnClickListener(
                        new MultiActionClickListener(20, this, item));
                titleLine.addView(tvEx);
            }

            textLayout.addView(titleLine);

            // 次行：总数 / 剩余 / 正确率 + 尝试次数，右侧为日期
            LinearLayout metaLine = new LinearLayout(this);
            metaLine.setOrientation(LinearLayout.HORIZONTAL);
            metaLine.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pm.topMargin = dp(5);
            metaLine.setLayoutParams(pm);

            TextView tvDur = new TextView(this);
            String hint;
            // The meta text has three cases. With no total it shows only attempts. A mastered
            // record shows total plus score. Otherwise it shows total, remaining, accuracy and
            // score.
            if (item.total <= 0) {
                hint = "" + item.attempts + "";
            } else if (item.mastered) {
                hint = item.total
                        + ""
                        + formatScore(item);
            } else {
                // Accuracy is left out when getAccuracyPercent returns a negative value.
                int wrong = item.getRemaining();
                int ac = item.getAccuracyPercent();
                hint = item.total
                        + ""
                        + wrong
                        + (ac >= 0 ? "" + ac + "%" : "")
                        + formatScore(item);
            }
            tvDur.setText(hint);
            tvDur.setTextSize(12f);
            tvDur.setTextColor(colorSub);
            tvDur.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            metaLine.addView(tvDur);

            TextView tvDate = new TextView(this);
            String ds2 = "";
            // Records with updatedAt of 0 or less show no date.
            if (item.updatedAt > 0) {
                Calendar cal = Calendar.getInstance();
                Calendar lt = Calendar.getInstance();
                lt.setTimeInMillis(item.updatedAt);
                String todayKey = new SimpleDateFormat("yyyyMMdd", Locale.US).format(
                        cal.getTime());
                cal.add(Calendar.DAY_OF_YEAR, -1);
                String yestKey = new SimpleDateFormat("yyyyMMdd", Locale.US).format(
                        cal.getTime());
                String key = new SimpleDateFormat("yyyyMMdd", Locale.US).format(
                        lt.getTime());
                String hmm = new SimpleDateFormat("HH:mm", Locale.US).format(
                        lt.getTime());
                // Records from today or yesterday get their 24-hour time appended to a fixed
                // prefix. Older ones show month and day without a time.
                ds2 = todayKey.equals(key) ? "" + hmm
                        : yestKey.equals(key) ? "" + hmm
                        : new SimpleDateFormat("M月d日", Locale.CHINA).format(
                                lt.getTime());
            }
            tvDate.setText(ds2);
            tvDate.setTextSize(12f);
            tvDate.setTextColor(colorSub);
            metaLine.addView(tvDate);

            textLayout.addView(metaLine);
            rowL.addView(textLayout);
            box.addView(rowL);

            // Dividers go only between rows, so 5 rows get 4 dividers.
            if (i < show - 1) {
                View divider = new View(this);
                LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        Math.max(1, dp(1)));
                // 52 dp is the 16 dp row padding plus the 22 dp icon plus the 14 dp text margin,
                // so the line starts under the text column.
                dp.leftMargin = dp(52);
                dp.rightMargin = dp(16);
                divider.setLayoutParams(dp);
                divider.setBackgroundColor(colorHairline);
                box.addView(divider);
            }
        }
        // 展开入口：超出 5 条时显示，点一下展开/收起
        if (tvExpand != null) {
            // Based on all records, not the rows shown. For example, 8 records give 3 more, and
            // the link stays visible while expanded so the ledger can collapse again.
            int more = records.size() - 5;
            if (more > 0) {
                tvExpand.setVisibility(View.VISIBLE);
                tvExpand.setText(ledgerExpanded ? ""
                        : "展开全部（还有 " + more + "");
                tvExpand.setOnClickListener(
                        new LearningProgressClickListener(this, 0));
            } else {
                tvExpand.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the attempts text only for records with at least one attempt. Otherwise it returns a
     * fixed string.
     */
    public static String formatScore(MasteryRecord r) {
        // 有尝试次数时附上尝试次数
        if (r.attempts > 0) {
            return "" + r.attempts + "";
        }
        return "";
    }

    /**
     * The id must exist and refer to a TextView, or the cast or the setText call throws.
     */
    public final void setTextById(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Literal-first equals makes null safe. Null and any unknown key both get the first subject's
     * colour.
     */
    public final int colorForSubject(String category) {
        // 按科目取色，其余归语文色
        if ("MATH".equals(category)) return colorMath;
        if ("ENGLISH".equals(category)) return colorEnglish;
        if ("POETRY".equals(category)) return colorPoetry;
        return colorYuwen;
    }

    /** 最近活跃单行：按显示名聚合，记科目、次数与最近一次时间。 */
    public static final class RecentSubject {
        /**
         * Number of log entries merged under this row's label.
         */
        public int count;
        /**
         * Epoch milliseconds of the newest merged entry, or 0 until one with a positive timestamp
         * is seen.
         */
        public long lastTime;
        public final String label;
        /**
         * The detail of the first entry seen for this label. colorForSubject compares it against
         * the subject keys.
         */
        public final String subject;

        public RecentSubject(String label, String subject) {
            this.label = label;
            this.subject = subject;
        }
    }

    /** 弱点总览单行。 */
    public static final class MistakeSubject {
        /**
         * Number of non-null mistake records in this subject and group.
         */
        public int count;
        /**
         * subject is one of the four subject keys, group is never null, and displayName is the
         * text shown in the row.
         */
        public final String subject, group, displayName;

        /**
         * Constructed once per subject and group key the first time that key is seen, and its
         * count starts at zero.
         */
        public MistakeSubject(String subject, String group, String displayName) {
            this.subject = subject;
            this.group = group;
            this.displayName = displayName;
        }
    }

}
