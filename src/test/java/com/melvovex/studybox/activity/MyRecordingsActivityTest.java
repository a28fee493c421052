/*
 * Tests of the recordings screens. Audio files are written under filesDir/follow_read as
 * rec_<key>.m4a and some are also registered in RecordingStore. The test then walks from
 * MyActivity to MyRecordingsActivity, which shows one row per subject with a count, and on into
 * SubjectRecordingsActivity for English. There it checks the card text, opening the word page,
 * playback through ShadowMediaPlayer, and deletion through a confirm dialog. list forces a measure
 * and layout so the RecyclerView binds view holders, and cardOf maps a key to its card through the
 * activity's items.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.WordLearnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.study.RecordingStore;
import app.study.WordRecord;

/** 我的录音 counts per subject, and the grouped list with play, delete and open. */
@RunWith(RobolectricTestRunner.class)
public class MyRecordingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a file of the given number of zero bytes; the key after rec_ is what store entries
     * and card lookups refer to. mkdirs does nothing if the folder already exists.
     */
    private File recording(String key, int bytes) throws IOException {
        File dir = new File(context.getFilesDir(), "follow_read");
        dir.mkdirs();
        File file = new File(dir, "rec_" + key + ".m4a");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static RecyclerView list(Activity a, int id) {
        RecyclerView recycler = a.findViewById(id);
        // Without an exact measure and layout no rows are bound, and
        // findViewHolderForAdapterPosition returns null. 1080x2400 px is tall enough to bind every
        // position asserted here.
        recycler.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(2400, MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 2400);
        return recycler;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View cardOf(SubjectRecordingsActivity a, String word) {
        RecyclerView recycler = list(a, R.id.recycler_recordings);
        // Searches a.items rather than the views, because items also holds entries with no
        // recording, which are skipped. The adapter position is the index in items.
        for (int i = 0; i < a.items.size(); i++) {
            WordRecord r = a.items.get(i).recording;
            if (r != null && word.equals(r.word)) return recycler.findViewHolderForAdapterPosition(i).itemView;
        }
        // Fails with the key named instead of returning null, so a missing card is reported
        // clearly.
        throw new AssertionError("no card for " + word);
    }

    @Test
    public void countsPerSubjectThenPlayOpenAndDelete() throws IOException {
        File apple = recording("word_apple", 64);
        recording("phrase_Good_morning", 64);
        recording("letter_A", 0);
        // word_apple has both a file and a store entry, word_gone has an entry but no file, and
        // phrase_Good_morning has a file but no entry.
        RecordingStore.saveRecording(context, new WordRecord("word_apple", "单词认知卡", "apple", "word", "apple"));
        RecordingStore.saveRecording(context, new WordRecord("word_gone", "单词认知卡", "gone", "word", "gone"));

        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.btn_to_recordings).performClick();
        Intent mine = shadowOf(my).getNextStartedActivity();
        MyRecordingsActivity subjects = Robolectric.buildActivity(MyRecordingsActivity.class, mine).setup().get();
        RecyclerView rows = list(subjects, R.id.recycler_recording_subjects);
        assertEquals("2", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_subject_count));
        assertEquals("0", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_subject_count));
        // English is the row at position 3, and it counts 2 while three files and two store
        // entries exist.
        View english = rows.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("英语", text(english, R.id.tv_subject_name));
        assertEquals("2", text(english, R.id.tv_subject_count));
        english.performClick();
        Intent intent = shadowOf(subjects).getNextStartedActivity();
        assertEquals(SubjectRecordingsActivity.class.getName(), intent.getComponent().getClassName());
        // The subject is passed as the string ENGLISH in extra_subject, the same extra the
        // empty-view test sets by hand.
        assertEquals("ENGLISH", intent.getStringExtra("extra_subject"));

        SubjectRecordingsActivity a = Robolectric.buildActivity(SubjectRecordingsActivity.class, intent).setup().get();
        // Four items for two recordings: the extra items have a null recording, which cardOf
        // skips.
        assertEquals(4, a.items.size());
        View card = cardOf(a, "word_apple");
        assertEquals("apple", text(card, R.id.tv_card_title));
        assertEquals("英语 · 单词认知卡", text(card, R.id.tv_card_subtitle));
        // A recording with a file but no entry is titled from its key: phrase_Good_morning shows
        // Good morning.
        assertEquals("Good morning", text(cardOf(a, "phrase_Good_morning"), R.id.tv_card_title));

        // Clicking the card body opens WordLearnActivity with the word passed in target_word.
        card.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WordLearnActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("apple", open.getStringExtra("target_word"));

        // Registers 500 ms of media with no preparation delay for this path; without registered
        // media info the shadow player cannot play this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(apple.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        card.findViewById(R.id.btn_card_speak).performClick();
        // selectedId marks the card being played. Idling 600 ms of looper time passes the 500 ms
        // length, so completion clears it back to null.
        assertEquals("word_apple", a.selectedId);
        assertTrue(a.player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(a.selectedId);

        cardOf(a, "word_apple").findViewById(R.id.btn_card_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming removes the file and the card: items drops from 4 to 2, and the store keeps
        // one ENGLISH entry.
        dialog.findViewById(R.id.btn_primary).performClick();
        assertEquals("已删除录音", ShadowToast.getTextOfLatestToast());
        assertFalse(apple.exists());
        assertEquals(2, a.items.size());
        assertEquals(1, RecordingStore.filterRecordings(context, "ENGLISH").size());
    }

    @Test
    public void noRecordingsShowsTheEmptyView() {
        // Built straight from an Intent for MATH with no files, so the title is built from the
        // subject and the empty layout replaces the list.
        Intent intent = new Intent(context, SubjectRecordingsActivity.class).putExtra("extra_subject", "MATH");
        SubjectRecordingsActivity a = Robolectric.buildActivity(SubjectRecordingsActivity.class, intent).setup().get();
        assertEquals("数学录音", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recycler_recordings).getVisibility());
    }
}
