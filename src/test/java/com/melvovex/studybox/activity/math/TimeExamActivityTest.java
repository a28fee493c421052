/*
 * Plays the time exam under Robolectric: a full ten-question clock round from the menu card, and
 * forty generated questions for each ClockTopic checked against answers this class computes
 * itself. minutes turns clock and spoken forms of a time into minutes, and later applies the shift
 * a question asks for. This lets the compare and elapsed-time kinds be judged without reusing the
 * activity's logic. Right and wrong buttons are found with SymbolExamActivityTest.optionButton.
 */
package com.melvovex.studybox.activity.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.quiz2.StudyStats;
import app.util.TimeUtil;
import math.topic.ClockTopic;

/** Job: 时间 (TimeLevelActivity → TimeExamActivity): clock face, compare and elapsed time. */
@RunWith(RobolectricTestRunner.class)
public class TimeExamActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clockRoundJudgesAndEndsWithItsDialog() {
        TimeLevelActivity levels = MathRoute.open(MathRoute.clickMenuCard(R.id.card_time));
        Intent toExam = MathRoute.clickTile(levels, R.id.recycler_groups, 0);
        assertEquals(ClockTopic.READ_CLOCK, toExam.getSerializableExtra("type"));
        TimeExamActivity exam = MathRoute.open(toExam);
        // The clock face is shown for the read-clock kind.
        assertEquals(View.VISIBLE, exam.clockView.getVisibility());

        // On this screen the text of the right choice is question.display.
        SymbolExamActivityTest.optionButton(exam.optionsLayout, exam.question.display, false).performClick();
        assertEquals(0, exam.correctCount);
        MathRoute.idle();
        for (int i = 1; i < 10; i++) {
            SymbolExamActivityTest.optionButton(exam.optionsLayout, exam.question.display, true).performClick();
            MathRoute.idle();
        }
        assertEquals("时间大师", MathRoute.dialogTitle());
        assertEquals(9, StudyStats.prefs(context).getInt("correct_total", 0));
        MathRoute.clickDialogButton(R.id.btn_primary);
        assertEquals("1 / 10", exam.progressText.getText().toString());
    }

    @Test
    public void everyKindAsksAQuestionItsAnswerSolves() {
        // Without a type the screen falls back to reading the clock.
        TimeExamActivity plain = MathRoute.open(new Intent(context, TimeExamActivity.class));
        assertEquals("CLOCK", plain.question.question);

        for (ClockTopic topic : ClockTopic.values()) {
            TimeExamActivity exam = MathRoute.open(new Intent(context, TimeExamActivity.class).putExtra("type", topic));
            for (int n = 0; n < 40; n++) {
                exam.showNextQuestion();
                TimeUtil.TimeQuestion q = exam.question;
                // Every choice list holds the expected answer text, and one button is built for
                // each choice.
                assertTrue(topic + ": " + q.answer, q.choices.contains(q.display));
                assertEquals(q.choices.size(), exam.optionsLayout.getChildCount());
                if (topic == ClockTopic.READ_CLOCK) {
                    // The hour and minute on the displayed clock, formatted, must be the right
                    // choice.
                    assertEquals(TimeUtil.formatTime(exam.clockView.hour, exam.clockView.minute), q.display);
                } else if (topic == ClockTopic.COMPARE_TIME) {
                    // For these kinds q.answer holds the question text that is parsed, and
                    // q.display is the expected choice. Here it has the form "time◯time", and both
                    // sides are turned into minutes.
                    String[] sides = q.answer.split("◯");
                    assertEquals(q.answer, TimeUtil.compareTimes(minutes(sides[0]), minutes(sides[1])), q.display);
                } else {
                    assertEquals(q.answer, later(q.answer), q.display);
                }
            }
        }
    }

    /** "2小时30分", "2小时", "150分", "2小时半", "1刻钟" or "3:15" in minutes; 12 o'clock is 0:00, as the clock goes on to 1. */
    private static int minutes(String text) {
        String t = text.trim();
        if (t.contains(":")) {
            String[] hm = t.split(":");
            // Hours are taken modulo 12, so 12:05 becomes 5 and 12 o'clock comes just before 1
            // o'clock; 3:15 becomes 195.
            return Integer.parseInt(hm[0]) % 12 * 60 + Integer.parseInt(hm[1]);
        }
        if (t.equals("1刻钟")) return 15;
        if (t.endsWith("小时半")) return Integer.parseInt(t.replace("小时半", "")) * 60 + 30;
        int total = 0;
        int h = t.indexOf("小时");
        if (h > 0) {
            // For "2小时30分" this adds 120, then the rest "30分" adds 30, giving 150; h + 2 skips the
            // two characters of 小时.
            total += Integer.parseInt(t.substring(0, h)) * 60;
            t = t.substring(h + 2);
        }
        if (t.endsWith("分")) total += Integer.parseInt(t.replace("分", ""));
        return total;
    }

    /** The clock time "h:mm 过 30分 是？", "h:mm 过 1小时 是？" or "h:mm 1小时前 是？" asks for. */
    private static String later(String question) {
        String start = question.substring(0, question.indexOf(' '));
        int m = minutes(start);
        // Any question without 过 30分 or 过 1小时 is treated as one hour earlier and subtracts 60.
        if (question.contains("过 30分")) m += 30;
        else if (question.contains("过 1小时")) m += 60;
        else m -= 60;
        // Floor arithmetic maps minutes back to an hour from 1 to 12, so times before 12:00 wrap
        // around. "12:30 1小时前" gives m = -30, floorDiv -1, floorMod(-2, 12) = 10, hour 11, minute
        // 30, so 11:30. "12:45 过 30分" gives m = 75, hour 1, minute 15.
        int hour = Math.floorMod(Math.floorDiv(m, 60) - 1, 12) + 1;
        return TimeUtil.formatTime(hour, Math.floorMod(m, 60));
    }
}
