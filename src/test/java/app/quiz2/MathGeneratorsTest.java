/*
 * Samples every topic of each maths generator many times and recomputes each answer independently
 * from the numbers in the question text, so a generator that prints one problem but expects the
 * answer to another fails. Every problem must also pass the shared choice checks. Helpers pull
 * integers out of text, parse fractions and evaluate flat expressions. Per-topic expected values
 * sit in arrays indexed by enum ordinal, so those arrays must follow the enums' declaration order.
 */
package app.quiz2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvovex.studybox.repository.MultiTableRepository;

import org.junit.Test;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import math.topic.ArithmeticTopic;
import math.topic.FractionTopic;
import math.topic.GeometryTopic;
import math.topic.NumberTheoryTopic;
import math.topic.StatisticsTopic;
import math.topic.UnitConversionTopic;
import math.topic.WordProblemTopic;

/** The rules of the maths question generators the exam screens ask from. */
public class MathGeneratorsTest {

    /**
     * The generators are random, so each topic is drawn this many times to reach its different
     * branches.
     */
    private static final int ROUNDS = 150;

    /** The answer is one of 2–4 distinct choices, as the exam screens need. */
    private static void assertChoices(Object topic, ProblemGenerator.Problem p) {
        String where = topic + ": " + p.question;
        assertTrue(where, p.question != null && !p.question.isEmpty());
        assertTrue(where, p.choices.size() >= 2 && p.choices.size() <= 4);
        // A set of the same size as the list shows that no choice repeats.
        assertEquals(where, p.choices.size(), new HashSet<>(p.choices).size());
        assertTrue(where + " → " + p.answerText + " in " + p.choices, p.choices.contains(p.answerText));
    }

    /**
     * Collects every run of digits in order, ignoring signs and decimal points: "3.5 - 12" gives
     * [3, 5, 12].
     */
    private static List<Integer> ints(String text) {
        List<Integer> out = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(text);
        while (m.find()) out.add(Integer.parseInt(m.group()));
        return out;
    }

    /** Evaluates "a + b × c - d" with × and ÷ first; a ÷ that leaves a remainder gives NaN. */
    private static double eval(String expr) {
        // Tokens must be separated by spaces. For "2 + 3 × 4 - 5", 2 is pushed with +, 3 × 4
        // becomes 12 and is pushed with -, 5 closes the list, and 2 + 12 - 5 = 9.
        String[] t = expr.trim().split("\\s+");
        List<Double> terms = new ArrayList<>();
        List<String> signs = new ArrayList<>();
        double current = Double.parseDouble(t[0]);
        for (int i = 1; i < t.length; i += 2) {
            double next = Double.parseDouble(t[i + 1]);
            switch (t[i]) {
                case "×": current *= next; break;
                // An exact quotient is kept, so 12 ÷ 4 gives 3.
                case "÷": current = current % next == 0 ? current / next : Double.NaN; break;
                default: terms.add(current); signs.add(t[i]); current = next;
            }
        }
        terms.add(current);
        double value = terms.get(0);
        for (int i = 0; i < signs.size(); i++) value += signs.get(i).equals("+") ? terms.get(i + 1) : -terms.get(i + 1);
        return value;
    }

