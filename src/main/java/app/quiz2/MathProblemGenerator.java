/*
 * Builds four-choice geometry word problems. generateProblem draws random integer dimensions for
 * each topic and writes the question text and exact answer. It then collects four distinct
 * positive integer choices near the answer and shuffles them. The two circle topics use π = 3.14,
 * so their answers are fractional. These topics return early through buildOptions, which derives
 * distractors from the float answer: half, double, plus or minus one, and random offsets. Each
 * choice is formatted by formatNumber, the same formatting as the answer text, so the answer text
 * always appears among the choices. One shared Random serves every call.
 */
package app.quiz2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import math.topic.GeometryTopic;

public final class MathProblemGenerator {
    public static final Random random = new Random();

    /**
     * Adds a value only when it is positive, the list holds fewer than four entries, and its
     * formatted text is not present yet. Duplicates are compared after formatting, so 6.28 and
     * 6.280001 count as one.
     */
    public static void addOption(ArrayList<String> options, float value) {
        if (value <= 0 || options.size() >= 4) return;
        String text = formatNumber(value);
        if (!options.contains(text)) options.add(text);
    }

    /**
     * Rounds to two decimals, then strips trailing zeros and any bare point: 12.50 becomes "12.5"
     * and 28.00 becomes "28". Locale.CHINA uses "." as the decimal separator, which the stripping
     * relies on.
     */
    public static String formatNumber(float value) {
        String text = String.format(Locale.CHINA, "%.2f", value);
        if (text.contains(".")) {
            text = text.replaceAll("0+$", "");
            if (text.endsWith(".")) text = text.substring(0, text.length() - 1);
        }
        return text;
    }
    /**
     * For radius 2 the circumference is 12.56, so the seeds are "12.56", 6.28, 25.12 and 13.56.
     * That fills the list, and every later candidate is skipped.
     */
    public static ArrayList<String> buildOptions(float answer) {
        ArrayList<String> options = new ArrayList<>();
        options.add(formatNumber(answer));
        addOption(options, answer / 2f);
        addOption(options, answer * 2f);
        addOption(options, answer + 1f);
        // Clamping to 1 keeps this candidate positive when the answer is 2 or less.
        addOption(options, Math.max(1f, answer - 1f));
        int tries = 0;
        // Tries random offsets from -4 to +4 at most 60 times; an offset of 0 repeats the answer
        // and is rejected as a duplicate.
        while (options.size() < 4 && tries++ < 60) {
            int offset = random.nextInt(9) - 4;
            addOption(options, answer + offset);
        }
        // Counting up from answer + 1 always finishes for a positive answer, since each step gives
        // a new larger value.
        float filler = answer + 1f;
        while (options.size() < 4) {
            addOption(options, filler);
            filler += 1f;
        }
        Collections.shuffle(options);
        return options;
    }

