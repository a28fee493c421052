/*
 * Runs a number puzzle on a 4×4, 6×6 or 9×9 grid chosen by the grid_size extra. buildBoard fills a
 * grid with LatinGridSolver, blanks a fixed number of cells and lays out one SudokuCell per cell,
 * and buildKeyboard adds digit keys plus an erase key. The values array is the shared state:
 * onNumberInput writes the chosen digit into the selected cell and recolors every filled input
 * cell by row, column and box rules through isValid. It shows the win dialog once every non-given
 * cell is filled and valid. buildBoard resets cells and selected, so calling it again starts a
 * fresh puzzle.
 */
package com.melvovex.studybox.activity.game;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;

import app.click.ClickHandler;

import app.game.SudokuClickListener;
import app.game.SudokuRunnable;

import java.util.Random;

import app.quiz2.SoundEffects;

import app.util.LatinGridSolver;
import app.util.ActivityUiHelper;

import app.ui.GameResultDialog;

public class SudokuGameActivity extends AppCompatActivity {

    public static final int ZERO;

    static {
        ZERO = 0;
    }

    public SoundEffects sound;

    public int gridSize = 4;
    /**
     * Box height and width; only grid sizes 4, 6 and 9 set them, and isValid divides by them.
     */
    public int boxRows, boxCols;

    /**
     * Digits by row and column, 0 meaning empty; after buildBoard this is the same array object as
     * the generator's grid.
     */
    public int[][] values;

