/*
 * Checks that a finished round flows through StudyStats and StudyUtils into the shared
 * preferences: counters per subject, a JSON study log, mastery records, the set of study days and
 * the daily streak. The first test drives a real SymbolExamActivity round and then opens the
 * achievement, record and progress screens, which read back the same stored data. The other tests
 * seed the preferences directly to check streak rollover, count clamping, subject buckets and the
 * log's size cap. Every test starts from Robolectric's fresh application storage.
 */
package app.quiz2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.LearningProgressActivity;
import com.melvovex.studybox.activity.StudyAchievementActivity;
import com.melvovex.studybox.activity.StudyRecordActivity;
import com.melvovex.studybox.activity.math.SymbolExamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.stats.StudyUtils;
import app.study.MasteryRecord;
import app.study.MasteryTracker;
import math.topic.ComparisonTopic;

/** A finished round is recorded (counters, log, mastery, study days, streak) and shown. */
@RunWith(RobolectricTestRunner.class)
public class StudyStatsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly, stopping at the first match.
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
     * Casts without a check, so the id must belong to a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedRoundIsRecordedAndShownOnTheRecordScreens() {
        // SymbolLevelActivity starts the exam with the chosen topic as "type".
        Intent start = new Intent(context, SymbolExamActivity.class).putExtra("type", ComparisonTopic.COMPARE_BASIC);
        // setup() runs create, start and resume, so the first question and its option buttons
        // exist.
        SymbolExamActivity exam = Robolectric.buildActivity(SymbolExamActivity.class, start).setup().get();
        // Clicks the button whose label equals the answer, so all 10 questions are answered
        // correctly.
        for (int q = 0; q < exam.totalQuestions; q++) {
            String answer = exam.currentQuestion.answer;
            for (int i = 0; i < exam.layoutOptions.getChildCount(); i++) {
                Button option = (Button) exam.layoutOptions.getChildAt(i);
                if (option.getText().toString().equals(answer)) {
                    option.performClick();
                    break;
                }
            }
            // Moves the main looper 1100 ms ahead so the delayed move to the next question, or to
            // the result dialog after the last one, can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        SharedPreferences prefs = StudyStats.prefs(context);
        // One round of 10 questions, all correct, counted in both the total and the math bucket.
        assertEquals(1, prefs.getInt("rounds_total", 0));
        assertEquals(1, prefs.getInt("rounds_math", 0));
        assertEquals(10, prefs.getInt("questions_total", 0));
        assertEquals(10, prefs.getInt("correct_total", 0));
        assertTrue(StudyStats.studyDays(context).contains(StudyStats.dateKey(0)));
        assertEquals(1, StudyStats.currentStreak(context));
        // Log entries hold the date key in subject and the subject code in detail, as the last
        // check in the session test also shows, so looking up today's key returns today's rounds.
        List<StudyStats.StudyLogEntry> today = StudyStats.logsForSubject(context, StudyStats.dateKey(0));
        assertEquals(1, today.size());
        assertEquals("MATH", today.get(0).detail);
        // result holds the title of the round.
        assertEquals("符号达人", today.get(0).result);
        List<MasteryRecord> mastery = MasteryTracker.loadRecords(context);
        assertEquals(1, mastery.size());
        assertEquals("MATH", mastery.get(0).category);
        assertTrue(mastery.get(0).mastered);

        StudyAchievementActivity achievement = Robolectric.buildActivity(StudyAchievementActivity.class).setup().get();
        assertEquals("今日已达成", text(achievement, R.id.tv_today_status));
        assertEquals("1", text(achievement, R.id.tv_big_streak));
        assertEquals("1", text(achievement, R.id.tv_days_total));

        StudyRecordActivity record = Robolectric.buildActivity(StudyRecordActivity.class).setup().get();
        // The record screen lists the day's round as the subject name and the round title.
        assertTrue(shows(record.findViewById(R.id.ll_day_detail), "数学 · 符号达人"));
        assertEquals("1", text(record, R.id.tv_day_mastered));

        LearningProgressActivity progress = Robolectric.buildActivity(LearningProgressActivity.class).setup().get();
        assertEquals("10", text(progress, R.id.tv_lp_kpi1));
        // 100 matches 10 correct out of 10 expressed as a percentage.
        assertEquals("100", text(progress, R.id.tv_lp_kpi2));
        assertEquals("1", text(progress, R.id.tv_lp_mastered));
    }

    @Test
    public void streakGrowsOnConsecutiveDaysAndRestartsAfterAGap() {
        SharedPreferences prefs = StudyStats.prefs(context);
        String yesterday = StudyStats.dateKey(-1);
        // Seeds yesterday as the last study day with a streak of 4, so studying today continues
        // the streak.
        prefs.edit().putStringSet("study_days", new HashSet<>(Arrays.asList(yesterday)))
                .putString("last_study_date", yesterday).putInt("streak", 4).putInt("best_streak", 4).commit();
        // Yesterday was the last day, so the streak grows to 5 and best_streak follows it.
        StudyStats.recordToday(context);
        assertEquals(5, StudyStats.currentStreak(context));
        assertEquals(5, prefs.getInt("best_streak", 0));
        // A second round on the same day leaves the streak at 5, and the day set holds only
        // yesterday and today.
        StudyStats.recordToday(context);
        assertEquals(5, prefs.getInt("streak", 0));
        assertEquals(2, StudyStats.studyDays(context).size());

        // Forty days back always falls in an earlier month, since no month is longer than 31 days.
        String longAgo = StudyStats.dateKey(-40);
        prefs.edit().putStringSet("study_days", new HashSet<>(Arrays.asList(longAgo)))
                .putString("last_study_date", longAgo).putInt("streak", 7).putInt("best_streak", 9).commit();
        // The stored streak of 7 reads as 0 because the last study day is neither today nor
        // yesterday.
        assertEquals(0, StudyStats.currentStreak(context));
        assertEquals(0, StudyStats.monthlyCount(context));
        // After the gap the streak restarts at 1, while the earlier best of 9 is kept.
        StudyStats.recordToday(context);
        assertEquals(1, StudyStats.currentStreak(context));
        assertEquals(9, prefs.getInt("best_streak", 0));
        assertEquals(1, StudyStats.monthlyCount(context));
        assertEquals("本月已打卡 1 天，继续加油！", StudyStats.streakMessage(context));
    }

    @Test
    public void sessionCountsClampAndUnknownSubjectsGoToOther() {
        // Arguments are the subject code, the title, an optional subtitle, the question count and
        // the correct count; 9 correct out of 5 is cut down to 5, and WORDS is counted as yuwen.
        StudyUtils.recordStudySession(context, "WORDS", "词语", "第一组", 5, 9);
        // The ALL code falls into the other bucket, and a null subtitle and zero counts are still
        // recorded as a round.
        StudyUtils.recordStudySession(context, "ALL", "混合", null, 0, 0);
        SharedPreferences prefs = StudyStats.prefs(context);
        assertEquals(2, prefs.getInt("rounds_total", 0));
        assertEquals(1, prefs.getInt("rounds_yuwen", 0));
        assertEquals(1, prefs.getInt("rounds_other", 0));
        assertEquals(5, prefs.getInt("questions_total", 0));
        assertEquals(5, prefs.getInt("correct_total", 0));
        List<StudyStats.StudyLogEntry> log = StudyStats.readLog(prefs);
        assertEquals("YUWEN", log.get(0).detail);
        assertEquals("", log.get(1).detail);
        // The entry's subject field holds today's date key, not a subject name.
        assertEquals(StudyStats.dateKey(0), log.get(1).subject);
    }

    @Test
    public void logKeepsTheLatest300AndBadJsonReadsEmpty() {
        SharedPreferences prefs = StudyStats.prefs(context);
        // Malformed JSON reads as an empty log instead of throwing.
        prefs.edit().putString("study_log", "{not json").commit();
        assertTrue(StudyStats.readLog(prefs).isEmpty());

        // Fills the log to exactly its 300-entry limit, oldest first.
        List<StudyStats.StudyLogEntry> full = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            StudyStats.StudyLogEntry e = new StudyStats.StudyLogEntry();
            e.subject = "20240101";
            e.result = String.format(Locale.US, "old%d", i);
            full.add(e);
        }
        prefs.edit().putString("study_log", StudyStats.gson.toJson(full)).commit();
        // Appending a 301st entry drops old0, so old1 moves to the front and the new round is
        // last.
        StudyUtils.recordStudySession(context, "POETRY", "飞花令", null, 3, 2);
        List<StudyStats.StudyLogEntry> log = StudyStats.readLog(prefs);
        assertEquals(300, log.size());
        assertEquals("old1", log.get(0).result);
        assertEquals("飞花令", log.get(299).result);
        assertEquals("POETRY", log.get(299).detail);
    }
}
