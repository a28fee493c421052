/*
 * Drives the main screen's toolbox card through to the toolbox screen under Robolectric, then
 * checks that each toolbox entry starts the matching activity. One mistake record is stored first
 * so the toolbox's mistake row has a count to show. The intent captured from MainActivity is
 * reused to build AppToolboxActivity, so the screen is reached the way a user reaches it.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.collection.BelviTorActivity;
import com.melvovex.studybox.activity.yuwen.GraffitiActivity;
import com.melvovex.studybox.activity.yuwen.HanziWriteActivity;
import com.melvovex.studybox.activity.yuwen.HanziZoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.study.MistakeRecord;
import app.study.MistakeStore;

/** 文具盒 from the main screen; each entry opens its tool. */
@RunWith(RobolectricTestRunner.class)
public class AppToolboxActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachEntryOpensItsTool() {
        // Stored before MainActivity is built, so the count asserted on the toolbox below is 1 and
        // not 0.
        MistakeStore.addMistake(context, new MistakeRecord("MATH", "口算", "3+4", "3+4=?"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.card_toolbox).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppToolboxActivity.class.getName(), intent.getComponent().getClassName());
        AppToolboxActivity box = Robolectric.buildActivity(AppToolboxActivity.class, intent).setup().get();
        assertEquals("1", ((TextView) box.findViewById(R.id.tv_rs_mistake_count)).getText().toString());
        assertEquals("全部错题本", ((TextView) box.findViewById(R.id.tv_rs_title_mistake)).getText().toString());

        // buttons and tools are parallel arrays: entry i of one must match entry i of the other,
        // so a new tool is appended to both at the same position.
        int[] buttons = {R.id.btn_tool_cn_dict, R.id.btn_tool_en_dict, R.id.btn_tool_textbook,
                R.id.btn_tool_write, R.id.btn_tool_zoom, R.id.btn_tool_graffiti, R.id.row_rs_mistake};
        Class<?>[] tools = {ChineseDictActivity.class, DictionaryActivity.class, TextbookViewerActivity.class,
                HanziWriteActivity.class, HanziZoomActivity.class, GraffitiActivity.class, BelviTorActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            box.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the queued intent off the queue, so each click's intent
            // is read before the next click; a click that started nothing would leave started null
            // and fail on getComponent.
            Intent started = shadowOf(box).getNextStartedActivity();
            assertEquals(tools[i].getName(), started.getComponent().getClassName());
            // Only two entries are checked for extras here: the writing tool must carry mode 1,
            // and the mistake row must carry extra_subject ALL.
            if (tools[i] == HanziWriteActivity.class) assertEquals(1, started.getIntExtra("mode", 0));
            if (tools[i] == BelviTorActivity.class) assertEquals("ALL", started.getStringExtra("extra_subject"));
        }
    }
}