    @Test
    public void arithmeticTopicsAskWhatTheirAnswerSolves() {
        List<String> digits = Arrays.asList(MultiTableRepository.CHINESE_DIGITS);
        for (ArithmeticTopic topic : ArithmeticTopic.values()) {
            for (int n = 0; n < ROUNDS; n++) {
                ProblemGenerator.Problem p = ProblemGenerator.generate(topic);
                assertChoices(topic, p);
                // The bracketed blank is replaced first, so "( ? )" never leaves brackets that
                // would break the space-split evaluation.
                String filled = p.question.replace("( ? )", p.answerText).replace("?", p.answerText);
                if (topic == ArithmeticTopic.MULTI_FILL) {
                    // 口诀 with the blank filled: "三 四 十二" means 3 × 4 = 12.
                    String[] w = filled.split(" ");
                    // Positions in CHINESE_DIGITS stand in as the numbers, and their product,
                    // converted with toChinese, must equal the third word.
                    assertEquals(filled, w[2], MultiTableRepository.toChinese(digits.indexOf(w[0]) * digits.indexOf(w[1])));
                } else if (topic == ArithmeticTopic.SERIES) {
                    List<Integer> s = ints(filled);
                    // The five numbers must either step by one common difference, as in 2 5 8 11
                    // 14, or double each time, as in 3 6 12 24 48.
                    boolean steps = s.get(1) - s.get(0) == s.get(2) - s.get(1) && s.get(2) - s.get(1) == s.get(3) - s.get(2)
                            && s.get(3) - s.get(2) == s.get(4) - s.get(3);
                    boolean doubles = s.get(1) == 2 * s.get(0) && s.get(2) == 2 * s.get(1) && s.get(3) == 2 * s.get(2)
                            && s.get(4) == 2 * s.get(3);
                    assertTrue(filled, steps || doubles);
                } else {
                    String[] sides = filled.split(" = ");
                    // Both sides of the filled equation are evaluated and must match with zero
                    // tolerance.
                    assertEquals(filled, eval(sides[0]), eval(sides[1]), 0);
                    assertTrue(filled, p.answer >= 0);
                }
            }
        }
        // Topic limits the drill screens promise.
        for (int n = 0; n < ROUNDS; n++) {
            assertTrue(ProblemGenerator.generate(ArithmeticTopic.ADD_10).answer <= 10);
            List<Integer> sub20 = ints(ProblemGenerator.generate(ArithmeticTopic.SUB_20).question);
            // The units digit of the first number is smaller than the second number, so the
            // subtraction needs a borrow: 13 - 5 passes, 15 - 3 does not.
            assertTrue("borrow: " + sub20, sub20.get(0) % 10 < sub20.get(1));
            assertTrue(ProblemGenerator.generate(ArithmeticTopic.ADD_100).answer <= 99);
        }
        // No topic falls back to 10以内加法.
        assertTrue(ProblemGenerator.generate(null).question.matches("\\d+ \\+ \\d+ = \\?"));
    }

    /**
     * Reads "3/4" as 0.75 and anything else as a decimal, trimming spaces around each part.
     */
    private static double number(String text) {
        if (text.contains("/")) {
            String[] f = text.split("/");
            return Double.parseDouble(f[0].trim()) / Double.parseDouble(f[1].trim());
        }
        return Double.parseDouble(text.trim());
    }

    @Test
    public void fractionAndDecimalTopicsAnswerTheirQuestion() {
        for (FractionTopic topic : FractionTopic.values()) {
            for (int n = 0; n < ROUNDS; n++) {
                ProblemGenerator.Problem p = QuestionGenerator2.generateQuestion(topic);
                assertChoices(topic, p);
                String q = p.question;
                String a = p.answerText;
                if (q.contains("◯")) {
                    String[] sides = q.split("◯");
                    // A larger left value expects ">", anything else expects "<".
                    assertEquals(q, number(sides[0]) > number(sides[1]) ? ">" : "<", a);
                } else if (q.endsWith(" 约分后是 ?") || q.endsWith(" 化成分数是 ?")) {
                    // The number before the first space is the value to convert; the answer must
                    // equal it and be in lowest terms, with a whole-number answer read over 1, so
                    // 4/6 must be given as 2/3.
                    assertEquals(q, number(q.substring(0, q.indexOf(' '))), number(a), 1e-9);
                    String[] f = a.split("/");
                    assertEquals(q + " → " + a, BigInteger.ONE,
                            new BigInteger(f[0]).gcd(new BigInteger(f.length > 1 ? f[1] : "1")));
                } else if (q.endsWith(" 化成小数是 ?")) {
                    assertEquals(q, number(q.substring(0, q.indexOf(' '))), number(a), 1e-9);
                } else if (q.startsWith("把 ")) {
                    int places = q.contains("两位") ? 2 : 1;
                    // The value sits between "把 " and " 保留"; HALF_UP with toPlainString keeps
                    // trailing zeros, so 2.496 to two places must read 2.50.
                    BigDecimal value = new BigDecimal(q.substring(2, q.indexOf(" 保留")));
                    assertEquals(q, value.setScale(places, RoundingMode.HALF_UP).toPlainString(), a);
                } else {
                    String expr = q.replace(" = ?", "");
                    // The operator is searched for in the order +, -, ×, ÷ and the text is split
                    // around it: "1/2 + 1/3 = ?" expects 5/6, about 0.8333.
                    String op = expr.contains(" + ") ? " + " : expr.contains(" - ") ? " - " : expr.contains(" × ") ? " × " : " ÷ ";
                    String[] ab = expr.split(Pattern.quote(op));
                    double x = number(ab[0]);
                    double y = number(ab[1]);
                    double expected = op.equals(" + ") ? x + y : op.equals(" - ") ? x - y : op.equals(" × ") ? x * y : x / y;
                    assertEquals(q + " → " + a, expected, number(a), 1e-9);
                }
            }
        }
    }