    public static ProblemGenerator.Problem generateProblem(GeometryTopic topic) {
        ProblemGenerator.Problem p = new ProblemGenerator.Problem();

        switch (topic) {
            case RECT_PERIMETER: {
                // Each dimension is drawn as nextInt(n) + k, giving k to n + k - 1; here length is
                // 3 to 17 and width 2 to 13.
                int length = random.nextInt(15) + 3;
                int width = random.nextInt(12) + 2;
                p.question = "长方形的长是" + length + "厘米，宽是" + width + "厘米。它的周长是多少厘米？";
                p.answer = 2 * (length + width);
                break;
            }

            case SQUARE_PERIMETER: {
                int side = random.nextInt(18) + 3;
                p.question = "正方形的边长是" + side + "厘米。它的周长是多少厘米？";
                p.answer = 4 * side;
                break;
            }

            case RECT_AREA: {
                int length = random.nextInt(15) + 3;
                int width = random.nextInt(12) + 2;
                p.question = "长方形的长是" + length + "厘米，宽是" + width + "厘米。它的面积是多少平方厘米？";
                p.answer = length * width;
                break;
            }

            case SQUARE_AREA: {
                int side = random.nextInt(15) + 2;
                p.question = "正方形的边长是" + side + "厘米。它的面积是多少平方厘米？";
                p.answer = side * side;
                break;
            }

            case PARALLELOGRAM_AREA: {
                int base = random.nextInt(14) + 3;
                int height = random.nextInt(10) + 2;
                p.question = "平行四边形的底是" + base + "厘米，高是" + height + "厘米。它的面积是多少平方厘米？";
                p.answer = base * height;
                break;
            }

            case TRIANGLE_AREA: {
                // Base is even, from 4 to 16, so base × height is even and the integer halving is
                // exact.
                int base = (random.nextInt(7) + 2) * 2;
                int height = random.nextInt(10) + 2;
                p.question = "三角形的底是" + base + "厘米，高是" + height + "厘米。它的面积是多少平方厘米？";
                p.answer = (base * height) / 2;
                break;
            }

            case TRAPEZOID_AREA: {
                int a = random.nextInt(8) + 2;
                // b exceeds a by 2, 4, 6 or 8, so a + b is even and the halving below is exact.
                // For example, a = 3, b = 7 and height 4 give 20.
                int b = a + ((random.nextInt(4) + 1) * 2);
                int height = random.nextInt(8) + 2;
                p.question =
                                "梯形的上底是" + a + "厘米，下底是" + b + "厘米，高是" + height + "厘米。它的面积是多少平方厘米？";
                p.answer = ((a + b) * height) / 2;
                break;
            }

            case CUBOID_VOLUME: {
                int length = random.nextInt(9) + 2;
                int width = random.nextInt(8) + 2;
                int height = random.nextInt(7) + 2;
                p.question =
                                "长方体的长是" + length + "厘米，宽是" + width + "厘米，高是" + height + "厘米。它的体积是多少立方厘米？";
                p.answer = length * width * height;
                break;
            }

            case CUBE_VOLUME: {
                int side = random.nextInt(8) + 2;
                p.question = "正方体的棱长是" + side + "厘米。它的体积是多少立方厘米？";
                p.answer = side * side * side;
                break;
            }

            case CIRCLE_PERIMETER: {
                int radius = random.nextInt(9) + 2;
                p.question = "圆的半径是" + radius + "厘米。它的周长是多少厘米？（π取3.14）";
                // Radius 3 gives 2 × 3 × 3.14 = 18.84. Returning here skips the integer choice
                // builder below.
                p.answerText = formatNumber(2f * radius * 3.14f);
                p.choices = buildOptions(2f * radius * 3.14f);
                return p;
            }

            case CIRCLE_AREA: {
                int radius = random.nextInt(9) + 2;
                p.question = "圆的半径是" + radius + "厘米。它的面积是多少平方厘米？（π取3.14）";
                p.answerText = formatNumber(3.14f * radius * radius);
                p.choices = buildOptions(3.14f * radius * radius);
                return p;
            }

            // Any topic without its own case gets a rectangle-area question with slightly narrower
            // ranges.
            default: {
                int length = random.nextInt(12) + 3;
                int width = random.nextInt(10) + 2;
                p.question = "长方形的长是" + length + "厘米，宽是" + width + "厘米。它的面积是多少平方厘米？";
                p.answer = length * width;
                break;
            }
        }

        // Smallest possible answer across the cases above is 4, so the answer itself is always a
        // positive choice.
        p.answerText = String.valueOf(p.answer);
        final int answer = p.answer;
        ArrayList<Integer> options = new ArrayList<>();
        options.add(answer);
        int tries = 0;
        // Up to 80 random tries within ±5 of the answer, keeping only positive values not yet
        // chosen.
        while (options.size() < 4 && tries++ < 80) {
            int option = answer + random.nextInt(11) - 5;
            if (option > 0 && !options.contains(option)) options.add(option);
        }
        // Fallback counts upward from answer + 1 until four choices exist.
        for (int option = answer + 1; options.size() < 4; option++) {
            if (option > 0 && !options.contains(option)) options.add(option);
        }
        Collections.shuffle(options);
        ArrayList<String> choices = new ArrayList<>();
        for (Integer value : options) choices.add(String.valueOf(value));
        p.choices = choices;
        return p;
    }
}
