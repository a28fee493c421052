/*
 * Reduces mixed Chinese/foreign text to its non-Chinese part and marks fill-in blanks for display.
 * cleanText strips parenthesised Chinese and Chinese runs, then tidies spaces and punctuation;
 * highlightBlanks normalizes underscore runs and colors each blank.
 */
package app.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 挖空文本格式化工具。
 */
public final class BlankTextFormatter {

    public static final Pattern parenthesizedChinesePattern =
            Pattern.compile("[（(][^（）()]*[\\u4e00-\\u9fa5][^（）()]*[）)]");

    public static final Pattern chineseRunPattern =
            Pattern.compile("[\\u4e00-\\u9fa5\\u3000-\\u303f\\uff01-\\uffef]+");

    public static final Pattern underscoreRunPattern = Pattern.compile("_{2,}");

    public static String cleanText(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        // Brackets that contain Chinese are removed first, so they vanish together with their
        // content. Example: "apple (苹果) ,," ends as "apple," after the steps below.
        String text = parenthesizedChinesePattern.matcher(raw).replaceAll(" ");
        text = chineseRunPattern.matcher(text).replaceAll(" ");
        text = text.replaceAll("\\s+", " ").trim();
        text = text.replaceAll("([,.;:!?])(\\s*\\1)+", "$1");
        text = text.replaceAll("\\s+([,.;:!?])", "$1");
        text = text.replaceAll("^[\\s/·|—-]+", "");
        text = text.replaceAll("[\\s/·|—-]+$", "");
        text = text.trim();
        // If nothing remains, the trimmed original is returned rather than an empty string.
        if (text.isEmpty()) return raw.trim();
        return text;
    }

    public static CharSequence highlightBlanks(String raw) {
        if (raw == null || raw.isEmpty()) return "";
        String text = raw.isEmpty() ? "" : raw;
        if (!raw.isEmpty()) {
            // Any run of two or more underscores becomes the same padded blank, e.g. "a___b" gives
            // "a ____ b". Only spaces and tabs are then collapsed and trimmed, so line breaks
            // stay.
            text = underscoreRunPattern.matcher(raw).replaceAll(" ____ ");
            text = text.replaceAll("[ \\t]{2,}", " ");
            text = text.replaceAll("^[ \\t]+", "");
            text = text.replaceAll("[ \\t]+$", "");
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Pattern pattern = Pattern.compile("____");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            builder.setSpan(
                    new ForegroundColorSpan(0xFFC0503F),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        return builder;
    }
}
