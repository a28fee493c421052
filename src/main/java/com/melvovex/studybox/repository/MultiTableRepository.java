/*
 * Supports a multiplication-table feature: converts numbers into Chinese numerals and models one
 * table entry in both Arabic and Chinese forms.
 */
package com.melvovex.studybox.repository;

/**
 * 乘法口诀表数据仓库
 */
public final class MultiTableRepository {

    public static final String[] CHINESE_DIGITS = {
        "", "一", "二", "三", "四", "五", "六", "七", "八", "九"
    };

    /**
     * By range: 11–19 drop the leading 一 (15 → 十五), and 20–99 join the tens digit, 十 and a nonzero
     * ones digit (30 → 三十). Negative input, or 100 and up, indexes past the array and throws.
     */
    public static String toChinese(int n) {
        if (n < 10) return CHINESE_DIGITS[n];
        if (n == 10) return "一十";
        if (n < 20) return "十" + (n % 10 == 0 ? "" : CHINESE_DIGITS[n % 10]);
        if (n % 10 == 0) return CHINESE_DIGITS[n / 10] + "十";
        return CHINESE_DIGITS[n / 10] + "十" + CHINESE_DIGITS[n % 10];
    }

    /** 单条口诀数据 */
    public static class MultiItem {
        public int a;
        public int b;
        public int result;       // 乘积
        public String formula;   // 如 "6 × 4"
        public String aCn;       // "六"
        public String bCn;       // "四"
        public String resultCn;  // "二十四"
        public String fullDesc;  // "六四二十四"

        public MultiItem(int a, int b, String aCn, String bCn, String resultCn) {
            this.a = a;
            this.b = b;
            this.result = a * b;
            this.formula = a + " × " + b;
            this.aCn = aCn;
            this.bCn = bCn;
            this.resultCn = resultCn;
            // Only result is computed here; the Chinese parts are used as passed. 得 is added only
            // for single-digit products, e.g. 2, 3, 六 → 二三得六.
            this.fullDesc = aCn + bCn + (result < 10 ? "得" : "") + resultCn;
        }
    }

}