    @Test
    public void unitConversionsUseEachPairsFactor() {
        // One factor per UnitConversionTopic, in declaration order; the length check fails as soon
        // as a topic is added without its factor.
        int[] factors = {100, 1000, 10, 1000, 1000, 10, 10, 60, 60, 100, 100, 10000, 1000, 1000};
        UnitConversionTopic[] topics = UnitConversionTopic.values();
        assertEquals(factors.length, topics.length);
        for (int i = 0; i < topics.length; i++) {
            for (int n = 0; n < ROUNDS; n++) {
                ProblemGenerator.Problem p = UnitConversionGenerator.generateUnitQuestion(topics[i]);
                assertChoices(topics[i], p);
                int given = ints(p.question).get(0);
                // "3千米 = ( ? )米" multiplies by the factor, "3000米 = ( ? )千米" divides by it.
                boolean toSmall = p.question.startsWith(given + topics[i].label.substring(0, topics[i].label.indexOf('和')));
                assertEquals(p.question, toSmall ? given * factors[i] : given / factors[i], p.answer);
                // When converting to the larger unit, the given amount must be an exact multiple
                // so that the answer stays whole.
                if (!toSmall) assertEquals(p.question, 0, given % factors[i]);
            }
        }
    }

    @Test
    public void numberTheoryAnswersAreRight() {
        for (NumberTheoryTopic topic : NumberTheoryTopic.values()) {
            for (int n = 0; n < ROUNDS; n++) {
                ProblemGenerator.Problem p = NumberTheoryGenerator.generate(topic);
                assertChoices(topic, p);
                List<Integer> k = ints(p.question);
                BigInteger a = BigInteger.valueOf(k.get(0));
                String expected;
                switch (topic) {
                    case FACTOR_FIND: {
                        int count = 0;
                        // Counts divisors by trial division: 12 has 1, 2, 3, 4, 6 and 12, giving
                        // 6.
                        for (int d = 1; d <= k.get(0); d++) if (k.get(0) % d == 0) count++;
                        expected = String.valueOf(count);
                        break;
                    }
                    case MULTIPLE_FIND: expected = String.valueOf(k.get(0) * k.get(1)); break;
                    // At certainty 50, the chance of calling a composite number prime is at most
                    // 2^-50.
                    case PRIME_JUDGE: expected = a.isProbablePrime(50) ? "是" : "不是"; break;
                    case ODD_EVEN_ADV: expected = k.get(0) % 2 == 0 ? "偶数" : "奇数"; break;
                    case GCD_FIND: expected = a.gcd(BigInteger.valueOf(k.get(1))).toString(); break;
                    // a × b ÷ gcd: 4 and 6 give 24 ÷ 2 = 12.
                    case LCM_FIND: expected = String.valueOf(k.get(0) * k.get(1) / a.gcd(BigInteger.valueOf(k.get(1))).intValue()); break;
                    // The remaining topics ask whether the first number divides by the second.
                    default: expected = k.get(0) % k.get(1) == 0 ? "是" : "不是";
                }
                assertEquals(p.question, expected, p.answerText);
            }
        }
    }

