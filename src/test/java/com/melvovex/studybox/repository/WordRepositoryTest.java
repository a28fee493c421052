/*
 * Checks that WordRepository loads an English word book and splits it into units, and that every
 * shipped book meets the data rules the screens rely on. loadBook replaces the static pair list
 * and currentIndex, which the getters and asserts read back. words joins a unit's en fields with
 * spaces so a whole unit compares as one string.
 */
package com.melvovex.studybox.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordRepositoryTest {

    private static String words(java.util.List<WordRepository.WordPair> pairs) {
        StringBuilder sb = new StringBuilder();
        for (WordRepository.WordPair p : pairs) sb.append(p.en).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void booksSplitIntoUnitsAndMissingOrBadIndexesAreHandled() {
        Context ctx = RuntimeEnvironment.getApplication();
        WordRepository.loadBook(ctx, 1);
        // Book 1 has 8 pairs in 2 units. Units are counted from 0 here, so unit 1 is the second
        // one, titled Unit 2.
        assertEquals(8, WordRepository.getPairs().size());
        assertEquals(2, WordRepository.getUnitCount());
        assertEquals("big small sun moon", words(WordRepository.getPairsForUnit(1)));
        assertEquals("Unit 2", WordRepository.getUnitTitle(1));
        // Unit 2 is past the last unit and gives an empty list.
        assertTrue(WordRepository.getPairsForUnit(2).isEmpty());

        // A book with no file leaves the list empty: no units, nothing to practise.
        WordRepository.loadBook(ctx, 7);
        assertEquals(0, WordRepository.getUnitCount());
        assertTrue(WordRepository.getPairsForUnit(0).isEmpty());

        // Out of range falls back to the first book.
        WordRepository.loadBook(ctx, 30);
        // Book 30 is out of range, so the first book loads and currentIndex is reset to 0.
        assertEquals(0, WordRepository.currentIndex);
        assertEquals("cat dog bird fish", words(WordRepository.getPairsForUnit(0)));

        // Every shipped word has the fields the screens show, and spelling words are letters.
        for (int book = 0; book < WordRepository.assetPaths.length; book++) {
            WordRepository.loadBook(ctx, book);
            for (WordRepository.WordPair p : WordRepository.getPairs()) {
                assertTrue(p.unit >= 1 && !p.cn.isEmpty() && !p.icon.isEmpty() && !p.tip.isEmpty());
                // The word is passed as the failure message, so a failing entry names itself.
                assertTrue(p.en, p.en.matches("[A-Za-z]+"));
            }
        }
    }
}
