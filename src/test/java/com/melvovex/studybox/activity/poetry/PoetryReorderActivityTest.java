/*
 * Plays the line-ordering game, where a poem's lines appear as shuffled candidates that are tapped
 * in order. tap finds a candidate by its text, and order taps every line in the true order or
 * reversed. The test checks picking, reset, the display after a wrong order and the end of a
 * three-question round.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PoetryRepository.PoetryLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoetryReorderActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Matches by text, so if two lines read the same, the first candidate is taken.
     */
    private static void tap(PoetryReorderActivity a, PoetryLine line) {
        for (int i = 0; i < a.candidatesLayout.getChildCount(); i++) {
            TextView v = (TextView) a.candidatesLayout.getChildAt(i);
            if (v.getText().toString().equals(line.text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no candidate " + line.text);
    }

    private static void order(PoetryReorderActivity a, boolean right) {
        List<PoetryLine> lines = new ArrayList<>(a.currentLines);
        // Reversing gives a wrong order as long as the lines differ; with four lines, the first
        // and last lines swap.
        if (!right) Collections.reverse(lines);
        for (PoetryLine l : lines) tap(a, l);
    }

    @Test
    public void tappedOrderIsCheckedByLineIndexWithResetAndResult() {
        PoetryReorderActivity a = PoetryFlow.openGame(R.id.btn_reorder, 1);
        // Group 1's first poem has four lines, one candidate each.
        assertEquals(4, a.candidatesLayout.getChildCount());
        tap(a, a.currentLines.get(1));
        assertEquals(1, a.selectedLines.size());
        // Reset empties the picked list so the question can be tried again from the start.
        a.findViewById(R.id.btn_reset).performClick();
        assertEquals(0, a.selectedLines.size());

        // After all four taps the question is judged wrong.
        order(a, false);
        // A wrong order shows the right one in the picked area.
        assertEquals(a.currentLines, a.selectedLines);
        // Picked rows are numbered from 1, so row 0 reads "1. " followed by the first line.
        assertEquals("1. " + a.currentLines.get(0).text,
                ((TextView) a.selectedLinesLayout.getChildAt(0)).getText().toString());
        PoetryFlow.idle();
        order(a, true);
        PoetryFlow.idle();
        order(a, true);
        PoetryFlow.idle();

        Dialog d = PoetryFlow.resultDialog();
        assertEquals("太棒了！这一关 3 题全部完成，答对 2 题。", PoetryFlow.text(d, R.id.tv_message));
        PoetryFlow.assertMistake(ctx, "篇章排序", 111);
        PoetryFlow.assertRound(ctx, "篇章排序", "小学一年级下册");
    }
}
