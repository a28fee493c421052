/*
 * Builds one multiple-choice practice problem at a time on fractions and decimals, filling a
 * Problem with question text, answerText and a list of choices. generateQuestion switches on the
 * topic's ordinal and either builds the problem inline or delegates to generateFractionQuestion;
 * ordinals past the handled cases fall back to that method. Most branches list candidate answers
 * with the correct one first and pass them to buildOptions, directly or through makeOptionsAround;
 * buildOptions keeps four numerically distinct entries via addDistinctOption and parseNumber, pads
 * with small integers and shuffles. The two comparison branches offer four fixed symbols instead.
 */
package app.quiz2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import app.quiz2.ProblemGenerator.Problem;
import math.topic.FractionTopic;

public final class QuestionGenerator2 {
    /**
     * Unseeded and shared by every generator method, so question sequences differ between runs and
     * cannot be replayed.
     */
    public static final Random random = new Random();

    // Adds the option unless the list is full or already holds an equal or numerically equal value.
    public static void addDistinctOption(String option, ArrayList options) {
        // Null and empty candidates are skipped, and once four options exist later candidates are
        // ignored, so earlier candidates win; every caller passes the correct answer first so it
        // is never crowded out.
        if (option == null || option.isEmpty() || options.size() >= 4) {
            return;
        }
        // Text that is not a number parses to NaN, and any comparison with NaN is false, so such
        // options are deduplicated only by exact text.
        double number = parseNumber(option);
        Iterator iterator = options.iterator();
        while (iterator.hasNext()) {
            String existing = (String) iterator.next();
            // The tolerance makes different spellings of one value collide: "0.5" and "1/2" both
            // parse to 0.5, so whichever comes later is dropped.
            if (existing.equals(option) || Math.abs(parseNumber(existing) - number) < 1.0E-6d) {
                return;
            }
        }
        options.add(option);
    }

