/*
 * Drives the symbol exam screens under Robolectric. One test walks from the menu card through the
 * level grid into a full ten-question round, and the others draw many questions of each kind and
 * check them against an independent judge. solves parses the prompt for each kind and eval does
 * the arithmetic, so the expected answer never comes from the activity itself. optionButton is
 * also used by TimeExamActivityTest to pick a right or wrong choice by comparing button text.
 */
package com.melvovex.studybox.activity.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.quiz2.StudyStats;
import math.topic.ComparisonTopic;

/** Job: 符号 (SymbolLevelActivity → SymbolExamActivity) and the rules of its eight kinds. */
@RunWith(RobolectricTestRunner.class)
public class SymbolExamActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the first button whose text equals answer when right is true, or the first whose
     * text differs when right is false. It throws when the grid has no such button, which fails
     * the test.
     */
    static Button optionButton(GridLayout options, String answer, boolean right) {
        for (int i = 0; i < options.getChildCount(); i++) {
            Button b = (Button) options.getChildAt(i);
            if (b.getText().toString().equals(answer) == right) return b;
        }
        throw new AssertionError("no option for " + answer);
    }

    @Test
    public void symbolRoundJudgesAndEndsWithItsDialog() {
        SymbolLevelActivity levels = MathRoute.open(MathRoute.clickMenuCard(R.id.card_symbol));
        Intent toExam = MathRoute.clickTile(levels, R.id.recycler_groups, 0);
        assertEquals(ComparisonTopic.COMPARE_BASIC, toExam.getSerializableExtra("type"));
        SymbolExamActivity exam = MathRoute.open(toExam);

        // The round starts with one wrong pick: the score stays 0 and that button is disabled so
        // it cannot be clicked again.
        Button wrong = optionButton(exam.layoutOptions, exam.currentQuestion.answer, false);
        wrong.performClick();
        assertEquals(0, exam.correct);
        assertTrue(!wrong.isEnabled());
        MathRoute.idle();
        // Nine right picks finish the ten-question round. currentQuestion is read again after each
        // idle because the screen has moved on to a new question.
        for (int i = 1; i < 10; i++) {
            optionButton(exam.layoutOptions, exam.currentQuestion.answer, true).performClick();
            MathRoute.idle();
        }
        assertEquals("符号大师", MathRoute.dialogTitle());
        // The stored total counts only the nine right answers, not the wrong one.
        assertEquals(9, StudyStats.prefs(context).getInt("correct_total", 0));
        MathRoute.clickDialogButton(R.id.btn_primary);
        // After the dialog's primary button the round restarts at question one.
        assertEquals("1 / 10", exam.tvProgress.getText().toString());
    }

    @Test
    public void everyKindAsksAQuestionItsAnswerSolves() {
        for (ComparisonTopic topic : ComparisonTopic.values()) {
            Intent intent = new Intent(context, SymbolExamActivity.class).putExtra("type", topic);
            SymbolExamActivity exam = MathRoute.open(intent);
            // Each kind is drawn forty times to cover a spread of random cases; nextQuestion is
            // called directly rather than through a click.
            for (int n = 0; n < 40; n++) {
                exam.nextQuestion();
                String prompt = exam.currentQuestion.prompt;
                String answer = exam.currentQuestion.answer;
                assertTrue(topic + ": " + prompt, exam.currentQuestion.options.contains(answer));
                assertTrue(topic + ": " + prompt + " → " + answer, solves(topic, prompt, answer));
                if (prompt.contains("◯")) assertEquals(View.VISIBLE, exam.llQuestion.getVisibility());
            }
        }
    }

    /** 填乘号或除号 offers + - × ÷: exactly one of them may make the equation true (no factor 1, not 2 and 2). */
    @Test
    public void fillMulDivHasOneFittingSymbol() {
        SymbolExamActivity exam = MathRoute.open(
                new Intent(context, SymbolExamActivity.class).putExtra("type", ComparisonTopic.FILL_MUL_DIV));
        // Over 100 draws, each of the four symbol buttons is tried in the ◯ slot, and only one may
        // balance the equation.
        for (int n = 0; n < 100; n++) {
            exam.nextQuestion();
            String prompt = exam.currentQuestion.prompt;
            int fitting = 0;
            for (int i = 0; i < exam.layoutOptions.getChildCount(); i++) {
                String symbol = ((Button) exam.layoutOptions.getChildAt(i)).getText().toString();
                if (solves(ComparisonTopic.FILL_MUL_DIV, prompt, symbol)) fitting++;
            }
            assertEquals(4, exam.layoutOptions.getChildCount());
            assertEquals(prompt, 1, fitting);
        }
    }

    private static boolean solves(ComparisonTopic topic, String prompt, String answer) {
        switch (topic) {
            case ODD_EVEN: {
                int n = Integer.parseInt(prompt.replace(" 是？", ""));
                return answer.equals(n % 2 == 0 ? "偶数" : "奇数");
            }
            case JUDGE: {
                String[] eq = prompt.split(" = ");
                boolean holds = eval(eq[0]) == Integer.parseInt(eq[1]);
                return answer.equals(holds ? "√" : "×");
            }
            case INEQUALITY: {
                // "a + ( ) < limit": the answer is the largest number that keeps it true.
                String[] parts = prompt.split(" \\+ \\( \\) < ");
                int a = Integer.parseInt(parts[0]);
                int limit = Integer.parseInt(parts[1]);
                int x = Integer.parseInt(answer);
                // The answer must be limit - a - 1. For "5 + ( ) < 9", 3 passes (8 < 9 and 9 >=
                // 9), 2 fails the second check and 4 fails the first.
                return a + x < limit && a + x + 1 >= limit;
            }
            case OPERATOR:
            case FILL_MUL_DIV: {
                // The candidate is put in the ◯ slot and both sides are compared. For "6 ◯ 3 = 2",
                // ÷ gives 2 and holds, while × gives 18 and fails; trim removes the spaces around
                // the right side.
                String filled = prompt.replace("◯", answer);
                String[] eq = filled.split(" = ");
                return eval(eq[0]) == Integer.parseInt(eq[1].trim());
            }
            default: {
                // The remaining kinds are comparisons "left ◯ right" in which each side may be an
                // expression; eval trims the spaces the split leaves behind.
                String[] sides = prompt.split("◯");
                int left = eval(sides[0]);
                int right = eval(sides[1]);
                return answer.equals(left > right ? ">" : left < right ? "<" : "=");
            }
        }
    }

    /** Evaluates "a + b", "a × b", "a - b", "a ÷ b" or a plain number. */
    static int eval(String expr) {
        String e = expr.trim();
        String[] ops = {"+", "-", "×", "÷"};
        for (String op : ops) {
            // Both single and double spacing around the operator are accepted. The check at > 0
            // keeps a leading minus sign from being read as an operator. The first operator found,
            // in the order + - × ÷, splits the text, and both halves are evaluated recursively.
            int at = e.indexOf(" " + op + " ");
            if (at < 0) at = e.indexOf("  " + op + "  ");
            if (at > 0) {
                int a = eval(e.substring(0, at));
                // This skips the operator and one space on each side; with double spacing, the
                // extra space is removed by trim in the recursive call. Example: "6 × 3" splits at
                // 1, b is "3", and the result is 18.
                int b = eval(e.substring(at + op.length() + 2));
                switch (op) {
                    case "+": return a + b;
                    case "-": return a - b;
                    case "×": return a * b;
                    // Division counts only when it is exact. "12 ÷ 5" yields Integer.MIN_VALUE,
                    // which makes the comparison fail for any other right-hand value.
                    default: return b != 0 && a % b == 0 ? a / b : Integer.MIN_VALUE;
                }
            }
        }
        return Integer.parseInt(e);
    }
}
