/*
 * Walks the sentence-learning screen from the Chinese menu through its textbook, quote and beauty
 * pages, checking sentence counts, row texts, band-chip visibility, speech and favourites. `row`
 * lays out one page's list at a fixed size so its view holders exist, and `rowText` reads one
 * `TextView` of that row. The single test depends on its order: the band picked on the beauty page
 * is still selected when the quote tab is reopened, and the speech engine's startup is simulated
 * before the speak button is pressed.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import app.study.FavoriteStore;

/** 句子学习 (menu btn_sentence_learn): textbook, quote and beauty pages, band chips. */
@RunWith(RobolectricTestRunner.class)
public class SentenceLearningActivityTest {

    /**
     * Measures and lays the page's `RecyclerView` out at 1080×2400 first, because
     * `findViewHolderForAdapterPosition` only finds rows that have been laid out. A position
     * outside that area gives null here and the `.itemView` call throws.
     */
    private static View row(SentenceLearningActivity a, int page, int position) {
        SentenceLearningActivity.PagePresenter p = a.pages[page];
        p.recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        p.recycler.layout(0, 0, 1080, 2400);
        return p.recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(SentenceLearningActivity a, int page, int position, int id) {
        return ((TextView) row(a, page, position).findViewById(id)).getText().toString();
    }

    @Test
    public void pagesBandsSpeakAndFavourite() {
        // Makes the shadow speech engine report Chinese as available, so the later speak click has
        // a language to use.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        SentenceLearningActivity a = open(menu(0), R.id.btn_sentence_learn, SentenceLearningActivity.class);
        // Textbook page: the volume's scramble sentences, unit by unit, with closing punctuation.
        assertEquals("共 4 句", text(a, R.id.tv_count));
        assertEquals("我爱读书。", rowText(a, 0, 0, R.id.tv_sentence));
        assertEquals("一年级上册 · 第一单元", rowText(a, 0, 0, R.id.tv_attribution));
        // The band row is hidden on the textbook page and only appears on the quote and beauty
        // pages.
        assertEquals(View.GONE, a.findViewById(R.id.row_band).getVisibility());

        // 一年级 starts on the 低 band.
        a.findViewById(R.id.tab_quote).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.row_band).getVisibility());
        assertEquals("共 2 句", text(a, R.id.tv_count));
        assertEquals("《长歌行》", rowText(a, 1, 0, R.id.tv_attribution));
        // Choosing the second band replaces the quote list, so row 0 now holds a different
        // sentence.
        a.findViewById(R.id.chip_band_2).performClick();
        assertEquals("天下兴亡，匹夫有责。", rowText(a, 1, 0, R.id.tv_sentence));
        a.findViewById(R.id.tab_beauty).performClick();
        // The beauty page has no sentences in band 2, so the count is blank and the page's empty
        // view shows until band 1 is chosen.
        assertEquals("", text(a, R.id.tv_count));
        assertEquals(View.VISIBLE, a.pages[2].emptyView.getVisibility());
        a.findViewById(R.id.chip_band_1).performClick();
        assertEquals("秋天的田野像一幅金色的画。", rowText(a, 2, 0, R.id.tv_sentence));
        assertEquals("比喻句", rowText(a, 2, 0, R.id.tv_note));

        // Simulates the engine's successful start through its own listener; the speak click comes
        // after this.
        shadowOf(a.speechController.ttsPlayer.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The band stays when the tab changes: quotes of 中 now.
        a.findViewById(R.id.tab_quote).performClick();
        row(a, 1, 0).findViewById(R.id.btn_speak).performClick();
        // The spoken text ends with the row's author, so speech reads the sentence and then its
        // attribution.
        assertTrue(shadowOf(a.speechController.ttsPlayer.tts).getLastSpokenText().endsWith("韩愈"));
        row(a, 1, 0).findViewById(R.id.btn_favorite).performClick();
        // The favourite is stored under the "YUWEN" subject and keyed by the sentence text itself.
        assertTrue(FavoriteStore.isFavorite(RuntimeEnvironment.getApplication(), "YUWEN", "书山有路勤为径，学海无涯苦作舟。"));
    }
}
