/*
 * Tests the word-accumulation screen: category tabs, the group-picking dialog, search across all
 * categories, speech and favourites. `rowText` reads one field of a laid-out list tile, and
 * `search` types into the search box and lets the main looper run before the result is checked.
 * The single test is ordered: the group picked in the dialog is the one that returns after the
 * search is cleared, and the speech engine's start is simulated before the speak click.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import app.study.FavoriteStore;

/** 拓展词语积累 (menu btn_word_category): category tabs, group dialog, search, speak and favourite. */
@RunWith(RobolectricTestRunner.class)
public class WordCategoryActivityTest {

    private static String rowText(WordCategoryActivity a, int position, int id) {
        return ((TextView) tile(a, R.id.recycler_category, position).findViewById(id)).getText().toString();
    }

    /**
     * Setting the text triggers the screen's filtering, and `idle` lets any posted or delayed work
     * finish before the caller asserts.
     */
    private static void search(WordCategoryActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_search)).setText(text);
        idle();
    }

    @Test
    public void tabsGroupDialogSearchSpeakAndFavourite() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        WordCategoryActivity a = open(menu(0), R.id.btn_word_category, WordCategoryActivity.class);
        LinearLayout tabs = a.findViewById(R.id.row_category_tabs);
        // One tab per category; the first tab starts selected on its first group, which has 4
        // words.
        assertEquals(2, tabs.getChildCount());
        assertEquals("ABB式", text(a, R.id.tv_group_name));
        assertEquals("共 4 词", text(a, R.id.tv_group_count));
        assertEquals(4, a.rows.size());
        // The selected tab's underline is clear above its bar, so the orange label shows.
        Bitmap underline = ((BitmapDrawable) tabs.getChildAt(0).getBackground()).getBitmap();
        assertEquals(0, Color.alpha(underline.getPixel(underline.getWidth() / 2, underline.getHeight() / 2)));

        tabs.getChildAt(1).performClick();
        assertEquals("近义词", text(a, R.id.tv_group_name));
        // A pair row joins its two words with "  ⇄  " and their pinyin with " / ".
        assertEquals("美丽  ⇄  漂亮", rowText(a, 0, R.id.tv_item_title));
        assertEquals("měi lì / piào liang", rowText(a, 0, R.id.tv_item_pinyin));

        a.findViewById(R.id.btn_switch_group).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("选择分组", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView groups = d.findViewById(R.id.recycler_groups);
        // The dialog's list is measured and laid out by hand so that the holder at position 1
        // exists and can be clicked.
        groups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 1080, 2400);
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("反义词", text(a, R.id.tv_group_name));
        assertEquals("开始  ⇄  结束", rowText(a, 0, R.id.tv_item_title));

        // Search runs over every category and labels each hit with its source; no hit shows the empty text.
        search(a, "干净");
        assertEquals(View.GONE, a.findViewById(R.id.row_group_bar).getVisibility());
        assertEquals(2, a.rows.size());
        assertEquals("叠词 · AABB式", rowText(a, 0, R.id.tv_item_category));
        assertEquals("近义词与反义词 · 反义词", rowText(a, 1, R.id.tv_item_category));
        search(a, "没有这个词");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty).getVisibility());
        // An empty query restores the group bar and the group chosen in the dialog, not the first
        // group of the tab.
        search(a, "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.row_group_bar).getVisibility());
        assertEquals("开始  ⇄  结束", rowText(a, 0, R.id.tv_item_title));

        // Simulates the engine's successful start so the speak click that follows is spoken.
        shadowOf(a.speechHelper.ttsPlayer.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        View row = tile(a, R.id.recycler_category, 0);
        row.findViewById(R.id.btn_item_speak).performClick();
        assertTrue(shadowOf(a.speechHelper.ttsPlayer.tts).getLastSpokenText().startsWith("开始"));
        ImageView star = row.findViewById(R.id.btn_item_favorite);
        star.performClick();
        assertTrue(FavoriteStore.isFavorite(RuntimeEnvironment.getApplication(), "YUWEN", "开始  ⇄  结束"));
        // Once the row is favourited, the star is tinted 0xFFFFB300 with SRC_ATOP; the comparison
        // checks that colour and mode.
        assertEquals(new PorterDuffColorFilter(0xFFFFB300, PorterDuff.Mode.SRC_ATOP), star.getColorFilter());
    }
}
