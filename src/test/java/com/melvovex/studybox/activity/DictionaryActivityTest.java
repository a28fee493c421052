/*
 * Runs the English dictionary screen on dict.db plus textbook words, reached from the toolbox.
 * Each query is set, the main looper is advanced past the typing delay, and the executor and
 * looper are settled before views are read. One test covers an English textbook word, an inflected
 * form leading to its base form, Chinese-to-English lookups, a miss with suggestions and a blank
 * query. The other brings the screen to its load-failed state and shows that a search then finds
 * nothing.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.DictionaryRepository;

import app.listeners.DeferredActionRunnable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The English dictionary from the toolbox, on the shipped dict.db and textbook words. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {

    @Before
    public void freshDatabase() {
        // Clears the repository's static database state so each test opens dict.db against its own
        // app files.
        DictionaryRepository.initialized = false;
        DictionaryRepository.database = null;
    }

    private static void settle(DictionaryActivity a) throws Exception {
        // Two barrier rounds: waiting on an empty task drains the single executor, idle runs what
        // it posted, and the second round drains anything those callbacks submitted.
        for (int i = 0; i < 2; i++) {
            a.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void type(DictionaryActivity a, String query) throws Exception {
        a.searchInput.setText(query);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        settle(a);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void englishAndChineseLookupsWithTipsLemmaAndSuggestions() throws Exception {
        AppToolboxActivity box = Robolectric.buildActivity(AppToolboxActivity.class).setup().get();
        box.findViewById(R.id.btn_tool_en_dict).performClick();
        Intent intent = shadowOf(box).getNextStartedActivity();
        DictionaryActivity a = Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
        settle(a);
        assertEquals(View.VISIBLE, a.emptyLayout.getVisibility());

        // A textbook word: textbook tip and icon, phonetic and forms from dict.db.
        type(a, "Apple!");
        assertEquals(View.VISIBLE, a.entryCard.getVisibility());
        // The query Apple! is shown as apple, with case and the trailing mark dropped; as a
        // textbook word it also gets the badge, the icon and the tip.
        assertEquals("apple", text(a, R.id.tv_word));
        assertEquals("/ˈæpl/", text(a, R.id.tv_phonetic));
        assertEquals("苹果", text(a, R.id.tv_translation));
        assertEquals("复数：apples", text(a, R.id.tv_exchange));
        assertEquals(View.VISIBLE, a.textbookBadge.getVisibility());
        assertEquals("教材词", a.textbookBadge.getText().toString());
        assertEquals("🍎", text(a, R.id.tv_icon));
        assertEquals(View.VISIBLE, a.tipLayout.getVisibility());

        // An inflected form leads to its lemma.
        type(a, "went");
        assertEquals("go", text(a, R.id.tv_word));
        assertEquals("↩ went 的原形", text(a, R.id.tv_badge_lemma));
        // Forms are joined with two spaces, a dot and two spaces, each with its label: past, past
        // participle, present participle, third person singular.
        assertEquals("过去式：went  ·  过去分词：gone  ·  现在分词：going  ·  三单：goes", text(a, R.id.tv_exchange));
        // The tip shown for apple is hidden again for this entry.
        assertEquals(View.GONE, a.tipLayout.getVisibility());

        // Chinese → English: a textbook meaning, then the dict.db fallback on a part of a word.
        type(a, "金鱼");
        assertEquals("goldfish", text(a, R.id.tv_word));
        assertEquals("中→英  由「金鱼」查到", text(a, R.id.tv_badge_lemma));
        // 蕉 on its own still resolves to banana.
        type(a, "蕉");
        assertEquals("banana", text(a, R.id.tv_word));

        // 飞机 gets the Chinese-side not-found message, worded differently from the English-side one
        // for ap below.
        type(a, "飞机");
        assertEquals(View.GONE, a.entryCard.getVisibility());
        assertEquals("没有找到「飞机」对应的英文\n换个说法试试？", text(a, R.id.tv_not_found));

        type(a, "ap");
        assertEquals("没有查到「ap」\n换个拼写试试？", text(a, R.id.tv_not_found));
        // ap is no entry, so the entries beginning with it are suggested; items is read directly
        // to check that apple comes before apple pie.
        assertEquals(2, a.suggestAdapter.getItemCount());
        assertEquals("apple", a.suggestAdapter.items.get(0));
        assertEquals("apple pie", a.suggestAdapter.items.get(1));
        // Measured and laid out so the RecyclerView creates holders for
        // findViewHolderForAdapterPosition.
        a.suggestList.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1200, MeasureSpec.EXACTLY));
        a.suggestList.layout(0, 0, 1080, 1200);
        a.suggestList.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(a);
        assertEquals("apple pie", text(a, R.id.tv_word));
        assertEquals("n. 苹果派", text(a, R.id.tv_translation));
        // Picking a suggestion looks it up and hides the suggestion list.
        assertEquals(View.GONE, a.suggestLayout.getVisibility());

        // A query of only spaces counts as empty, so the empty state returns.
        type(a, "  ");
        assertEquals(View.VISIBLE, a.emptyLayout.getVisibility());
        assertEquals(View.GONE, a.entryCard.getVisibility());
    }

    @Test
    public void aFailedLoadSaysSoAndSearchesNothing() throws Exception {
        DictionaryActivity a = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        settle(a);
        // Running DeferredActionRunnable by hand with false and 1 brings the screen to the
        // load-failed message asserted next.
        new DeferredActionRunnable(a, false, 1).run();
        assertEquals(View.VISIBLE, a.notFoundLayout.getVisibility());
        assertEquals("词库加载失败，请重启 App 再试。", text(a, R.id.tv_not_found));
        // After that failure a typed query shows no entry card.
        type(a, "apple");
        assertEquals(View.GONE, a.entryCard.getVisibility());
    }
}
