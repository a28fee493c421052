/*
 * Parses loosely written grade text into the shared label form and ranks labels for sorting.
 * gradeIndex goes through normalize, so every accepted spelling sorts the same as its canonical
 * label.
 */
package app.util;

import com.melvovex.studybox.repository.HanziRepository;

import java.util.Comparator;

/**
 * Grade labels. The one form, shared by the repositories, menus and data files, is that of
 * HanziRepository.gradeNames: "三年级上册" / "三年级下册" ("三年级" when the text names no term).
 */
public final class GradeMapper {
    private static final String NUMBERS = "一二三四五六";

    /** School order: 一 to 六年级, 上册 before 下册, "其他" and unknown labels last. */
    public static final Comparator<String> COMPARATOR = (a, b) -> Integer.compare(gradeIndex(a), gradeIndex(b));

    /** The label of textbook volume 0..11, e.g. 5 gives "三年级下册". */
    public static String gradeOfVolume(int volume) {
        return HanziRepository.gradeNames[volume];
    }

    /**
     * Turns "三年级上", "三上", "3上" or "三年级上册" into "三年级上册". Null or blank gives "", a text
     * naming no grade 1 to 6 gives "其他".
     */
    public static String normalize(String grade) {
        if (grade == null || grade.trim().isEmpty()) return "";
        String g = grade.trim();
        int k = g.indexOf("年级");
        // When 年级 appears after the first character, the character just before it is read;
        // otherwise the first character is read, so "3上" gives '3'.
        char c = k > 0 ? g.charAt(k - 1) : g.charAt(0);
        int n = NUMBERS.indexOf(c);
        // Arabic digits map to the same positions, so '3' gives 2 and the label starts with 三.
        if (n < 0) n = "123456".indexOf(c);
        if (n < 0) return "其他";
        // 上 and 下 are looked for anywhere in the text, and 上 wins when both appear.
        String term = g.contains("上") ? "上册" : g.contains("下") ? "下册" : "";
        return NUMBERS.charAt(n) + "年级" + term;
    }

    /** Sort position of a grade label: 0 for 一年级上册 up to 11 for 六年级下册, 99 when unknown. */
    public static int gradeIndex(String grade) {
        String g = normalize(grade);
        int n = g.isEmpty() ? -1 : NUMBERS.indexOf(g.charAt(0));
        if (n < 0) return 99;
        // Each grade takes two slots: "三年级下册" gives 2 × 2 + 1 = 5, and "三年级" with no term sorts
        // with its 上册.
        return n * 2 + (g.endsWith("下册") ? 1 : 0);
    }
}
