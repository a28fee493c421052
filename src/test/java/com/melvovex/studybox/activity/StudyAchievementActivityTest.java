/*
 * Drives the study-achievement screen end to end: each test seeds study records through StudyStats
 * or StudyUtils, builds the activity (directly or by clicking through MainActivity), then reads
 * its text views, week dots, share dialog and the intents it fires. The shared helpers text and
 * next read a view's text or assert and return the next started activity. FileProvider roots are
 * cleared around every test because the share path resolves a content URI against per-test data
 * directories.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melvovex.studybox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;

import app.quiz2.StudyStats;
import app.stats.StudyUtils;

/** 学习印记 from the main screen, its figures, week dots, share card and save. */
@RunWith(RobolectricTestRunner.class)
public class StudyAchievementActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Host: FileProvider keeps each authority's roots in a static map, but every test gets new data dirs. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Runs both before and after each test, so neither this class nor a later one starts with
        // roots cached from an earlier run's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fails with a class-name mismatch, not a null check, so a missing launch surfaces as a
     * NullPointerException on getComponent.
     */
    private static Intent next(android.app.Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mainEntryShowsStreakDaysWeekAndLinks() {
        // Yesterday is marked studied with a streak of 2 and a best of 6, so today's recorded
        // session should extend the streak rather than restart it.
        String yesterday = StudyStats.dateKey(-1);
        StudyStats.prefs(context).edit().putStringSet("study_days", new HashSet<>(Arrays.asList(yesterday)))
                .putString("last_study_date", yesterday).putInt("streak", 2).putInt("best_streak", 6).commit();
        StudyUtils.recordStudySession(context, "YUWEN", "汉字听写", "第一课", 10, 8);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_study_entry).performClick();
        StudyAchievementActivity a = Robolectric.buildActivity(StudyAchievementActivity.class,
                next(main, StudyAchievementActivity.class)).setup().get();

        // Traced expectations: yesterday's streak 2 plus today's session gives 3; the study days
        // are yesterday and today, so the total is 2; 3 is below the stored best of 6, so best
        // stays 6.
        assertEquals("3", text(a, R.id.tv_big_streak));
        assertEquals("3", text(a, R.id.tv_days_streak));
        assertEquals("2", text(a, R.id.tv_days_total));
        assertEquals("6", text(a, R.id.tv_days_best));
        assertEquals("今日已达成", text(a, R.id.tv_today_status));
        assertEquals("已连续坚持打卡 3 天", text(a, R.id.tv_encouragement));
        LinearLayout week = a.findViewById(R.id.ll_week_dots);
        assertEquals(7, week.getChildCount());
        // Maps Calendar's Sunday=1..Saturday=7 onto a Monday-first row: Monday (2+5)%7=0, Saturday
        // (7+5)%7=5, Sunday (1+5)%7=6.
        int todayIndex = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(R.drawable.bg_day_checked,
                shadowOf(week.getChildAt(todayIndex).getBackground()).getCreatedFromResId());

        // group_action_1 opens the record calendar and btn_goto_progress the progress page; each
        // click is checked before the next so getNextStartedActivity pops them in order.
        a.findViewById(R.id.group_action_1).performClick();
        next(a, StudyRecordActivity.class);
        a.findViewById(R.id.btn_goto_progress).performClick();
        next(a, LearningProgressActivity.class);
    }

    @Test
    public void nothingStudiedYetShowsTheStartState() {
        // No seeded data, so every figure starts from an empty preference store and the screen
        // must show its not-yet-started wording.
        StudyAchievementActivity a = Robolectric.buildActivity(StudyAchievementActivity.class).setup().get();
        assertEquals("今日待启程", text(a, R.id.tv_today_status));
        assertEquals("今天是有所收获的一天", text(a, R.id.tv_encouragement));
        assertEquals("0", text(a, R.id.tv_days_total));
        assertEquals("刚刚启程，今天就开始第一次打卡吧", text(a, R.id.tv_footer_motto));
    }

    @Test
    public void shareCardPreviewsTheReportAndSavesIt() {
        StudyStats.recordToday(context);
        StudyAchievementActivity a = Robolectric.buildActivity(StudyAchievementActivity.class).setup().get();
        a.findViewById(R.id.group_action_2).performClick();
        // The share card is built and shown through the main looper, so the dialog only exists
        // after the queue is drained.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView preview = dialog.findViewById(R.id.iv_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview must hold a rendered bitmap, and the test pins its height at 1440 pixels.
        assertEquals(1440, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());

        // Host: the gallery's content provider hands out a plain stream for the row it inserts.
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // Resetting the id counter makes the image row the save inserts get the id the stream
        // below is registered for, so the written bytes land in gallery.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        dialog.findViewById(R.id.btn_secondary).performClick();
        assertEquals("已保存到相册（Pictures/StudyBox）", ShadowToast.getTextOfLatestToast());
        // Only the first 13 characters, exactly the length of study_report_, are compared.
        assertEquals("study_report_", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DISPLAY_NAME).substring(0, 13));
        assertTrue(gallery.size() > 0);

        // The share card is opened again and its primary button used; the send intent arrives
        // wrapped in an ACTION_CHOOSER intent under EXTRA_INTENT.
        a.findViewById(R.id.group_action_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_primary).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image must be a content URI under the app's FileProvider authority, which is
        // why the provider roots are cleared around each test.
        assertEquals("com.melvovex.studybox.fileprovider", image.getAuthority());
    }
}
