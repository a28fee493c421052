/*
 * Checks HanziPinyin's reading lookup and its wrong-answer makers. getPinyin consults
 * pinyinOverrides first, then cached wordPinyin, then per-character readings from pinyin4j or
 * charPinyin. The @After step clears all three static maps and the initialized flag, so entries
 * put by one test never reach the next.
 */
package com.melvovex.studybox.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.stats.StudyUtils;

/** The pinyin rules the dictation and quiz screens rest on: lookup order, pinyin4j's tone marks, wrong-answer makers. */
@RunWith(RobolectricTestRunner.class)
public class HanziPinyinTest {

    @After
    public void clear() {
        HanziPinyin.pinyinOverrides.clear();
        HanziPinyin.wordPinyin.clear();
        HanziPinyin.charPinyin.clear();
        HanziPinyin.initialized = false;
    }

    @Test
    public void lookupPrefersOverridesThenCachedWordsThenCharacters() {
        // pinyin4j writes the third tone with a breve (U+0103 ...); it comes back with the caron the tone rules know.
        assertEquals("mǎ", HanziPinyin.getCharPinyin('马'));
        assertEquals("shuǐ", HanziPinyin.getCharPinyin('水'));
        // StudyUtils.pinyinTone reads tone 3 only because the breve has been turned into a caron.
        assertEquals(3, StudyUtils.pinyinTone(HanziPinyin.getCharPinyin('马')));
        // With no cached entries, a word's pinyin is its characters' readings joined by single
        // spaces.
        assertEquals("mǎ shàng", HanziPinyin.getPinyin("马上"));
        // One character pinyin4j cannot read makes the whole word unreadable.
        assertNull(HanziPinyin.getPinyin("A马"));
        // An empty word gives null, not an empty string.
        assertNull(HanziPinyin.getPinyin(""));

        // A cached word reading wins over the per-character one; here it carries the neutral-tone
        // shang.
        HanziPinyin.wordPinyin.put("马上", "mǎ shang");
        assertEquals("mǎ shang", HanziPinyin.getPinyin("马上"));
        // An override wins even over the cached word reading.
        HanziPinyin.pinyinOverrides.put("马上", "mà shàng");
        assertEquals("mà shàng", HanziPinyin.getPinyin("马上"));
    }

    @Test
    public void wordsAreCachedOnlyWhenEveryCharacterIsKnown() {
        // This entry's word 天空 needs a reading for 空, which is not yet in charPinyin, so nothing
        // is cached.
        HanziRepository.HanziChar tian = new HanziRepository.HanziChar(1, 1, "天", "tiān", "天空", "☁️");
        HanziPinyin.cacheWordPinyin(tian);
        assertTrue(HanziPinyin.wordPinyin.isEmpty());
        // With 空 known, the cached reading joins the entry's own pinyin for 天 with 空's.
        HanziPinyin.charPinyin.put('空', "kōng");
        HanziPinyin.cacheWordPinyin(tian);
        assertEquals("tiān kōng", HanziPinyin.wordPinyin.get("天空"));
        // A word without its own character is skipped.
        HanziPinyin.cacheWordPinyin(new HanziRepository.HanziChar(2, 1, "地", "dì", "天空", null));
        assertEquals("tiān kōng", HanziPinyin.wordPinyin.get("天空"));
        // 空地 contains the entry's character, but 地 has no known reading, so the cache still holds
        // only 天空.
        HanziPinyin.cacheWordPinyin(new HanziRepository.HanziChar(3, 1, "空", "kòng", "空地", null));
        assertEquals(1, HanziPinyin.wordPinyin.size());
    }

    @Test
    public void wrongAnswersChangeTheInitialOrTheTone() {
        // The initial is swapped for its partner while the final and tone mark stay: zh→ch, b→p,
        // m→b.
        assertEquals("chāng", HanziPinyin.switchInitial("zhāng"));
        assertEquals("pà", HanziPinyin.switchInitial("bà"));
        assertEquals("bā", HanziPinyin.switchInitial("mā"));
        // Neither the initial r nor a syllable with no initial has a partner, so both give null.
        assertNull(HanziPinyin.switchInitial("rén"));
        assertNull(HanziPinyin.switchInitial("ài"));

        // shiftTone picks a tone at random, so twenty rounds exercise several draws. Each result
        // must differ from the input and keep the same letters.
        for (int i = 0; i < 20; i++) {
            String shifted = HanziPinyin.shiftTone("mǎ");
            assertNotEquals("mǎ", shifted);
            assertTrue(shifted, shifted.matches("m[āáà]"));
            // A plain syllable gets a mark on its first vowel.
            assertTrue(HanziPinyin.shiftTone("gui").matches("g[ūúǔù]i"));
        }
        // A syllable without a vowel has nowhere to put a mark and gives null.
        assertNull(HanziPinyin.shiftTone("m"));
    }
}
