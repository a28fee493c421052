/*
 * Fills the study achievement screen once, in onCreate, with a dated header, the saved avatar and
 * name, a streak line, today's status, seven week dots and four count tiles. Every figure comes
 * from StudyStats, mostly from its set of studied day keys. The streak is read once and reused
 * wherever it appears. The icon actions and shortcut buttons pass this activity and a numeric code
 * to listener classes, so their behavior lives in those classes.
 */
package com.melvovex.studybox.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.listeners.AchievementNavListener;
import app.listeners.StudyReportRunnable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import app.quiz2.StudyStats;

import app.util.ActivityUiHelper;

import app.ui.AvatarProfile;

/**
 * 学习成果：本月打卡、本周打卡点与连续统计。
 */
public class StudyAchievementActivity extends AppCompatActivity {

    /**
     * Writes an integer as plain decimal text into the view with this id; that view must be a
     * TextView or the cast throws.
     */
    public final void setStat(int id, int value) {
        ((TextView) findViewById(id)).setText(String.valueOf(value));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_achievement);
        ActivityUiHelper.setTitleBar(this, "学习印记");

        // Both icon actions use the same StudyReportRunnable class, told apart only by the code 0
        // or 1.
        ActivityUiHelper.setIconActions(getWindow().getDecorView(),
                R.drawable.ic_word_calendar, new StudyReportRunnable(this,0),
                R.drawable.ic_share, new StudyReportRunnable(this,1),
                -5670593);

        // 快捷入口
        findViewById(R.id.btn_goto_record).setOnClickListener(new AchievementNavListener(this,0));
        findViewById(R.id.btn_goto_progress).setOnClickListener(new AchievementNavListener(this,1));

        Calendar cal = Calendar.getInstance();

        ((TextView) findViewById(R.id.tv_report_month))
                .setText(cal.get(Calendar.YEAR) + " 年 " + (cal.get(Calendar.MONTH) + 1)
                        + " 月 " + cal.get(Calendar.DAY_OF_MONTH) + " 日 · 成长记录");

        // 顶牌：头像 + 用户名 + 连续天数
        ((ImageView) findViewById(R.id.iv_avatar)).setImageResource(AvatarProfile.getSavedAvatarRes(this));
        ((TextView) findViewById(R.id.tv_user_name)).setText(AvatarProfile.getUserName(this));

        // Read once so that the encouragement line, the large number and the streak tile all show
        // the same value.
        int streak = StudyStats.currentStreak(this); // 连续天数

        // 「已连续坚持打卡 N 天」；0 天时给鼓励语
        ((TextView) findViewById(R.id.tv_encouragement)).setText(streak > 0
                ? "已连续坚持打卡 " + streak + " 天"
                : "今天是有所收获的一天");

        // 今天是否已达成
        TextView tvToday = findViewById(R.id.tv_today_status);
        // Today counts as done only if the StudyStats day set contains the key from dateKey(0);
        // the text and its color both follow this one flag.
        boolean doneToday = StudyStats.studyDays(this).contains(StudyStats.dateKey(0));
        tvToday.setText(doneToday ? "今日已达成" : "今日待启程");
        tvToday.setTextColor(doneToday ? -5670593 : -7700110);

        // 大数字：连续天数
        ((TextView) findViewById(R.id.tv_big_streak)).setText(String.valueOf(streak));

        // 本周七颗点：已打卡与未打卡用不同背景（程序化生成，避免重复写 7 段布局）
        LinearLayout weekRow = findViewById(R.id.ll_week_dots);
        if (weekRow != null) {
            // Clears whatever the layout already holds, so the row ends up with exactly the seven
            // dots built below.
            weekRow.removeAllViews();
            HashSet<String> weekDays = StudyStats.studyDays(this);
            // Converts Calendar's Sunday=1…Saturday=7 into days since Monday: Monday gives
            // (2+5)%7=0, Wednesday (4+5)%7=2 and Sunday (1+5)%7=6. The row runs Monday to Sunday,
            // and dot i lies i - index days from today.
            int index = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
            float density = getResources().getDisplayMetrics().density;
            int dotPx = Math.round(22 * density);
            int dotGap = Math.round(6 * density);
            for (int i = 0; i < 7; i++) {
                // A fresh Calendar on each pass keeps every offset relative to today instead of
                // adding up across iterations.
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_YEAR, i - index);
                // Uses the same yyyyMMdd shape with Locale.US digits as the record calendar's
                // lookups, so the key can match entries in the day set.
                String key = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
                TextView dot = new TextView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotPx, dotPx);
                lp.leftMargin = dotGap / 2;
                lp.rightMargin = dotGap / 2;
                dot.setLayoutParams(lp);
                dot.setGravity(Gravity.CENTER);
                if (weekDays.contains(key)) dot.setBackgroundResource(R.drawable.bg_day_checked);
                else dot.setBackgroundResource(R.drawable.bg_day_unchecked);
                weekRow.addView(dot);
            }
        }

        // 总览：本月 / 连续 / 累计 / 最长
        int month = StudyStats.monthlyCount(this);
        setStat(R.id.tv_days_month, month);
        setStat(R.id.tv_days_streak, streak);
        setStat(R.id.tv_days_total, StudyStats.studyDays(this).size());
        // Read straight from the preferences under best_streak; 0 is shown when nothing is stored.
        setStat(R.id.tv_days_best, StudyStats.prefs(this).getInt("best_streak", 0));

        // 底部金句
        ((TextView) findViewById(R.id.tv_footer_motto)).setText(StudyStats.streakMessage(this));
        ((TextView) findViewById(R.id.tv_summary_footer))
                .setText("本月已打卡 " + month + " 天 · 查看日历与明细 →");
    }
}
