/*
 * Checks that ChineseDictRepository answers nothing until initialize has copied its database into
 * the app's database directory and stored version 1 under db_version in cn_dict_prefs. After that,
 * words and idioms are served from separate lookups. The static initialized flag and database
 * handle are reset before each run so the test always starts unopened.
 */
package com.melvovex.studybox.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChineseDictRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void notOpenYet() {
        // Both fields are static, so without this reset an open database from another test in the
        // same process would carry over.
        ChineseDictRepository.initialized = false;
        ChineseDictRepository.database = null;
    }

    @Test
    public void wordsAndIdiomsComeFromTheCopiedDatabaseOnceItIsOpen() {
        // Before initialize, a query returns null instead of failing.
        assertNull(ChineseDictRepository.queryWord("学习"));
        ChineseDictRepository.initialize(context);
        assertTrue(ChineseDictRepository.isReady());
        assertEquals(1, context.getSharedPreferences("cn_dict_prefs", 0).getInt("db_version", 0));
        assertTrue(context.getDatabasePath("cn_dict.db").exists());

        // The query is trimmed before lookup. This entry carries rank 99 and no pinyin.
        ChineseDictRepository.Word word = ChineseDictRepository.queryWord(" 学习 ");
        assertEquals("学习", word.word);
        assertEquals(99, word.rank);
        assertNull(word.pinyin);
        ChineseDictRepository.Word idiom = ChineseDictRepository.queryIdiom("人山人海");
        assertEquals("rén shān rén hǎi", idiom.pinyin);
        assertTrue(idiom.hasExplanation());
        // Idioms and words are looked up separately, so the idiom is not found through queryWord.
        assertNull(ChineseDictRepository.queryWord("人山人海"));
        assertNull(ChineseDictRepository.queryIdiom(""));
        // escapeLike puts a backslash before _, % and the backslash itself, so each matches
        // literally inside a SQL LIKE pattern.
        assertEquals("a\\_b\\%c\\\\", ChineseDictRepository.escapeLike("a_b%c\\"));
    }
}
