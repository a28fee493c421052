/*
 * Seeds MistakeStore with records across subjects, groups and items, resolves some, and checks
 * what each reader then returns. Resolved records drop out of lists and counts, but filterMistakes
 * still returns them when asked to include them. Adding a record that matches a stored one merges
 * into it and reopens it rather than adding a second.
 */
package app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

import app.stats.StudyUtils;

/** MistakeStore's resolve and filter rules, as the collection screens and counts use them. */
@RunWith(RobolectricTestRunner.class)
public class MistakeFilterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resolvingByItemCoversEveryGroupAndResolvedOnesStayListedAsMastered() {
        MistakeStore.addMistake(context, new MistakeRecord("YUWEN", "听写", "山", "shān"));
        MistakeStore.addMistake(context, new MistakeRecord("YUWEN", "组词", "山", "山_"));
        MistakeStore.addMistake(context, new MistakeRecord("YUWEN", "组词", "水", "水_"));
        MistakeStore.addMistake(context, new MistakeRecord("MATH", "口算", "山", "?"));
        // A null group resolves 山 in every YUWEN group, both 听写 and 组词. The MATH record for 山
        // stays open.
        MistakeStore.markResolved(context, null, "YUWEN", "山");

        assertEquals(1, MistakeStore.getMistakesBySubject(context, "YUWEN").size());
        assertEquals(1, StudyUtils.countMistakes(context, "YUWEN"));
        // Counts skip resolved records: YUWEN keeps only 水, and ALL adds the open MATH 山 to make
        // 2.
        assertEquals(2, StudyUtils.countMistakes(context, "ALL"));
        // With the last argument true, resolved records are included, so all three YUWEN records
        // come back.
        List<MistakeRecord> all = MistakeStore.filterMistakes(MistakeStore.load(context), "YUWEN", null, true);
        assertEquals(3, all.size());
        HashSet<String> items = MistakeStore.getDistinctItems(context, null);
        assertEquals(1, items.size());
        assertTrue(items.contains("水"));
        // Resolved records are left out of the per-group list.
        assertTrue(MistakeStore.getMistakes(context, "YUWEN", "听写").isEmpty());
    }

    @Test
    public void aRepeatReopensCountsAgainAndKeepsStoredFieldsTheNewRecordLeavesEmpty() {
        MistakeRecord first = new MistakeRecord("ENGLISH", "单词拼写", "cat", "c_t");
        first.answer = "cat";
        first.hint = "猫";
        MistakeStore.addMistake(context, first);
        // The record is resolved before the repeat, so the add below must reopen it.
        MistakeStore.resolveMistake(context, "ENGLISH", "单词拼写", "cat");
        MistakeRecord again = new MistakeRecord("ENGLISH", "单词拼写", "cat", "");
        again.hint = "小猫";
        // The repeat's empty question and unset answer keep the stored ones. Its hint replaces the
        // old one, and wrongCount rises to 2.
        MistakeStore.addMistake(context, again);
        // A record with no fields adds nothing.
        MistakeStore.addMistake(context, new MistakeRecord());

        List<MistakeRecord> records = MistakeStore.load(context);
        assertEquals(1, records.size());
        assertEquals("c_t", records.get(0).question);
        assertEquals("cat", records.get(0).answer);
        assertEquals("小猫", records.get(0).hint);
        assertEquals(2, records.get(0).wrongCount);
        assertFalse(records.get(0).resolved);

        context.getSharedPreferences("study_mistakes", Context.MODE_PRIVATE).edit().putString("records", "[1,").commit();
        assertTrue(MistakeStore.load(context).isEmpty());
    }
}