    public SudokuCell[][] cells;
    /**
     * The cell that digit input goes to; buildBoard resets it to null, and onNumberInput refuses
     * input while it is null.
     */
    public SudokuCell selected = null;
    public GridLayout boardGrid;
    public GridLayout keyboardGrid;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sudoku_game);

        gridSize = getIntent().getIntExtra("grid_size", 4);

        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);

        // A size-6 grid uses boxes 2 rows high and 3 columns wide.
        if (gridSize == 4) { boxRows = 2; boxCols = 2; }
        else if (gridSize == 6) { boxRows = 2; boxCols = 3; }
        else if (gridSize == 9) { boxRows = 3; boxCols = 3; }

        boardGrid = findViewById(R.id.grid_board);
        keyboardGrid = findViewById(R.id.grid_keyboard);
        sound = new SoundEffects(this);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(gridSize + " × " + gridSize + " 数独");

        findViewById(R.id.btn_back).setOnClickListener(new SudokuClickListener(this, 0));
        findViewById(R.id.btn_restart).setOnClickListener(new SudokuClickListener(this, 1));

        buildBoard();
        buildKeyboard();
    }

    public final void buildBoard() {
        boardGrid.removeAllViews();
        boardGrid.setColumnCount(gridSize);
        boardGrid.setRowCount(gridSize);
        boardGrid.setBackgroundColor(ContextCompat.getColor(this, R.color.ds_sudoku_grid_line));

        cells = new SudokuCell[gridSize][gridSize];
        selected = null;

        LatinGridSolver gen = new LatinGridSolver(gridSize);
        gen.grid = new int[gen.size][gen.size];
        gen.fillFrom(0, 0);

        // clear cells of the solved grid to make the puzzle
        int removeCount = (gen.size == 4) ? 6 : (gen.size == 6) ? 18 : 40;
        Random rnd = gen.random;
        // Only picks that hit a non-zero cell count, so exactly removeCount distinct cells are
        // blanked: 6 of 16 for size 4, 18 of 36 for size 6, and 40 of 81 for any other size.
        for (int i = 0; i < removeCount; ) {
            int idx = rnd.nextInt(gen.size * gen.size);
            int r = idx / gen.size, c = idx % gen.size;
            if (gen.grid[r][c] != 0) {
                gen.grid[r][c] = 0;
                i++;
            }
        }
        // values and gen.grid now refer to the same array, so later input edits the generated grid
        // object.
        values = gen.grid;

        // Cells share the screen width minus 76 dp; at 1080 px and density 3 that is 1080 − 228 =
        // 852 px, or 94 px per cell on a 9 grid.
        int screenW = getResources().getDisplayMetrics().widthPixels
                - (int) (76 * getResources().getDisplayMetrics().density);
        int cellPx = screenW / gridSize;
        if (cellPx < 1) cellPx = 1;

        // Line widths in pixels: at density 3, thin is 2 and thick is 6; the floors of 1 and 2
        // keep lines visible at low densities.
        int thinLine = Math.max(1, (int) (getResources().getDisplayMetrics().density * 0.8f));
        int thickLine = Math.max(2, (int) (getResources().getDisplayMetrics().density * 2.0f));

        for (int r = 0; r < gridSize; r++) {
            for (int c = 0; c < gridSize; c++) {
                final int row = r, col = c;
                int v = values[r][c];

                SudokuCell cell = new SudokuCell(this, row, col);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = cellPx;
                lp.height = cellPx;
                // Margins let the grid's background color show through as lines. A thicker left or
                // top margin marks the start of a new box, for example column 3 and rows 2 and 4
                // on a 6 grid, but never the outer edge at index 0.
                int leftMargin = (c % boxCols == 0 && c != 0) ? thickLine : thinLine;
                int topMargin = (r % boxRows == 0 && r != 0) ? thickLine : thinLine;
                lp.setMargins(leftMargin, topMargin, thinLine, thinLine);
                cell.setLayoutParams(lp);

                // Non-zero cells are givens: they are marked, styled and left without a click
                // listener, so they cannot be selected.
                if (v != 0) {
                    cell.setText(String.valueOf(v));
                    cell.given = true;
                    cell.setTextColor(ContextCompat.getColor(cell.getContext(), R.color.ds_sudoku_given));
                    cell.setTypeface(null, android.graphics.Typeface.BOLD);
                    cell.setBackgroundResource(R.drawable.bg_sudoku_cell_given);
                    cell.setOnClickListener(null);
                } else {
                    cell.setOnClickListener(new SudokuClickListener(this, 2));
                }
                cells[r][c] = cell;
                boardGrid.addView(cell);
            }
        }
    }

    /**
     * Checks val against the row, column and box of (row, col), skipping the cell itself so a
     * placed digit does not clash with its own entry; 0 always passes. The box origin rounds down
     * to a box boundary: on a 9 grid, row 4 gives 4 / 3 × 3 = 3.
     */
    public final boolean isValid(int row, int col, int val) {
        if (val == 0) return true;
        for (int c = 0; c < gridSize; c++)
            if (c != col && values[row][c] == val) return false;
        for (int r = 0; r < gridSize; r++)
            if (r != row && values[r][col] == val) return false;
        int boxR = (row / boxRows) * boxRows;
        int boxC = (col / boxCols) * boxCols;
        for (int r = 0; r < boxRows; r++)
            for (int c = 0; c < boxCols; c++) {
                int rr = boxR + r, cc = boxC + c;
                if ((rr != row || cc != col) && values[rr][cc] == val) return false;
            }
        return true;
    }

    public final void buildKeyboard() {
        keyboardGrid.removeAllViews();
        // Column counts are chosen so the keys wrap evenly: 9 digits plus erase make two rows of
        // 5, 6 digits plus erase make rows of 4 and 3, and 4 digits plus erase fit one row of 5.
        int cols = gridSize == 9 ? 5 : (gridSize >= 6 ? gridSize / 2 + 1 : gridSize + 1);
        keyboardGrid.setColumnCount(cols);

        int keyHeight = (int) (52 * getResources().getDisplayMetrics().density);
        int keyMargin = (int) (5 * getResources().getDisplayMetrics().density);

        for (int num = 1; num <= gridSize; num++) {
            final int n = num;
            Button btn = new Button(this);
            btn.setText(String.valueOf(num));
            btn.setTextSize(22);
            btn.setTextColor(ContextCompat.getColor(this, R.color.ds_game_text));
            btn.setTypeface(null, android.graphics.Typeface.BOLD);
            btn.setBackgroundResource(R.drawable.bg_sudoku_key);
            btn.setBackgroundTintList(null);
            btn.setPadding(0, 0, 0, 0);
            btn.setMinWidth(0);
            btn.setMinimumWidth(0);

            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Width 0 with column weight 1 makes the keys in a row share its width equally.
            lp.width = 0;
            lp.height = keyHeight;
            lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            lp.setMargins(keyMargin, keyMargin, keyMargin, keyMargin);
            btn.setLayoutParams(lp);
            btn.setOnClickListener(new ClickHandler(this, n, 22));
            keyboardGrid.addView(btn);
        }

        Button btnErase = new Button(this);
        btnErase.setText("✕");
        btnErase.setTextSize(20);
        btnErase.setTextColor(ContextCompat.getColor(this, R.color.ds_sudoku_error));
        btnErase.setTypeface(null, android.graphics.Typeface.BOLD);
        btnErase.setBackgroundResource(R.drawable.bg_sudoku_key_clear);
        btnErase.setBackgroundTintList(null);
        btnErase.setPadding(0, 0, 0, 0);
        btnErase.setMinWidth(0);
        btnErase.setMinimumWidth(0);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = 0;
        lp.height = keyHeight;
        lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        lp.setMargins(keyMargin, keyMargin, keyMargin, keyMargin);
        btnErase.setLayoutParams(lp);
        btnErase.setOnClickListener(new SudokuClickListener(this, 3));
        keyboardGrid.addView(btnErase);
    }

    public final void onNumberInput(int num) {
        if (selected == null) {
            Toast.makeText(this, "请先选择一个空格子", Toast.LENGTH_SHORT).show();
            return;
        }
        // The digit is written before the check, so isValid compares it with the rest of the grid;
        // 0 clears the cell both in values and on screen.
        values[selected.row][selected.col] = num;
        selected.setText(num == 0 ? "" : String.valueOf(num));

        if (num != 0) {
            if (isValid(selected.row, selected.col, num)) sound.playMatchSuccess();
            else sound.playMatchFail();
        }

        // solved stays true only if every non-given cell holds a non-zero digit that passes
        // isValid, so any grid that meets the rules wins, not only the generated one.
        boolean solved = true;
        for (int r = 0; r < gridSize; r++) {
            for (int c = 0; c < gridSize; c++) {
                if (cells[r][c].given) continue;

                // Colors are computed from each cell's text after every input, so earlier clashes
                // turn back to the normal color once they are resolved.
                if (cells[r][c].getText().length() > 0) {
                    int val = Integer.parseInt(cells[r][c].getText().toString());
                    if (!isValid(r, c, val)) {
                        cells[r][c].setTextColor(ContextCompat.getColor(this, R.color.ds_sudoku_error));
                    } else {
                        cells[r][c].setTextColor(ContextCompat.getColor(this, R.color.ds_sudoku_input));
                    }
                }

                if (values[r][c] == 0 || !isValid(r, c, values[r][c])) solved = false;
            }
        }
        // Requiring a non-zero input means erasing a digit never triggers the win dialog.
        if (solved && num != 0) {
            sound.playLevelWin();
            GameResultDialog dialog = new GameResultDialog(this);
            dialog.setIconResource(R.drawable.ic_game_sudoku);
            dialog.titleView.setText("挑战成功");
            dialog.messageView.setText("太厉害了！");
            dialog.setPositiveButton("下一局", new SudokuRunnable(this, 0));
            dialog.setNegativeButton("退出", new SudokuRunnable(this, 1));
            dialog.cancelable = false;
            dialog.show();
        }
    }

    /**
     * Inner class so its constructor can read gridSize: text is 30 sp for 4, 26 for 6 and 22 for
     * 9. row and col locate the cell in values, and given marks pre-filled cells that
     * onNumberInput skips.
     */
    public final class SudokuCell extends AppCompatTextView {
        public int row, col;
        public boolean given = false;

        public SudokuCell(Context ctx, int row, int col) {
            super(ctx);
            this.row = row;
            this.col = col;
            setGravity(Gravity.CENTER);
            setIncludeFontPadding(false);
            setTextSize(gridSize <= 4 ? 30 : gridSize <= 6 ? 26 : 22);
            setBackgroundResource(R.drawable.bg_sudoku_cell_empty);
            setTextColor(ContextCompat.getColor(ctx, R.color.ds_sudoku_input));
        }
    }

    @Override
    public final void onDestroy() {
        // Sound is released before the superclass teardown; the null check covers an onCreate that
        // ended before sound was created.
        if (sound != null) sound.release();
        super.onDestroy();
    }
}
