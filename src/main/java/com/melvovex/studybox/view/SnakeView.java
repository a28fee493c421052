/*
 * Renders a snake board. A caller sets cols, rows and a preferred cell size through setGridSize
 * and fills the public snake and food fields, and onDraw paints grid lines, the snake with index 0
 * as the head, and the food. Nothing is drawn while either snake or food is null. Colours are read
 * from colour resources once in the constructor, except the food outline colour, which is read on
 * every draw.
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

public class SnakeView extends View {
    public static final int DEFAULT_FLAG = 0;
    public int cellSize;
    public int cols;
    public int rows;
    public List<Point> snake;
    public Point food;
    public Paint bodyPaint;
    public Paint foodPaint;
    public Paint gridPaint;
    public int bodyColor;
    public int headColor;
    public int eyeColor;
    public int foodColor;

    public SnakeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bodyColor = getResources().getColor(R.color.ds_snake_body);
        headColor = getResources().getColor(R.color.ds_snake_head);
        eyeColor = getResources().getColor(R.color.ds_snake_eye);
        foodColor = getResources().getColor(R.color.ds_snake_food);
        bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bodyPaint.setColor(bodyColor);
        bodyPaint.setStyle(Paint.Style.FILL);
        foodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foodPaint.setColor(foodColor);
        foodPaint.setStyle(Paint.Style.FILL);
        gridPaint = new Paint();
        gridPaint.setColor(getResources().getColor(R.color.ds_snake_grid));
        gridPaint.setStrokeWidth(1);
    }

    public final void setGridSize(int cols, int rows, int cellSize) {
        this.cols = cols;
        this.rows = rows;
        // The preferred size is capped so the grid fits both dimensions. Example: 400 x 600 px
        // with 20 x 30 cells and 48 requested gives min(48, 20, 20) = 20. Before layout the width
        // is 0, so this yields 0.
        this.cellSize = Math.min(cellSize, Math.min(getWidth() / cols, getHeight() / rows));
        if (getWidth() == 0 || getHeight() == 0) {
            // When the view has no size yet, the same arguments with tag 0 are posted to run later
            // on the UI thread.
            post(new SnakeDelayedCall(this, cols, rows, cellSize, 0));
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (snake == null || food == null) return;
        int w = cols * cellSize;
        int h = rows * cellSize;
        // Lines run from 0 to cols inclusive, so the grid has both outer edges.
        for (int i = 0; i <= cols; i++) {
            canvas.drawLine(i * cellSize, 0, i * cellSize, h, gridPaint);
        }
        for (int j = 0; j <= rows; j++) {
            canvas.drawLine(0, j * cellSize, w, j * cellSize, gridPaint);
        }
        // Example: cellSize 48 gives an inset of 4 px on each side of a segment, which leaves a
        // gap between neighbours.
        int inset = Math.max(1, cellSize / 12);
        for (int i = 0; i < snake.size(); i++) {
            Point p = snake.get(i);
            float left = p.x * cellSize + inset;
            float top = p.y * cellSize + inset;
            float right = (p.x + 1) * cellSize - inset;
            float bottom = (p.y + 1) * cellSize - inset;
            if (i == 0) {
                // bodyPaint is recoloured per segment, so the head and body branches each set
                // their own colour.
                bodyPaint.setColor(headColor);
                float corner = cellSize * 0.22f;
                canvas.drawRoundRect(left, top, right, bottom, corner, corner, bodyPaint);
                Paint eyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                eyePaint.setColor(eyeColor);
                float r = Math.max(3f, cellSize * 0.13f);
                // One eye at the centre of the head cell, with a radius of at least 3 px.
                canvas.drawCircle(p.x * cellSize + cellSize / 2f, p.y * cellSize + cellSize / 2f, r, eyePaint);
            } else {
                bodyPaint.setColor(bodyColor);
                float corner = cellSize * 0.18f;
                canvas.drawRoundRect(left, top, right, bottom, corner, corner, bodyPaint);
            }
        }
        float fx = food.x * cellSize + cellSize / 2f;
        float fy = food.y * cellSize + cellSize / 2f;
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(Math.max(2f, cellSize * 0.08f));
        outline.setColor(getResources().getColor(R.color.ds_snake_food_stroke));
        // The radius subtracts the whole stroke width so the outline stays within the cell.
        // Example: cellSize 48 gives a stroke of 3.84 and a radius of 20.16.
        canvas.drawCircle(fx, fy, cellSize / 2f - outline.getStrokeWidth(), foodPaint);
        canvas.drawCircle(fx, fy, cellSize / 2f - outline.getStrokeWidth(), outline);
    }
}
