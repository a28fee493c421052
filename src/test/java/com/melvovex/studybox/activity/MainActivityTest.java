/*
 * Opens the home page directly and checks what it builds from stored preferences. This covers the
 * greeting with the user's name, the trial notice from the stored trial end, the study streak and
 * the avatar. It also covers the profile dialog that edits the name and avatar, and the page each
 * card opens. The auth preferences are fetched before each test, so a case can change them and
 * call updateAuthNotice again.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.GameMenuActivity;
import com.melvovex.studybox.activity.subject.SubjectPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.quiz2.StudyStats;

/** The home page is behind the licence check (which the stand-in always refuses), so it is opened directly. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences auth;

    @Before
    public void hostClock() {
        // Moves Robolectric's clock to the real current time, so the times the app reads line up
        // with the wall-clock strings that fromNow builds.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        auth = app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE);
    }

    /**
     * Formats now plus an offset in the pattern the trial end is stored in; a negative offset
     * gives a time in the past.
     */
    static String fromNow(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() + millis));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view and names the activity it starts; when the intent carries start_index, that
     * index is appended after #, so a subject card reads like Name#3.
     */
    private static String opened(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        String name = next.getComponent().getClassName();
        return next.hasExtra("start_index") ? name + "#" + next.getIntExtra("start_index", -1) : name;
    }

    @Test
    public void homeShowsGreetingTrialStreakAvatarAndEachCardOpensItsPage() {
        app.getSharedPreferences("StudyAppPrefs", Context.MODE_PRIVATE).edit()
                .putString("user_name", "乐乐").putString("user_avatar", "avatar_03").commit();
        // auth_type 0 keeps the trial notice shown; an end three days and one hour away still
        // reads as 3 days while the test runs, because the extra hour covers the elapsed time.
        auth.edit().putInt("auth_type", 0).putString("trial_expire_time", fromNow(3 * 86400000L + 3600000L)).commit();
        // Studying once today gives a one-day streak.
        StudyStats.recordToday(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The same hour buckets as the greeting: 6 to 11 is morning, 12 to 17 is afternoon and any
        // other hour is evening, so 13:00 gives 下午好.
        String hello = hour >= 6 && hour < 12 ? "早上好" : hour >= 12 && hour < 18 ? "下午好" : "晚上好";
        assertTrue(text(main, R.id.tv_greeting).startsWith(hello + ", 乐乐"));
        assertEquals("🎁 试用剩余 3 天", text(main, R.id.tv_auth_notice));
        assertEquals("太棒啦！已经坚持 1 天", text(main, R.id.tv_study_streak));
        Drawable avatar = ((ImageView) main.findViewById(R.id.iv_avatar)).getDrawable();
        assertEquals(R.drawable.avatar_03, shadowOf(avatar).getCreatedFromResId());

        // the avatar opens the edit-profile dialog: new name, another avatar, save
        main.findViewById(R.id.iv_avatar).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        ((EditText) profile.findViewById(R.id.et_name)).setText("小明");
        ((ViewGroup) profile.findViewById(R.id.grid_avatars)).getChildAt(5).performClick();
        profile.findViewById(R.id.btn_save).performClick();
        assertTrue(text(main, R.id.tv_greeting).startsWith(hello + ", 小明"));
        assertEquals("avatar_06", app.getSharedPreferences("StudyAppPrefs", Context.MODE_PRIVATE).getString("user_avatar", ""));

        // The four subject cards open the same pager at start indexes 0 to 3.
        assertEquals(SubjectPagerActivity.class.getName() + "#0", opened(main, R.id.card_chinese));
        assertEquals(SubjectPagerActivity.class.getName() + "#1", opened(main, R.id.card_english));
        assertEquals(SubjectPagerActivity.class.getName() + "#2", opened(main, R.id.card_poetry));
        assertEquals(SubjectPagerActivity.class.getName() + "#3", opened(main, R.id.card_math));
        assertEquals(GameMenuActivity.class.getName(), opened(main, R.id.card_game));
        assertEquals(AppToolboxActivity.class.getName(), opened(main, R.id.card_toolbox));
        assertEquals(StudyAchievementActivity.class.getName(), opened(main, R.id.btn_study_entry));
        assertEquals(MyActivity.class.getName(), opened(main, R.id.iv_my_center));
    }

    @Test
    public void trialNoticeCountsDownFromTheStoredTrialEndAndHidesForMembers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView notice = main.findViewById(R.id.tv_auth_notice);
        assertEquals("⚠️ 试用已到期，请开通会员", notice.getText().toString()); // nothing stored reads as expired

        // A past end and a value not in the yyyy-MM-dd HH:mm:ss pattern both read as expired; two
        // hours and a minute left shows as whole hours, and 20 seconds left still shows 1 minute.
        String[][] cases = {
                {fromNow(-60000L), "⚠️ 试用已到期，请开通会员"},
                {"2026/01/01", "⚠️ 试用已到期，请开通会员"},
                {fromNow(2 * 3600000L + 60000L), "🎁 试用剩余 2 小时"},
                {fromNow(20000L), "🎁 试用剩余 1 分钟"},
        };
        for (String[] c : cases) {
            auth.edit().putString("trial_expire_time", c[0]).commit();
            main.updateAuthNotice();
            // The stored value doubles as the assert message, so a failure names its case.
            assertEquals(c[0], c[1], notice.getText().toString());
        }
        // auth_type 1 hides the notice entirely.
        auth.edit().putInt("auth_type", 1).commit();
        main.updateAuthNotice();
        assertEquals(View.GONE, notice.getVisibility());
    }
}
