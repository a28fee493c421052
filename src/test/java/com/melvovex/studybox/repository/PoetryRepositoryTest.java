/*
 * Checks PoetryRepository's filtering of the shipped library, its book loading with fallback, and
 * its text helpers: normalize, stripPunctuation, clean line text, display names, common-character
 * extraction and line search. filterPoems and loadBook read assets through the context and leave
 * their results in the static allPoems and loadedPoems, which the asserts read directly. poem
 * builds in-memory items for the helpers that do not need assets.
 */
package com.melvovex.studybox.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvovex.studybox.repository.PoetryRepository.PoetryItem;
import com.melvovex.studybox.repository.PoetryRepository.PoetryLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoetryRepositoryTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static List<Integer> ids(List<PoetryItem> poems) {
        List<Integer> out = new ArrayList<>();
        for (PoetryItem p : poems) out.add(p.id);
        return out;
    }

    private static PoetryItem poem(String keyword, String... lines) {
        PoetryItem p = new PoetryItem();
        p.poem_keywords = Collections.singletonList(keyword);
        p.lines = new ArrayList<>();
        for (String t : lines) {
            PoetryLine l = new PoetryLine();
            l.text = t;
            p.lines.add(l);
        }
        return p;
    }

    @Test
    public void filterPoemsNarrowsByScopeThenGradeAndDifficultyWithFallbacks() {
        // Scope 0 is the picked book, named after BOOK_NAMES.
        List<PoetryItem> book = PoetryRepository.filterPoems(ctx, 1, 0, 0, 0);
        assertEquals(Arrays.asList(111, 112, 113), ids(book));
        assertEquals("小学一年级下册", book.get(0).bookName);
        // Scope 1 yields 9 poems, and scope 4 only poems 901 and 902.
        assertEquals(9, PoetryRepository.filterPoems(ctx, 0, 1, 0, 0).size());
        assertEquals(Arrays.asList(901, 902), ids(PoetryRepository.filterPoems(ctx, 0, 4, 0, 0)));
        // Difficulty 3 narrows scope 1's nine poems down to 105 and 113.
        assertEquals(Arrays.asList(105, 113), ids(PoetryRepository.filterPoems(ctx, 0, 1, 0, 3)));
        // Ungraded poems pass a grade filter.
        assertEquals(11, PoetryRepository.filterPoems(ctx, 0, 5, 1, 0).size());
        // Nothing of grade 2: the scope's list is kept; an empty scope gives the whole library.
        assertEquals(9, PoetryRepository.filterPoems(ctx, 0, 1, 2, 0).size());
        // assertSame shows the whole library is returned as the very list allPoems, not as a copy.
        assertSame(PoetryRepository.allPoems, PoetryRepository.filterPoems(ctx, 0, 3, 0, 0));
    }

    @Test
    public void loadBookFallsBackToBookZeroAndLeavesAMissingBookEmpty() {
        // Book 99 is out of range, so book 0's six poems are loaded.
        PoetryRepository.loadBook(ctx, 99);
        assertEquals(6, PoetryRepository.loadedPoems.size());
        assertEquals("小学一年级上册", PoetryRepository.loadedPoems.get(0).bookName);
        // Book 2 has no asset, so the loaded list is left empty.
        PoetryRepository.loadBook(ctx, 2);
        assertTrue(PoetryRepository.loadedPoems.isEmpty());
    }

    @Test
    public void textRulesForNamesCleanTextAndNormalize() {
        // normalize drops the title marks, the space and the middle dot. stripPunctuation keeps
        // the middle dot.
        assertEquals("静夜思李白唐", PoetryRepository.normalize("《静夜思》 李白·唐"));
        assertEquals("李白·唐", PoetryRepository.stripPunctuation("李白·唐"));
        // null gives an empty string from both helpers.
        assertEquals("", PoetryRepository.normalize(null));
        assertEquals("", PoetryRepository.stripPunctuation(null));

        PoetryLine l = new PoetryLine();
        l.text = "床前明月光，";
        l.clean_text = "";
        // An empty clean_text makes the line fall back to its text without the trailing full-width
        // comma.
        assertEquals("床前明月光", l.getCleanText());

        PoetryItem p = new PoetryItem();
        p.title = "明月几时有";
        assertEquals("明月几时有", p.getDisplayName());
        p.tune = "水调歌头";
        // With a tune set, the name becomes tune·title. If the title already starts with the tune,
        // the title is shown alone.
        assertEquals("水调歌头·明月几时有", p.getDisplayName());
        p.title = "水调歌头 中秋";
        assertEquals("水调歌头 中秋", p.getDisplayName());
    }

    @Test
    public void commonCharsKeepOnlyCharactersFoundInLinesAndSearchMatchesRawText() {
        // Without poems, a default list of 20 characters is returned.
        assertEquals(20, PoetryRepository.extractCommonChars(null).size());
        List<PoetryItem> poems = Collections.singletonList(poem("星", "明月光，", "月下"));
        // "星" is only a keyword, so it is dropped; the order is first seen.
        assertEquals(Arrays.asList("明", "月", "光", "下"), PoetryRepository.extractCommonChars(poems));

        // 月 is in both lines, so there are two hits. The search runs on the raw text, so the comma
        // matches the first line.
        assertEquals(2, PoetryRepository.searchLines("月", poems).size());
        assertEquals(1, PoetryRepository.searchLines("，", poems).size());
        // An empty query or a null list gives no hits.
        assertTrue(PoetryRepository.searchLines("", poems).isEmpty());
        assertTrue(PoetryRepository.searchLines("月", null).isEmpty());
    }
}
