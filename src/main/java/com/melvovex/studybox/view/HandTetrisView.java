/*
 * Keeps the well as a grid of piece codes plus one falling piece, given by type, rotation and
 * top-left position. Every move, rotation and drop is checked with fits against that grid. The
 * shapes for all rotations are precomputed once into pieceShapes. A listener hears the next piece
 * on each spawn, the points of each lock that clears lines, and game over when a new piece cannot
 * be placed.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.Random;

/**
 * A 10×20 Tetris well. The hosting activity drives gravity with move(0, 1); a down move that fails
 * locks the piece, clears full lines (100 points each) and deals the next piece.
 */
public class HandTetrisView extends View {

    public interface TetrisBoardListener {
        void onGameOver();
        void onNextPiece(int type);
        void onScore(int points);
    }

    public static final int COLS = 10, ROWS = 20;
    // Rotation 0 of I, O, T, S, Z, J, L as {x, y} blocks.
    private static final int[][][] BASE = {
            {{0, 1}, {1, 1}, {2, 1}, {3, 1}}, {{1, 0}, {2, 0}, {1, 1}, {2, 1}}, {{1, 0}, {0, 1}, {1, 1}, {2, 1}},
            {{1, 0}, {2, 0}, {0, 1}, {1, 1}}, {{0, 0}, {1, 0}, {1, 1}, {2, 1}}, {{0, 0}, {0, 1}, {1, 1}, {2, 1}},
            {{2, 0}, {0, 1}, {1, 1}, {2, 1}}};
    /** [type][rotation][block][x, y], each inside a 4×4 box. */
    public static int[][][][] pieceShapes = buildShapes();
    /**
     * One colour per piece type; the board stores type + 1, so a cell is drawn with
     * pieceColors[value - 1].
     */
    public static int[] pieceColors = {0xFF26C6DA, 0xFFFFCA28, 0xFFAB47BC, 0xFF66BB6A, 0xFFEF5350, 0xFF42A5F5, 0xFFFFA726};

    public final int[][] board = new int[ROWS][COLS]; // 0 = empty, else piece type + 1
    public int type, rotation, pieceX, pieceY, nextType;
    /** True until the first restart, so nothing moves or draws before a game starts. */
    public boolean gameOver = true;
    private TetrisBoardListener listener;
    private final Random random = new Random();
    private final Paint paint = new Paint();

    public HandTetrisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Each rotation turns the previous one a quarter within the piece's own box (I 4, others 3); O stays.
    private static int[][][][] buildShapes() {
        int[][][][] s = new int[7][4][4][];
        for (int t = 0; t < 7; t++) {
            int n = t == 0 ? 4 : 3;
            for (int r = 0; r < 4; r++)
                for (int b = 0; b < 4; b++) {
                    int[] p = r == 0 ? BASE[t][b] : s[t][r - 1][b];
                    // (x, y) becomes (n - 1 - y, x), so T block (1, 0) of rotation 0 becomes (2,
                    // 1) in rotation 1; O and rotation 0 reuse the same block arrays instead of
                    // copies.
                    s[t][r][b] = (t == 1 || r == 0) ? p : new int[]{n - 1 - p[1], p[0]};
                }
        }
        return s;
    }

    public void setOnGameListener(TetrisBoardListener l) {
        listener = l;
    }

    public void restart() {
        for (int[] row : board) Arrays.fill(row, 0);
        gameOver = false;
        // The first piece is drawn into nextType so that spawn can take it as the current piece.
        nextType = random.nextInt(7);
        spawn();
    }

    private void spawn() {
        type = nextType;
        rotation = 0;
        pieceX = 3;
        pieceY = 0;
        // The next piece is drawn after the current one is taken, and the listener hears of it
        // before the fit check, even on the spawn that ends the game.
        nextType = random.nextInt(7);
        if (listener != null) listener.onNextPiece(nextType);
        // A new piece that overlaps settled blocks at (3, 0) ends the game, and onDraw no longer
        // draws it.
        if (!fits(pieceX, pieceY, rotation)) {
            gameOver = true;
            if (listener != null) listener.onGameOver();
        }
        invalidate();
    }

    private boolean fits(int x, int y, int rot) {
        for (int[] b : pieceShapes[type][rot]) {
            int cx = x + b[0], cy = y + b[1];
            if (cx < 0 || cx >= COLS || cy >= ROWS || board[cy][cx] != 0) return false;
        }
        return true;
    }

    /** Returns whether the piece moved. */
    public boolean move(int dx, int dy) {
        if (gameOver) return false;
        if (fits(pieceX + dx, pieceY + dy, rotation)) {
            pieceX += dx;
            pieceY += dy;
            invalidate();
            return true;
        }
        // Only a blocked downward move locks the piece; a blocked sideways move leaves it where it
        // is.
        if (dy > 0) lockPiece();
        return false;
    }

    public void rotate() {
        int r = (rotation + 1) % 4;
        // There is no wall kick: a rotation that would overlap is simply refused.
        if (!gameOver && fits(pieceX, pieceY, r)) {
            rotation = r;
            invalidate();
        }
    }

    public void hardDrop() {
        // Loops until the first failed step, which locks the piece and spawns the next; during
        // game over the first move returns false at once.
        while (move(0, 1)) { }
    }

    private void lockPiece() {
        for (int[] b : pieceShapes[type][rotation]) board[pieceY + b[1]][pieceX + b[0]] = type + 1;
        int lines = 0;
        for (int y = ROWS - 1; y >= 0; y--) {
            boolean full = true;
            for (int v : board[y]) if (v == 0) full = false;
            if (!full) continue;
            lines++;
            // Rows above shift down by reference, and row 0 gets a fresh empty array.
            for (int yy = y; yy > 0; yy--) board[yy] = board[yy - 1];
            board[0] = new int[COLS];
            y++; // check the row that moved down into y
        }
        // Scoring is flat per line: two lines cleared in one lock give 2 × 100 = 200.
        if (lines > 0 && listener != null) listener.onScore(lines * 100);
        spawn();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cells are square and sized to fit both ways: a 300×800 view gives min(30, 40) = 30, so a
        // 300×600 well is drawn from the top-left.
        float cell = Math.min(getWidth() / (float) COLS, getHeight() / (float) ROWS);
        paint.setColor(0xFF1F2433);
        canvas.drawRect(0, 0, cell * COLS, cell * ROWS, paint);
        for (int y = 0; y < ROWS; y++)
            for (int x = 0; x < COLS; x++)
                if (board[y][x] != 0) drawCell(canvas, x, y, cell, pieceColors[board[y][x] - 1]);
        if (!gameOver)
            for (int[] b : pieceShapes[type][rotation]) drawCell(canvas, pieceX + b[0], pieceY + b[1], cell, pieceColors[type]);
    }

    private void drawCell(Canvas canvas, int x, int y, float cell, int color) {
        paint.setColor(color);
        // A one-pixel inset on each side leaves a gap between neighbouring cells.
        canvas.drawRect(x * cell + 1, y * cell + 1, (x + 1) * cell - 1, (y + 1) * cell - 1, paint);
    }
}
