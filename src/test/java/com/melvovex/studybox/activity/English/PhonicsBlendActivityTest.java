/*
 * Follows the phonics path from home to the rule list and on to one rule's blend cards. It checks
 * a card's word, its phoneme views, a tap that speaks the word, and the sound button's per-phoneme
 * playback. A media-info provider counts every clip the player is asked for, so the count can be
 * compared with the number of phonemes.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PhonicsBlendActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    @Test
    public void ruleRowOpensItsBlendCardsWhichSoundOut() {
        PhonicsHomeActivity home = Robolectric.buildActivity(PhonicsHomeActivity.class,
                EnglishHost.fromMenu(R.id.btn_phonics)).setup().get();
        home.findViewById(R.id.card_rules).performClick();
        PhonicsRuleMenuActivity rules = Robolectric.buildActivity(PhonicsRuleMenuActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = rules.findViewById(R.id.recycler_rules);
        assertEquals(3, list.getAdapter().getItemCount());
        EnglishHost.row(list, 1).itemView.performClick();
        android.content.Intent open = shadowOf(rules).getNextStartedActivity();
        // Row 1 passes its index as rule_index, and the blend screen keeps it in ruleIndex.
        assertEquals(1, open.getIntExtra("rule_index", -1));

        PhonicsBlendActivity a = Robolectric.buildActivity(PhonicsBlendActivity.class, open).setup().get();
        assertEquals(1, a.ruleIndex);
        PhonicsBlendActivity.CardAdapter.CardViewHolder card =
                (PhonicsBlendActivity.CardAdapter.CardViewHolder) EnglishHost.page(a.viewPager, 0);
        String word = a.words.get(0).word;
        assertEquals(word, card.wordView.getText().toString());
        // There is one child per phoneme, and each child is a group whose first child shows the
        // phoneme's text.
        assertEquals(a.words.get(0).phonemes.size(), card.phonemesLayout.getChildCount());
        assertEquals(a.words.get(0).phonemes.get(0).text,
                ((TextView) ((android.view.ViewGroup) card.phonemesLayout.getChildAt(0)).getChildAt(0)).getText().toString());

        card.cardRoot.performClick();
        assertEquals(word, EnglishHost.spoken());

        // The sequence asks for one clip per phoneme, 700 ms apart; with no offline clips each
        // goes to the online word audio, and the last one falls back to TTS.
        int[] requests = {0};
        // The provider is asked once per media source, so the counter gives the number of clips
        // requested; each clip is given a 500 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            requests[0]++;
            return new ShadowMediaPlayer.MediaInfo(500, -1);
        });
        card.soundButton.performClick();
        // Two idle seconds let the timed sequence run before the clip count is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(a.words.get(0).phonemes.size(), requests[0]);
        assertEquals(word, EnglishHost.spoken());
    }
}
