/*
 * Checks HandTetrisView's rules on its 10-wide, 20-high board without drawing: line clears and
 * scoring, walls and stack blocking moves, rotation, game over and restart. newGame attaches a
 * listener that records each callback as a string in events. piece writes a type at rotation 0,
 * column 3, row 0 straight into the view's fields before hardDrop or move acts on it.
 */
package com.melvovex.studybox.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandTetrisViewTest {

    /**
     * Events build up across actions, so steps clear the list before they check what one action
     * reported.
     */
    private final List<String> events = new ArrayList<>();

    private HandTetrisView newGame() {
        HandTetrisView view = new HandTetrisView(RuntimeEnvironment.getApplication(), null);
        view.setOnGameListener(new HandTetrisView.TetrisBoardListener() {
            @Override public void onGameOver() { events.add("over"); }
            @Override public void onNextPiece(int type) { events.add("next"); }
            @Override public void onScore(int points) { events.add("score " + points); }
        });
        // restart runs after the listener is set, so the game begins on an empty board with
        // callbacks recorded.
        view.restart();
        return view;
    }

    private static void piece(HandTetrisView view, int type) {
        view.type = type;
        view.rotation = 0;
        view.pieceX = 3;
        view.pieceY = 0;
    }

    @Test
    public void linesClearOnlyWhenFullAndTheRowsAboveDropDown() {
        HandTetrisView view = newGame();
        // two rows full but for columns 3..6, a marker block above them, and one gap in row 17
        for (int y = 18; y < 20; y++) {
            Arrays.fill(view.board[y], 2);
            for (int x = 3; x < 7; x++) view.board[y][x] = 0;
        }
        view.board[17][0] = 5;
        piece(view, 0);                    // I, flat
        view.hardDrop();                   // fills row 19 only
        // One cleared line scores 100. The score event is the second to last, just before the
        // next-piece event.
        assertEquals("score 100", events.get(events.size() - 2));
        // Clearing row 19 moves every row above it down by one: the marker drops from 17 to 18,
        // the old row 18 becomes row 19, and row 0 is left empty.
        assertEquals(5, view.board[18][0]);              // the marker moved down one row
        assertEquals(2, view.board[19][0]);              // the other open row is now the bottom one,
        assertEquals(0, view.board[19][3]);              // gap and all
        assertArrayEquals(new int[10], view.board[0]);

        events.clear();
        piece(view, 0);
        view.hardDrop();                   // closes row 19 (the former row 18): one more line
        // The second drop fills the remaining gap for another 100. The marker row then drops to
        // the bottom.
        assertTrue(events.contains("score 100"));
        assertEquals(5, view.board[19][0]);

        events.clear();
        // The bottom row now holds only the marker, so the O piece completes no line.
        piece(view, 1);                    // O on an open floor: no line, no score
        view.hardDrop();
        assertFalse(events.toString().contains("score"));
    }

    @Test
    public void wallsAndStackStopMovesAndAnOverlappingSpawnEndsTheGame() {
        HandTetrisView view = newGame();
        piece(view, 0);
        // Ten moves left stop at column 0, and a further blocked move returns false.
        for (int i = 0; i < 10; i++) view.move(-1, 0);
        assertEquals(0, view.pieceX);                    // stops at the left wall
        assertFalse(view.move(-1, 0));
        view.rotate();                                   // I stands up in column 2
        assertEquals(1, view.rotation);
        for (int i = 0; i < 10; i++) view.move(1, 0);
        assertEquals(7, view.pieceX);                    // its blocks are in column 2 of the box
        // Moves never lock the piece, so the board is unchanged.
        assertEquals(0, view.board[19][9]);

        // O keeps its shape in every rotation
        for (int r = 0; r < 4; r++) assertEquals(Arrays.deepToString(HandTetrisView.pieceShapes[1][0]),
                Arrays.deepToString(HandTetrisView.pieceShapes[1][r]));

        events.clear();
        // Blocks of 4 in rows 0 to 2, columns 3 to 6, take the spot where a new piece appears.
        for (int y = 0; y < 3; y++) Arrays.fill(view.board[y], 3, 7, 4);
        for (int y = 0; y < 3; y++) view.board[y][0] = 0;
        piece(view, 0);
        view.pieceX = 0;
        view.pieceY = 17;
        view.rotation = 0;
        view.hardDrop();                                 // locks, and the next piece has no room
        assertTrue(view.gameOver);
        assertTrue(events.contains("over"));
        // Once the game is over, move refuses and returns false.
        assertFalse(view.move(0, 1));
        view.restart();
        assertFalse(view.gameOver);
        // restart clears the game-over flag and empties the board.
        assertArrayEquals(new int[10], view.board[1]);
    }
}
