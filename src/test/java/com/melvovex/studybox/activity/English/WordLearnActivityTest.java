/*
 * Exercises the flashcard screen, where each unit's cards sit in a pager. Tapping a card flips it
 * and speaks the word, and a Chinese tip is spoken through the sentence speech helper. Each card
 * can toggle a favourite and record and replay the learner's voice. A target word in the intent
 * narrows the cards to that word, searching other books when the requested one lacks it.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class WordLearnActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    @Test
    public void flashcardsFlipSpeakFavouriteRecordAndSwitchUnit() {
        Intent intent = EnglishHost.fromMenu(R.id.btn_word_learn);
        WordLearnActivity a = Robolectric.buildActivity(WordLearnActivity.class, intent).setup().get();
        WordLearnActivity.WordCardAdapter.CardViewHolder card =
                (WordLearnActivity.WordCardAdapter.CardViewHolder) EnglishHost.page(a.viewPager, 0);
        assertEquals("book", card.tvWordEn.getText().toString());
        assertEquals(4, a.viewPager.getAdapter().getItemCount());

        card.itemView.performClick();
        assertTrue(card.flipped);
        assertEquals("book", EnglishHost.spoken());

        // Tips are Chinese and go to the sentence speech service (no system-voice fallback for Chinese).
        card.llTip.performClick();
        assertEquals("oo 在这里读短音 /ʊ/。", a.speechHelper.lastText);
        assertEquals("zh", a.speechHelper.language);

        card.btnFavorite.performClick();
        assertTrue(FavoriteStore.isFavorite(a, "ENGLISH", "book"));
        card.btnFavorite.performClick();
        assertFalse(FavoriteStore.isFavorite(a, "ENGLISH", "book"));

        // Without the microphone permission the tap only asks for it.
        card.btnRecord.performClick();
        assertFalse(a.recordHelper.recording);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission granted, the same tap starts recording and stores an item named
        // word_ followed by the word.
        card.btnRecord.performClick();
        assertTrue(a.recordHelper.recording);
        assertEquals("word_book", RecordingStore.readItems(a).get(0).word);
        // Data is written to the record file as the microphone would before recording stops; after
        // the stop the replay button is shown and plays the recording.
        EnglishHost.microphoneWrites(a.recordHelper.recordFile);
        card.btnRecord.performClick();
        assertFalse(a.recordHelper.recording);
        assertEquals(View.VISIBLE, card.btnReplay.getVisibility());
        card.btnReplay.performClick();
        assertTrue(a.recordHelper.isPlaying());

        // Row 1 of the unit list swaps the pager to that unit's cards, whose first word is big.
        EnglishHost.row(a.navList, 1).itemView.performClick();
        card = (WordLearnActivity.WordCardAdapter.CardViewHolder) EnglishHost.page(a.viewPager, 0);
        assertEquals("big", card.tvWordEn.getText().toString());
    }

    @Test
    public void aTargetWordIsLookedUpAcrossBooks() {
        Intent fish = new Intent().putExtra("book_type", 1).putExtra("target_word", "fish");
        WordLearnActivity a = Robolectric.buildActivity(WordLearnActivity.class, fish).setup().get();
        // The intent asks for book 1, but fish is found in book 0, so the screen switches to that
        // book, shows only that card and hides the unit list.
        assertEquals(0, a.bookType);
        assertEquals(1, a.viewPager.getAdapter().getItemCount());
        assertEquals(View.GONE, a.navList.getVisibility());

        Intent unknown = new Intent().putExtra("book_type", 1).putExtra("target_word", "zebra");
        WordLearnActivity none = Robolectric.buildActivity(WordLearnActivity.class, unknown).setup().get();
        // A word found in no book keeps the requested book and shows no cards.
        assertEquals(1, none.bookType);
        assertEquals(0, none.viewPager.getAdapter().getItemCount());
    }
}
