/*
 * Lists the word problem topics, from one-step problems to classic problem types, each with a
 * Chinese label.
 */
package math.topic;

public enum WordProblemTopic {
    ADD_ONE_STEP("加法一步"),
    SUB_ONE_STEP("减法一步"),
    MULTI_ONE_STEP("乘法一步"),
    DIV_ONE_STEP("除法一步"),
    TWO_STEP("两步问题"),

    SUM_DIFF("和差问题"),
    MULTI_COMPARE("倍数问题"),
    SPEED("行程问题"),
    PRICE("购物问题"),
    WORK("工程问题"),
    PLANT("植树问题");

    public String label;
    WordProblemTopic(String label) { this.label = label; }
}
