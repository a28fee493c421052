/*
 * Checks HanziRepository's mapping of volume and book type to asset files, and its ten-per-page
 * slicing of the loaded list. It also checks the saved volume in yuwen_prefs and word-group
 * loading. hanziList, currentVolume and volumeRestored are static and shared, so tests set them
 * explicitly. They also finish by reloading or selecting volume 0, leaving the default state for
 * whatever runs next.
 */
package com.melvovex.studybox.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Volumes, book types, the ten-a-group pages and the saved book of the character data. */
@RunWith(RobolectricTestRunner.class)
public class HanziRepositoryTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void bookTypesAndAssetPathsOfEachVolume() {
        // Volume 0 has one file; later volumes a write file, then a read file.
        assertEquals(0, HanziRepository.calcVolumeIndex(0, 1));
        // For volumes from 1 on, type 0 gives index 2v−1 and type 1 gives 2v. So volume 1 gives 1
        // and 2, and volume 3 with type 1 gives 6.
        assertEquals(1, HanziRepository.calcVolumeIndex(1, 0));
        assertEquals(2, HanziRepository.calcVolumeIndex(1, 1));
        assertEquals(6, HanziRepository.calcVolumeIndex(3, 1));
        assertEquals("yuwen/hanzi_grade1_up.json", HanziRepository.getReadAssetPath(0));
        assertEquals("yuwen/hanzi_grade1_down_write.json", HanziRepository.getWriteAssetPath(1));
        assertEquals("yuwen/hanzi_grade2_down_read.json", HanziRepository.getReadAssetPath(3));
        // For every later volume, the path getters must agree with volumeAssetPaths at the
        // computed index.
        for (int v = 1; v < 12; v++) {
            assertEquals(HanziRepository.volumeAssetPaths[HanziRepository.calcVolumeIndex(v, 0)], HanziRepository.getWriteAssetPath(v));
            assertEquals(HanziRepository.volumeAssetPaths[HanziRepository.calcVolumeIndex(v, 1)], HanziRepository.getReadAssetPath(v));
        }
    }

    @Test
    public void pagesCutTenCharactersInFileOrder() {
        HanziRepository.hanziList.clear();
        // Volume 1 holds 14 characters, so there are ceil(14/10) = 2 pages: 10 on page 0 and 4 on
        // page 1.
        HanziRepository.loadVolume(ctx, 1);
        assertEquals(14, HanziRepository.hanziList.size());
        assertEquals(2, HanziRepository.getPageCount());
        assertEquals(10, HanziRepository.getPage(0).size());
        ArrayList<HanziRepository.HanziChar> last = HanziRepository.getPage(1);
        assertEquals("花草做力", last.get(0).text + last.get(1).text + last.get(2).text + last.get(3).text);
        // A page past the end or a negative page gives an empty list rather than null or an
        // exception.
        assertTrue(HanziRepository.getPage(2).isEmpty());
        assertTrue(HanziRepository.getPage(-1).isEmpty());
        // Ids are unique across the files; lookup covers the loaded volume only.
        assertEquals("青", HanziRepository.findHanziById(101).text);
        // Id 201 belongs to a file that is not loaded, so it is not found.
        assertNull(HanziRepository.findHanziById(201));
        // An unknown book type reads the first volume.
        HanziRepository.loadVolume(ctx, 99);
        assertEquals("天", HanziRepository.hanziList.get(0).text);
        assertEquals(2, HanziRepository.getPageCount());
        // A missing file gives an empty volume.
        HanziRepository.loadVolume(ctx, 5);
        assertEquals(0, HanziRepository.getPageCount());
        // Reloading volume 0 leaves the static list in its default state.
        HanziRepository.loadVolume(ctx, 0);
    }

    @Test
    public void savedBookIsReadOnceAndKeptInRange() {
        // The preference is written before volumeRestored is cleared, so the next getCurrentVolume
        // reads it once and returns 5.
        ctx.getSharedPreferences("yuwen_prefs", 0).edit().putInt("current_volume", 5).commit();
        HanziRepository.volumeRestored = false;
        HanziRepository.currentVolume = 0;
        assertEquals(5, HanziRepository.getCurrentVolume());
        // 12 is out of range and ignored. The valid 3 is kept and also written to the preferences.
        HanziRepository.setCurrentVolume(12);
        assertEquals(5, HanziRepository.getCurrentVolume());
        HanziRepository.setCurrentVolume(3);
        assertEquals(3, ctx.getSharedPreferences("yuwen_prefs", 0).getInt("current_volume", -1));

        // A stored 13 is out of range and rejected on restore, so the in-memory 3 stays.
        ctx.getSharedPreferences("yuwen_prefs", 0).edit().putInt("current_volume", 13).commit();
        HanziRepository.volumeRestored = false;
        assertEquals(3, HanziRepository.getCurrentVolume());
        HanziRepository.setCurrentVolume(0);
    }

    @Test
    public void wordListsComeSortedByLessonWithoutEmptyLessons() {
        // Page 0's groups must each hold words and come in non-decreasing lesson order.
        List<WordGroup> groups = HanziRepository.loadWordGroupsForPage(ctx, 0);
        assertTrue(groups.size() > 1);
        for (int i = 0; i < groups.size(); i++) {
            assertTrue(!groups.get(i).words.isEmpty());
            if (i > 0) assertTrue(groups.get(i - 1).lesson <= groups.get(i).lesson);
        }
        // getWordGroups with 11 yields no groups at all.
        assertTrue(HanziRepository.getWordGroups(ctx, 11).isEmpty());
    }
}
