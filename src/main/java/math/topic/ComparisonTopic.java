/*
 * Lists the comparison and judgement practice topics, each holding the Chinese label shown for it.
 */
package math.topic;

public enum ComparisonTopic {
    // 基础比大小
    COMPARE_BASIC("基础比大小"),
    COMPARE_EXPR("算式比大小"),

    ODD_EVEN("奇偶数判断"),
    OPERATOR("填运算符号"),
    JUDGE("真假判断"),
    FILL_MUL_DIV("填乘除号"), // 填 × 或 ÷

    COMPARE_MIXED("混合比大小"),
    INEQUALITY("最大填几");

    public String label;
    ComparisonTopic(String label) { this.label = label; }
}
