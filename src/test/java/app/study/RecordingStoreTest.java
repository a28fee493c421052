/*
 * Checks that RecordingStore builds its listing from the recording files in follow_read rather
 * than from stored entries alone. filterRecordings drops entries that have no file, makes entries
 * for files that have none, and writes the result back to the store. The second test covers
 * saveRecording's replace-by-key rule and the default entry for an unrecognised key.
 */
package app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a zero-filled file of the given size into follow_read under the app's files
     * directory.
     */
    private void file(String name, int bytes) throws IOException {
        File dir = new File(context.getFilesDir(), "follow_read");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void listedRecordingsAreTheNonEmptyFilesWithTheirStoreEntries() throws IOException {
        WordRecord kept = new WordRecord("word_cat", "单词认知卡", "cat", "word", "cat");
        kept.createdAt = 1000L;
        RecordingStore.saveRecording(context, kept);
        // No file is written for this key, so its entry is dropped from the listing.
        RecordingStore.saveRecording(context, new WordRecord("word_lost", "单词认知卡", "lost", "word", "lost"));
        file("rec_word_cat.m4a", 10);
        file("rec_letter_B.m4a", 10);
        file("rec_unit3_daka.m4a", 10);
        file("rec_dialogue_s1_Hello.m4a", 10);
        // Only non-empty files named rec_*.m4a count. The empty one, the .mp3 and the file without
        // the rec_ prefix are skipped, which leaves four.
        file("rec_empty.m4a", 0);
        file("rec_other.mp3", 10);
        file("note.m4a", 10);

        List<WordRecord> all = RecordingStore.filterRecordings(context, "ALL");
        assertEquals(4, all.size());
        // Entries made for orphan files are newer than the stored one, which sorts last.
        assertEquals("word_cat", all.get(3).word);
        HashMap<String, WordRecord> byKey = new HashMap<>();
        for (WordRecord r : all) byKey.put(r.word, r);
        // Entries built for files take their key from the file name between rec_ and .m4a and fill
        // their fields from its parts; for example, letter_B gives note B.
        assertEquals("letter", byKey.get("letter_B").phonetic);
        assertEquals("字母 B", byKey.get("letter_B").example);
        assertEquals("B", byKey.get("letter_B").note);
        assertEquals("daka", byKey.get("unit3_daka").phonetic);
        assertEquals("3", byKey.get("unit3_daka").note);
        assertEquals("Hello", byKey.get("dialogue_s1_Hello").example);
        assertEquals("常见对话", byKey.get("dialogue_s1_Hello").meaning);
        // The store was rewritten to match the files.
        assertEquals(4, RecordingStore.readItems(context).size());
        // All four entries count as ENGLISH, YUWEN has none, and a null subject matches nothing.
        assertEquals(4, RecordingStore.filterRecordings(context, "ENGLISH").size());
        assertTrue(RecordingStore.filterRecordings(context, "YUWEN").isEmpty());
        assertTrue(RecordingStore.filterRecordings(context, null).isEmpty());
    }

    @Test
    public void savingTheSameKeyReplacesItsEntryAndAnUnknownKeyStaysUnknown() {
        RecordingStore.saveRecording(context, new WordRecord("phrase_Hi", "常用句型", "Hi", "phrase", "Hi"));
        // Same key, so this entry replaces the previous one rather than adding a second.
        RecordingStore.saveRecording(context, new WordRecord("phrase_Hi", "常用句型", "Hi!", "phrase", "Hi!"));
        // An empty key is not saved.
        RecordingStore.saveRecording(context, new WordRecord("", "常用句型", "x", "phrase", "x"));
        List<WordRecord> items = RecordingStore.readItems(context);
        assertEquals(1, items.size());
        assertEquals("Hi!", items.get(0).example);
        assertEquals("unknown", RecordingStore.createItemForKey("xyz").phonetic);
    }
}
