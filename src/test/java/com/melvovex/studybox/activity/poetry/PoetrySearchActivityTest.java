/*
 * Checks search-as-you-type on the poetry search screen. Each query is typed into the box and the
 * main looper idled, and then the test checks the result list, its count and match tags, the tap
 * that opens the learn screen, and the two empty-state texts.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoetrySearchActivityTest {

    private static void type(PoetrySearchActivity a, String q) {
        ((EditText) a.findViewById(R.id.et_search)).setText(q);
        // Idling lets any work posted by the text change run before the test reads the results.
        PoetryFlow.idle();
    }

    @Test
    public void searchAsYouTypeAndATapOpensThePoemInLearn() {
        PoetrySearchActivity a = PoetryFlow.start(PoetryFlow.click(PoetryFlow.menu(), R.id.btn_poetry_search));
        TextView empty = a.findViewById(R.id.tv_empty);
        assertEquals("输入诗名、作者、诗句或朝代开始搜索", empty.getText().toString());

        // Author hits first, in library order, then line hits.
        type(a, "李白");
        assertEquals("找到 3 条", ((TextView) a.findViewById(R.id.tv_result_count)).getText().toString());
        // There are 3 results in all, and poem 105 heads the list as the first author hit.
        assertEquals(105, a.adapter.items.get(0).poem.id);
        // One title hit (水调歌头·明月几时有), then the three lines holding 明月.
        type(a, "明月");
        assertEquals(4, a.adapter.items.size());
        // matchType 0 marks a title hit and 2 a line hit; a line row's tag reads 诗句.
        assertEquals(0, a.adapter.items.get(0).matchType);
        assertEquals(2, a.adapter.items.get(1).matchType);

        RecyclerView rv = a.findViewById(R.id.recycler_results);
        // Laid out by hand so that the holder at position 1 exists.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("诗句", ((TextView) row.findViewById(R.id.tv_match_tag)).getText().toString());
        row.performClick();
        Intent learn = shadowOf(a).getNextStartedActivity();
        assertEquals(PoetryLearnActivity.class.getName(), learn.getComponent().getClassName());
        // A tap opens the learn screen on that result's poem, passed as target_poem_id.
        assertEquals(a.adapter.items.get(1).poem.id, learn.getIntExtra("target_poem_id", -1));

        type(a, "无此诗");
        assertEquals("没有找到相关诗词", empty.getText().toString());
        // With no hits the list is hidden and the empty text changes; clearing the box brings back
        // the first prompt.
        assertEquals(View.GONE, rv.getVisibility());
        type(a, "");
        assertEquals("输入诗名、作者、诗句或朝代开始搜索", empty.getText().toString());
    }
}
