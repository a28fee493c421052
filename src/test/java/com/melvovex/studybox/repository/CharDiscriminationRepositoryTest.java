/*
 * Checks the static filters in CharDiscriminationRepository and its fill-in-the-blank helper. The
 * filters drop unusable homophone groups, polyphone characters and similar-character sets. Each
 * set is parsed from a small JSON array through parse and handed to its filter, and the test
 * counts or inspects what survives. prepareFillBlank is called directly on word and target pairs.
 */
package com.melvovex.studybox.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Which discrimination entries are kept, and how a word is blanked. */
public class CharDiscriminationRepositoryTest {

    /**
     * Gson fills an array of the requested element type, and Arrays.asList wraps that array as a
     * fixed-size list, which is the List the filters take. JSON keys with no matching field are
     * ignored by Gson.
     */
    private static <T> List<T> parse(String json, Class<T[]> type) {
        return Arrays.asList(new Gson().fromJson(json, type));
    }

    @Test
    public void incompleteOrRepeatingEntriesAreDropped() {
        List<CharDiscriminationRepository.HomophoneGroup> h = parse("["
                + "{\"pinyin\":\"qīng\",\"chars\":[\"青\",\"清\"]},"
                + "{\"pinyin\":\"shì\",\"chars\":[\"是\"]},"
                + "{\"pinyin\":\"zuò\",\"chars\":[\"坐\",\"坐\"]},"
                + "{\"pinyin\":\" \",\"chars\":[\"力\",\"立\"]},"
                + "{\"pinyin\":\"yuán\",\"chars\":[\"元\",\" \"]}]", CharDiscriminationRepository.HomophoneGroup[].class);
        // Of the five groups only qīng survives. shì has a single character and zuò repeats one.
        // The last two fail on a blank pinyin and a blank character.
        assertEquals(1, CharDiscriminationRepository.filterHomophoneGroups(h).size());

        List<CharDiscriminationRepository.PolyphoneChar> p = parse("["
                + "{\"id\":\"p1\",\"char\":\"长\",\"readings\":[{\"pinyin\":\"cháng\",\"words\":[\"长短\"]},{\"pinyin\":\"zhǎng\",\"words\":[\"长大\"]}]},"
                + "{\"id\":\"p2\",\"char\":\"乐\",\"readings\":[{\"pinyin\":\"lè\",\"words\":[\"快乐\"]}]},"
                + "{\"id\":\"p3\",\"char\":\"好\",\"readings\":[{\"pinyin\":\"hǎo\",\"words\":[\"好人\"]},{\"pinyin\":\"hǎo\",\"words\":[\"好看\"]}]},"
                + "{\"id\":\"p4\",\"char\":\"行\",\"readings\":[{\"pinyin\":\"xíng\",\"words\":[\"行走\"]},{\"pinyin\":\"háng\",\"words\":[]}]}]",
                CharDiscriminationRepository.PolyphoneChar[].class);
        // Only p1 (长) survives. p2 has a single reading, p3 lists hǎo twice, and p4's háng reading
        // has an empty word list.
        List<CharDiscriminationRepository.PolyphoneChar> kept = CharDiscriminationRepository.filterPolyphoneChars(p);
        assertEquals(1, kept.size());
        assertEquals("长", kept.get(0).getChar());

        List<CharDiscriminationRepository.SimilarChar> s = parse("["
                + "{\"id\":\"s1\",\"base\":\"晴\",\"similar\":[\"睛\",\"清\"]},"
                + "{\"id\":\"s2\",\"base\":\"睛\",\"similar\":[\"晴\"]},"
                + "{\"id\":\"s3\",\"base\":\"请\",\"similar\":[\"清\",\"请\"]}]", CharDiscriminationRepository.SimilarChar[].class);
        // s1 is the only survivor. s2 offers a single similar character, and s3 lists its own base
        // 请 among its similar characters.
        assertEquals("s1", CharDiscriminationRepository.filterSimilarChars(s).get(0).id);
        assertEquals(1, CharDiscriminationRepository.filterSimilarChars(s).size());
    }

    @Test
    public void onlyTheFirstOccurrenceIsBlanked() {
        // The target is replaced by a full-width bracket pair around an ideographic space
        // (U+3000), and the rest of the word stays as it was.
        assertEquals("无能为（\u3000）", CharDiscriminationRepository.prepareFillBlank("无能为饮", "饮"));
        // With the target appearing three times, only the first 天 becomes the blank and the
        // remaining 天天 stay.
        assertEquals("（\u3000）天天", CharDiscriminationRepository.prepareFillBlank("天天天", "天"));
        // A target equal to the whole word leaves nothing but the blank.
        assertEquals("（\u3000）", CharDiscriminationRepository.prepareFillBlank("花园", "花园"));
        // A target not found in the word gives null rather than the unchanged word. A blank-only
        // word also gives null.
        assertNull(CharDiscriminationRepository.prepareFillBlank("花园", "草"));
        assertNull(CharDiscriminationRepository.prepareFillBlank(" ", "草"));
    }
}
