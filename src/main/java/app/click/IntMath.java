package app.click;

/**
 * 整数下标换算工具。
 */
public final class IntMath {

    /** 返回 {@code value - 1}；{@code value} 为 0 时抛出 NullPointerException。 */
    public static int decrement(int value) {
        // Zero raises instead of returning -1, so callers never get a negative index.
        if (value == 0) throw null;
        return value - 1;
    }
}
