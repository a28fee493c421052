/*
 * Covers the idiom list opened from menu(0): twelve idioms shown ten per group, the group buttons
 * and group picker dialog, search filtering, favouriting from a card, and the IdiomDetailActivity
 * pager opened from a card. layout() forces a fixed 1080×2400 measure and layout so that a
 * RecyclerView binds view holders that can then be clicked.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.study.FavoriteStore;

/** 成语大全 (menu btn_idiom_all) in groups of ten, group dialog, search, idiom pager. */
@RunWith(RobolectricTestRunner.class)
public class IdiomListActivityTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Idles the main looper after setting the text, so work queued by the text change runs before
     * the asserts.
     */
    private static void search(IdiomListActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_search)).setText(text);
        idle();
    }

    /**
     * Returns the bound item view at an adapter position. It fails with a NullPointerException if
     * that position is not bound after the layout pass.
     */
    private static View layout(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2400);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void groupsDialogSearchFavouriteAndDetailPager() {
        IdiomListActivity a = open(menu(0), R.id.btn_idiom_all, IdiomListActivity.class);
        // With 12 idioms the first group is 1 to 10 with prev disabled, and next shows 11 to 12
        // with next disabled.
        assertEquals("1 - 10 / 共 12", text(a, R.id.tv_group_name));
        assertEquals(10, a.visibleIdioms.size());
        assertFalse(a.findViewById(R.id.btn_prev_group).isEnabled());
        a.findViewById(R.id.btn_next_group).performClick();
        assertEquals("11 - 12 / 共 12", text(a, R.id.tv_group_name));
        assertFalse(a.findViewById(R.id.btn_next_group).isEnabled());

        a.findViewById(R.id.btn_switch_group).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Clicking group 0 in the picker dialog goes back to the first ten.
        layout(d.findViewById(R.id.recycler_groups), 0).performClick();
        assertEquals("1 - 10 / 共 12", text(a, R.id.tv_group_name));

        // Pinyin without tone marks finds the idioms; a miss shows the empty text; clearing restores the group.
        search(a, "shuo");
        assertEquals(3, a.visibleIdioms.size());
        // While a query is active the group bar is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.row_group_bar).getVisibility());
        search(a, "没有的成语");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty).getVisibility());
        // An empty query restores the ten idioms of the current group.
        search(a, "");
        assertEquals(10, a.visibleIdioms.size());

        // The card at index 1 opens the detail screen at "2 / 12": the shown position is index + 1
        // over all 12 idioms.
        View card = tile(a, R.id.recycler_idioms, 1);
        assertEquals("意气风发", ((TextView) card.findViewById(R.id.tv_idiom_text)).getText().toString());
        card.findViewById(R.id.btn_idiom_favorite).performClick();
        assertTrue(FavoriteStore.isFavorite(ctx(), "YUWEN", "意气风发"));
        card.performClick();
        IdiomDetailActivity detail = start(next(a, IdiomDetailActivity.class));
        assertEquals("2 / 12", text(detail, R.id.tv_position));
        ViewPager2 pager = detail.findViewById(R.id.pager_idioms);
        // The pager moves one page without smooth scrolling and the label follows to "3 / 12". Its
        // inner RecyclerView is child 0 and is laid out so that page binds.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertEquals("3 / 12", text(detail, R.id.tv_position));
        View page = layout((RecyclerView) pager.getChildAt(0), pager.getCurrentItem());
        assertEquals("发扬光大", ((TextView) page.findViewById(R.id.tv_idiom)).getText().toString());
        page.findViewById(R.id.btn_favorite).performClick();
        assertTrue(FavoriteStore.isFavorite(ctx(), "YUWEN", "发扬光大"));
    }
}
