/*
 * Checks the subject pager reached from the home screen's four subject cards. Each card must start
 * the pager with its own start_index, and the pager must open on that page with its dot selected
 * and the page's view built. The Chinese page is checked in detail: its counts from one stored
 * mistake and one favourite, and the screens that its buttons, mistake row and favourite group
 * start. Every pager gets a full-screen size and is idled so that its pages are laid out before
 * any view is read.
 */
package com.melvovex.studybox.activity.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.MainActivity;
import com.melvovex.studybox.activity.collection.BelviTorActivity;
import com.melvovex.studybox.activity.collection.FavoriteActivity;
import com.melvovex.studybox.activity.yuwen.CustomDictationInputActivity;
import com.melvovex.studybox.activity.yuwen.PinyinLearnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.study.FavoriteItem;
import app.study.FavoriteStore;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import menu.MenuViewBase;

/** MainActivity's four subject cards open SubjectPagerActivity on their page. */
@RunWith(RobolectricTestRunner.class)
public class SubjectPagerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void layout(View view) {
        // Exact 1080 by 2400 specs give the whole tree a phone-sized layout, and idling then runs
        // anything the layout posted to the main looper.
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(2400, MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2400);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Goes through MainActivity so the card's intent is checked as well: it must target the pager
     * and carry start_index equal to expectedIndex.
     */
    private static SubjectPagerActivity openFromMain(int cardId, int expectedIndex) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(cardId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SubjectPagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(expectedIndex, intent.getIntExtra("start_index", -1));
        SubjectPagerActivity pager = Robolectric.buildActivity(SubjectPagerActivity.class, intent).setup().get();
        layout(pager.getWindow().getDecorView());
        return pager;
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Each started intent is handed out once, so successive calls check the starts in the
        // order they happened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSubjectCardOpensItsPage() {
        // Card order fixes the page index: Chinese 0, English 1, poetry 2, math 3.
        int[] cards = {R.id.card_chinese, R.id.card_english, R.id.card_poetry, R.id.card_math};
        for (int index = 0; index < 4; index++) {
            SubjectPagerActivity pager = openFromMain(cards[index], index);
            assertEquals(index, pager.currentIndex);
            assertTrue(pager.dots[index].isSelected());
            MenuViewBase page = pager.pages[index];
            assertNotNull(page.rootView);
            // Each page's title view must show the title that the page object reports.
            assertEquals(page.getTitle(), text(page.rootView, R.id.tv_title));
        }
    }

    @Test
    public void chinesePageShowsCountsAndOpensItsScreens() {
        // One Chinese mistake and one Chinese favourite are stored before the pager opens, so the
        // page finds them when it builds.
        MistakeStore.addMistake(context, new MistakeRecord("YUWEN", "汉字听写", "山", "shān"));
        FavoriteStore.addFavorite(context, new FavoriteItem("YUWEN", "汉字放大镜", "水", null, "hanzi", null));
        SubjectPagerActivity pager = openFromMain(R.id.card_chinese, 0);
        View root = pager.pages[0].rootView;

        assertEquals("语文错题本", text(root, R.id.tv_rs_title_mistake));
        assertEquals("1", text(root, R.id.tv_rs_mistake_count));
        assertEquals("1", text(root, R.id.tv_rs_favorite_count));
        // Both badges read 1, matching the single mistake and the single favourite.
        assertEquals("1", text(root, R.id.tv_badge_1));
        assertEquals("1", text(root, R.id.tv_badge_2));

        root.findViewById(R.id.btn_pinyin).performClick();
        next(pager, PinyinLearnActivity.class);
        root.findViewById(R.id.btn_dictation_reader).performClick();
        // The dictation reader button opens the custom dictation input screen with start_mode 2.
        assertEquals(2, next(pager, CustomDictationInputActivity.class).getIntExtra("start_mode", 0));
        root.findViewById(R.id.row_rs_mistake).performClick();
        // The mistake row and the first group action open the mistake book and the favourites,
        // each filtered to YUWEN.
        assertEquals("YUWEN", next(pager, BelviTorActivity.class).getStringExtra("extra_subject"));
        root.findViewById(R.id.group_action_1).performClick();
        assertEquals("YUWEN", next(pager, FavoriteActivity.class).getStringExtra("extra_subject"));
    }
}
