/*
 * Follows an English dialogue from the list's scene mode into the detail screen and checks its
 * interactions under Robolectric, with EnglishHost set up before each test and used to reach rows,
 * pages, spoken words and microphone data. SentenceAudio is told the service is unreachable for
 * each sentence, and the sentence is still reported as said. The test then toggles slow speed and
 * the Chinese lines, favorites the dialogue, taps words for glosses, and records and replays one
 * turn once the microphone permission is granted.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.text.Spanned;
import android.view.View;

import com.melvovex.studybox.R;

import app.study.FavoriteStore;
import app.study.RecordingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DialogueDetailActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    /**
     * Every row of the dialogue list is a TurnViewHolder, so the cast holds for any turn position.
     */
    private static DialogueDetailActivity.DialogueAdapter.TurnViewHolder turn(DialogueDetailActivity d, int i) {
        return (DialogueDetailActivity.DialogueAdapter.TurnViewHolder) EnglishHost.row(d.dialogueList, i);
    }

    /** Taps a word of a turn and waits for the gloss lookup on the activity's executor. */
    private static void tapWord(DialogueDetailActivity d, int turn, String word) throws Exception {
        DialogueDetailActivity.DialogueAdapter.TurnViewHolder h = turn(d, turn);
        // Word spans are found on the turn's English text, and clicking the one whose word matches
        // imitates a tap; a word appearing twice in the turn would be clicked twice.
        for (DialogueDetailActivity.WordClickSpan span : ((Spanned) h.enText.getText())
                .getSpans(0, h.enText.length(), DialogueDetailActivity.WordClickSpan.class)) {
            if (span.word.equals(word)) span.onClick(h.enText);
        }
        // Waiting on an empty task drains the gloss lookup, then idling the main looper applies
        // its result to the gloss views.
        d.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sceneCardOpensTurnsThatSpeakAtThreeSpeedsTranslateRecordAndGlossWords() throws Exception {
        DialogueListActivity list = Robolectric.buildActivity(DialogueListActivity.class,
                EnglishHost.fromMenu(R.id.btn_dialogue)).setup().get();
        assertEquals("通用版·三年级上册", list.tabViews.get(0).getText().toString());
        list.sceneModeButton.performClick();
        // Scene mode swaps the tabs for three, and the third tab's page holds the zoo dialogue.
        assertEquals(3, list.tabViews.size());
        list.tabViews.get(2).performClick();
        // One second of main looper time lets the pager settle on the third page before its holder
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogueListActivity.ScenePagerAdapter.ScenePageHolder page =
                (DialogueListActivity.ScenePagerAdapter.ScenePageHolder) EnglishHost.page(list.pager, 2);
        DialogueListActivity.DialogueCardAdapter.DialogueCardHolder card =
                (DialogueListActivity.DialogueCardAdapter.DialogueCardHolder) EnglishHost.row(page.recycler, 0);
        assertEquals("A trip to the zoo", card.titleView.getText().toString());
        card.itemView.performClick();

        DialogueDetailActivity d = Robolectric.buildActivity(DialogueDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("🐼 动物园", d.sceneText.getText().toString());
        assertEquals("共 4 句", d.turnsText.getText().toString());

        SentenceAudio.serviceUnreachable("Look at that panda.", 4);
        turn(d, 0).bubble.performClick();
        // Tapping a bubble makes that turn the playing one, position 0.
        assertEquals(0, d.playingPosition);
        assertEquals("Look at that panda.", SentenceAudio.said("Look at that panda."));
        d.slowToggle.performClick();
        // One tap moves the slow toggle to the label 慢放1, and the next sentence is still said.
        assertEquals("慢放1", d.slowToggle.getText().toString());
        SentenceAudio.serviceUnreachable("It is black and white.", 2);
        turn(d, 1).bubble.performClick();
        assertEquals("It is black and white.", SentenceAudio.said("It is black and white."));

        d.cnToggle.performClick();
        // Hiding the Chinese applies to every turn; turn 0 is checked.
        assertEquals(View.GONE, turn(d, 0).cnText.getVisibility());

        d.findViewById(R.id.btn_dialogue_favorite).performClick();
        assertTrue(FavoriteStore.isFavorite(d, "ENGLISH", "A trip to the zoo"));

        tapWord(d, 0, "panda");
        assertEquals("panda", d.glossWord.getText().toString());
        assertEquals("n. 熊猫", d.glossMeaning.getText().toString());
        // A gloss tap also speaks the word, read back through EnglishHost.spoken.
        assertEquals("panda", EnglishHost.spoken());
        tapWord(d, 0, "that");
        // A word with no dictionary meaning shows 未收录释义 rather than an empty gloss.
        assertEquals("未收录释义", d.glossMeaning.getText().toString());

        turn(d, 2).recordButton.performClick();
        // Without RECORD_AUDIO the first tap does not start recording; after the grant the next
        // tap does.
        assertFalse(d.recorder.recording);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        turn(d, 2).recordButton.performClick();
        assertTrue(d.recorder.recording);
        // The recording is listed in RecordingStore under a key built from the turn index,
        // dialogue title and sentence, already while recording is running.
        String key = DialogueDetailActivity.buildCacheKey(2, "A trip to the zoo", "It is so cute.");
        assertEquals(key, RecordingStore.readItems(d).get(0).word);
        // Writes data into the recorder's file the way a microphone would, so stopping leaves
        // something to play.
        EnglishHost.microphoneWrites(d.recorder.recordFile);
        turn(d, 2).recordButton.performClick();
        assertFalse(d.recorder.recording);
        // Stopping shows the replay button and starts playing that turn back, with replayPosition
        // set to 2.
        assertEquals(View.VISIBLE, turn(d, 2).replayButton.getVisibility());
        assertTrue(d.recorder.isPlaying());
        assertEquals(2, d.replayPosition);
        // Tapping replay during playback stops it and resets replayPosition to -1.
        turn(d, 2).replayButton.performClick();
        assertEquals(-1, d.replayPosition);
    }
}
