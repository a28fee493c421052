/*
 * Checks that PoetryRecords keeps poem entries as MistakeStore records under the "POETRY"
 * category, one per game title, and that a delete by item number reaches every game.
 */
package app.quiz2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.study.MistakeRecord;
import app.study.MistakeStore;

@RunWith(RobolectricTestRunner.class)
public class PoetryRecordsTest {

    /**
     * Robolectric gives each test a fresh application, so the stores start empty.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void entriesKeepPoemAndGameAndDeleteResolvesThePoemInEveryGame() {
        // The same line and item number saved under two games makes two separate entries.
        PoetryRecords.savePoetryRecord(ctx, "床前明月光，", 111, "飞花令");
        PoetryRecords.savePoetryRecord(ctx, "床前明月光，", 111, "诗句接龙");
        PoetryRecords.savePoetryRecord(ctx, "春眠不觉晓，", 112, "");
        // This record bypasses PoetryRecords, so its item "abc" is not a number.
        MistakeStore.addMistake(ctx, new MistakeRecord("POETRY", "飞花令", "abc", "q"));

        List<PoetryRecords.PoetryEntry> all = PoetryRecords.loadPoetryRecords(ctx);
        // Newest first.
        assertEquals(4, all.size());
        // The oldest save sits last, so index 3 is the first 飞花令 entry.
        assertEquals(111, all.get(3).lessonNumber);
        assertEquals("飞花令", all.get(3).lessonTitle);
        // An empty game title is stored as the default; an item that is no number reads as -1.
        assertEquals("古诗词练习", all.get(1).lessonTitle);
        assertEquals(-1, all.get(0).lessonNumber);
        // A saved entry stores the poem line as the question and marks its extra as "game".
        MistakeRecord saved = MistakeStore.getMistakes(ctx, "POETRY", "古诗词练习").get(0);
        assertEquals("春眠不觉晓，", saved.question);
        assertEquals("game", saved.extra);

        // Both 111 entries go at once, leaving the 112 poem and the "abc" record, which stays
        // newest at index 0.
        PoetryRecords.deletePoetryRecord(ctx, 111);
        all = PoetryRecords.loadPoetryRecords(ctx);
        assertEquals(2, all.size());
        assertEquals(112, all.get(1).lessonNumber);
    }
}
