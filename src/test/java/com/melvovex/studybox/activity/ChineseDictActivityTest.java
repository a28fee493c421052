/*
 * Runs the Chinese dictionary screen on cn_dict.db under Robolectric, reached from the toolbox or
 * opened with a search word. Lookups run on the activity's executor and post their results to the
 * main looper, so every step types or clicks and then settles both before any view is read. The
 * first test covers a character with its word and idiom chips, a word reached from a chip, an
 * idiom, a character with no entry that offers suggestions, a query with no match, and clearing
 * the box.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.ChineseDictRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The Chinese dictionary from the toolbox, on the shipped cn_dict.db. */
@RunWith(RobolectricTestRunner.class)
public class ChineseDictActivityTest {

    /**
     * Runs before every test, so the result does not depend on which test ran first.
     */
    @Before
    public void freshDatabase() {
        // The repository keeps its open database in statics; each test has its own app files.
        ChineseDictRepository.initialized = false;
        ChineseDictRepository.database = null;
    }

    /** Lets the single-thread executor finish its queue, then runs what it posted to the UI. */
    private static void settle(ChineseDictActivity a) throws Exception {
        // A second round catches any task that the first round's UI callbacks submitted to the
        // executor.
        for (int i = 0; i < 2; i++) {
            // Waiting on an empty task acts as a barrier because a single-thread executor runs
            // tasks in submission order; the 20-second limit turns a hang into a failure instead
            // of a stuck build.
            a.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void type(ChineseDictActivity a, String query) throws Exception {
        a.searchInput.setText(query);
        // Advancing the main looper clock by 350 ms lets a search that the screen delays after
        // each edit get posted before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        settle(a);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void looksUpACharacterAWordAnIdiomAndSuggests() throws Exception {
        AppToolboxActivity box = Robolectric.buildActivity(AppToolboxActivity.class).setup().get();
        box.findViewById(R.id.btn_tool_cn_dict).performClick();
        Intent intent = shadowOf(box).getNextStartedActivity();
        ChineseDictActivity a = Robolectric.buildActivity(ChineseDictActivity.class, intent).setup().get();
        // This settle lets the database finish loading; after it the loading view is gone and the
        // empty state shows because nothing was typed.
        settle(a);
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, a.emptyLayout.getVisibility());

        type(a, "山");
        assertEquals(View.VISIBLE, a.entryCard.getVisibility());
        assertEquals("山", text(a, R.id.tv_hz));
        assertEquals("shān", text(a, R.id.tv_pinyin));
        assertEquals("部首 山", text(a, R.id.tv_badge_radical));
        assertEquals("3 画", text(a, R.id.tv_badge_strokes));
        // The count equals the number of word chips: 山水 is the first of four and 山花 the fourth, at
        // index 3.
        assertEquals("4", text(a, R.id.tv_words_count));
        assertEquals("山水", ((Chip) a.wordsChipGroup.getChildAt(0)).getText().toString());
        assertEquals("山花", ((Chip) a.wordsChipGroup.getChildAt(3)).getText().toString());
        assertEquals("2", text(a, R.id.tv_idioms_count));
        assertEquals("人山人海", ((Chip) a.idiomsChipGroup.getChildAt(0)).getText().toString());

        // A 组词 chip looks the word up.
        a.wordsChipGroup.getChildAt(0).performClick();
        settle(a);
        assertEquals("山水", text(a, R.id.tv_hz));
        assertEquals("山和水，泛指自然风景。", text(a, R.id.tv_explanation));
        // After a word lookup the words section and pinyinView are hidden.
        assertEquals(View.GONE, a.wordsLayout.getVisibility());
        assertEquals(View.GONE, a.pinyinView.getVisibility());

        type(a, "一心一意");
        assertEquals("一心一意", text(a, R.id.tv_hz));
        assertEquals("yī xīn yī yì", text(a, R.id.tv_pinyin));

        // 树 is not in the character table: not found, with the words it starts as suggestions.
        type(a, "树");
        assertEquals(View.GONE, a.entryCard.getVisibility());
        assertEquals("没有找到「树」\n换个字或词试试？", text(a, R.id.tv_not_found));
        assertEquals(View.VISIBLE, a.suggestLayout.getVisibility());
        // A single suggestion, 树木, which the click below looks up.
        assertEquals(1, a.adapter.getItemCount());
        // RecyclerView creates no view holders until it has been measured and laid out, so it gets
        // a 1080 by 1200 size first; otherwise findViewHolderForAdapterPosition returns null.
        a.suggestList.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1200, MeasureSpec.EXACTLY));
        a.suggestList.layout(0, 0, 1080, 1200);
        a.suggestList.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(a);
        assertEquals("树木", text(a, R.id.tv_hz));

        type(a, "xyz");
        // Nothing matches xyz, so not-found shows without any suggestion list.
        assertEquals(View.VISIBLE, a.notFoundLayout.getVisibility());
        assertEquals(View.GONE, a.suggestLayout.getVisibility());

        // An empty query returns to the starting empty state and hides not-found.
        type(a, "");
        assertEquals(View.VISIBLE, a.emptyLayout.getVisibility());
        assertEquals(View.GONE, a.notFoundLayout.getVisibility());
    }

    @Test
    public void aSearchWordFromAnotherScreenIsLookedUpOnOpen() throws Exception {
        // extra_search_word fills the search box and is looked up once loading completes, with no
        // typing or delay step, so settle alone is enough.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChineseDictActivity.class)
                .putExtra("extra_search_word", "花");
        ChineseDictActivity a = Robolectric.buildActivity(ChineseDictActivity.class, intent).setup().get();
        settle(a);
        assertEquals("花", a.searchInput.getText().toString());
        assertEquals("花", text(a, R.id.tv_hz));
        assertEquals("4", text(a, R.id.tv_words_count));
    }
}
