/*
 * Drives FavoriteStore through adds, per-subject reads, membership checks and removal, and the
 * StudyUtils toggle and count that use the same stored list. Entries are keyed by subject and
 * title and read back newest first. Each check depends on what earlier calls in the same test
 * wrote, so their order matters.
 */
package app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.stats.StudyUtils;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void subjectAndTitleIdentifyAFavouriteNewestFirst() {
        FavoriteStore.addFavorite(context, new FavoriteItem("YUWEN", "汉字放大镜", "山", null, "hanzi", null));
        // Same subject and title as the first add, so it is not stored again. The earlier entry
        // and its name survive, as the name check below shows.
        FavoriteStore.addFavorite(context, new FavoriteItem("YUWEN", "词语自测卡", "山", "shān", "flashcard", null));
        FavoriteStore.addFavorite(context, new FavoriteItem("POETRY", "诗词阅读", "山", null, "poem", "3"));
        FavoriteStore.addFavorite(context, new FavoriteItem("YUWEN", "汉字放大镜", "水", null, "hanzi", null));
        // An empty title is not stored, which leaves YUWEN with just the 山 and 水 entries.
        FavoriteStore.addFavorite(context, new FavoriteItem("YUWEN", "汉字放大镜", "", null, "hanzi", null));

        List<FavoriteItem> yuwen = FavoriteStore.getFavoritesByGroup(context, "YUWEN");
        assertEquals(2, yuwen.size());
        assertEquals("水", yuwen.get(0).title);
        assertEquals("汉字放大镜", yuwen.get(1).name);
        assertTrue(yuwen.get(1).createdAt > 0);
        // ALL counts across subjects: two YUWEN entries plus the POETRY one give 3.
        assertEquals(3, StudyUtils.countFavorites(context, "ALL"));
        assertTrue(FavoriteStore.getFavoritesByGroup(context, null).isEmpty());

        // Removal matches subject and title together, so the POETRY entry with the same title
        // stays.
        FavoriteStore.removeFavorite(context, "YUWEN", "山");
        assertFalse(FavoriteStore.isFavorite(context, "YUWEN", "山"));
        assertTrue(FavoriteStore.isFavorite(context, "POETRY", "山"));
        assertFalse(FavoriteStore.isFavorite(context, null, "水"));
    }

    @Test
    public void toggleAddsThenRemovesAndBadJsonReadsEmpty() {
        // The item is absent, so the toggle adds it, and its fifth argument becomes audio.
        StudyUtils.toggleFavorite(context, "MATH", "数学知识卡", "乘法口诀", "一一得一", "formula", null);
        assertEquals("formula", FavoriteStore.getFavoritesByGroup(context, "MATH").get(0).audio);
        StudyUtils.toggleFavorite(context, "MATH", "数学知识卡", "乘法口诀", "一一得一", "formula", null);
        assertFalse(FavoriteStore.isFavorite(context, "MATH", "乘法口诀"));

        // Non-JSON text under the store's key must read back as an empty list rather than throw.
        context.getSharedPreferences("study_favorites", Context.MODE_PRIVATE).edit().putString("items", "oops").commit();
        assertTrue(FavoriteStore.getFavoritesByGroup(context, "MATH").isEmpty());
    }
}
