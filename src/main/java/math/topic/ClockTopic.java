/*
 * Names the three clock practice topics, each with a Chinese display label.
 */
package math.topic;

public enum ClockTopic {
    READ_CLOCK("认识钟表"),
    COMPARE_TIME("时间比大小"),

    CALC_TIME("时间计算");

    public String label;

    ClockTopic(String label) {
        this.label = label;
    }
}
