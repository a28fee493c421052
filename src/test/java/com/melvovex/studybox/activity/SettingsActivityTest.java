/*
 * Tests the parent settings page, opened from MyActivity's settings row. open returns the
 * ActivityController, so a test can pause and resume the page to make it refresh its counts. Saved
 * values are checked directly in StudyBoxAuth, recordings are created as files under follow_read,
 * and the custom pinyin count is fed through UserPinyinStore.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

import app.quiz2.UserPinyinStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences auth = app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE);

    /** Reached from 个人中心 → 家长设置. */
    private ActivityController<SettingsActivity> open() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.btn_to_settings).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(my).getNextStartedActivity()).setup();
    }

    @Test
    public void parentPasswordIsSavedAndReset() {
        SettingsActivity settings = open().get();
        // Saving with an empty field only toasts and keeps the page open.
        settings.findViewById(R.id.btn_save_pwd).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());

        ((EditText) settings.findViewById(R.id.et_new_password)).setText(" 2468 ");
        settings.findViewById(R.id.btn_save_pwd).performClick();
        assertEquals("2468", auth.getString("parent_password", null));
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        settings = open().get();
        settings.findViewById(R.id.btn_reset_pwd).performClick();
        // Reset removes the key entirely instead of storing an empty password.
        assertNull(auth.getString("parent_password", null));
        assertEquals("已取消密码锁定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customPinyinEntryAndRecordingsCountAndClear() throws Exception {
        File dir = new File(app.getFilesDir(), "follow_read");
        dir.mkdirs();
        new File(dir, "rec_s1.m4a").createNewFile();
        new File(dir, "rec_s2.m4a").createNewFile();
        // Only rec_*.m4a files count as recordings: two are reported, and notes.txt is ignored and
        // survives the clearing.
        new File(dir, "notes.txt").createNewFile();
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity settings = controller.get();
        TextView recordings = settings.findViewById(R.id.tv_recording_count);
        TextView pinyin = settings.findViewById(R.id.tv_pinyin_count);
        assertEquals("2 个录音", recordings.getText().toString());
        // With no custom entries the pinyin label stays empty instead of showing a zero.
        assertEquals("", pinyin.getText().toString());

        settings.findViewById(R.id.card_pinyin).performClick();
        assertEquals(CustomPinyinManageActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        HashMap<String, String> entry = new HashMap<>();
        entry.put("乐", "yuè");
        // The entry is saved without the page knowing, so the label stays as it was until
        // onResume. pause().resume() forces the reread, which shows one entry.
        UserPinyinStore.saveUserPinyin(settings, entry);
        controller.pause().resume();
        assertEquals("1 条", pinyin.getText().toString());

        settings.findViewById(R.id.card_recording).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("清理录音", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        // Confirming deletes the rec files and blanks the count. A second click with nothing left
        // only toasts and opens no dialog.
        confirm.findViewById(R.id.btn_primary).performClick();
        assertEquals("已清理全部录音", ShadowToast.getTextOfLatestToast());
        assertEquals("", recordings.getText().toString());
        assertTrue(new File(dir, "notes.txt").exists());
        assertFalse(new File(dir, "rec_s1.m4a").exists());

        settings.findViewById(R.id.card_recording).performClick();
        assertEquals("当前没有跟读录音", ShadowToast.getTextOfLatestToast());
    }
}
