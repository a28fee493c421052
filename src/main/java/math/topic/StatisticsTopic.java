/*
 * Lists the statistics practice topics, each holding its Chinese display label.
 */
package math.topic;

public enum StatisticsTopic {
    AVG_FIND("求平均数"),
    AVG_REVERSE("已知平均数求总数"),
    TOTAL_READ("读统计表求合计"),

    COMPARE_DATA("比多少"),
    POSSIBILITY("可能性大小"),
    BAR_READ("看条形图读数");

    public String label;
    StatisticsTopic(String label) { this.label = label; }
}
