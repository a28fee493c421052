package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Fills an N×N grid with a random Sudoku-style arrangement: each row, column and
 * R×C box holds 1..N exactly once.
 * Uses backtracking with randomized value ordering.
 */
public final class LatinGridSolver {

    /**
     * A cell value of 0 means empty; isAllowed relies on empty cells never matching a value in
     * 1..size.
     */
    public int size;
    public int boxRows;
    public int boxCols;
    public int[][] grid;
    public Random random = new Random();

    /**
     * Create a solver for the given grid size.
     * Box dimensions: 4 → 2×2, 6 → 2×3, any other size → 3×3.
     */
    public LatinGridSolver(int size) {
        this.size = size;
        if (size == 4) {
            boxRows = 2;
            boxCols = 2;
        } else if (size == 6) {
            boxRows = 2;
            boxCols = 3;
        } else {
            // any other size: 3×3 boxes
            boxRows = 3;
            // The box must tile the grid. A size other than 4 or 6 must be a multiple of 3, or the
            // box scan indexes past the grid edge.
            boxCols = 3;
        }
        grid = new int[size][size];
    }

    /**
     * Recursive backtracking from the given cell in row-major order.
     *
     * @return true if a complete valid arrangement was found
     */
    public final boolean fillFrom(int row, int col) {
        // Reaching row == size means every cell has been filled.
        if (row == size) {
            return true;
        }

        int nextRow = row;
        int nextCol = col + 1;
        if (nextCol == size) {
            nextRow = row + 1;
            nextCol = 0;
        }

        // Try each value 1..N in a random order.
        ArrayList<Integer> values = new ArrayList<>();
        for (int value = 1; value <= size; value++) {
            values.add(value);
        }
        // Collections.shuffle uses its own random source, not the random field, so seeding that
        // field does not make the result repeatable.
        Collections.shuffle(values);

        for (int value : values) {
            if (isAllowed(row, col, value)) {
                grid[row][col] = value;
                if (fillFrom(nextRow, nextCol)) {
                    return true;
                }
                // Resets the cell so later isAllowed checks do not see the abandoned value.
                grid[row][col] = 0;
            }
        }
        return false;
    }

    private boolean isAllowed(int row, int col, int value) {
        for (int i = 0; i < size; i++) {
            if (grid[row][i] == value) {
                return false;
            }
        }
        for (int r = 0; r < size; r++) {
            if (grid[r][col] == value) {
                return false;
            }
        }
        // Snaps down to the box corner: row 4 with boxRows 2 gives 4; col 5 with boxCols 3 gives
        // 3.
        int boxStartRow = row - row % boxRows;
        int boxStartCol = col - col % boxCols;
        for (int r = 0; r < boxRows; r++) {
            for (int c = 0; c < boxCols; c++) {
                if (grid[boxStartRow + r][boxStartCol + c] == value) {
                    return false;
                }
            }
        }
        return true;
    }
}
