/*
 * Renders a snake board whose food items each carry a fill colour and an optional text label.
 * setGridSize fixes the grid and the cell size once the view has a measured size, and also derives
 * the label text size. onDraw paints grid lines, the snake with index 0 as the head, then every
 * FoodItem in foods. Callers assign snake and foods directly; a null snake skips all drawing, and
 * a null foods list only skips the food.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melvovex.studybox.R;

import java.util.List;

import app.ui.SnakeDelayedCall;

public class SnakeWordView extends View {
    public static final int DEFAULT_FLAG = 0;
    public int cellSize;
    public int cols;
    public int rows;
    public List<Point> snake;
    public List<FoodItem> foods;
    public Paint bodyPaint;
    public Paint foodPaint;
    public Paint foodStrokePaint;
    public Paint gridPaint;
    public Paint textPaint;
    public int bodyColor;
    public int headColor;
    public int eyeColor;
    public int foodTextColor;

    public SnakeWordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bodyColor = getResources().getColor(R.color.ds_snake_body);
        headColor = getResources().getColor(R.color.ds_snake_head);
        eyeColor = getResources().getColor(R.color.ds_snake_eye);
        foodTextColor = getResources().getColor(R.color.ds_snake_food_text);
        bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bodyPaint.setColor(bodyColor);
        bodyPaint.setStyle(Paint.Style.FILL);
        foodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foodPaint.setStyle(Paint.Style.FILL);
        foodStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foodStrokePaint.setStyle(Paint.Style.STROKE);
        gridPaint = new Paint();
        gridPaint.setColor(getResources().getColor(R.color.ds_snake_grid));
        gridPaint.setStrokeWidth(1);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(foodTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public final void setGridSize(int cols, int rows, int cellSize) {
        this.cols = cols;
        this.rows = rows;
        // Cell size and text size are computed only when the view has been measured; otherwise the
        // arguments are posted with tag 1 to run later on the UI thread.
        if (getWidth() > 0 && getHeight() > 0) {
            // Capped so the grid fits both sides. Example: 360 x 480 px with 12 x 16 cells and 40
            // requested gives min(40, 30, 30) = 30.
            this.cellSize = Math.min(cellSize, Math.min(getWidth() / cols, getHeight() / rows));
            // Labels are 70% of a cell, so a 30 px cell gives 21 px text.
            textPaint.setTextSize(this.cellSize * 0.7f);
        } else {
            post(new SnakeDelayedCall(this, cols, rows, cellSize, 1));
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (snake == null) return;
        int w = cols * cellSize;
        int h = rows * cellSize;
        for (int i = 0; i <= cols; i++) {
            canvas.drawLine(i * cellSize, 0, i * cellSize, h, gridPaint);
        }
        for (int j = 0; j <= rows; j++) {
            canvas.drawLine(0, j * cellSize, w, j * cellSize, gridPaint);
        }
        // Example: cellSize 30 gives an inset of max(1, 2) = 2 px per side.
        int inset = Math.max(1, cellSize / 12);
        for (int i = 0; i < snake.size(); i++) {
            Point p = snake.get(i);
            float left = p.x * cellSize + inset;
            float top = p.y * cellSize + inset;
            float right = (p.x + 1) * cellSize - inset;
            float bottom = (p.y + 1) * cellSize - inset;
            if (i == 0) {
                bodyPaint.setColor(headColor);
                float corner = cellSize * 0.22f;
                canvas.drawRoundRect(left, top, right, bottom, corner, corner, bodyPaint);
                Paint eyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                eyePaint.setColor(eyeColor);
                float r = Math.max(2f, cellSize * 0.12f);
                // Two eyes, a third and two thirds across the head measured from its inset corner,
                // both a third of the way down.
                canvas.drawCircle(left + cellSize / 3f, top + cellSize / 3f, r, eyePaint);
                canvas.drawCircle(left + cellSize * 2 / 3f, top + cellSize / 3f, r, eyePaint);
            } else {
                bodyPaint.setColor(bodyColor);
                float corner = cellSize * 0.18f;
                canvas.drawRoundRect(left, top, right, bottom, corner, corner, bodyPaint);
            }
        }
        if (foods != null) {
            for (FoodItem item : foods) {
                float fx = item.x * cellSize + cellSize / 2f;
                float fy = item.y * cellSize + cellSize / 2f;
                foodPaint.setColor(item.color);
                // The fill radius leaves a 2 px margin inside the cell.
                float radius = cellSize / 2f - 2f;
                canvas.drawCircle(fx, fy, radius, foodPaint);
                foodStrokePaint.setColor(getResources().getColor(R.color.ds_snake_food_stroke));
                foodStrokePaint.setStrokeWidth(Math.max(2f, cellSize * 0.07f));
                // Shrinking the outline radius by half its stroke keeps the stroke inside the
                // filled circle. Example: cellSize 30 gives a stroke of 2.1 and a radius of 13, so
                // the outline is drawn at 11.95.
                canvas.drawCircle(fx, fy, radius - foodStrokePaint.getStrokeWidth() / 2f, foodStrokePaint);
                if (item.label != null && !item.label.isEmpty()) {
                    Paint.FontMetrics fm = textPaint.getFontMetrics();
                    // top is negative and bottom positive, so subtracting their average from fy
                    // puts the middle of the text box on the circle's centre.
                    float baseline = fy - (fm.top + fm.bottom) / 2f;
                    canvas.drawText(item.label, fx, baseline, textPaint);
                }
            }
        }
    }

    /**
     * One food cell: its grid column and row, fill colour and label. The constructor takes the
     * colour before the label.
     */
    public static class FoodItem {
        public int x;
        public int y;
        public String label;
        public int color;

        public FoodItem(int x, int y, int color, String label) {
            this.x = x;
            this.y = y;
            this.label = label;
            this.color = color;
        }
    }
}
