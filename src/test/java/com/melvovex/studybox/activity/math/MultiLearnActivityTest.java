/*
 * Walks the multiplication-table screens. On the level list, tile 0 opens MultiLearnActivity and
 * tile 1 carries MULTI_DRILL. A nav list picks which table is paged, and tapping a card flips it
 * and speaks its rhyme through the shadowed TextToSpeech engine. The init callback is fired by
 * hand so the activity sees an engine that reports success.
 */
package com.melvovex.studybox.activity.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import math.topic.ArithmeticTopic;

/** Job: 乘法口诀 (MultiLevelActivity → MultiLearnActivity): the 1–9 tables, card flip and the spoken rhyme. */
@RunWith(RobolectricTestRunner.class)
public class MultiLearnActivityTest {

    @Test
    public void tableCardsFlipAndSpeakTheRhyme() {
        MultiLevelActivity levels = MathRoute.open(MathRoute.clickMenuCard(R.id.card_table));
        assertEquals(ArithmeticTopic.MULTI_DRILL,
                MathRoute.clickTile(levels, R.id.recycler_groups, 1).getSerializableExtra("type"));
        MultiLearnActivity learn = MathRoute.open(MathRoute.clickTile(levels, R.id.recycler_groups, 0));
        // The host's TextToSpeech engine reports it is ready.
        shadowOf(learn.tts.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Before any table is picked, the pager holds a single page.
        assertEquals(1, learn.viewPager.getAdapter().getItemCount());

        // The carriage for 3 shows the 3 table: 1×3, 2×3, 3×3.
        MathRoute.clickTile(learn, R.id.recycler_nav, 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(3, learn.viewPager.getAdapter().getItemCount());
        RecyclerView pages = (RecyclerView) learn.viewPager.getChildAt(0);
        MultiLearnActivity.MultiItemAdapter.CardViewHolder card =
                (MultiLearnActivity.MultiItemAdapter.CardViewHolder) pages.findViewHolderForAdapterPosition(0);
        assertEquals("1 × 3", card.formula.getText().toString());
        assertEquals("一三得三", card.desc.getText().toString());

        card.itemView.performClick();
        // Two seconds lets the flip finish before flipped is read and the spoken text is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(card.flipped);
        assertEquals("一三得三", shadowOf(learn.tts.tts).getLastSpokenText());
    }
}
