/*
 * Generates one multiple-choice statistics question per call, drawing from the shared Random. Each
 * numeric topic branch fills the question text and an integer answer, and the common tail then
 * builds four shuffled numeric choices around that answer. The two text topics set their own
 * answerText and shuffled choices and return early. randomScores supplies three scores whose sum
 * is exactly three times a chosen average, so integer division gives that average back.
 */
package app.quiz2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import math.topic.StatisticsTopic;

/**
 * Builds one randomized statistics question. Numeric topics get four distinct numeric choices,
 * while COMPARE_DATA and POSSIBILITY return early with text choices.
 */
public final class QuestionGenerator {
    public static final Random random = new Random();
    public static final String[] subjects = {"语文", "数学", "英语"};
    public static final String[] names = {"小明", "小红", "小刚", "小丽"};
    public static final String[] fruits = {"苹果", "橘子", "香蕉", "梨"};


    public static ProblemGenerator.Problem createQuestion(StatisticsTopic topic) {
        ProblemGenerator.Problem question = new ProblemGenerator.Problem();
        int a;
        int b;
        int c;
        switch (topic) {
            case AVG_FIND: {
                // The average is drawn from 80..94. Because randomScores makes the sum exactly
                // 3*avg, the division is exact: for example 88, 83 and 84 give 255/3 = 85.
                int[] scores = randomScores(random.nextInt(15) + 80);
                question.answer = (scores[0] + scores[1] + scores[2]) / 3;
                question.question = "三门成绩：" + subjects[0] + " " + scores[0] + "分，"
                        + subjects[1] + " " + scores[1] + "分，" + subjects[2] + " " + scores[2] + "分。平均分是多少分？";
                break;
            }
            case AVG_REVERSE: {
                // The average is 20..29 and the count is 3..6, so the sum ranges from 60 to 174.
                // For example, 4 numbers averaging 25 give 100.
                int avg = random.nextInt(10) + 20;
                int n = random.nextInt(4) + 3;
                question.answer = n * avg;
                question.question = n + "个数的平均数是" + avg + "，这" + n + "个数的总和是多少？";
                break;
            }
            case TOTAL_READ: {
                // Each daily count is 2..10, so the total ranges from 6 to 30.
                a = random.nextInt(9) + 2;
                b = random.nextInt(9) + 2;
                c = random.nextInt(9) + 2;
                question.answer = a + b + c;
                question.question = "统计表：第一天卖出" + fruits[0] + " " + a + "箱，第二天卖出"
                        + fruits[1] + " " + b + "箱，第三天卖出" + fruits[2] + " " + c + "箱。三天一共卖出多少箱？";
                break;
            }
            case COMPARE_DATA: {
                a = random.nextInt(40) + 10;
                b = random.nextInt(40) + 10;
                c = random.nextInt(40) + 10;
                // All three values are redrawn until they are pairwise distinct, so exactly one
                // name holds the maximum and the answer is unambiguous.
                while (b == c || b == a || a == c) {
                    a = random.nextInt(40) + 10;
                    b = random.nextInt(40) + 10;
                    c = random.nextInt(40) + 10;
                }
                int max = Math.max(a, Math.max(b, c));
                question.answerText = max == a ? names[0] : (max == b ? names[1] : names[2]);
                question.question = "三个人跳绳成绩：" + names[0] + " " + a + "个，"
                        + names[1] + " " + b + "个，" + names[2] + " " + c + "个。谁跳得最多？";
                ArrayList<String> choices = new ArrayList<>();
                choices.add(names[0]);
                choices.add(names[1]);
                choices.add(names[2]);
                // names[3] never appears in the question text, so it only serves as a distractor
                // choice.
                choices.add(names[3]);
                Collections.shuffle(choices);
                question.choices = choices;
                return question;
            }
            case BAR_READ: {
                a = random.nextInt(20) + 5;
                b = random.nextInt(20) + 5;
                // Both counts are 5..24, so the difference is 0..19. An answer of 0 is possible,
                // and 0 can only appear among the choices as the correct value, because
                // distractors must be positive.
                question.answer = Math.abs(a - b);
                question.question = "条形统计图：一班捐书" + a + "本，二班捐书" + b + "本。两班相差多少本？";
                break;
            }
            case POSSIBILITY: {
                a = random.nextInt(6) + 1;
                b = random.nextInt(6);
                // The blue count is b+1, in 1..6. Redrawing until it differs from the red count
                // means 一样大 and 无法确定 are never correct.
                while (b + 1 == a) {
                    b = random.nextInt(6);
                }
                question.question = "袋子里有" + a + "个红球、" + (b + 1) + "个蓝球（大小一样），任意摸一个，摸到哪种球的可能性大？";
                boolean redMore = a > b + 1;
                question.answerText = redMore ? "红球" : "蓝球";
                ArrayList<String> choices = new ArrayList<>();
                choices.add("红球");
                choices.add("蓝球");
                choices.add("一样大");
                choices.add("无法确定");
                Collections.shuffle(choices);
                question.choices = choices;
                return question;
            }
            default: {
                int[] scores = randomScores(random.nextInt(15) + 80);
                question.answer = (scores[0] + scores[1] + scores[2]) / 3;
                question.question = "三个数的平均分是多少？";
                break;
            }
        }

        // Only the numeric branches reach this point; the text branches have already returned with
        // their own answerText.
        question.answerText = String.valueOf(question.answer);
        int correct = question.answer;
        ArrayList<Integer> values = new ArrayList<>();
        values.add(correct);
        // 在正确答案附近取干扰项，最多尝试 80 次，不足时用小正整数补齐
        int safety = 0;
        while (values.size() < 4 && safety++ < 80) {
            // Candidates lie within correct±4 and must be positive and not yet present; for
            // example, correct 6 draws from 2..10. The 80-try cap bounds the loop when few
            // positive neighbours exist.
            int candidate = correct + random.nextInt(9) - 4;
            if (candidate > 0 && !values.contains(candidate)) {
                values.add(candidate);
            }
        }
        // Any remaining slots get the smallest unused positive integers. For example, values [0,
        // 1, 2] skip 1 and 2 and add 3.
        int fill = 1;
        while (values.size() < 4) {
            if (!values.contains(fill)) {
                values.add(fill);
            }
            fill++;
        }
        Collections.shuffle(values);
        ArrayList<String> choices = new ArrayList<>();
        for (Integer value : values) {
            choices.add(String.valueOf(value));
        }
        question.choices = choices;
        return question;
    }

    /**
     * Builds three scores around avg. The first two use distinct nonzero offsets from -4..4, and
     * the third takes the remainder so the sum is exactly 3*avg. For example, avg 85 with offsets
     * +3 and -2 gives 88, 83, 84. The third offset, -(d0+d1), lies in -7..7 and can repeat another
     * score, as +2 and -4 would.
     */
    public static int[] randomScores(int avg) {
        int[] scores = new int[3];
        int[] delta = new int[2];
        ArrayList<Integer> pool = new ArrayList<>();
        for (int i = -4; i <= 4; i++) {
            if (i != 0) {
                pool.add(i);
            }
        }
        Collections.shuffle(pool);
        for (int i = 0; i < 2; i++) {
            // The pool holds eight values, so i % pool.size() is just i, and the two offsets taken
            // from the shuffled pool are always distinct.
            delta[i] = pool.get(i % pool.size());
        }
        int sum = 0;
        for (int i = 0; i < 2; i++) {
            scores[i] = avg + delta[i];
            sum += scores[i];
        }
        scores[2] = avg * 3 - sum;
        return scores;
    }
}
