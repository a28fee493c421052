/*
 * Shows a month calendar of studied days and, below it, the mastery records saved for one selected
 * day. onCreate settles the selected day (today or a valid extra_date) and the shown year and
 * month, then calls renderMonth and renderDayDetail. Both methods read the fields year, month and
 * selectedDate, while shiftMonth changes only year and month before it redraws the grid. Day cells
 * and review links give a code, this activity and a date key or record to
 * MultiActionClickListener. The month buttons use StudyRecordClickListener with codes 0 and 1.
 */
package com.melvovex.studybox.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.MasteryRingView;

import app.listeners.MultiActionClickListener;
import app.listeners.RecordComparator;
import app.listeners.StudyRecordClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

import app.quiz2.StudyStats;
import app.stats.StudyUtils;

import app.study.MasteryRecord;
import app.study.LastUpdatedExtractor;
import app.study.MasteryTracker;

import app.util.ActivityUiHelper;

/**
 * 学习记录：月历看学过哪天 + 底部当天学了什么
 */
public class StudyRecordActivity extends AppCompatActivity {

    /**
     * The month being shown is 1-based; renderMonth subtracts one before passing it to Calendar.
     */
    public int year,
            month; // 当前展示的年 / 月（1-12）
    /**
     * Captured once at creation and used both for today's key and as the latest month that
     * shiftMonth allows.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Compared by string equality with calendar cell keys and record dates, so it must stay in
     * 8-digit yyyyMMdd form.
     */
    public String selectedDate; // 选中的那一天 yyyyMMdd

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_record);
        ActivityUiHelper.setTitleBar(this, "学习记录");

        selectedDate = getTodayDate();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;

        String dateParam = getIntent().getStringExtra("extra_date");
        // A missing extra, or one of any other length, leaves today selected.
        if (dateParam != null && dateParam.length() == 8) {
            // 只接受 8 位全数字、月份合法的日期
            boolean allDigits = true;
            for (int i = 0; i < dateParam.length(); i++) {
                if (!Character.isDigit(dateParam.charAt(i))) {
                    allDigits = false;
                    break;
                }
            }
            // Beyond the digit check, only the month part is range-checked before the extra
            // replaces today.
            if (allDigits) {
                String validDate = dateParam;
                // Parsing cannot throw here, because the loop above confirmed that every character
                // is a digit.
                int m = Integer.parseInt(validDate.substring(4, 6));
                if (m >= 1 && m <= 12) {
                    selectedDate = validDate;
                    year = Integer.parseInt(validDate.substring(0, 4));
                    month = Integer.parseInt(validDate.substring(4, 6));
                }
            }
        }

        findViewById(R.id.btn_month_prev).setOnClickListener(new StudyRecordClickListener(this, 0));
        findViewById(R.id.btn_month_next).setOnClickListener(new StudyRecordClickListener(this, 1));

        // Uses dateKey(0) rather than selectedDate, so this label always speaks about today even
        // when the extra picked another day.
        boolean doneToday = StudyStats.studyDays(this).contains(StudyStats.dateKey(0));
        TextView tvToday = findViewById(R.id.tv_record_today);
        // The label is optional in the layout; without it this check is skipped.
        if (tvToday != null) {
            tvToday.setText(doneToday ? "今天已打卡 ✓" : "今天还没打卡");
            tvToday.setTextColor(doneToday ? -5670593 : -7700110);
        }

        // Both renders need year, month and selectedDate settled first, which is why they run
        // last.
        renderMonth(year, month);
        renderDayDetail();
    }

    /**
     * Moves the shown month by delta and wraps across year ends for a step of one, so month 1 with
     * delta -1 becomes month 12 of the previous year. A target later than calendar's month is
     * ignored, so the grid never pages forward past it. selectedDate and the detail list stay
     * unchanged.
     */
    public final void shiftMonth(int delta) {
        int ty = year, tm = month + delta;
        if (tm < 1) {
            tm = 12;
            ty--;
        } else if (tm > 12) {
            tm = 1;
            ty++;
        }
        if (ty > calendar.get(Calendar.YEAR) ||
                (ty == calendar.get(Calendar.YEAR) && tm > calendar.get(Calendar.MONTH) + 1)) return;
        year = ty;
        month = tm;
        renderMonth(year, month);
    }

    /**
     * Zero-padded with Locale.US digits so the result matches the keys built in renderMonth.
     */
    public final String getTodayDate() {
        return String.format(Locale.US, "%04d%02d%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Rebuilds the whole grid on each call: seven weekday headers, blank cells up to the first
     * weekday, then one clickable cell per day.
     */
    public final void renderMonth(int year, int month) {
        TextView tvMonth = findViewById(R.id.tv_record_month);
        tvMonth.setText(year + " 年 " + month + " 月");

        GridLayout grid = findViewById(R.id.grid_calendar);
        grid.removeAllViews();

        for (String c : WEEKDAY_LABELS) {
            TextView h = new TextView(this);
            h.setText(c);
            h.setGravity(Gravity.CENTER);
            h.setTextSize(12);
            h.setTextColor(-6647420);
            h.setLayoutParams(createDayCellParams());
            grid.addView(h);
        }

        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.set(year, month - 1, 1);
        // Sunday maps to 0 and Saturday to 6, which matches the Sunday-first WEEKDAY_LABELS; a
        // month starting on a Wednesday (4) gets three blank cells.
        int firstWeekDay = dayCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        // getActualMaximum gives the real length of this month, including a leap-year February.
        int totalDays = dayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        HashSet<String> studyDays = StudyStats.studyDays(this);
        String monthPrefix = String.format(Locale.US, "%04d%02d", year, month);

        for (int i = 0; i < firstWeekDay; i++) {
            TextView blank = new TextView(this);
            blank.setLayoutParams(createDayCellParams());
            grid.addView(blank);
        }

        for (int day = 1; day <= totalDays; day++) {
            // Built in the same yyyyMMdd form as selectedDate, so the equality check below can
            // find the selected cell.
            String dateKey = monthPrefix + String.format(Locale.US, "%02d", day);
            boolean checked = studyDays.contains(dateKey);
            boolean selected = dateKey.equals(selectedDate);

            FrameLayout cell = new FrameLayout(this);
            cell.setLayoutParams(createDayCellParams());
            cell.setOnClickListener(new MultiActionClickListener(22,this,dateKey));

            TextView tvDay = new TextView(this);
            tvDay.setText(String.valueOf(day));
            tvDay.setGravity(Gravity.CENTER);
            tvDay.setTextSize(14);
            // A studied day gets the filled background and white text; the selected color and bold
            // apply only to days with no study record.
            if (checked) {
                tvDay.setTextColor(Color.WHITE);
                tvDay.setBackgroundResource(R.drawable.bg_day_checked);
            } else {
                tvDay.setTextColor(selected ? -5670593 : -13751772);
                if (selected) tvDay.setTypeface(null, Typeface.BOLD);
            }

            // The number sits in a fixed 34dp box centered in the cell, so its background keeps
            // one size whatever the cell width.
            tvDay.setLayoutParams(new FrameLayout.LayoutParams(
                    dpToPx(34), dpToPx(34), Gravity.CENTER));
            cell.addView(tvDay);
            grid.addView(cell);
        }
    }

    /**
     * Rebuilds the panel for selectedDate: the title, mastered and pending counts with the ring,
     * then one card per record or an empty notice.
     */
    public final void renderDayDetail() {
        TextView tvTitle = findViewById(R.id.tv_detail_title);
        tvTitle.setText((getTodayDate().equals(selectedDate)
                ? "今天"
                : (String) parseSelectedDateFormatted()) + " 学了什么");

        LinearLayout container = findViewById(R.id.ll_day_detail);
        container.removeAllViews(); // 先清空，保证无数据时不会残留上次列表

        String prefix = selectedDate;
        ArrayList<MasteryRecord> records;
        // Loading, filtering and the first sort happen while the MasteryTracker class lock is
        // held; null entries and records whose date is not exactly selectedDate are dropped.
        synchronized (MasteryTracker.class) {
            records = new ArrayList<>();
            if (!TextUtils.isEmpty(prefix)) {
                for (MasteryRecord mr : MasteryTracker.loadRecords(this)) {
                    if (mr != null && prefix.equals(mr.date)) {
                        records.add(mr);
                    }
                }
                // Sorts newest first by the value LastUpdatedExtractor(1) takes from each record.
                // The later RecordComparator sort replaces this order, but List.sort is stable, so
                // this order stays among records that comparator treats as equal.
                records.sort(Comparator.comparingLong(new LastUpdatedExtractor(1)).reversed());
            }
        }

        int mastered = 0;
        int pending = 0;
        for (MasteryRecord mr : records) {
            if (mr.mastered) mastered++;
            else pending++;
        }

        View rowDayMastery = findViewById(R.id.row_day_mastery);
        MasteryRingView dayRing = findViewById(R.id.view_day_ring);
        // The row is hidden on a day without records; the two count views inside it are looked up
        // without a null check, so the layout must provide them.
        if (records.isEmpty()) {
            if (rowDayMastery != null) rowDayMastery.setVisibility(View.GONE);
        } else {
            if (rowDayMastery != null) rowDayMastery.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_day_mastered)).setText(String.valueOf(mastered));
            ((TextView) findViewById(R.id.tv_day_pending)).setText(String.valueOf(pending));
            if (dayRing != null) {
                dayRing.highlight = true;
                dayRing.masteredCount = Math.max(0, mastered);
                dayRing.pendingCount = Math.max(0, pending);
                dayRing.invalidate();
            }
        }

        // Returning here skips the card loop; the container was cleared above, so only the notice
        // shows.
        if (records.isEmpty()) {
            TextView emptyTip = new TextView(this);
            emptyTip.setText("这天还没有学习记录");
            emptyTip.setTextSize(14);
            emptyTip.setTextColor(-6647420);
            emptyTip.setPadding(0, dpToPx(6), 0, dpToPx(6));
            container.addView(emptyTip);
            return;
        }

        records.sort(new RecordComparator(1));

        for (MasteryRecord mr : records) {
            // 卡片
            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.HORIZONTAL);
            card.setGravity(Gravity.CENTER_VERTICAL);
            card.setPadding(0, dpToPx(8), 0, dpToPx(8));

            ImageView dot = new ImageView(this);
            int size = dpToPx(20);
            dot.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            dot.setImageResource(mr.mastered ? R.drawable.ic_check_circle : R.drawable.ic_warn_circle);
            card.addView(dot);


            LinearLayout text = new LinearLayout(this);
            text.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            tp.leftMargin = dpToPx(12);
            text.setLayoutParams(tp);

            TextView tvName = new TextView(this);
            String catName = "其它";
            try {
                catName = StudyUtils.subjectName(StudyUtils.subjectId(mr.category));
            }catch (Exception ex){} // 无法识别的分类显示「其它」
            StringBuilder titleSb = new StringBuilder(catName);
            // The item is added only when it differs from the subject name, so category name X
            // with item X and group G reads X · G.
            if (!TextUtils.isEmpty(mr.item) && !mr.item.equals(catName)) {
                titleSb.append(" · ").append(mr.item);
            }
            if (!TextUtils.isEmpty(mr.group)) {
                titleSb.append(" · ").append(mr.group);
            }
            tvName.setText(titleSb.toString());
            tvName.setTextSize(14);
            tvName.setTextColor(-13751772);
            tvName.setTypeface(null, Typeface.BOLD);
            tvName.setMaxLines(1);
            tvName.setEllipsize(TextUtils.TruncateAt.END);
            text.addView(tvName);

            TextView sub = new TextView(this);
            String subText;
            // Picks one of three subtitles. A record with no total shows only its attempt count,
            // and a mastered one shows its total as all correct. Any other shows the total, the
            // wrong count and, when getAccuracyPercent is not negative, the percent. With total
            // 10, remaining 3, 70 percent and 2 attempts the text reads 10 题 · 错 3 · 70% · 第 2 遍.
            if (mr.total <= 0) {
                subText = "已练习 " + mr.attempts + " 轮";
            } else if (mr.mastered) {
                subText = mr.total + " 题全对" + describeRound(mr);
            } else {
                int remaining = mr.getRemaining();
                int correctPercent = mr.getAccuracyPercent();
                subText = mr.total + " 题 · 错 " + remaining
                        + (correctPercent >= 0 ? (" · " + correctPercent + "%") : "") + describeRound(mr);
            }
            sub.setText(subText);
            sub.setTextSize(12);
            sub.setTextColor(-6647420);
            LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sp.topMargin = dpToPx(4);
            sub.setLayoutParams(sp);
            text.addView(sub);
            card.addView(text);

            // 未掌握 → 带跳转
            if (!mr.mastered) {
                TextView go = new TextView(this);
                go.setText("去巩固 ›");
                go.setTextSize(13);
                go.setTextColor(-5670593);
                go.setTypeface(null, Typeface.BOLD);
                go.setPadding(dpToPx(10), 0, 0, 0);
                go.setOnClickListener(new MultiActionClickListener(23,this,mr));
                card.addView(go);
            }

            container.addView(card);
        }
    }

    /**
             * 返回「 · 第 N 遍」，未练习过时为空串
             */
            public static String describeRound(MasteryRecord mr) {
                // The leading separator lets callers append the result directly; 3 attempts gives
                // · 第 3 遍.
                return mr.attempts > 0 ? (" · 第 " + mr.attempts + " 遍") : "";
            }

    /**
     * Turns yyyyMMdd into month and day without leading zeros, so month part 03 and day part 05
     * give 3 月 5 日; any parse failure returns selectedDate unchanged.
     */
    private String parseSelectedDateFormatted() {
        try {
            return Integer.parseInt(selectedDate.substring(4, 6)) + " 月 "
                    + Integer.parseInt(selectedDate.substring(6, 8)) + " 日";
        } catch (Exception e) {
            return selectedDate;
        }
    }

    
    /**
     * A width of 0 with column weight 1 splits the row evenly among cells. A new object is made
     * for every cell, because each view keeps its own layout params.
     */
    public final GridLayout.LayoutParams createDayCellParams() {
        GridLayout.LayoutParams p = new GridLayout.LayoutParams();
        p.width = 0;
        p.height = dpToPx(38);
        p.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        return p;
    }

    
    /**
     * Scales by screen density and rounds to the nearest pixel, so 34dp becomes 102px at density
     * 3.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Sunday comes first to line up with the firstWeekDay offset in renderMonth.
     */
    public static final String[] WEEKDAY_LABELS = {"日", "一", "二", "三", "四", "五", "六"};
}
