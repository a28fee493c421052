/*
 * Lists the fraction and decimal practice topics, each holding the Chinese label shown for it.
 */
package math.topic;

public enum FractionTopic {
    FRACTION_COMPARE("分数比大小"),
    FRACTION_ADD_SAME("同分母加减"),
    FRACTION_SIMPLIFY("约分"),
    FRACTION_ADD_DIFF("异分母加减"),
    FRACTION_MULTIPLY("分数乘法"),
    FRACTION_DIVIDE("分数除法"),

    /**
     * Decimal topics follow the fraction topics, and the last two convert between the two forms.
     */
    DECIMAL_ADD("小数加减"),
    DECIMAL_COMPARE("小数比大小"),
    DECIMAL_ROUND("小数取近似数"),
    DECIMAL_POINT_MOVE("小数点移动"),
    FRACTION_TO_DECIMAL("分数化小数"),
    DECIMAL_TO_FRACTION("小数化分数");

    public String label;
    FractionTopic(String label) { this.label = label; }
}
