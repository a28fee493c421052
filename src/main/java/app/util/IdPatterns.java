package app.util;

import java.util.regex.Pattern;

/**
 * Shared regex pattern for identifier validation.
 */
public final class IdPatterns {
    /**
     * Matches: {@code dog-food}.
     * Grammar: a lowercase letter, then lowercase letters or digits, exactly one hyphen,
     * then lowercase letters or digits.
     */
    public static final Pattern ID_PATTERN = Pattern.compile("[a-z][a-z0-9]*-[a-z0-9]+");
}
