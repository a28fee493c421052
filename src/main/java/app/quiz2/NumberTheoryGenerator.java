/*
 * Builds one multiple-choice number-theory question (parity, divisor count, multiples, primality,
 * greatest common divisor, least common multiple, divisibility), choosing the kind from the
 * ordinal of the given topic. The parity, divisibility and prime cases set their own text answer
 * and option list and return at once. The numeric cases only set the question and the integer
 * answer, then fall through to shared code. That code turns the answer into text and builds four
 * shuffled numeric options around it. Both parts draw from the one static Random.
 */
package app.quiz2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import app.quiz2.ProblemGenerator.Problem;
import math.topic.NumberTheoryTopic;

public final class NumberTheoryGenerator {

    /**
     * One Random is shared by both methods and every call, so the question values, the distractors
     * and the shuffles all come from the same stream.
     */
    public static final Random random = new Random();

    public static Problem generate(NumberTheoryTopic topic) {
        Problem problem = new Problem();
        int num1;
        int num2;
        int result;

        // Dispatch uses the enum's declaration position, so reordering the topic constants changes
        // which question each topic yields; unlisted positions reach the default divisor-count
        // branch.
        switch (topic.ordinal()) {
            case 3: {
                // Return an odd/even answer for judgement.
                int number = random.nextInt(90) + 10;
                problem.question = number + " 是奇数还是偶数？";
                problem.answerText = number % 2 == 0 ? "偶数" : "奇数";
                ArrayList<String> oddEvenChoices = new ArrayList<>();
                oddEvenChoices.add("奇数");
                oddEvenChoices.add("偶数");
                oddEvenChoices.add("既是奇数又是偶数");
                oddEvenChoices.add("都不是");
                Collections.shuffle(oddEvenChoices);
                problem.choices = oddEvenChoices;
                return problem;
            }
            case 0: {
                // Count factor pairs, halve perfect squares carefully
                int number = random.nextInt(24) + 6;
                int n = number;
                int count = 0;
                for (int i = 1; (long) i * i <= n; i++) {
                    if (n % i == 0) {
                        count += (i * i == n) ? 1 : 2;
                    }
                }
                problem.question = number + " 一共有几个因数？";
                problem.answer = count;
                break;
            }
            case 1: {
                // Nth multiple of num1 (n-th multiple)
                num1 = random.nextInt(8) + 2;
                num2 = random.nextInt(8) + 2;
                result = num1 * num2;
                problem.question = num1 + " 的第 " + num2 + " 个倍数是 ?（从 "
                                 + num1 + "×1 开始数）";
                problem.answer = result;
                break;
            }
            case 4: {
                // Greatest common divisor of two different numbers in 2..10
                int a = random.nextInt(9) + 2;
                int b = random.nextInt(9) + 2;
                while (b == a) b = random.nextInt(9) + 2;
                int gcd = a;
                int temp = b;
                // Euclid's algorithm by repeated remainders: for 6 and 4, the pair (6,4) becomes
                // (4,2), then (2,0), leaving 2.
                while (temp != 0) {
                    int t = gcd % temp;
                    gcd = temp;
                    temp = t;
                }
                problem.question = a + " 和 " + b + " 的最大公因数是 ?";
                problem.answer = gcd == 0 ? 1 : gcd;
                break;
            }
            case 5: {
                // Least common multiple of two different numbers in 2..10
                int a = random.nextInt(9) + 2;
                int b = random.nextInt(9) + 2;
                while (b == a) b = random.nextInt(9) + 2;
                int gcd = a;
                int temp = b;
                while (temp != 0) {
                    int t = gcd % temp;
                    gcd = temp;
                    temp = t;
                }
                // The product divided by the greatest common divisor gives the least common
                // multiple, e.g. 4 and 6 give 24/2 = 12.
                int lcmVal = (a * b) / (gcd == 0 ? 1 : gcd);
                problem.question = a + " 和 " + b + " 的最小公倍数是 ?";
                problem.answer = lcmVal;
                break;
            }
            case 6: {
                // Judgement: is the number a multiple of 2, 3 or 5
                int[] primes = {2, 3, 5};
                // Divisor drawn from 2, 3 or 5 and value from 10 to 99; the options are the shared
                // four-way yes/no list.
                int div = primes[random.nextInt(primes.length)];
                int value = random.nextInt(90) + 10;
                problem.question = value + " 是 " + div + " 的倍数吗？";
                problem.answerText = value % div == 0 ? "是" : "不是";
                problem.choices = buildJudgementOptions();
                return problem;
            }
            case 2: {
                // Prime check: either a small prime or a composite in 10..49
                boolean isPrime;
                int primeTest;
                // An even coin split: one side takes a prime from the fixed list (all of 11 to 47
                // listed are prime), and the other keeps drawing from 10 to 49 until trial
                // division finds a factor. About half the questions therefore have the answer yes.
                boolean coin = random.nextBoolean();
                if (coin) {
                    // sample from small primes
                    int[] smalls = {11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47};
                    primeTest = smalls[random.nextInt(smalls.length)];
                } else {
                    // redraw until the number is composite
                    boolean drawnPrime;
                    do {
                        primeTest = random.nextInt(40) + 10;
                        drawnPrime = primeTest >= 2;
                        for (int i = 2; (long) i * i <= primeTest; i++) {
                            if (primeTest % i == 0) { drawnPrime = false; break; }
                        }
                    } while (drawnPrime);
                }
                // Primality is checked again by trial division up to the square root, so the
                // answer text follows the drawn number rather than which branch picked it.
                isPrime = primeTest >= 2;
                for (int i = 2; (long) i * i <= primeTest; i++) {
                    if (primeTest % i == 0) { isPrime = false; break; }
                }
                problem.question = primeTest + " 是质数吗？";
                problem.answerText = isPrime ? "是" : "不是";
                problem.choices = buildJudgementOptions();
                return problem;
            }
            default: {
                // Same divisor count as the first case, but over 5 to 24.
                int number = random.nextInt(20) + 5;
                int n = number;
                int count = 0;
                for (int i = 1; (long) i * i <= n; i++) {
                    if (n % i == 0) {
                        count += (i * i == n) ? 1 : 2;
                    }
                }
                problem.answer = count;
                problem.question = number + " 一共有几个因数？";
                break;
            }
        }

        // Only the numeric cases reach here; the text answer is the integer as a string, matching
        // the option strings below.
        problem.answerText = String.valueOf(problem.answer);

        // Build four candidate numbers from the correct answer plus nearby interference values
        int correct = problem.answer;
        ArrayList<Integer> candidates = new ArrayList<>();
        candidates.add(correct);
        int guard = 0;
        // Up to 80 tries at values within 4 of the answer, keeping only positive new ones; for an
        // answer of 1 only 2 to 5 qualify.
        while (candidates.size() < 4 && guard++ < 80) {
            int offset = random.nextInt(9) - 4 + correct;
            if (offset > 0 && !candidates.contains(offset)) {
                candidates.add(offset);
            }
        }
        // If the tries did not yield four options, count up from 1 and skip values already
        // present, so the list always ends with four distinct numbers.
        int extra = 1;
        while (candidates.size() < 4) {
            if (!candidates.contains(extra)) candidates.add(extra);
            extra++;
        }
        Collections.shuffle(candidates);
        ArrayList<String> list = new ArrayList<>();
        for (int candidate : candidates) {
            list.add(String.valueOf(candidate));
        }
        problem.choices = list;
        return problem;
    }

    /**
     * Returns a fresh shuffled list of the four yes/no-style options on each call, so callers can
     * keep or change it without affecting one another.
     */
    public static ArrayList<String> buildJudgementOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("是");
        options.add("不是");
        options.add("无法判断");
        options.add("要看情况");
        Collections.shuffle(options);
        return options;
    }
}
