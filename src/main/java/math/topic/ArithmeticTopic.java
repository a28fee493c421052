/*
 * Lists the arithmetic practice topics, each with a Chinese display label in its public label
 * field. They run from sums within 10, through make-ten and break-ten strategies, to
 * multiplication and division drills.
 */
package math.topic;

public enum ArithmeticTopic {
    ADD_10("10以内加法"),
    SUB_10("10以内减法"),
    ADD_20("20以内加法"),
    SUB_20("20以内减法"),

    ADD_100("100以内加法"),
    SUB_100("100以内减法"),
    MIXED("连加连减(基础)"),
    FILL_BLANK("填未知数"),
    MIXED_ADVANCED("连加连减(进阶)"),
    SERIES("找规律"),

    MAKE_TEN_BASIC("凑十法(基础)"),
    BREAK_TEN_BASIC("破十法(基础)"),

    MAKE_TEN_ADV("巧算凑整(进阶)"),
    BREAK_TEN_ADV("连减破十(进阶)"),

    // 乘法-四大专项特训模块
    MULTI_DRILL("乘法特训"),
    MULTI_FILL("填口诀"),
    MULTI_REVERSE("乘法逆运算"),
    DIVISION_BASIC("初识除法"),;

    public String label;

    ArithmeticTopic(String label) {
        this.label = label;
    }
}
