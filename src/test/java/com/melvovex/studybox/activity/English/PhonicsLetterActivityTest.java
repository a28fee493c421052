/*
 * Checks the phonics letter cards. It covers the hint switch on the home screen, what each part of
 * a card speaks, marking a letter as learned, and a record, replay and delete cycle on the card's
 * recorder. The second test opens the cards on a letter given in the intent.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.melvovex.studybox.R;

import app.study.RecordingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhonicsLetterActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    @Test
    public void hintSwitchThenLetterCardsSpeakRecordReplayAndDelete() {
        PhonicsHomeActivity home = Robolectric.buildActivity(PhonicsHomeActivity.class,
                EnglishHost.fromMenu(R.id.btn_phonics)).setup().get();
        TextView hint = home.findViewById(R.id.tv_hint_switch);
        assertEquals("谐音提示：开", hint.getText().toString());
        // Turning the hint off is saved as hint_enabled false, and the cards opened afterwards
        // show no hint text.
        hint.performClick();
        assertEquals("谐音提示：关", hint.getText().toString());
        assertFalse(home.hintSettings.prefs.getBoolean("hint_enabled", true));

        home.findViewById(R.id.card_learn).performClick();
        PhonicsLetterActivity a = Robolectric.buildActivity(PhonicsLetterActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(26, a.letterList.size());
        PhonicsLetterActivity.LetterCardAdapter.LetterCardHolder card =
                (PhonicsLetterActivity.LetterCardAdapter.LetterCardHolder) EnglishHost.page(a.viewPager, 0);
        assertEquals("Aa", card.letterText.getText().toString());
        assertEquals(View.GONE, card.hintText.getVisibility());

        card.letterLayout.performClick();
        assertEquals("A", EnglishHost.spoken());
        // The phonics part speaks the letter's word and marks the letter as learned in
        // preferences.
        card.phonicsLayout.performClick();
        assertEquals("ant", EnglishHost.spoken());
        assertTrue(a.settings.prefs.getBoolean("learned_letter_Aa", false));

        // RECORD_AUDIO is granted first; the first tap then starts a take and adds a recording
        // entry keyed letter_Aa.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        card.recordHolder.button.performClick();
        assertTrue(a.recorder.recording);
        assertEquals("letter_Aa", RecordingStore.readItems(a).get(0).word);
        // Data is written to the record file so that stopping leaves a take, after which the
        // replay button appears.
        EnglishHost.microphoneWrites(a.recorder.recordFile);
        card.recordHolder.button.performClick();
        assertFalse(a.recorder.recording);
        assertEquals(View.VISIBLE, card.replayButton.getVisibility());
        card.replayButton.performClick();
        assertTrue(a.recorder.isPlaying());

        // A long click on replay asks for confirmation; the primary button deletes the take and
        // hides replay again.
        card.replayButton.performLongClick();
        EnglishHost.press(R.id.btn_primary);
        assertFalse(a.recorder.hasRecording("letter_Aa"));
        assertEquals(View.GONE, card.replayButton.getVisibility());
    }

    @Test
    public void openedOnAGivenLetter() {
        PhonicsLetterActivity a = Robolectric.buildActivity(PhonicsLetterActivity.class,
                new android.content.Intent().putExtra("extra_letter", "hh")).setup().get();
        assertEquals(7, a.viewPager.getCurrentItem());
        assertEquals(7, a.letterNavAdapter.selectedIndex);
    }
}
