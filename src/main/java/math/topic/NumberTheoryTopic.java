/*
 * Lists the number theory practice topics, each holding the Chinese label shown for it.
 */
package math.topic;

public enum NumberTheoryTopic {
    FACTOR_FIND("找一个数的因数"),
    MULTIPLE_FIND("找一个数的倍数"),

    PRIME_JUDGE("判断质数合数"),
    ODD_EVEN_ADV("奇偶性判断"),
    GCD_FIND("求最大公因数"),
    LCM_FIND("求最小公倍数"),
    DIVISIBILITY("2·3·5 的倍数特征");

    public String label;
    NumberTheoryTopic(String label) { this.label = label; }
}