    /**
     * Rounds to three decimal places, then strips trailing zeros and a dangling point: 2.5 gives
     * "2.500" then "2.5", and 3.0 gives "3.000", "3.", then "3". Locale.CHINA keeps '.' as the
     * separator, which Double.parseDouble in parseNumber needs when the text is read back.
     */
    public static String formatDecimal(double value) {
        String text = String.format(Locale.CHINA, "%.3f", Double.valueOf(value)).replaceAll("0+$", "");
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    // Reduces the fraction by the greatest common divisor.
    public static String formatFraction(int numerator, int denominator) {
        // Zero is returned as "0" before the divisor loop, whatever the denominator.
        if (numerator == 0) {
            return "0";
        }
        int value = Math.abs(numerator);
        int next = Math.abs(denominator);
        int gcd;
        // Euclid's algorithm on absolute values: for 6/8 the (value, next) pairs run (6,8), (8,6),
        // (6,2), (2,0), leaving gcd 2.
        while (true) {
            gcd = value;
            value = next;
            if (value == 0) {
                break;
            }
            next = gcd % value;
        }
        if (gcd == 0) {
            gcd = 1;
        }
        // Dividing the signed originals keeps the input signs; 6/8 becomes 3/4.
        int reducedNumerator = numerator / gcd;
        int reducedDenominator = denominator / gcd;
        // Whole-number results drop the denominator, e.g. 8/4 gives "2"; makeOptionsAround tells
        // the two shapes apart by the slash.
        if (reducedDenominator == 1) {
            return String.valueOf(reducedNumerator);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(reducedNumerator);
        sb.append("/");
        sb.append(reducedDenominator);
        return sb.toString();
    }

    /**
     * Each case builds a new Problem and sets question, answerText and choices, and the answerText
     * string is always one of the choices.
     */
    public static Problem generateQuestion(FractionTopic fractionTopic) {
        switch (fractionTopic.ordinal()) {
            case 0: {
                Problem problem = new Problem();
                // Denominators run 4 to 11, so the numerator range 1..denominator-1 has at least
                // three values and the retry loops for distinct values end.
                int denominator = random.nextInt(8) + 4;
                if (random.nextBoolean()) {
                    int maxNumerator = denominator - 1;
                    int left = random.nextInt(maxNumerator) + 1;
                    int right;
                    do {
                        right = random.nextInt(maxNumerator) + 1;
                    } while (right == left);
                    // With a shared denominator the larger numerator wins, e.g. 5/7 ◯ 3/7 gives
                    // ">".
                    problem.answerText = left > right ? ">" : "<";
                    StringBuilder sb = new StringBuilder();
                    sb.append(left);
                    sb.append("/");
                    sb.append(denominator);
                    sb.append("  ◯  ");
                    sb.append(right);
                    sb.append("/");
                    sb.append(denominator);
                    problem.question = sb.toString();
                } else {
                    int numerator = random.nextInt(denominator - 1) + 1;
                    int otherDenominator;
                    do {
                        otherDenominator = random.nextInt(8) + 4;
                    } while (otherDenominator == denominator);
                    // With a shared numerator the smaller denominator gives the larger fraction,
                    // e.g. 3/5 ◯ 3/8 gives ">" because 5 < 8.
                    problem.answerText = denominator < otherDenominator ? ">" : "<";
                    StringBuilder sb = new StringBuilder();
                    sb.append(numerator);
                    sb.append("/");
                    sb.append(denominator);
                    sb.append("  ◯  ");
                    sb.append(numerator);
                    sb.append("/");
                    sb.append(otherDenominator);
                    problem.question = sb.toString();
                }
                // The choices are the four relation symbols shuffled; the two sides always differ,
                // so the answer is only ever ">" or "<".
                ArrayList symbols = new ArrayList();
                symbols.add(">");
                symbols.add("<");
                symbols.add("=");
                symbols.add("≈");
                Collections.shuffle(symbols);
                problem.choices = symbols;
                return problem;
            }
            case 1:
                return generateFractionQuestion();
            case 2: {
                Problem problem = new Problem();
                // Numerator 2..8 and denominator 3..9, so the reduced fraction may be improper,
                // e.g. 7/4.
                int numerator = random.nextInt(7) + 2;
                int denominator;
                // Pick a denominator that is coprime with the numerator.
                while (true) {
                    denominator = random.nextInt(7) + 3;
                    int gcd = numerator;
                    int remainder;
                    // Same Euclid loop as formatFraction: for 4 and 6 the remainders go 4, 2, 0,
                    // leaving gcd 2, so that pair is redrawn.
                    for (int divisor = denominator; divisor != 0; divisor = remainder) {
                        remainder = gcd % divisor;
                        gcd = divisor;
                    }
                    if (gcd == 0) {
                        gcd = 1;
                    }
                    if (gcd == 1) {
                        break;
                    }
                }
                // The shown fraction is the coprime pair scaled by 2..6, so the expected answer is
                // exactly numerator/denominator.
                int factor = random.nextInt(5) + 2;
                int expandedNumerator = numerator * factor;
                int expandedDenominator = denominator * factor;
                StringBuilder questionBuilder = new StringBuilder();
                questionBuilder.append(expandedNumerator);
                questionBuilder.append("/");
                questionBuilder.append(expandedDenominator);
                questionBuilder.append(" 约分后是 ?");
                problem.question = questionBuilder.toString();
                StringBuilder answerBuilder = new StringBuilder();
                answerBuilder.append(numerator);
                answerBuilder.append("/");
                answerBuilder.append(denominator);
                problem.answerText = answerBuilder.toString();
                ArrayList candidates = new ArrayList();
                StringBuilder reducedBuilder = new StringBuilder();
                reducedBuilder.append(numerator);
                reducedBuilder.append("/");
                reducedBuilder.append(denominator);
                candidates.add(reducedBuilder.toString());
                StringBuilder expandedBuilder = new StringBuilder();
                expandedBuilder.append(expandedNumerator);
                expandedBuilder.append("/");
                expandedBuilder.append(expandedDenominator);
                candidates.add(expandedBuilder.toString());
                // Coprime values that are both at least 2 cannot be equal, so the flipped fraction
                // never matches the answer text.
                StringBuilder invertedBuilder = new StringBuilder();
                invertedBuilder.append(denominator);
                invertedBuilder.append("/");
                invertedBuilder.append(numerator);
                candidates.add(invertedBuilder.toString());
                // factor/2 rounds down: factor 6 gives the half-reduced 3× fraction, while factor
                // 2 or 3 gives 1, which reproduces the answer text and is then dropped by the
                // contains check.
                int halfFactor = Math.max(1, factor / 2);
                if (halfFactor < factor) {
                    StringBuilder partialBuilder = new StringBuilder();
                    partialBuilder.append(numerator * halfFactor);
                    partialBuilder.append("/");
                    partialBuilder.append(denominator * halfFactor);
                    candidates.add(partialBuilder.toString());
                }
                // Deduplication here is by exact text only, unlike buildOptions; the reduced
                // answer is added first, so it always survives.
                ArrayList options = new ArrayList();
                Iterator it = candidates.iterator();
                while (it.hasNext()) {
                    String candidate = (String) it.next();
                    if (candidate != null && !candidate.isEmpty() && !options.contains(candidate) && options.size() < 4) {
                        options.add(candidate);
                    }
                }
                // Pads with "1", "2", ... skipping any already present; every candidate contains a
                // slash, so the fillers are new. For 2/3 with factor 2 the options are "2/3",
                // "4/6", "3/2" and then "1".
                int filler = 1;
                while (options.size() < 4) {
                    int nextFiller = filler + 1;
                    String fillerText = String.valueOf(filler);
                    if (!options.contains(fillerText)) {
                        options.add(fillerText);
                    }
                    filler = nextFiller;
                }
                Collections.shuffle(options);
                problem.choices = options;
                return problem;
            }
            case 3: {
                Problem problem = new Problem();
                // Distinct denominators 2..6 with proper numerators, so the common denominator
                // product is at most 30.
                int leftDenominator = random.nextInt(5) + 2;
                int rightDenominator = random.nextInt(5) + 2;
                while (rightDenominator == leftDenominator) {
                    rightDenominator = random.nextInt(5) + 2;
                }
                int leftNumerator = random.nextInt(leftDenominator - 1) + 1;
                int rightNumerator = random.nextInt(rightDenominator - 1) + 1;
                int resultNumerator;
                int resultDenominator;
                StringBuilder sb;
                if (random.nextBoolean()) {
                    // Cross-multiplied sum over the product, reduced by formatFraction: 1/2 + 1/3
                    // gives (2·1 + 1·3)/6 = 5/6.
                    resultNumerator = (leftDenominator * rightNumerator) + (leftNumerator * rightDenominator);
                    resultDenominator = leftDenominator * rightDenominator;
                    sb = new StringBuilder();
                    sb.append(leftNumerator);
                    sb.append("/");
                    sb.append(leftDenominator);
                    sb.append(" + ");
                    sb.append(rightNumerator);
                    sb.append("/");
                    sb.append(rightDenominator);
                    sb.append(" = ?");
                } else {
                    int leftScaled = leftNumerator * rightDenominator;
                    int rightScaled = rightNumerator * leftDenominator;
                    // Keep the larger fraction first so the difference is not negative.
                    if (leftScaled < rightScaled) {
                        // Numerator, denominator and scaled value are swapped together so the
                        // shown text matches the computed difference.
                        int tempDenominator = leftDenominator;
                        leftDenominator = rightDenominator;
                        rightDenominator = tempDenominator;
                        int tempScaled = rightScaled;
                        rightScaled = leftScaled;
                        leftScaled = tempScaled;
                        int tempNumerator = rightNumerator;
                        rightNumerator = leftNumerator;
                        leftNumerator = tempNumerator;
                    }
                    // Equal fractions such as 1/2 and 2/4 give 4 - 4 = 0, which formatFraction
                    // returns as "0" and makeOptionsAround treats as a whole number.
                    resultNumerator = leftScaled - rightScaled;
                    resultDenominator = leftDenominator * rightDenominator;
                    sb = new StringBuilder();
                    sb.append(leftNumerator);
                    sb.append("/");
                    sb.append(leftDenominator);
                    sb.append(" - ");
                    sb.append(rightNumerator);
                    sb.append("/");
                    sb.append(rightDenominator);
                    sb.append(" = ?");
                }
                problem.question = sb.toString();
                problem.answerText = formatFraction(resultNumerator, resultDenominator);
                problem.choices = makeOptionsAround(problem.answerText);
                return problem;
            }
            case 4: {
                Problem problem = new Problem();
                // Numerators 1..6 and denominators 2..8 need not be proper, so a product can
                // reduce to a whole number, e.g. 4/2 × 6/3 = 24/6 gives "4".
                int leftNumerator = random.nextInt(6) + 1;
                int leftDenominator = random.nextInt(7) + 2;
                int rightNumerator = random.nextInt(6) + 1;
                int rightDenominator = random.nextInt(7) + 2;
                StringBuilder sb = new StringBuilder();
                sb.append(leftNumerator);
                sb.append("/");
                sb.append(leftDenominator);
                sb.append(" × ");
                sb.append(rightNumerator);
                sb.append("/");
                sb.append(rightDenominator);
                sb.append(" = ?");
                problem.question = sb.toString();
                // Multiplies straight across and reduces: 2/3 × 3/4 = 6/12 gives "1/2".
                problem.answerText = formatFraction(leftNumerator * rightNumerator, leftDenominator * rightDenominator);
                problem.choices = makeOptionsAround(problem.answerText);
                return problem;
            }
            case 5: {
                Problem problem = new Problem();
                int leftNumerator = random.nextInt(6) + 1;
                int leftDenominator = random.nextInt(7) + 2;
                int rightNumerator = random.nextInt(6) + 1;
                int rightDenominator = random.nextInt(7) + 2;
                StringBuilder sb = new StringBuilder();
                sb.append(leftNumerator);
                sb.append("/");
                sb.append(leftDenominator);
                sb.append(" ÷ ");
                sb.append(rightNumerator);
                sb.append("/");
                sb.append(rightDenominator);
                sb.append(" = ?");
                problem.question = sb.toString();
                // Division multiplies by the reciprocal: 1/2 ÷ 3/4 becomes (1·4)/(2·3) = 4/6,
                // reduced to "2/3"; rightNumerator is at least 1, so the denominator is never
                // zero.
                problem.answerText = formatFraction(leftNumerator * rightDenominator, leftDenominator * rightNumerator);
                problem.choices = makeOptionsAround(problem.answerText);
                return problem;
            }
            case 6: {
                Problem problem = new Problem();
                boolean oneDecimal = random.nextBoolean();
                // Both operands share one precision: one-decimal values run 0.5..9.4 and
                // two-decimal values 0.5..9.49.
                double first = oneDecimal ? (random.nextInt(90) + 5) / 10.0d : (random.nextInt(900) + 50) / 100.0d;
                double second = oneDecimal ? (random.nextInt(90) + 5) / 10.0d : (random.nextInt(900) + 50) / 100.0d;
                double result;
                if (random.nextBoolean()) {
                    result = first + second;
                    StringBuilder sb = new StringBuilder();
                    sb.append(formatDecimal(first));
                    sb.append(" + ");
                    sb.append(formatDecimal(second));
                    sb.append(" = ?");
                    problem.question = sb.toString();
                } else {
                    // Subtraction puts the larger operand first so the result is never negative;
                    // equal operands give 0.
                    if (first < second) {
                        double temp = first;
                        first = second;
                        second = temp;
                    }
                    result = first - second;
                    StringBuilder sb = new StringBuilder();
                    sb.append(formatDecimal(first));
                    sb.append(" - ");
                    sb.append(formatDecimal(second));
                    sb.append(" = ?");
                    problem.question = sb.toString();
                }
                // formatDecimal's three-place rounding hides binary floating-point noise, e.g. 0.1
                // + 0.2 prints as "0.3".
                problem.answerText = formatDecimal(result);
                // Distractors are one unit of the operands' precision either side, the lower one
                // held at 0, plus the result times ten. For a result of 0 the candidates are "0",
                // "0.1", "0", "0", so the duplicates are dropped and buildOptions pads with "1"
                // and "2".
                double step = oneDecimal ? 0.1d : 0.01d;
                ArrayList candidates = new ArrayList();
                candidates.add(formatDecimal(result));
                candidates.add(formatDecimal(result + step));
                candidates.add(formatDecimal(Math.max(0.0d, result - step)));
                candidates.add(formatDecimal(result * 10.0d));
                problem.choices = buildOptions(candidates);
                return problem;
            }
            case 7: {
                Problem problem = new Problem();
                double first = (random.nextInt(900) + 50) / 100.0d;
                double second;
                do {
                    second = (random.nextInt(900) + 50) / 100.0d;
                } while (Math.abs(first - second) < 0.001d);
                StringBuilder sb = new StringBuilder();
                sb.append(formatDecimal(first));
                sb.append("  ◯  ");
                sb.append(formatDecimal(second));
                problem.question = sb.toString();
                problem.answerText = first > second ? ">" : "<";
                ArrayList symbols = new ArrayList();
                symbols.add(">");
                symbols.add("<");
                symbols.add("=");
                symbols.add("≈");
                Collections.shuffle(symbols);
                problem.choices = symbols;
                return problem;
            }
            case 8: {
                Problem problem = new Problem();
                boolean twoDecimals = random.nextBoolean();
                // Values are thousandths from 0.1 to 9.099, so rounding to one or two places
                // always changes or checks a real digit.
                double value = (random.nextInt(9000) + 100) / 1000.0d;
                if (twoDecimals) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("把 ");
                    sb.append(formatDecimal(value));
                    sb.append(" 保留两位小数约是 ?");
                    problem.question = sb.toString();
                    // answerText keeps String.format's fixed digits, e.g. "2.50", unlike
                    // formatDecimal's trimmed form; the distractors use the same format, so the
                    // texts match.
                    problem.answerText = String.format(Locale.CHINA, "%.2f", Double.valueOf(value));
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("把 ");
                    sb.append(formatDecimal(value));
                    sb.append(" 保留一位小数约是 ?");
                    problem.question = sb.toString();
                    problem.answerText = String.format(Locale.CHINA, "%.1f", Double.valueOf(value));
                }
                String format = twoDecimals ? "%.2f" : "%.1f";
                double step = twoDecimals ? 0.01d : 0.1d;
                ArrayList candidates = new ArrayList();
                candidates.add(problem.answerText);
                candidates.add(String.format(Locale.CHINA, format, Double.valueOf(value + step)));
                candidates.add(String.format(Locale.CHINA, format, Double.valueOf(Math.max(0.0d, value - step))));
                // The truncated value stands for cutting digits off instead of rounding. For 2.346
                // to two places the candidates are "2.35", "2.36", "2.34" and "2.34"; the repeated
                // "2.34" is dropped and one filler integer is added.
                double floor = twoDecimals ? Math.floor(value * 100.0d) : Math.floor(value * 10.0d);
                double divisor = twoDecimals ? 100.0d : 10.0d;
                candidates.add(String.format(Locale.CHINA, format, Double.valueOf(floor / divisor)));
                problem.choices = buildOptions(candidates);
                return problem;
            }
            case 9: {
                Problem problem = new Problem();
                int[] multipliers = {10, 100, 1000};
                int multiplier = multipliers[random.nextInt(3)];
                boolean multiply = random.nextBoolean();
                // Multiplication draws a two-decimal operand 0.1..9.09; division draws (10..909)
                // times multiplier/10, so the quotient has at most one decimal: with multiplier
                // 100, a draw of 25 gives 250 ÷ 100 = 2.5.
                double operand = multiply ? (random.nextInt(900) + 10) / 100.0d : (random.nextInt(900) + 10) * (multiplier / 10.0d);
                double result;
                if (multiply) {
                    result = multiplier * operand;
                    StringBuilder sb = new StringBuilder();
                    sb.append(formatDecimal(operand));
                    sb.append(" × ");
                    sb.append(multiplier);
                    sb.append(" = ?");
                    problem.question = sb.toString();
                } else {
                    result = operand / multiplier;
                    StringBuilder sb = new StringBuilder();
                    sb.append(formatDecimal(operand));
                    sb.append(" ÷ ");
                    sb.append(multiplier);
                    sb.append(" = ?");
                    problem.question = sb.toString();
                }
                problem.answerText = formatDecimal(result);
                ArrayList candidates = new ArrayList();
                candidates.add(problem.answerText);
                // Distractors are the opposite operation and the result with the point shifted one
                // place either way: 3.4 × 10 gives "34" with "0.34", "340" and "3.4".
                double multiplierValue = multiplier;
                candidates.add(formatDecimal(multiply ? operand / multiplierValue : operand * multiplierValue));
                candidates.add(formatDecimal(result * 10.0d));
                candidates.add(formatDecimal(result / 10.0d));
                problem.choices = buildOptions(candidates);
                return problem;
            }
            case 10: {
                Problem problem = new Problem();
                // Every denominator here divides 1000, so the decimal ends within three places and
                // formatDecimal shows it exactly, e.g. 3/8 is "0.375".
                int[] denominators = {2, 4, 5, 8, 10, 20, 25, 50, 100};
                int denominator = denominators[random.nextInt(9)];
                int numerator = random.nextInt(denominator - 1) + 1;
                StringBuilder sb = new StringBuilder();
                sb.append(numerator);
                sb.append("/");
                sb.append(denominator);
                sb.append(" 化成小数是 ?");
                problem.question = sb.toString();
                double numeratorValue = numerator;
                double denominatorValue = denominator;
                problem.answerText = formatDecimal(numeratorValue / denominatorValue);
                ArrayList candidates = new ArrayList();
                candidates.add(problem.answerText);
                // Distractors divide by one more than the denominator (rounded to three places by
                // formatDecimal), add one to the numerator, and invert the ratio, which exceeds 1
                // because the numerator is smaller.
                candidates.add(formatDecimal(numeratorValue / (denominator + 1)));
                candidates.add(formatDecimal((numerator + 1) / denominatorValue));
                candidates.add(formatDecimal(denominatorValue / numeratorValue));
                problem.choices = buildOptions(candidates);
                return problem;
            }
            case 11: {
                Problem problem = new Problem();
                // The shown decimal is numerator over 10 or 100 and the answer is its reduced
                // fraction, e.g. 0.25 comes from 25/100 and gives "1/4".
                int denominator = random.nextBoolean() ? 10 : 100;
                int numerator = random.nextInt(denominator - 1) + 1;
                StringBuilder sb = new StringBuilder();
                sb.append(formatDecimal((double) numerator / denominator));
                sb.append(" 化成分数是 ?");
                problem.question = sb.toString();
                problem.answerText = formatFraction(numerator, denominator);
                ArrayList candidates = new ArrayList();
                candidates.add(problem.answerText);
                StringBuilder unreducedBuilder = new StringBuilder();
                unreducedBuilder.append(numerator);
                unreducedBuilder.append("/");
                unreducedBuilder.append(denominator);
                candidates.add(unreducedBuilder.toString());
                StringBuilder invertedBuilder = new StringBuilder();
                invertedBuilder.append(denominator);
                invertedBuilder.append("/");
                invertedBuilder.append(numerator);
                candidates.add(invertedBuilder.toString());
                StringBuilder offByOneBuilder = new StringBuilder();
                offByOneBuilder.append(numerator + 1);
                offByOneBuilder.append("/");
                offByOneBuilder.append(denominator);
                candidates.add(offByOneBuilder.toString());
                problem.choices = buildOptions(candidates);
                return problem;
            }
            default:
                return generateFractionQuestion();
        }
    }

    /**
     * Same-denominator addition or subtraction with denominators 4..11. Two proper numerators can
     * sum to the denominator or more, e.g. 5/8 + 3/8 gives "1", and makeOptionsAround then takes
     * its whole-number branch.
     */
    public static Problem generateFractionQuestion() {
        Problem problem = new Problem();
        int denominator = random.nextInt(8) + 4;
        if (random.nextBoolean()) {
            int maxNumerator = denominator - 1;
            int left = random.nextInt(maxNumerator) + 1;
            int right = random.nextInt(maxNumerator) + 1;
            StringBuilder sb = new StringBuilder();
            sb.append(left);
            sb.append("/");
            sb.append(denominator);
            sb.append(" + ");
            sb.append(right);
            sb.append("/");
            sb.append(denominator);
            sb.append(" = ?");
            problem.question = sb.toString();
            problem.answerText = formatFraction(left + right, denominator);
        } else {
            // The left numerator runs 2..denominator and the right 1..left-1, so the difference is
            // at least 1/denominator and never negative.
            int left = random.nextInt(denominator - 1) + 2;
            int right = random.nextInt(left - 1) + 1;
            StringBuilder sb = new StringBuilder();
            sb.append(left);
            sb.append("/");
            sb.append(denominator);
            sb.append(" - ");
            sb.append(right);
            sb.append("/");
            sb.append(denominator);
            sb.append(" = ?");
            problem.question = sb.toString();
            problem.answerText = formatFraction(left - right, denominator);
        }
        problem.choices = makeOptionsAround(problem.answerText);
        return problem;
    }

    // Collects up to four distinct options, pads with small integers and shuffles them.
    public static ArrayList buildOptions(ArrayList candidates) {
        ArrayList options = new ArrayList();
        Iterator iterator = candidates.iterator();
        while (iterator.hasNext()) {
            addDistinctOption((String) iterator.next(), options);
        }
        // Fillers 1, 2, 3... pass the same numeric check, so any equal in value to an option is
        // skipped; the loop ends because at most four values can block it.
        int filler = 1;
        while (options.size() < 4) {
            addDistinctOption(String.valueOf(filler), options);
            filler++;
        }
        // addDistinctOption caps the list at four, so this copy holds exactly the collected
        // options; shuffling it moves the answer off its first position.
        ArrayList result = new ArrayList(options.subList(0, 4));
        Collections.shuffle(result);
        return result;
    }

    /**
     * Expects a whole number or "n/d" with integer parts; other text makes Integer.parseInt throw
     * NumberFormatException. The answer goes first so buildOptions always keeps it.
     */
    public static ArrayList makeOptionsAround(String answer) {
        ArrayList candidates = new ArrayList();
        candidates.add(answer);
        String[] parts = answer.split("/");
        if (parts.length == 2) {
            int numerator = Integer.parseInt(parts[0]);
            int denominator = Integer.parseInt(parts[1]);
            StringBuilder sb = new StringBuilder();
            // Fraction distractors are the inverse, the numerator plus and minus one (the lower
            // held at 1) and the denominator plus one, each reduced. For "3/4" these are "4/3",
            // "1" (from 4/4), "1/2" (from 2/4) and "3/5"; with a numerator of 1 the lowered entry
            // equals the answer and is dropped.
            sb.append(denominator);
            sb.append("/");
            sb.append(numerator);
            candidates.add(sb.toString());
            candidates.add(formatFraction(numerator + 1, denominator));
            candidates.add(formatFraction(Math.max(1, numerator - 1), denominator));
            candidates.add(formatFraction(numerator, denominator + 1));
        } else {
            int value = Integer.parseInt(answer);
            // Whole-number distractors are one more, one less (held at 0) and the value over 2.
            // For "2" the candidates "3", "1" and "2/2" follow; "2/2" equals 1 and is dropped,
            // fillers 1 to 3 collide, and "4" is added. For "0" the half becomes "1/2" because
            // value is replaced by 1.
            candidates.add(String.valueOf(value + 1));
            candidates.add(String.valueOf(Math.max(0, value - 1)));
            StringBuilder sb = new StringBuilder();
            if (value == 0) {
                value = 1;
            }
            sb.append(value);
            sb.append("/2");
            candidates.add(sb.toString());
        }
        return buildOptions(candidates);
    }

    /**
     * Reads a decimal or a single "a/b" string as a double; anything unparseable, including null
     * text, returns NaN instead of throwing, and addDistinctOption's comparison tolerates that.
     */
    public static double parseNumber(String text) {
        try {
            if (!text.contains("/")) {
                return Double.parseDouble(text);
            }
            String[] parts = text.split("/");
            return Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
        } catch (Exception e) {
            return Double.NaN;
        }
    }
}
