/*
 * Checks how PoetryGroupParams builds its poem list from intent extras, and which button label and
 * action it picks at the end of a round. The hosts are bare AppCompatActivity instances that
 * Robolectric builds without running onCreate, since only their intent and finishing state are
 * read.
 */
package app.poetry.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.repository.PoetryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.listeners.ResultActionListener;

@RunWith(RobolectricTestRunner.class)
public class PoetryGroupParamsTest {

    private static AppCompatActivity host(Intent i) {
        return Robolectric.buildActivity(AppCompatActivity.class, i).get();
    }

    private static List<Integer> ids(PoetryGroupParams p) {
        List<Integer> out = new ArrayList<>();
        for (PoetryRepository.PoetryItem item : p.items) out.add(item.id);
        return out;
    }

    @Test
    public void focusIdsComeFirstThenGroupIdsAndUnknownIdsAreSkipped() {
        Intent i = new Intent().putExtra("focus_poem_ids", new int[]{113, 999, 111, 113})
                .putExtra("poetry_group_ids", new int[]{101});
        // Focus ids win: the unknown 999 is dropped, the repeated 113 is kept, and group id 101 is
        // not added.
        assertEquals(List.of(113, 111, 113), ids(PoetryGroupParams.fromIntent(host(i))));

        // putExtra replaces the earlier values. A focus list with no known poem falls back to the
        // group ids, where the repeated 112 appears only once, and an empty title reads as null.
        i.putExtra("focus_poem_ids", new int[]{999}).putExtra("poetry_group_ids", new int[]{112, 112, 101})
                .putExtra("poetry_group_title", "");
        PoetryGroupParams group = PoetryGroupParams.fromIntent(host(i));
        assertEquals(List.of(112, 101), ids(group));
        assertEquals(2, group.getCount());
        assertNull(group.groupTitle);

        PoetryGroupParams none = PoetryGroupParams.fromIntent(host(new Intent()));
        assertFalse(none.hasItems());
        // With no extras there are no items, yet getCount still reports 10 and index is -1.
        assertEquals(10, none.getCount());
        assertEquals(-1, none.index);
        assertNull(none.getItem(0));
    }

    @Test
    public void resultButtonGoesBackOpensTheNextGroupOrReplays() {
        AppCompatActivity a = host(new Intent());
        Runnable replay = () -> { };

        // The cases differ only in the boolean and in the fourth and fifth arguments, which choose
        // between finishing, opening the next group, a finish runnable and the replay.
        PoetryGroupParams mistakes = new PoetryGroupParams(null, null, true, 0, 2, 0);
        assertEquals("返回", mistakes.getButtonLabel());
        mistakes.resolveAction(a, replay).run();
        assertTrue(a.isFinishing());

        PoetryGroupParams first = new PoetryGroupParams(null, null, false, 0, 2, 0);
        assertEquals("下一组", first.getButtonLabel());
        assertTrue(first.resolveAction(a, replay) instanceof ResultActionListener);

        PoetryGroupParams last = new PoetryGroupParams(null, null, false, 1, 2, 0);
        assertEquals("返回", last.getButtonLabel());
        assertTrue(last.resolveAction(a, replay) instanceof ActivityFinishRunnable);

        // With the fourth argument -1, the caller's own replay runnable is returned, not a
        // wrapper.
        PoetryGroupParams free = new PoetryGroupParams(null, null, false, -1, 0, 0);
        assertEquals("再玩一次", free.getButtonLabel());
        assertSame(replay, free.resolveAction(a, replay));
    }
}
