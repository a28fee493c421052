/*
 * Builds one multiple-choice word problem, choosing the story kind from the ordinal of the given
 * topic and filling it with random names, objects and book kinds from the static arrays. Every
 * branch sets only the question text and an integer answer; each computes the answer from values
 * drawn first. Some branches (sharing, comparison, per-day work) build the given total from the
 * answer, so the division or subtraction the pupil does always comes out exact. Shared code after
 * the switch turns the answer into text and builds four shuffled positive numeric options.
 */
package app.quiz2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import app.quiz2.ProblemGenerator.Problem;
import math.topic.WordProblemTopic;

public final class WordProblemGenerator {

    /**
     * One Random is shared by every call, and it drives the names, the numbers and the option
     * order.
     */
    public static final Random random = new Random();

    public static final String[] personNames = {"小明", "小红", "小刚", "小丽", "东东", "兰兰"};

    public static final String[] objects = {"苹果", "铅笔", "本子", "糖果", "气球", "橘子"};

    public static final String[] books = {"故事书", "图画书", "科技书", "童话书"};

    public static Problem generate(WordProblemTopic topic) {
        Problem problem = new Problem();
        String person = personNames[random.nextInt(personNames.length)];
        // The friend is redrawn until it differs from the person, which needs at least two
        // distinct names in the array.
        String friend = personNames[random.nextInt(personNames.length)];
        while (friend.equals(person)) {
            friend = personNames[random.nextInt(personNames.length)];
        }
        String object = objects[random.nextInt(objects.length)];

        int num1;
        int num2;
        int result;

        // Dispatch uses the enum's declaration position, so reordering the topic constants changes
        // which story each topic yields.
        switch (topic.ordinal()) {
            case 0: {
                // Add up the items two people have
                int encourage1 = random.nextInt(30) + 5;
                int encourage2 = random.nextInt(30) + 5;
                result = encourage1 + encourage2;
                problem.question = person + "有" + encourage1 + "个" + object + "，"
                        + friend + "有" + encourage2 + "个" + object + "。两人一共有多少个" + object + "？";
                problem.answer = result;
                break;
            }
            case 1: {
                // Find what remains after giving away items
                num1 = random.nextInt(40) + 10;
                // The amount given away is from 1 to num1 - 1, so at least one item is left; with
                // num1 = 10 the amount given is 1 to 9.
                num2 = random.nextInt(num1 - 1) + 1;
                result = num1 - num2;
                problem.question = person + "有" + num1 + "个" + object + "，送给" + friend + " " 
                                 + num2 + "个。" + person + "还剩多少个" + object + "？";
                problem.answer = result;
                break;
            }
            case 2: {
                // Packs with equal amounts
                num1 = random.nextInt(8) + 2;
                num2 = random.nextInt(8) + 2;
                result = num1 * num2;
                problem.question = "每盒有" + num1 + "个" + object + "，" + person 
                                 + "买了" + num2 + "盒。一共有多少个" + object + "？";
                problem.answer = result;
                break;
            }
            case 3: {
                // Equal sharing
                num1 = random.nextInt(8) + 2;
                num2 = random.nextInt(8) + 2;
                // The total is made as a product, so sharing it among num1 children divides
                // exactly: 4 children and 6 each give 24, and 24 / 4 = 6.
                int total = num1 * num2;
                problem.question = "有" + total + "个" + object + "，平均分给" + num1 
                                 + "个小朋友。每人分到多少个" + object + "？";
                problem.answer = num2;
                break;
            }
            case 4: {
                // Money: purchase settlement
                int price = random.nextInt(20) + 10;
                // The spend is from 3 to price - 3, which keeps the remainder at least 3 before
                // the pocket money (5 to 24) is added; for a price of 10 the spend is 3 to 7.
                int buy = random.nextInt(price - 5) + 3;
                int pocket = random.nextInt(20) + 5;
                result = price - buy + pocket;
                problem.question = person + "原有" + price + "元，买东西花了" + buy + "元，"
                                 + "妈妈又给了他" + pocket + "元。现在" + person + "有多少元？";
                problem.answer = result;
                break;
            }
            case 5: {
                // Card quantity comparison
                num1 = random.nextInt(20) + 5;
                num2 = random.nextInt(15) + 2;
                // num1 is the friend's count and num2 the difference, so the person has num1 +
                // num2 and the total is twice num1 plus num2. With 10 and 3 the person has 13 and
                // the total is 23, and (23 + 3) / 2 = 13.
                result = num1 + num2;
                int total = num1 + result;
                problem.question = person + "和" + friend + "一共有" + total + "张卡片，"
                                 + person + "比" + friend + "多" + num2 + "张。" + person + "有多少张？";
                problem.answer = result;
                break;
            }
            case 6: {
                // Book quantity comparison
                num1 = random.nextInt(9) + 2;
                // The multiple is from 2 to 7, and the friend's count is the person's count times
                // it.
                num2 = random.nextInt(6) + 2;
                result = num1 * num2;
                String book = books[random.nextInt(books.length)];
                problem.question = person + "有" + num1 + "本" + book + "，" + friend
                                 + "的本数是" + person + "的" + num2 + "倍。" 
                                 + friend + "有多少本" + book + "？";
                problem.answer = result;
                break;
            }
            case 7: {
                // Driving distance practice
                num1 = (random.nextInt(8) + 4) * 10;
                num2 = random.nextInt(5) + 2;
                result = num1 * num2;
                problem.question = "一辆汽车每小时行驶" + num1 + "千米，一共行驶了" + num2 
                                 + "小时。这辆汽车行驶了多少千米？";
                problem.answer = result;
                break;
            }
            case 8: {
                // Total book price
                int bookPrice = random.nextInt(15) + 3;
                int bookCount = random.nextInt(8) + 2;
                result = bookPrice * bookCount;
                String bookName = books[random.nextInt(books.length)];
                problem.question = "每本" + bookName + " " + bookPrice + "元，"
                                 + person + "买了" + bookCount + "本，一共需要多少元？";
                problem.answer = result;
                break;
            }
            case 9: {
                // Shared work with the same workload per day
                num1 = random.nextInt(9) + 2;
                num2 = random.nextInt(8) + 2;
                result = num1;
                // The total is the daily amount times the days, so the answer is the exact
                // quotient: 20 questions over 4 days gives 5.
                int totalTask = num1 * num2;
                problem.question = "一项任务共" + totalTask + "道题，" + person 
                                 + "计划" + num2 + "天完成。平均每天要做多少道题？";
                problem.answer = result;
                break;
            }
            case 10: {
                // Planting trees at even intervals. Use interval count + end points.
                int gap = random.nextInt(5) + 2;
                int intervals = random.nextInt(8) + 3;
                // The length is an exact number of gaps; with trees at both ends there is one more
                // tree than gaps, so gap 3 and 5 gaps give a 15-metre path and 6 trees.
                int length = intervals * gap;
                problem.question = "在一条长" + length + "米的小路一边植树，每隔"
                                 + gap + "米栽一棵，两端都栽。一共要栽多少棵树？";
                problem.answer = intervals + 1;
                break;
            }
            default: {
                // Fallback: the same addition problem as the first topic
                int encourage1 = random.nextInt(30) + 5;
                int encourage2 = random.nextInt(30) + 5;
                result = encourage1 + encourage2;
                problem.question = person + "有" + encourage1 + "个" + object + "，"
                        + friend + "有" + encourage2 + "个" + object + "。两人一共有多少个" + object + "？";
                problem.answer = result;
                break;
            }
        }

        // The text answer is the integer as a string, so it matches one of the option strings
        // built below.
        problem.answerText = String.valueOf(problem.answer);

        // Build four candidate numbers from the correct answer plus nearby interference values
        int correct = problem.answer;
        ArrayList<Integer> candidates = new ArrayList<>();
        candidates.add(correct);
        int guard = 0;
        while (candidates.size() < 4 && guard++ < 80) {
            // Up to 80 tries at values within 5 of the answer, keeping only positive values not
            // already listed.
            int offset = random.nextInt(11) - 5 + correct;
            if (offset > 0 && !candidates.contains(offset)) {
                candidates.add(offset);
            }
        }
        // Any missing options are filled upward from answer + 1, skipping duplicates, so the loop
        // ends with four distinct values above zero; every branch's answer is positive.
        int boost = correct + 1;
        while (candidates.size() < 4) {
            if (boost > 0 && !candidates.contains(boost)) {
                candidates.add(boost);
            }
            boost++;
        }
        Collections.shuffle(candidates);
        ArrayList<String> choices = new ArrayList<>();
        for (int candidate : candidates) {
            choices.add(String.valueOf(candidate));
        }
        problem.choices = choices;
        return problem;
    }
}
