package app.util;

import java.util.regex.Pattern;

/**
 * 数字匹配的常用正则集合。
 */
public final class NumberPatterns {

    /** 匹配整数或小数，支持负号前缀。 */
    public static final Pattern numberPattern =
            Pattern.compile("-?\\d+(?:\\.\\d+)?");
}
