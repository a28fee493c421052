/*
 * Robolectric tests of the personal-centre screen, always opened the way a user reaches it:
 * MainActivity is set up, its my-centre icon is clicked, and the Intent it started is fed to a
 * fresh MyActivity. Each test first seeds the StudyBoxAuth preferences, because the status line
 * and the register button are read from those values when the screen is built. The helper text
 * reads a view's text, and opened clicks a row and turns the Intent it started into a short class
 * name that can be compared.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.collection.CollectionHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /**
     * Robolectric gives each test a fresh application, so each test starts with no stored auth
     * values.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Reached from the home page's my-centre icon. */
    private MyActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_my_center).performClick();
        // getNextStartedActivity removes the Intent it returns, so each call of open consumes
        // exactly the one Intent MainActivity started.
        return Robolectric.buildActivity(MyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(MyActivity my, int id) {
        return ((TextView) my.findViewById(id)).getText().toString();
    }

    private static String opened(MyActivity my, int id) {
        my.findViewById(id).performClick();
        Intent next = shadowOf(my).getNextStartedActivity();
        // The regex drops everything up to the last dot, so
        // com.melvovex.studybox.activity.SettingsActivity becomes SettingsActivity.
        String name = next.getComponent().getClassName().replaceAll(".*\\.", "");
        // When the Intent carries extra_mode, its value is added after a hash, for example
        // CollectionHomeActivity#favorite, so the two collection rows that open the same activity
        // can be told apart.
        return next.hasExtra("extra_mode") ? name + "#" + next.getStringExtra("extra_mode") : name;
    }

    @Test
    public void showsTheTrialStatusAndEachRowOpensItsPage() {
        // Pins Robolectric's clock to the host's current time before the expiry is computed
        // relative to now.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Five days plus one hour is 432000000 + 3600000 = 435600000 ms ahead. The extra hour
        // keeps the remaining count at 5 whole days even after the milliseconds spent before the
        // screen reads the clock.
        app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE).edit()
                .putString("trial_expire_time", MainActivityTest.fromNow(5 * 86400000L + 3600000L)).commit();
        MyActivity my = open();
        assertEquals("个人中心", text(my, R.id.tv_title));
        assertEquals("免费体验中 · 剩余 5 天", text(my, R.id.tv_auth_status_detail));
        assertEquals("开通会员", text(my, R.id.btn_go_register));
        assertEquals("小朋友", text(my, R.id.tv_my_name));
        assertEquals("v1.0.0", text(my, R.id.tv_app_version));

        // This test starts no server, and the update check still answers with a toast naming the
        // installed version.
        my.findViewById(R.id.btn_check_update).performClick();
        assertEquals("当前已是最新版本 v1.0.0", ShadowToast.getTextOfLatestToast());
        // The profile row opens a dialog; saving the typed name must refresh the name on the page
        // without reopening it.
        my.findViewById(R.id.row_profile).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        ((EditText) profile.findViewById(R.id.et_name)).setText("安安");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("安安", text(my, R.id.tv_my_name));

        // Each opened call pops the Intent its own click started, so a row's result never depends
        // on earlier rows.
        assertEquals("BindDeviceActivity", opened(my, R.id.btn_bind_device));
        assertEquals("MemberPurchaseActivity", opened(my, R.id.btn_go_register));
        assertEquals("SettingsActivity", opened(my, R.id.btn_to_settings));
        assertEquals("StudyAchievementActivity", opened(my, R.id.btn_to_achievement));
        assertEquals(CollectionHomeActivity.class.getSimpleName() + "#favorite", opened(my, R.id.btn_to_favorites));
        assertEquals(CollectionHomeActivity.class.getSimpleName() + "#mistake", opened(my, R.id.btn_to_mistakes));
        assertEquals("LearningProgressActivity", opened(my, R.id.btn_to_progress));
        assertEquals("MyRecordingsActivity", opened(my, R.id.btn_to_recordings));
        assertEquals("AboutActivity", opened(my, R.id.btn_to_about));
        assertEquals("AccountInfoActivity", opened(my, R.id.btn_to_account));
    }

    @Test
    public void membershipStatusFollowsTheStoredAuthType() {
        // auth_type 1 plus an expiry time gives the one-year text with only the date part of the
        // stored time, and the button switches to the renew label.
        app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE).edit()
                .putInt("auth_type", 1).putString("auth_expire_time", "2027-03-01 10:00:00").commit();
        MyActivity my = open();
        assertEquals("一年会员 · 有效期至 2027-03-01", text(my, R.id.tv_auth_status_detail));
        assertEquals("续费 / 延长会员", text(my, R.id.btn_go_register));

        // Only the type changes here. open builds a new MainActivity and MyActivity, so the status
        // is read again from the preferences, and type 3 hides the button altogether.
        app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE).edit().putInt("auth_type", 3).commit();
        my = open();
        assertEquals("✨ 永久会员 · 永久有效", text(my, R.id.tv_auth_status_detail));
        assertEquals(View.GONE, my.findViewById(R.id.btn_go_register).getVisibility());

        // Type 0 gives the trial-expired text, since this test never writes trial_expire_time.
        app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE).edit().putInt("auth_type", 0).commit();
        my = open();
        assertEquals("免费体验已到期", text(my, R.id.tv_auth_status_detail));
    }
}
