/*
 * Checks that UserPinyinStore.loadUserPinyin turns the "entries" string set in the
 * "user_word_pinyin" preferences into a word-to-pinyin map.
 */
package app.quiz2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UserPinyinStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void entriesSplitAtTheFirstSpaceAndMalformedOnesAreSkipped() {
        // Only the first two entries survive: "无空格" has no space, " 前空" has an empty word and "空读音
        // " has an empty reading, while the trailing space after "zhǎng dà" is trimmed.
        context.getSharedPreferences("user_word_pinyin", 0).edit().putStringSet("entries", new HashSet<>(Arrays.asList(
                "漂亮 piào liang", "长大 zhǎng dà ", "无空格", " 前空", "空读音 "))).commit();
        HashMap<String, String> map = UserPinyinStore.loadUserPinyin(context);
        assertEquals(2, map.size());
        assertEquals("piào liang", map.get("漂亮"));
        assertEquals("zhǎng dà", map.get("长大"));
    }
}
