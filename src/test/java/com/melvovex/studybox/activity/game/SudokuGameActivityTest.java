/*
 * Plays the 4 × 4, 6 × 6 and 9 × 9 sudoku screens through their menu and on-screen keypad. The
 * test solves each board itself: it copies the current values, fills the copy by backtracking with
 * the screen's box shape, then taps every empty cell and the key for its solution. Along the way
 * it checks the toast for a key with no cell selected, accepting a clashing digit, clearing with
 * the last key, the win dialog, the next game and restart, and box-only clashes on the 6 × 6
 * board.
 */
package com.melvovex.studybox.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SudokuGameActivityTest {

    /**
     * Position in the size list: 0 opens the 4 × 4 board, 1 the 6 × 6 and 2 the 9 × 9, as the
     * tests below show.
     */
    private static SudokuGameActivity openSize(int position) {
        SudokuMenuActivity menu = GameRoute.open(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_sudoku));
        RecyclerView list = menu.findViewById(R.id.recycler_groups);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();
        assertNotNull(intent);
        return GameRoute.open(intent);
    }

    /** Fills the empty cells of a copy of the board by backtracking over rows, columns and boxes. */
    private static boolean solve(int[][] g, int br, int bc) {
        // Fills cells in place, row by row, always working on the first empty one. Trying all n
        // values without success returns false, so the caller undoes its own guess.
        int n = g.length;
        for (int r = 0; r < n; r++)
            for (int c = 0; c < n; c++) {
                if (g[r][c] != 0) continue;
                for (int v = 1; v <= n; v++) {
                    if (fits(g, r, c, v, br, bc)) {
                        g[r][c] = v;
                        if (solve(g, br, bc)) return true;
                        g[r][c] = 0;
                    }
                }
                // Every value failed at this empty cell, so this branch is dead and the search
                // backtracks.
                return false;
            }
        // No empty cell is left, so the grid is complete.
        return true;
    }

    private static boolean fits(int[][] g, int r, int c, int v, int br, int bc) {
        for (int i = 0; i < g.length; i++) if (g[r][i] == v || g[i][c] == v) return false;
        // r / br * br is the box's top row. On a 6 × 6 board with 2 × 3 boxes, cell (1, 2) checks
        // rows 0–1 and columns 0–2.
        for (int i = r / br * br; i < r / br * br + br; i++)
            for (int j = c / bc * bc; j < c / bc * bc + bc; j++) if (g[i][j] == v) return false;
        return true;
    }

    private static void press(SudokuGameActivity game, int number) {
        // Keypad children 0 to n−1 are the digits 1 to n and child n is the clear key, so on a 4 ×
        // 4 board 0 maps to child 4.
        game.keyboardGrid.getChildAt(number == 0 ? game.gridSize : number - 1).performClick();
    }

    /** Taps each empty cell and the key of its solution, as a player would. */
    private static void fillAll(SudokuGameActivity game) {
        int n = game.gridSize;
        int[][] g = new int[n][n];
        // Each row is cloned, so the solver writes into the copy and the screen's values change
        // only through key presses.
        for (int r = 0; r < n; r++) g[r] = game.values[r].clone();
        assertTrue("the puzzle must have a solution", solve(g, game.boxRows, game.boxCols));
        for (int r = 0; r < n; r++)
            for (int c = 0; c < n; c++) {
                // Given cells are skipped, since only empty cells are meant to be taken by a tap
                // and a key.
                if (game.cells[r][c].given) continue;
                game.cells[r][c].performClick();
                press(game, g[r][c]);
            }
    }

    @Test
    public void fourByFourSelectFillCheckAndNextGame() {
        SudokuGameActivity game = openSize(0);
        assertEquals("4 × 4 数独", ((TextView) game.findViewById(R.id.tv_title)).getText().toString());
        // Child 4 is the 4 × 4 clear key; a positive width shows the keypad was laid out.
        assertTrue(game.keyboardGrid.getChildAt(4).getWidth() > 0);
        press(game, 1);
        assertEquals("请先选择一个空格子", ShadowToast.getTextOfLatestToast());

        // a digit already in the row is taken into the cell but does not count as solved, and ✕ clears it
        int r = -1, c = -1, clash = 0;
        // Finds the first empty cell whose row or column already holds a digit. Column digits
        // override row ones, so clash holds the last such digit seen.
        for (int cell = 0; cell < 16 && clash == 0; cell++) {
            r = cell / 4;
            c = cell % 4;
            if (game.cells[r][c].given) continue;
            for (int i = 0; i < 4; i++) if (game.values[r][i] != 0) clash = game.values[r][i];
            for (int i = 0; i < 4; i++) if (game.values[i][c] != 0) clash = game.values[i][c];
        }
        game.cells[r][c].performClick();
        assertTrue(game.selected == game.cells[r][c]);
        press(game, clash);
        assertEquals(clash, game.values[r][c]);
        // isValid rejects the digit, since it already sits in that row or column, so the board is
        // not yet counted as solved.
        assertFalse(game.isValid(r, c, clash));
        press(game, 0);
        assertEquals(0, game.values[r][c]);
        // The clear key empties both the value and the cell's text.
        assertEquals("", game.cells[r][c].getText().toString());

        fillAll(game);
        assertEquals("挑战成功", GameRoute.dialogText(R.id.tv_title));

        GameRoute.clickDialog(R.id.btn_primary);   // 下一局: a new board with nothing selected
        // Next game leaves nothing selected, so the key press below only raises the toast and
        // changes no value.
        assertNull(game.selected);
        int[][] givens = new int[4][];
        for (int i = 0; i < 4; i++) givens[i] = game.values[i].clone();
        press(game, 2);
        assertEquals("请先选择一个空格子", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) assertEquals(java.util.Arrays.toString(givens[i]), java.util.Arrays.toString(game.values[i]));

        game.findViewById(R.id.btn_restart).performClick();
        assertNull(game.selected);
        assertEquals(10, countGiven(game));        // 16 cells, 6 cleared
    }

    private static int countGiven(SudokuGameActivity game) {
        int given = 0;
        for (SudokuGameActivity.SudokuCell[] row : game.cells) for (SudokuGameActivity.SudokuCell cell : row) if (cell.given) given++;
        return given;
    }

    @Test
    public void sixAndNineUseTheirBoxesAndCanBeSolved() {
        SudokuGameActivity six = openSize(1);
        assertEquals(2, six.boxRows);
        assertEquals(3, six.boxCols);
        // The 6 × 6 board has 18 of its 36 cells empty.
        assertEquals(18, 36 - countGiven(six));
        // box clash only: (0,0) and (1,2) share the 2×3 box but neither row nor column
        int[][] saved = new int[6][];
        for (int i = 0; i < 6; i++) saved[i] = six.values[i].clone();
        // Clearing the board leaves the single 5 as the only possible clash in the checks below.
        for (int[] row : six.values) java.util.Arrays.fill(row, 0);
        six.values[1][2] = 5;
        assertFalse(six.isValid(0, 0, 5));
        // (0, 3) shares row 0's neighbourhood but lies in the box of columns 3–5; (2, 0) lies in
        // the box of rows 2–3.
        assertTrue(six.isValid(0, 3, 5));
        assertTrue(six.isValid(2, 0, 5));
        // The saved rows are put back before solving, since fillAll works from the current values.
        for (int i = 0; i < 6; i++) six.values[i] = saved[i];
        fillAll(six);
        assertEquals("挑战成功", GameRoute.dialogText(R.id.tv_title));

        // Dismissed, so the 9 × 9 result is read from the newest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        SudokuGameActivity nine = openSize(2);
        assertEquals(3, nine.boxRows);
        // The 9 × 9 board has 40 of its 81 cells empty.
        assertEquals(40, 81 - countGiven(nine));
        fillAll(nine);
        assertEquals("挑战成功", GameRoute.dialogText(R.id.tv_title));
    }
}
