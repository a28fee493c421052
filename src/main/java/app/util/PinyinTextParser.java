package app.util;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Parses raw Chinese text (separated by whitespace, commas or Chinese punctuation)
 * into items. Pure logic, no UI dependencies.
 */
public final class PinyinTextParser {

    /**
     * One or more whitespace characters, ASCII or full-width commas, ideographic commas, or ASCII
     * or full-width semicolons form a single separator, so a run like ", ，" splits only once.
     */
    public static final Pattern SEPARATOR = Pattern.compile("[\\s,，、;；]+");
    /** Matches pinyin notation such as 汉字（hán zì）. */
    public static final Pattern PINYIN_NOTATION = Pattern.compile(
            "([\\u4e00-\\u9fff]{1,6})\\s*[（(]\\s*([a-zA-Zāáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜü\\s]+?)\\s*[）)]");

    /**
     * A parsed text item.
     */
    public static final class PinyinItem {
        public String text;
        public String pinyin;
    }

    /**
     * Parse raw text into a list of PinyinItems.
     * <p>
     * Items are separated by whitespace, commas, or Chinese punctuation. Only tokens
     * containing at least one Han character are kept; their pinyin is left null.
     *
     * @param raw        the raw input text
     * @param outItems   target list to append results to
     */
    public static void parseItems(String raw, ArrayList<PinyinItem> outItems) {
        // Null or blank input adds nothing. Entries already in outItems are never cleared, so
        // results from several calls accumulate.
        if (raw == null || raw.trim().isEmpty()) return;
        // Input that starts with a separator gives an empty first token, which the isEmpty check
        // below drops.
        String[] tokens = SEPARATOR.split(raw);
        for (String token : tokens) {
            String cleaned = token.trim();
            if (cleaned.isEmpty()) continue;
            boolean hasChinese = false;
            for (int i = 0; i < cleaned.length(); i++) {
                // Each UTF-16 unit is tested on its own, so a character stored as a surrogate pair
                // does not count as Han.
                if (Character.UnicodeScript.of(cleaned.charAt(i)) == Character.UnicodeScript.HAN) {
                    hasChinese = true;
                    break;
                }
            }
            if (!hasChinese) continue;

            PinyinItem item = new PinyinItem();
            item.text = cleaned;
            // Pinyin is never filled in here, even when the token carries a bracketed reading.
            item.pinyin = null;
            outItems.add(item);
        }
    }
}
