/*
 * Exercises the study-record calendar: tests seed check-ins and attempts, open StudyRecordActivity
 * directly, from the achievement screen or with an extra_date, then inspect the month header, the
 * day detail panel and the cells of grid_calendar. The helpers shows and find walk a view tree
 * depth-first for a TextView with exact text, and dayCell picks a calendar cell by the number in
 * its first child. The activity's month and selectedDate fields are read directly to check which
 * month and day are in view.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.collection.BelviTorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.quiz2.StudyStats;
import app.study.MasteryTracker;

/** The month calendar and what was learned on a picked day. */
@RunWith(RobolectricTestRunner.class)
public class StudyRecordActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Recursive depth-first search; matches only on the whole text, so a string that merely
     * contains the target is not found.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Same walk as shows but returns the first matching TextView in child order, or null, so the
     * caller can click it.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Only FrameLayout children are day cells; other grid children, such as weekday headers, are
     * skipped.
     */
    private static FrameLayout dayCell(StudyRecordActivity a, int day) {
        GridLayout grid = a.findViewById(R.id.grid_calendar);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof FrameLayout
                    && String.valueOf(day).equals(((TextView) ((FrameLayout) child).getChildAt(0)).getText().toString())) {
                return (FrameLayout) child;
            }
        }
        // A missing day is reported as a test failure instead of a null that would fail later with
        // a less useful error.
        throw new AssertionError("no cell for day " + day);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void todayShowsWhatWasLearnedAndAnotherDayIsEmpty() {
        // One attempt scores 10 of 10 and the other 7 of 10, so today should count one mastered
        // and one pending record.
        StudyStats.recordToday(context);
        MasteryTracker.recordAttempt(context, "MATH", "符号达人", "", 10, 10);
        MasteryTracker.recordAttempt(context, "YUWEN", "汉字听写", "第一课", 10, 7);

        StudyAchievementActivity achievement = Robolectric.buildActivity(StudyAchievementActivity.class).setup().get();
        achievement.findViewById(R.id.btn_goto_record).performClick();
        Intent intent = shadowOf(achievement).getNextStartedActivity();
        StudyRecordActivity a = Robolectric.buildActivity(StudyRecordActivity.class, intent).setup().get();

        assertEquals("今天已打卡 ✓", text(a, R.id.tv_record_today));
        assertEquals("今天 学了什么", text(a, R.id.tv_detail_title));
        assertEquals("1", text(a, R.id.tv_day_mastered));
        assertEquals("1", text(a, R.id.tv_day_pending));
        View detail = a.findViewById(R.id.ll_day_detail);
        assertTrue(shows(detail, "数学 · 符号达人"));
        assertTrue(shows(detail, "10 题全对 · 第 1 遍"));
        assertTrue(shows(detail, "语文 · 汉字听写 · 第一课"));
        // Traced figures for the second attempt: 10 − 7 = 3 wrong and 7/10 = 70%, on its first
        // pass.
        assertTrue(shows(detail, "10 题 · 错 3 · 70% · 第 1 遍"));

        // 去巩固 on the unmastered record opens its mistakes.
        find(detail, "去巩固 ›").performClick();
        Intent consolidate = shadowOf(a).getNextStartedActivity();
        assertEquals(BelviTorActivity.class.getName(), consolidate.getComponent().getClassName());
        assertEquals("YUWEN", consolidate.getStringExtra("extra_subject"));
        assertEquals("汉字听写", consolidate.getStringExtra("extra_module"));

        // Picks a day of the current month other than today: day 1 normally, day 2 when today is
        // the 1st.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int other = today == 1 ? 2 : 1;
        dayCell(a, other).performClick();
        assertEquals(a.month + " 月 " + other + " 日 学了什么", text(a, R.id.tv_detail_title));
        assertTrue(shows(a.findViewById(R.id.ll_day_detail), "这天还没有学习记录"));
        // With no records the mastery row is hidden rather than showing zeros.
        assertEquals(View.GONE, a.findViewById(R.id.row_day_mastery).getVisibility());
    }

    @Test
    public void monthsMoveBackButNotIntoTheFutureAndADayTapKeepsTheMonth() {
        StudyRecordActivity a = Robolectric.buildActivity(StudyRecordActivity.class).setup().get();
        Calendar now = Calendar.getInstance();
        String current = now.get(Calendar.YEAR) + " 年 " + (now.get(Calendar.MONTH) + 1) + " 月";
        // Starting on the current month, the next button must leave the header unchanged because
        // future months are blocked.
        a.findViewById(R.id.btn_month_next).performClick();
        assertEquals(current, text(a, R.id.tv_record_month));

        a.findViewById(R.id.btn_month_prev).performClick();
        Calendar prev = Calendar.getInstance();
        prev.add(Calendar.MONTH, -1);
        String previous = prev.get(Calendar.YEAR) + " 年 " + (prev.get(Calendar.MONTH) + 1) + " 月";
        assertEquals(previous, text(a, R.id.tv_record_month));
        // Day 15 exists in every month, so the cell lookup never fails whichever month prev lands
        // on.
        dayCell(a, 15).performClick();
        assertEquals(previous, text(a, R.id.tv_record_month));
        // selectedDate is checked as yyyyMMdd: it ends in the day and characters 4–5 hold the
        // month, e.g. 20240315 gives 03.
        assertTrue(a.selectedDate.endsWith("15"));
        assertEquals(prev.get(Calendar.MONTH) + 1, Integer.parseInt(a.selectedDate.substring(4, 6)));
    }

    @Test
    public void extraDateOpensThatDayAndABadOneIsIgnored() {
        // An eight-digit yyyyMMdd extra selects both the shown month and the detail day.
        Intent intent = new Intent(context, StudyRecordActivity.class).putExtra("extra_date", "20240305");
        StudyRecordActivity a = Robolectric.buildActivity(StudyRecordActivity.class, intent).setup().get();
        assertEquals("2024 年 3 月", text(a, R.id.tv_record_month));
        assertEquals("3 月 5 日 学了什么", text(a, R.id.tv_detail_title));

        // A non-numeric date is dropped and the page opens on today, with no study rows because
        // nothing was seeded.
        Intent bad = new Intent(context, StudyRecordActivity.class).putExtra("extra_date", "2024ab05");
        StudyRecordActivity b = Robolectric.buildActivity(StudyRecordActivity.class, bad).setup().get();
        assertEquals("今天 学了什么", text(b, R.id.tv_detail_title));
        assertFalse(shows(b.findViewById(R.id.ll_day_detail), "数学"));
    }
}