    @Test
    public void geometryStatisticsAndWordProblemsFollowTheirFormulas() {
        for (GeometryTopic topic : GeometryTopic.values()) {
            for (int n = 0; n < ROUNDS; n++) {
                ProblemGenerator.Problem p = MathProblemGenerator.generateProblem(topic);
                assertChoices(topic, p);
                List<Integer> k = ints(p.question);
                double x = k.get(0);
                // Missing second or third numbers count as 0, for shapes described by one or two
                // measures.
                double y = k.size() > 1 ? k.get(1) : 0;
                double z = k.size() > 2 ? k.get(2) : 0;
                // Indexed by GeometryTopic ordinal, so the order must match the enum; circles use
                // 3.14, and the 0.01 tolerance absorbs rounding in the printed answer, e.g. radius
                // 2 gives area 12.56.
                double[] expected = {2 * (x + y), 4 * x, x * y, x * x, x * y, x * y / 2, (x + y) * z / 2,
                        x * y * z, x * x * x, 2 * 3.14 * x, 3.14 * x * x};
                assertEquals(p.question, expected[topic.ordinal()], Double.parseDouble(p.answerText), 0.01);
            }
        }
        for (StatisticsTopic topic : StatisticsTopic.values()) {
            for (int n = 0; n < ROUNDS; n++) {
                ProblemGenerator.Problem p = QuestionGenerator.createQuestion(topic);
                assertChoices(topic, p);
                List<Integer> k = ints(p.question);
                String expected;
                switch (topic) {
                    case AVG_FIND:
                        // The three values must average to a whole number, as 4, 5 and 9 do: they
                        // sum to 18 and average 6.
                        assertEquals(p.question, 0, (k.get(0) + k.get(1) + k.get(2)) % 3);
                        expected = String.valueOf((k.get(0) + k.get(1) + k.get(2)) / 3);
                        break;
                    case AVG_REVERSE: expected = String.valueOf(k.get(0) * k.get(1)); break;
                    case TOTAL_READ: expected = String.valueOf(k.get(0) + k.get(1) + k.get(2)); break;
                    case COMPARE_DATA: {
                        int max = Math.max(k.get(0), Math.max(k.get(1), k.get(2)));
                        // The position of the largest value picks the matching name, and on a tie
                        // indexOf picks the first.
                        expected = QuestionGenerator.names[k.indexOf(max)];
                        break;
                    }
                    // More red than blue, read as the first two numbers, expects 红球; otherwise 蓝球.
                    case POSSIBILITY: expected = k.get(0) > k.get(1) ? "红球" : "蓝球"; break;
                    default: expected = String.valueOf(Math.abs(k.get(0) - k.get(1)));
                }
                assertEquals(p.question, expected, p.answerText);
            }
        }
        for (WordProblemTopic topic : WordProblemTopic.values()) {
            for (int n = 0; n < ROUNDS; n++) {
                ProblemGenerator.Problem p = WordProblemGenerator.generate(topic);
                assertChoices(topic, p);
                List<Integer> k = ints(p.question);
                int a = k.get(0);
                int b = k.get(1);
                // Indexed by WordProblemTopic ordinal. Divisions are integer divisions, the b == 0
                // guard avoids dividing by zero, and the fifth entry needs a third number, e.g.
                // 10, 3 and 4 give 11.
                int[] expected = {a + b, a - b, a * b, b == 0 ? 0 : a / b, k.size() > 2 ? a - b + k.get(2) : 0,
                        (a + b) / 2, a * b, a * b, a * b, a / b, a / b + 1};
                // The check is against the numeric answer field, not the answer text.
                assertEquals(p.question, expected[topic.ordinal()], p.answer);
            }
        }
    }
}
