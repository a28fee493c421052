/*
 * Checks the poem-reading screen: its pager of poem cards, reading aloud through a text-to-speech
 * request played by the media player, reading a single line, and the favourite toggle. It also
 * checks how the target_poem_id and only_poem extras choose which poems are paged and which page
 * opens first.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;

import app.study.FavoriteStore;

@RunWith(RobolectricTestRunner.class)
public class PoetryLearnActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static View card(PoetryLearnActivity a) {
        // The view pager's first child is its internal RecyclerView; the card is the holder at the
        // current page, so this always reads the page that is showing.
        RecyclerView rv = (RecyclerView) a.viewPager.getChildAt(0);
        return rv.findViewHolderForAdapterPosition(a.viewPager.getCurrentItem()).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensTheBookWithTextTranslationSpeechAndFavourite() throws Exception {
        // The whole poem is read as title, author and lines run together, with a full stop after
        // the title and the author.
        String spoken = "咏鹅。骆宾王。鹅，鹅，鹅，曲项向天歌。白毛浮绿水，红掌拨清波。";
        // Robolectric's media player can play a data source only once info for it is registered;
        // the request carries the URL-encoded text plus fixed language and speed parameters, with
        // a length of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://api.tts-service.example/api/tts?text="
                + URLEncoder.encode(spoken, "UTF-8") + "&lan=zh&spd=4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        PoetryLearnActivity a = PoetryFlow.start(PoetryFlow.click(PoetryFlow.menu(), R.id.btn_poetry_learn));
        // Opened from the menu, the screen pages 6 poems and starts on 咏鹅.
        assertEquals(6, a.poetryItems.size());
        View card = card(a);
        assertEquals("咏鹅", text(card, R.id.tv_title));
        assertEquals("唐 · 骆宾王", text(card, R.id.tv_dynasty_author));
        assertEquals("1 / 6", text(card, R.id.tv_index_indicator));
        assertTrue(text(card, R.id.tv_translation).startsWith("鹅鹅鹅，弯着脖子"));
        LinearLayout lines = card.findViewById(R.id.layout_lines);
        // Each poem line is its own child view inside layout_lines, with its punctuation kept.
        assertEquals("鹅，鹅，鹅，", ((TextView) lines.getChildAt(0)).getText().toString());

        // The speak button reads the whole poem and keeps it as the speech helper's last text.
        card.findViewById(R.id.tv_card_speak).performClick();
        assertEquals("正在朗诵：咏鹅", ShadowToast.getTextOfLatestToast());
        assertEquals(spoken, a.speech.lastText);
        // Tapping a line reads only that line, here the second one.
        lines.getChildAt(1).performClick();
        assertEquals("朗读：曲项向天歌。", ShadowToast.getTextOfLatestToast());

        assertFalse(FavoriteStore.isFavorite(ctx, "POETRY", "咏鹅"));
        // The favourite button toggles: a second tap removes the entry keyed by subject POETRY and
        // the poem title.
        card.findViewById(R.id.btn_favorite).performClick();
        assertTrue(FavoriteStore.isFavorite(ctx, "POETRY", "咏鹅"));
        card.findViewById(R.id.btn_favorite).performClick();
        assertFalse(FavoriteStore.isFavorite(ctx, "POETRY", "咏鹅"));
    }

    @Test
    public void targetPoemOpensOnItsPageAndOnlyPoemShowsItAlone() {
        // target_poem_id chooses the start page, here a 词, while all 11 poems of the library stay
        // paged.
        Intent i = new Intent(ctx, PoetryLearnActivity.class).putExtra("target_poem_id", 901);
        PoetryLearnActivity all = PoetryFlow.start(i);
        assertEquals("水调歌头·明月几时有", text(card(all), R.id.tv_title));
        assertEquals("词", text(card(all), R.id.tv_genre));
        assertEquals(11, all.poetryItems.size());

        // only_poem narrows paging to the target poem alone.
        PoetryLearnActivity one = PoetryFlow.start(new Intent(i).putExtra("only_poem", true));
        assertEquals(1, one.poetryItems.size());
        // An id that matches nothing falls back to the whole library.
        PoetryLearnActivity none = PoetryFlow.start(new Intent(i).putExtra("target_poem_id", 5).putExtra("only_poem", true));
        assertEquals(11, none.poetryItems.size());
    }
}
