/*
 * Builds four-choice unit-conversion questions. Each topic maps to a UnitPair stating how many
 * small units make one large unit. A whole quantity is drawn, and the question asks for it in the
 * other unit; about 70% convert large to small. Distractors come from likely slips: a
 * factor-of-ten error and an offset by the conversion factor. Random nearby values and counting
 * upward fill the rest. Every value passes through addDistinctInt before the choices are shuffled.
 */
package app.quiz2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import math.topic.UnitConversionTopic;

/**
 * 单位换算测验题生成器
 */
public final class UnitConversionGenerator {
    public static final Random random = new Random();

    /**
     * One largeUnit equals factor smallUnits, for example factor 100 for 米 to 厘米.
     */
    public static final class UnitPair {
        public final int factor;
        public final String largeUnit;
        public final String smallUnit;

        public UnitPair(int factor, String largeUnit, String smallUnit) {
            this.largeUnit = largeUnit;
            this.smallUnit = smallUnit;
            this.factor = factor;
        }
    }

    /**
     * Ignores non-positive values, duplicates and anything beyond the fourth entry.
     */
    public static void addDistinctInt(ArrayList<Integer> list, int value) {
        if (value <= 0 || list.contains(value) || list.size() >= 4) return;
        list.add(value);
    }

    public static ProblemGenerator.Problem generateUnitQuestion(UnitConversionTopic topic) {
        ProblemGenerator.Problem p = new ProblemGenerator.Problem();
        UnitPair up;

        switch (topic) {
            case LEN_M_CM:
                up = new UnitPair(100, "米", "厘米");
                break;
            case LEN_KM_M:
                up = new UnitPair(1000, "千米", "米");
                break;
            case LEN_M_DM:
                up = new UnitPair(10, "米", "分米");
                break;
            case MASS_KG_G:
                up = new UnitPair(1000, "千克", "克");
                break;
            case MASS_T_KG:
                up = new UnitPair(1000, "吨", "千克");
                break;
            case MONEY_YUAN_JIAO:
                up = new UnitPair(10, "元", "角");
                break;
            case MONEY_JIAO_FEN:
                up = new UnitPair(10, "角", "分");
                break;
            case TIME_HOUR_MIN:
                up = new UnitPair(60, "时", "分");
                break;
            case TIME_MIN_SEC:
                up = new UnitPair(60, "分", "秒");
                break;
            case AREA_M2_DM2:
                up = new UnitPair(100, "平方米", "平方分米");
                break;
            case AREA_DM2_CM2:
                up = new UnitPair(100, "平方分米", "平方厘米");
                break;
            case AREA_HA_M2:
                up = new UnitPair(10000, "公顷", "平方米");
                break;
            case VOL_L_ML:
                up = new UnitPair(1000, "升", "毫升");
                break;
            case VOL_M3_DM3:
                up = new UnitPair(1000, "立方米", "立方分米");
                break;
            default:
                up = new UnitPair(100, "米", "厘米");
                break;
        }

        // nextInt(10) < 7 holds for 7 of 10 values, so about 70% ask large to small.
        boolean toSmall = random.nextInt(10) < 7;
        int answer;
        if (toSmall) {
            // The quantity is 1 to 49 for factors below 1000 and 1 to 9 otherwise. This keeps the
            // small-unit count at most 4900 (49 × 100) or 90000 (9 × 10000).
            answer = random.nextInt(up.factor < 1000 ? 49 : 9) + 1;
            // With 米 and 厘米, quantity 3 gives "3米 = ( ? )厘米" and answer 300.
            int question = answer * up.factor;
            p.answer = question;
            p.question = answer + up.largeUnit + " = ( ? )" + up.smallUnit;
        } else {
            // The reverse uses the same numbers but shows the small-unit count: "300厘米 = ( ? )米"
            // answers 3.
            answer = random.nextInt(up.factor < 1000 ? 49 : 9) + 1;
            int question = answer * up.factor;
            p.answer = answer;
            p.question = question + up.smallUnit + " = ( ? )" + up.largeUnit;
        }

        p.answerText = String.valueOf(p.answer);

        ArrayList<Integer> options = new ArrayList<>();
        options.add(p.answer);
        // Answer 300 yields 3000 and 30; for answer 3 the clamp turns 3/10 into 1 instead of 0.
        addDistinctInt(options, toSmall ? p.answer * 10 : Math.max(1, p.answer / 10));
        addDistinctInt(options, toSmall ? Math.max(1, p.answer / 10) : p.answer * 10);

        // Distance from the factor: answer 300 with factor 100 gives 200. When the answer equals
        // the factor it would be 0, so answer + factor is used instead.
        int diff = Math.abs(p.answer - up.factor);
        addDistinctInt(options, diff == 0 ? p.answer + up.factor : diff);
        addDistinctInt(options, p.answer + up.factor);

        int tries = 0;
        while (options.size() < 4 && tries++ < 60) {
            // Offsets span -max(1, factor/10) up to max(2, factor/5) minus that amount, minus one.
            // Factor 100 gives -10 to 9, and factor 10 gives -1 to 0. Results are clamped to at
            // least 1.
            int wrong = p.answer + random.nextInt(Math.max(2, up.factor / 5)) - Math.max(1, up.factor / 10);
            addDistinctInt(options, Math.max(1, wrong));
        }

        // Counting up from answer + 1 always finishes, since each step gives a new larger value.
        for (int n = p.answer + 1; options.size() < 4; n++) {
            addDistinctInt(options, n);
        }

        Collections.shuffle(options);
        ArrayList<String> choices = new ArrayList<>();
        for (Integer option : options) choices.add(String.valueOf(option));
        p.choices = choices;

        return p;
    }
}
