/*
 * Plays the handheld and plain Tetris screens, both built on HandTetrisView and ticked on the main
 * looper. The tests press the screens' buttons to move, rotate and drop. They idle the looper for
 * gravity ticks, check that pausing freezes both the fall and the moves, and change the speed.
 * They then stage a nearly full bottom row so one drop clears a line for 100 points, keep dropping
 * until the stack tops out, and restart from the end dialog.
 */
package com.melvovex.studybox.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.HandTetrisView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Both Tetris screens drive HandTetrisView with a main-looper tick and their own buttons. */
@RunWith(RobolectricTestRunner.class)
public class TetrisGamesTest {

    /** An I piece at the top, over a bottom row that is full except where the I lands. */
    private static void lineReady(HandTetrisView view) {
        view.type = 0;
        view.rotation = 0;
        view.pieceX = 3;
        view.pieceY = 0;
        // Row 19 is the bottom row, filled except for columns 3 to 6.
        Arrays.fill(view.board[19], 1);
        for (int x = 3; x < 7; x++) view.board[19][x] = 0;
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void handheldMovesRotatesFallsClearsAndEndsThenRestarts() {
        HandTetrisActivity game = GameRoute.open(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_tetris_hand));
        HandTetrisView view = game.tetrisView;
        assertFalse(view.gameOver);
        // A new piece starts at column 3, as the dealt piece after the clear also shows.
        assertEquals(3, view.pieceX);

        game.findViewById(R.id.btn_left).performClick();
        assertEquals(2, view.pieceX);
        game.findViewById(R.id.btn_right).performClick();
        assertEquals(3, view.pieceX);
        game.findViewById(R.id.btn_down).performClick();
        // The down button moves the piece one row, separate from the gravity tick that follows.
        assertEquals(1, view.pieceY);
        GameRoute.idle(800);                                   // one gravity tick at speed 1
        assertEquals(2, view.pieceY);
        game.findViewById(R.id.btn_rotate).performClick();
        assertEquals(1, view.rotation);
        game.findViewById(R.id.btn_up).performClick();         // the pad's up turns too
        assertEquals(2, view.rotation);

        game.findViewById(R.id.btn_pause).performClick();
        assertEquals("RESUME", text(game.pauseButton));
        int y = view.pieceY;
        GameRoute.idle(3000);
        assertEquals(y, view.pieceY);
        game.findViewById(R.id.btn_left).performClick();      // no moves while paused
        // The left press while paused was ignored, so x is still 3.
        assertEquals(3, view.pieceX);
        game.findViewById(R.id.btn_pause).performClick();
        assertEquals("PAUSE", text(game.pauseButton));

        game.findViewById(R.id.btn_speed_plus).performClick();
        assertEquals(2, game.speed);
        // Speed 2 gives a 730 ms tick, shorter than the 800 ms waited for one tick at speed 1.
        assertEquals(730, game.getTickDelay());

        lineReady(view);
        game.findViewById(R.id.btn_drop).performClick();
        // One cleared line is worth 100 and counts one line.
        assertEquals(100, game.score);
        assertEquals(1, game.lines);
        assertEquals("100", text(game.scoreText));
        // A pieceY of 0 is the next piece dealt at the top after the drop.
        assertEquals(0, view.pieceY);                          // the next piece is dealt

        // Repeated hard drops stack pieces until one cannot be placed; 60 is a cap so a failure
        // cannot loop forever.
        for (int i = 0; i < 60 && !game.gameOver; i++) game.findViewById(R.id.btn_drop).performClick();
        assertTrue(game.gameOver);
        assertTrue(view.gameOver);
        assertTrue(GameRoute.dialog().isShowing());
        GameRoute.clickDialog(R.id.btn_primary);               // restart
        assertFalse(game.gameOver);
        assertEquals(0, game.score);
        // Restart also resets the speed raised earlier to 1.
        assertEquals(1, game.speed);

        game.findViewById(R.id.btn_reset).performClick();      // asks first; cancel resumes
        assertTrue(game.paused);
        // The secondary button cancels the reset and unpauses.
        GameRoute.clickDialog(R.id.btn_secondary);
        assertFalse(game.paused);
    }

    @Test
    public void plainTetrisScoresLinesCyclesSpeedAndRestartsAfterGameOver() {
        TetrisActivity game = GameRoute.open(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_tetris));
        HandTetrisView view = game.board;
        assertEquals(3, view.pieceX);
        game.findViewById(R.id.btn_right).performClick();
        assertEquals(4, view.pieceX);
        // One second is one tick at the 1000 ms default that restart restores below.
        GameRoute.idle(1000);
        assertEquals(1, view.pieceY);

        game.findViewById(R.id.btn_speed_up).performClick();
        // One speed step takes the delay from 1000 to 800 ms, shown as speed 2.
        assertEquals(800, game.dropDelay);
        assertTrue(text(game.speedText).endsWith(" 2"));

        game.pauseIcon.performClick();
        int y = view.pieceY;
        GameRoute.idle(3000);
        assertEquals(y, view.pieceY);
        game.pauseIcon.performClick();

        lineReady(view);
        game.findViewById(R.id.btn_drop).performClick();
        assertEquals(100, game.pieceX);                        // this screen keeps its score in pieceX
        // The score text counts up to the new score over time, so the looper runs before the text
        // is read.
        GameRoute.idle(400);
        assertTrue(text(game.scoreText).endsWith(" 100"));   // the rolled-up score

        for (int i = 0; i < 60 && !view.gameOver; i++) game.findViewById(R.id.btn_drop).performClick();
        assertTrue(view.gameOver);
        // The end of the game pauses this screen, so the dialog shows over a stopped board.
        assertTrue(game.paused);
        assertEquals("你的最终得分: 100", GameRoute.dialogText(R.id.tv_message));
        GameRoute.clickDialog(R.id.btn_primary);
        assertFalse(view.gameOver);
        assertFalse(game.paused);
        // Restart brings the drop delay back from 800 to 1000 ms.
        assertEquals(1000, game.dropDelay);
    }
}
