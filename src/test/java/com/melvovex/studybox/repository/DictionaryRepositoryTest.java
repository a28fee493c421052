/*
 * Checks DictionaryRepository lookups against the shipped data. English queries are normalized and
 * tried against textbook words, then dict.db, then a lemma. Chinese queries are tried against
 * indexed textbook meanings, a noun-ending strip and substrings. Before each test the static flag
 * and database are reset so init runs fresh. cnIndex, the static map from a Chinese meaning to an
 * English word, is read directly and also written by indexCnMeanings in the last test.
 */
package com.melvovex.studybox.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionaryRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void openTheShippedData() {
        DictionaryRepository.initialized = false;
        DictionaryRepository.database = null;
        // Before init runs, lookup returns null.
        assertNull(DictionaryRepository.lookup("apple"));
        DictionaryRepository.init(context);
        assertTrue(DictionaryRepository.isReady());
    }

    @Test
    public void englishLookupGoesTextbookThenDictThenLemma() {
        // "Cats." is normalized to cats and resolves to the textbook entry cat. matchedForm keeps
        // the query exactly as typed.
        DictionaryRepository.Entry cats = DictionaryRepository.lookup("Cats.");
        assertEquals("cat", cats.word);
        assertTrue(cats.fromTextbook);
        assertEquals("Cats.", cats.matchedForm);
        assertEquals("kæt", cats.phonetic);

        // went is not a textbook word. It resolves to go through the dictionary path, so
        // fromTextbook is false and the translation comes from that source.
        DictionaryRepository.Entry went = DictionaryRepository.lookup("went");
        assertEquals("go", went.word);
        assertFalse(went.fromTextbook);
        assertEquals("v. 去；走", went.translation);

        assertNull(DictionaryRepository.lookup("zzz"));
        // "!!" normalizes to an empty string, which gives null.
        assertNull(DictionaryRepository.lookup("!!"));
        // English normalization trims, lowercases and drops the trailing punctuation.
        assertEquals("hello", DictionaryRepository.normalizeEnglish(" Hello!! "));
    }

    @Test
    public void chineseLookupTriesMeaningsSuffixAndSubstrings() {
        // Textbook meanings split at the separators; the earlier grade keeps a shared meaning.
        assertEquals("red", DictionaryRepository.lookup("红色").word);
        // The trailing 的 does not stop 高兴的 from resolving to happy.
        assertEquals("happy", DictionaryRepository.lookup("高兴的").word);
        assertEquals("fish", DictionaryRepository.lookup("鱼").word);
        // The full stop is dropped and 金鱼 matches goldfish as a whole, before any noun ending is
        // stripped.
        assertEquals("goldfish", DictionaryRepository.lookup("金鱼。").word);
        // 鸟儿 → 鸟 after the noun ending is dropped.
        DictionaryRepository.Entry bird = DictionaryRepository.lookup("鸟儿");
        assertEquals("bird", bird.word);
        // matchedCn keeps the query as typed, not the stripped form that matched.
        assertEquals("鸟儿", bird.matchedCn);
        // dict.db fallback: a meaning inside the query (the activity's test has the other fallback and a miss).
        assertEquals("book", DictionaryRepository.lookup("我的书").word);
        // normalizeChinese removes the space and the full-width full stop.
        assertEquals("好", DictionaryRepository.normalizeChinese("好 。"));
    }

    @Test
    public void meaningIndexDropsNotesLongPiecesAndLatinText() {
        // The meaning holds a bracketed note, a Latin piece after 、, and a piece longer than
        // twelve characters after /. Of these, only 梨 ends up indexed.
        DictionaryRepository.indexCnMeanings("pear", "梨（水果）、a pear/这是一个超过十二个字的很长很长的解释啊");
        assertEquals("pear", DictionaryRepository.cnIndex.get("梨"));
        assertFalse(DictionaryRepository.cnIndex.containsKey("a pear"));
        assertFalse(DictionaryRepository.cnIndex.containsKey("这是一个超过十二个字的很长很长的解释啊"));
        // 苹果 already maps to apple from the shipped data, and indexing it again for pomme leaves
        // that mapping in place.
        DictionaryRepository.indexCnMeanings("pomme", "苹果");
        assertEquals("apple", DictionaryRepository.cnIndex.get("苹果"));
        // stripNounSuffix turns 金鱼 into 金. For the single character 鱼 it returns null.
        assertEquals("金", DictionaryRepository.stripNounSuffix("金鱼"));
        assertNull(DictionaryRepository.stripNounSuffix("鱼"));
    }
}
