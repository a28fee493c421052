/*
 * Checks PinyinTextParser.parseItems, which appends one item per token to the caller's list. It
 * also checks PINYIN_NOTATION, the pattern that captures the characters in group 1 and their
 * bracketed pinyin in group 2. Both run as plain JUnit tests, since neither needs an Android
 * context.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.regex.Matcher;

/** The pasted-words parser: separators, tokens without Han characters, the 汉字（pīn yīn） notation. */
public class PinyinTextParserTest {

    /**
     * Joins the item texts with | and asserts that plain tokens carry no pinyin.
     */
    private static String texts(ArrayList<PinyinTextParser.PinyinItem> items) {
        StringBuilder sb = new StringBuilder();
        for (PinyinTextParser.PinyinItem item : items) {
            assertNull(item.pinyin);
            sb.append(sb.length() > 0 ? "|" : "").append(item.text);
        }
        return sb.toString();
    }

    @Test
    public void splitsOnAnySeparatorRunAndKeepsHanTokens() {
        ArrayList<PinyinTextParser.PinyinItem> items = new ArrayList<>();
        // ASCII and full-width commas, the full-width semicolon, 、, spaces and newlines all split.
        // abc and 123 are dropped for having no Han character, while a字 stays.
        PinyinTextParser.parseItems(" 山水, ，花草；abc 你好、\n123 a字", items);
        assertEquals("山水|花草|你好|a字", texts(items));
        // Later calls append; blank input adds nothing.
        PinyinTextParser.parseItems("  ", items);
        PinyinTextParser.parseItems(null, items);
        PinyinTextParser.parseItems("天空", items);
        assertEquals("山水|花草|你好|a字|天空", texts(items));
    }

    @Test
    public void notationTakesTheCharactersAndTheirBracketedPinyin() {
        Matcher m = PinyinTextParser.PINYIN_NOTATION.matcher("读：长城（cháng chéng） 和 乐(yuè )");
        assertTrue(m.find());
        assertEquals("长城", m.group(1));
        assertEquals("cháng chéng", m.group(2));
        // Full-width and ASCII brackets both match, and the space before the closing bracket is
        // not captured.
        assertTrue(m.find());
        assertEquals("乐", m.group(1));
        assertEquals("yuè", m.group(2));
        assertTrue(!m.find());
        // Digits inside the brackets are not pinyin, so nothing matches.
        assertTrue(!PinyinTextParser.PINYIN_NOTATION.matcher("长城（12）").find());
    }
}
