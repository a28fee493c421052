/*
 * Prepares text for comparison by dropping invisible characters, unifying middle dots and applying
 * NFC. The two patterns test that a string holds only Han characters, ASCII letters and digits,
 * the second also allowing U+00B7.
 */
package app.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * 文本规范化工具：用于去重与答案比较前的清洗/归一化。
 */
public final class TextNormalizer {

    public static final Pattern alnumPattern =
            Pattern.compile("^[\\p{IsHan}A-Za-z0-9]+$");

    public static final Pattern alnumDotPattern =
            Pattern.compile("^[\\p{IsHan}\\u00B7A-Za-z0-9]+$");

    public static String normalizeText(String input) {
        if (input == null) {
            return "";
        }
        StringBuilder filtered = new StringBuilder(input.length());
        int i = 0;
        while (i < input.length()) {
            int codePoint = input.codePointAt(i);
            // Advancing by charCount keeps surrogate pairs together, so characters outside the BMP
            // are copied whole.
            i += Character.charCount(codePoint);

            if (Character.isWhitespace(codePoint)
                    || Character.isSpaceChar(codePoint)
                    || Character.isISOControl(codePoint)
                    || codePoint == 0x200B
                    || codePoint == 0x200C
                    || codePoint == 0x200D
                    || codePoint == 0xFEFF) {
                continue;
            }
            // Katakana and halfwidth middle dots become U+00B7, the dot that alnumDotPattern
            // accepts.
            if (codePoint == 0x30FB || codePoint == 0xFF65) {
                codePoint = 0x00B7;
            }
            filtered.appendCodePoint(codePoint);
        }
        return Normalizer.normalize(filtered.toString(), Normalizer.Form.NFC);
    }
}
