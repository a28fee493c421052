/*
 * Plays the scrambled-characters game, where a line's characters and some decoys appear as tiles
 * to tap into answer cells. tap picks a tile by its first character, and spell rebuilds the target
 * line with an optional wrong first tile. The test checks undo, clear, the display after a wrong
 * answer and the result of a three-question round.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoetryScrambleActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Taps a tile showing (or, with same=false, not showing) the character c. */
    private static void tap(PoetryScrambleActivity a, char c, boolean same) {
        for (int i = 0; i < a.candidateGrid.getChildCount(); i++) {
            TextView v = (TextView) a.candidateGrid.getChildAt(i);
            // Only the tile's first character is compared; with same false, the first tile that
            // differs is taken, which may be a decoy or another character of the line.
            if ((v.getText().charAt(0) == c) == same) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + c);
    }

    private static void spell(PoetryScrambleActivity a, boolean right) {
        String t = a.targetText;
        // Only the first tap decides right or wrong, and the remaining taps follow the target
        // text.
        tap(a, t.charAt(0), right);
        for (int i = 1; i < t.length(); i++) tap(a, t.charAt(i), true);
    }

    @Test
    public void tilesRebuildTheLineWithUndoAndClearAndTheRoundIsRecorded() {
        PoetryScrambleActivity a = PoetryFlow.openGame(R.id.btn_scramble, 1);
        // The line's characters plus two decoys.
        assertEquals(a.targetText.length() + 2, a.candidateGrid.getChildCount());
        tap(a, a.targetText.charAt(0), true);
        tap(a, a.targetText.charAt(1), true);
        // Backspace drops the last filled cell, taking the count from 2 to 1, and clear empties
        // all of them.
        a.findViewById(R.id.btn_backspace).performClick();
        assertEquals(1, a.answerSlots.size());
        a.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, a.answerSlots.size());

        spell(a, false);
        // A wrong line is replaced by the right one in the answer cells.
        assertEquals(String.valueOf(a.targetText.charAt(0)),
                ((TextView) a.answerSlotGrid.getChildAt(0)).getText().toString());
        PoetryFlow.idle();
        spell(a, true);
        PoetryFlow.idle();
        spell(a, true);
        PoetryFlow.idle();

        Dialog d = PoetryFlow.resultDialog();
        // This game's message opens with a different word of praise from the other poetry games,
        // still reporting 3 done and 2 right.
        assertEquals("太厉害了！这一关 3 题全部完成，答对 2 题。", PoetryFlow.text(d, R.id.tv_message));
        PoetryFlow.assertMistake(ctx, "乱字组诗句", 111);
        PoetryFlow.assertRound(ctx, "乱字组诗句", "小学一年级下册");
    }
}
