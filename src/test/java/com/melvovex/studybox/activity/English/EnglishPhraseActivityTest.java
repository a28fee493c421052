/*
 * Robolectric tests for phrase browsing. They cover the phrase list by grade and by type, the
 * phrase detail with speech, favourites and recording, the menu's phrase group picker, and the
 * repository that groups phrases into cards and levels. The first test follows one phrase, Open
 * your book., from a list row through the detail to a one-question quiz. The picker test checks
 * that the chosen scene group is saved in english_phrase_prefs and passed to practice. The last
 * test calls EnglishPhraseQuizRepository directly with the application context.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.EnglishPhraseQuizRepository;
import com.melvovex.studybox.repository.EnglishPhraseRepository;
import com.melvovex.studybox.repository.GroupCard;

import app.study.FavoriteStore;
import app.study.RecordingStore;
import menu.EnglishMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EnglishPhraseActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    @Test
    public void phrasesByGradeAndTypeThenDetailSpeaksFavouritesRecordsAndOpensQuiz() {
        EnglishPhraseActivity a = Robolectric.buildActivity(EnglishPhraseActivity.class,
                EnglishHost.fromMenu(R.id.btn_phrase)).setup().get();
        assertEquals("三年级上册", a.tabViews.get(0).getText().toString());
        assertEquals(2, a.tabViews.size());

        // Type mode replaces the 2 grade tabs with 3 type tabs. Clicking tab 2 and then idling one
        // second lets the pager move and the description update.
        a.typeButton.performClick();
        assertEquals(3, a.tabViews.size());
        a.tabViews.get(2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("老师和同学在课堂上常说的话", a.descView.getText().toString());
        EnglishPhraseActivity.PhrasePagerAdapter.PhrasePageViewHolder page =
                (EnglishPhraseActivity.PhrasePagerAdapter.PhrasePageViewHolder) EnglishHost.page(a.pager, 2);
        EnglishPhraseActivity.PhraseItemAdapter.PhraseItemViewHolder row =
                (EnglishPhraseActivity.PhraseItemAdapter.PhraseItemViewHolder) EnglishHost.row(page.recycler, 0);
        assertEquals("Open your book.", row.enView.getText().toString());
        // Favouriting from the list row stores the English text as the key.
        row.favoriteButton.performClick();
        assertTrue(FavoriteStore.isFavorite(a, "ENGLISH", "Open your book."));

        row.itemView.performClick();
        EnglishPhraseDetailActivity d = Robolectric.buildActivity(EnglishPhraseDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("指令", ((TextView) d.findViewById(R.id.tv_phrase_group)).getText().toString());
        SentenceAudio.serviceUnreachable("Open your book.", 4);
        d.findViewById(R.id.btn_speak).performClick();
        assertEquals("Open your book.", SentenceAudio.said("Open your book."));
        // Slow speech is arranged with 2 instead of 4, and only the wave view's visibility is
        // checked.
        SentenceAudio.serviceUnreachable("Open your book.", 2);
        d.findViewById(R.id.btn_speak_slow).performClick();
        assertEquals(View.VISIBLE, d.speakSlowWave.getVisibility());
        // The phrase is already a favourite from the list, so the detail's button turns it off.
        d.favoriteButton.performClick();
        assertFalse(FavoriteStore.isFavorite(d, "ENGLISH", "Open your book."));

        View record = d.findViewById(R.id.btn_record);
        // Without RECORD_AUDIO granted, the first press does not start recording; after the grant,
        // the same press does.
        record.performClick();
        assertFalse(d.recorder.recording);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record.performClick();
        assertTrue(d.recorder.recording);
        // The recording entry is named from the phrase: Open your book. becomes
        // phrase_open_your_book_, with each space and the full stop shown as an underscore.
        assertEquals("phrase_open_your_book_", RecordingStore.readItems(d).get(0).word);
        // Gives the recording content before it is stopped; after the stop the replay button shows
        // and playback starts.
        EnglishHost.microphoneWrites(d.recorder.recordFile);
        record.performClick();
        assertFalse(d.recorder.recording);
        assertEquals(View.VISIBLE, d.replayButton.getVisibility());
        assertTrue(d.recorder.isPlaying());

        d.findViewById(R.id.btn_go_quiz).performClick();
        EnglishPhraseQuizActivity q = Robolectric.buildActivity(EnglishPhraseQuizActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        // Practice opened from the detail covers only this phrase.
        assertEquals(1, q.questionCount);
        assertEquals("Open your book.", q.questionText.getText().toString());
    }

    @Test
    public void groupPickerSwitchesPracticeToASceneGroup() {
        EnglishMenuActivity menu = GroupPicker.menu();
        RecyclerView cards = GroupPicker.open(menu, R.id.btn_phrase_group, R.id.btn_mode_scene);
        assertEquals(3, cards.getAdapter().getItemCount());
        EnglishHost.row(cards, 1).itemView.performClick();
        assertEquals("情景模式 · 食物与餐饮", menu.phraseGroupLabel.getText().toString());
        assertEquals("s|food", menu.activity.getSharedPreferences("english_phrase_prefs", 0)
                .getString("group_key", null));

        menu.rootView.findViewById(R.id.btn_phrase_practice).performClick();
        Intent practice = shadowOf(menu.activity).getNextStartedActivity();
        assertEquals(1, practice.getIntExtra("extra_group_mode", 0));
        assertEquals("s|food", practice.getStringExtra("extra_group_key"));
    }

    @Test
    public void phraseGroupsByGradeAndSceneAndTheirLevels() {
        Context c = RuntimeEnvironment.getApplication();
        // Mode 0 builds grade cards keyed g|, and the first grade holds 12 phrases.
        List<GroupCard> grades = EnglishPhraseQuizRepository.cards(c, 0);
        assertEquals("g|三年级上册", grades.get(0).key);
        assertEquals("12 句", grades.get(0).subtitle);
        assertEquals("g|三年级下册", grades.get(1).key);
        assertEquals("课堂用语", EnglishPhraseQuizRepository.titleOf(c, "s|class"));
        // An unknown scene gives an empty title, and an unknown key prefix gives no items.
        assertEquals("", EnglishPhraseQuizRepository.titleOf(c, "s|nothing"));
        assertTrue(EnglishPhraseQuizRepository.itemsForKey(c, "x|class").isEmpty());

        List<EnglishPhraseRepository.Item> items = EnglishPhraseQuizRepository.itemsForKey(c, "g|三年级上册");
        // Levels cut the 12 phrases into 10, then 2, and level 2 is empty. All groups together
        // hold 16 phrases.
        assertEquals(10, EnglishPhraseQuizRepository.levelItems(items, 0).size());
        assertEquals(2, EnglishPhraseQuizRepository.levelItems(items, 1).size());
        assertTrue(EnglishPhraseQuizRepository.levelItems(items, 2).isEmpty());
        assertEquals(16, EnglishPhraseQuizRepository.collectItems(c).size());
    }
}
