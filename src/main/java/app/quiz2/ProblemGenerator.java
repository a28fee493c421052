/*
 * Produces randomized primary-school arithmetic problems for each ArithmeticTopic, filling a
 * mutable Problem with question text, an integer answer and four answer choices. generate
 * dispatches on the topic, treating null as ADD_10, and hands the two mixed topics to
 * generateThreeTerm. Its shared tail then derives answerText and the choices from buildChoices.
 * MULTI_FILL instead builds its own text answer and choices and returns early. All randomness
 * comes from the static R, which is public and non-final, so a seeded Random can be assigned to
 * make output repeat.
 */
package app.quiz2;

import com.melvovex.studybox.repository.MultiTableRepository;
import math.topic.ArithmeticTopic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class ProblemGenerator {
    public static Random R = new Random();

    /**
     * Plain data holder: options holds the Integer candidates from buildChoices, choices holds the
     * strings shown to the user, and answerText is the expected answer as text, which for
     * generated problems is the decimal form of answer except in MULTI_FILL.
     */
    public static final class Problem {
        public String question;
        public int answer;
        public ArrayList options;
        public String answerText;
        public List<String> choices;
        public String source;
        public String tag;
    }

    public static Problem generate(ArithmeticTopic topic) {
        Problem p = new Problem();
        ArithmeticTopic safeTopic = topic == null ? ArithmeticTopic.ADD_10 : topic;
        switch (safeTopic) {
            case ADD_10: {
                int a = R.nextInt(11);
                // b is drawn from 0..10-a, so the sum never exceeds 10; a=7 leaves b in 0..3.
                int b = R.nextInt(11 - a);
                p.question = a + " + " + b + " = ?";
                p.answer = a + b;
                break;
            }
            case SUB_10: {
                int a = R.nextInt(11);
                // b is at most a, so the difference is never negative.
                int b = R.nextInt(a + 1);
                p.question = a + " - " + b + " = ?";
                p.answer = a - b;
                break;
            }
            case ADD_20: {
                int target = 11 + R.nextInt(8); // 11-18
                int a = 2 + R.nextInt(9);
                int b = target - a;
                // a is 2..10 and target 11..18, so b = target - a spans 1..16; redrawing both
                // until b is at most 9 leaves a sum of 11..18 with b a single digit, e.g. target
                // 13 and a 4 gives 4 + 9.
                while (b > 9 || b < 0) {
                    target = 11 + R.nextInt(8);
                    a = 2 + R.nextInt(9);
                    b = target - a;
                }
                p.question = a + " + " + b + " = ?";
                p.answer = a + b;
                break;
            }
            case SUB_20: {
                int a = 11 + R.nextInt(8); // 11-18
                // b runs from the ones digit + 1 up to 9, so every subtraction borrows across ten:
                // a=14 gives ones 4, b in 5..9 and answers 5..9.
                int b_min = (a % 10) + 1;
                int b = b_min + R.nextInt(9 - a % 10);
                p.question = a + " - " + b + " = ?";
                p.answer = a - b;
                break;
            }
            case ADD_100: {
                int a = 10 + R.nextInt(90);
                // a is 10..99 and b is 0..99-a, so sums stay at most 99.
                int b = R.nextInt(100 - a);
                p.question = a + " + " + b + " = ?";
                p.answer = a + b;
                break;
            }
            case SUB_100: {
                int a = 10 + R.nextInt(90);
                // b is below a, so the answer is at least 1.
                int b = R.nextInt(a);
                p.question = a + " - " + b + " = ?";
                p.answer = a - b;
                break;
            }
            case MIXED: {
                // Replaces the Problem wholesale; generateThreeTerm sets only question and answer,
                // and the tail of this method fills in the rest.
                p = generateThreeTerm(10);
                break;
            }
            case FILL_BLANK: {
                // 填括号：a + ( ? ) = b
                boolean unknownFirst = R.nextBoolean();
                if (unknownFirst) {
                    // b is 5..19 and a is below b, so the missing addend is 1..19.
                    int b = 5 + R.nextInt(15);
                    int a = R.nextInt(b);
                    p.question = a + " + ( ? ) = " + b;
                    p.answer = b - a;
                } else {
                    // 减法：a - ( ? ) = b 或 ( ? ) - a = b
                    boolean hidden = R.nextBoolean();
                    int base = 5 + R.nextInt(15);
                    int sub = R.nextInt(base);
                    int ans = base - sub;
                    // ans = base - sub is at least 1 because sub is below base; either the minuend
                    // or the subtrahend is hidden.
                    if (hidden) {
                        p.question = "( ? ) - " + sub + " = " + ans;
                        p.answer = base;
                    } else {
                        p.question = base + " - ( ? ) = " + ans;
                        p.answer = sub;
                    }
                }
                break;
            }
            case MIXED_ADVANCED: {
                p = generateThreeTerm(50);
                break;
            }
            case SERIES: {
                // 数字规律：递增、递减的等差数列或翻倍数列
                p = new Problem();
                int type = R.nextInt(3);
                int start = 1 + R.nextInt(10);
                int diff = 1 + R.nextInt(4);
                ArrayList list = new ArrayList<Integer>();
                // Type 0 rises by diff from a start of 1..10; type 1 falls from 20..39 by at most
                // 4 a step, so the fifth term is at least 4; type 2 doubles from 1..3, e.g. 3, 6,
                // 12, 24, ( ? ) with answer 48.
                if (type == 0) {
                    for (int i = 0; i < 5; i++) list.add(start + i * diff);
                } else if (type == 1) {
                    start = 20 + R.nextInt(20);
                    for (int i = 0; i < 5; i++) list.add(start - i * diff);
                } else {
                    start = 1 + R.nextInt(3);
                    for (int i = 0; i < 5; i++) list.add((int) Math.pow(2, i) * start);
                }
                // The fifth term is hidden and becomes the answer; the raw list holds boxed
                // Integers, hence the cast.
                p.answer = (Integer) list.get(4);
                p.question = list.get(0) + ", " + list.get(1) + ", " + list.get(2) + ", " + list.get(3) + ", ( ? )";
                break;
            }
            case MAKE_TEN_BASIC: {
                // b is what a needs to reach ten and c is 3..7, so the answer c - b is what
                // remains of c: a=8, c=5 gives 8 + 5 = 8 + 2 + ( ? ) with answer 3.
                int a = R.nextBoolean() ? 9 : 8;
                int b = 10 - a;
                int c = 3 + R.nextInt(5);
                p.answer = c - b;
                p.question = a + " + " + c + " = " + a + " + " + b + " + ( ? )";
                break;
            }
            case BREAK_TEN_BASIC: {
                int a = 11 + R.nextInt(8); // 11-18
                int ones = a % 10;
                // For every a in 11..18, subtracting 9 equals the ones digit plus 1, so the answer
                // is constant: 14 - 9 = 4 + ( ? ) gives 1.
                p.answer = 1;
                p.question = a + " - 9 = " + ones + " + ( ? )";
                break;
            }
            case MAKE_TEN_ADV: {
                int part1 = 1 + R.nextInt(9);
                int part2 = 1 + R.nextInt(9);
                int part3 = 10 - part1;
                // part1 and part3 add to ten and part2 is 1..9, so the shuffled terms total part2
                // + 10 in any order: 3, 7, 5 gives 15. Arrays.asList is fixed-size, which shuffle
                // accepts because it only swaps.
                List<Integer> v = Arrays.asList(part1, part3, part2);
                Collections.shuffle(v);
                p.question = v.get(0) + " + " + v.get(1) + " + " + v.get(2) + " = ?";
                p.answer = part2 + 10;
                break;
            }
            case BREAK_TEN_ADV: {
                int a = 11 + R.nextInt(8);
                int ones = a % 10;
                int b = 1 + R.nextInt(8);
                int c = 10 - b;
                // Taking away the ones digit first leaves exactly 10, so the answer is 10 - b: 16
                // - 6 - 3 = 7.
                p.question = a + " - " + ones + " - " + b + " = ?";
                p.answer = c;
                break;
            }
            case MULTI_DRILL: {
                int a = 1 + R.nextInt(9);
                int b = 1 + R.nextInt(9);
                p.question = a + " × " + b + " = ?";
                p.answer = a * b;
                break;
            }
            case MULTI_FILL: {
                // 乘法口诀挖空：随机隐去第一或第二个因数
                ArrayList<MultiTableRepository.MultiItem> table = new ArrayList<>();
                // Builds the 45 products with k no greater than j, the lower-triangle layout of
                // the table, and one is then picked uniformly.
                for (int j = 1; j <= 9; j++) {
                    for (int k = 1; k <= j; k++) {
                        int base = k * j;
                        String baseCn = MultiTableRepository.toChinese(base);
                        table.add(new MultiTableRepository.MultiItem(k, j, MultiTableRepository.CHINESE_DIGITS[k], MultiTableRepository.CHINESE_DIGITS[j], baseCn));
                    }
                }
                MultiTableRepository.MultiItem item = table.get(R.nextInt(table.size()));

                String ansStr;
                if (R.nextBoolean()) {
                    p.question = item.aCn + " ( ? ) " + item.resultCn;
                    ansStr = item.bCn;
                } else {
                    p.question = "( ? ) " + item.bCn + " " + item.resultCn;
                    ansStr = item.aCn;
                }

                // The answer here is text; the integer answer stays 0 and options stays null for
                // this topic.
                p.answerText = ansStr;

                // 生成随机中文数字选项
                ArrayList<String> opts = new ArrayList<>();
                p.choices = opts;
                opts.add(ansStr);

                String[] bads = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
                // Adds distractors from nine digit strings until there are four entries; contains
                // rejects repeats, and nine candidates are always enough to finish.
                while (p.choices.size() < 4) {
                    String badStr = bads[R.nextInt(9)];
                    if (!p.choices.contains(badStr)) {
                        p.choices.add(badStr);
                    }
                }
                Collections.shuffle(p.choices);
                // Returning here keeps the shared tail from overwriting answerText with the unused
                // integer answer and from rebuilding choices from numbers.
                return p;
            }
            case MULTI_REVERSE: {
                int a = 1 + R.nextInt(9);
                int b = 1 + R.nextInt(9);
                // Built from the product, so the hidden factor divides it exactly: a=4, b=6 gives
                // ( ? ) × 4 = 24, answer 6.
                p.question = "( ? ) × " + a + " = " + (a * b);
                p.answer = b;
                break;
            }
            case DIVISION_BASIC: {
                int target = 1 + R.nextInt(9);
                int a = 1 + R.nextInt(9);
                // The dividend is made as a product, so division is always exact: a=7, target=3
                // gives 21 ÷ 3 = ?, answer 7.
                p.question = (a * target) + " ÷ " + target + " = ?";
                p.answer = a;
                break;
            }
            default:
                // Any other topic leaves an empty Problem with a null question and answer 0.
                break;
        }
        p.answerText = String.valueOf(p.answer);
        // None of the cases above set options, so buildChoices supplies four integer candidates,
        // and choices mirrors them as strings in the same shuffled order.
        if (p.options == null || p.options.isEmpty()) {
            p.options = buildChoices(p.answer);
        }
        if (p.choices == null) {
            p.choices = new ArrayList<String>();
            for (Object o : p.options) {
                p.choices.add(String.valueOf(o));
            }
        }
        return p;
    }

    /**
     * Three-term add/subtract problem with operands in 0..limit-1; limit must be positive or
     * nextInt throws.
     */
    public static Problem generateThreeTerm(int limit) {
        Problem p = new Problem();
        int a = R.nextInt(limit);
        int b = R.nextInt(limit);
        int c = R.nextInt(limit);
        boolean op1 = R.nextBoolean();
        boolean op2 = R.nextBoolean();

        // 确定 A 和 B：重新抽取直到中间结果落在 [0, limit * 1.5] 内
        int base;
        // Only a and b are redrawn, keeping both operators, until the first step lies between 0
        // and 1.5 × limit; with limit 10, 3 - 7 = -4 is rejected while 8 + 7 = 15 is kept.
        while (true) {
            base = op1 ? a + b : a - b;
            if (base >= 0 && !(base > limit * 1.5)) {
                break;
            }
            a = R.nextInt(limit);
            b = R.nextInt(limit);
        }

        // 确定与 C 的运算
        int result;
        if (op2) result = base + c;
        else result = base - c;

        // A negative final result flips the second operator to addition rather than redrawing c:
        // base 5 minus c 8 becomes 5 + 8 = 13. Answers are thus non-negative and at most 1.5 ×
        // limit + limit - 1, which is 24 for limit 10.
        if (result < 0) { op2 = true; result = base + c; } // fallback

        p.question = a + (op1 ? " + " : " - ") + b + (op2 ? " + " : " - ") + c + " = ?";
        p.answer = result;
        return p;
    }

    /**
     * Returns the answer plus three distinct non-negative values within ±5 of it, shuffled so the
     * correct one lands in a random slot; even for answer 0 the range 1..5 leaves enough
     * candidates for the loop to finish.
     */
    public static ArrayList buildChoices(int answer) {
        ArrayList options = new ArrayList();
        options.add(answer);
        while (options.size() < 4) {
            int delta = R.nextInt(11) - 5;
            int candidate = answer + delta;
            // contains compares the boxed Integers by value, so duplicates are rejected.
            if (candidate >= 0 && !options.contains(candidate)) {
                options.add(candidate);
            }
        }
        Collections.shuffle(options);
        return options;
    }
}
