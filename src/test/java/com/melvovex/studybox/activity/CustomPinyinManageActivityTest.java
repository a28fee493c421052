/*
 * Walks the custom reading screen opened from Settings: it refuses a missing pinyin and a badly
 * formed one, saves a valid override, then deletes it. HanziPinyin.getPinyin is checked after
 * saving and after deleting, showing that a saved override changes the reading the rest of the app
 * gets for the word and that deleting it takes that reading away again.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziPinyin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 自定义读音 from Settings: add an override, see it used, delete it. */
@RunWith(RobolectricTestRunner.class)
public class CustomPinyinManageActivityTest {

    @Test
    public void addUseAndDeleteAnOverride() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.card_pinyin).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(CustomPinyinManageActivity.class.getName(), intent.getComponent().getClassName());
        CustomPinyinManageActivity a = Robolectric.buildActivity(CustomPinyinManageActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, a.emptyView.getVisibility());

        a.wordInput.setText("漂亮");
        a.findViewById(R.id.btn_add).performClick();
        // With a word but no pinyin the add is refused with a prompt to fill in both.
        assertEquals("请填写词语和拼音", ShadowToast.getTextOfLatestToast());
        a.pinyinInput.setText("piao4 liang");
        // piao4 liang, with a tone number, fails the format check, and nothing is added to the
        // list.
        a.findViewById(R.id.btn_add).performClick();
        assertEquals("拼音格式不对，用空格分隔，如：piào liang", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.listLayout.getChildCount());

        a.pinyinInput.setText("piào liàng");
        a.findViewById(R.id.btn_add).performClick();
        assertEquals("已保存 ✓", ShadowToast.getTextOfLatestToast());
        // A successful save clears the word input and replaces the empty view with one row.
        assertEquals("", a.wordInput.getText().toString());
        assertEquals(View.GONE, a.emptyView.getVisibility());
        // Each row holds the word at child 0, the pinyin at child 1 and the delete control at
        // child 3.
        ViewGroup row = (ViewGroup) a.listLayout.getChildAt(0);
        assertEquals("漂亮", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("piào liàng", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("piào liàng", HanziPinyin.getPinyin("漂亮"));

        row.getChildAt(3).performClick();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.listLayout.getChildCount());
        assertEquals(View.VISIBLE, a.emptyView.getVisibility());
        // Only inequality is asserted, since this test does not fix what the reading is without
        // the override.
        assertNotEquals("piào liàng", HanziPinyin.getPinyin("漂亮"));
    }
}
