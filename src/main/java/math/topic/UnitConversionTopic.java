/*
 * Lists the unit conversion practice topics, each a pair of units with a Chinese label.
 */
package math.topic;

public enum UnitConversionTopic {
    // 基础单位换算
    LEN_M_CM("米和厘米"),
    LEN_KM_M("千米和米"),
    LEN_M_DM("米和分米"),

    MASS_KG_G("千克和克"),
    MASS_T_KG("吨和千克"),

    MONEY_YUAN_JIAO("元和角"),
    MONEY_JIAO_FEN("角和分"),

    TIME_HOUR_MIN("时和分"),
    TIME_MIN_SEC("分和秒"),

    // 面积、体积换算
    AREA_M2_DM2("平方米和平方分米"),
    AREA_DM2_CM2("平方分米和平方厘米"),
    AREA_HA_M2("公顷和平方米"), // 大面积扩展

    VOL_L_ML("升和毫升"),
    VOL_M3_DM3("立方米和立方分米");

    public String label;

    UnitConversionTopic(String label) {
        this.label = label;
    }
}
