/*
 * Draws a preview of one falling-block piece. setPieceType stores an index into HandTetrisView's
 * shape and colour tables and requests a redraw, and onDraw centres that piece's first shape entry
 * in the view as rounded squares. An index of -1 leaves the view blank.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class NextPieceView extends View {
    public int pieceType = -1;
    public Paint paint = new Paint();
    public final RectF rect = new RectF();

    public NextPieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPieceType(int type) {
        this.pieceType = type;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pieceType == -1) return;

        // Each entry of shape is one block given as {column, row}; the bounding-box start values 4
        // and 0 only bracket cells that lie in 0..4.
        int[][] shape = HandTetrisView.pieceShapes[pieceType][0];
        int color = HandTetrisView.pieceColors[pieceType];
        paint.setColor(color);

        // Calculate bounding box
        int minX = 4, maxX = 0, minY = 4, maxY = 0;
        for (int[] b : shape) {
            if (b[0] < minX) minX = b[0];
            if (b[0] > maxX) maxX = b[0];
            if (b[1] < minY) minY = b[1];
            if (b[1] > maxY) maxY = b[1];
        }

        int w = (maxX - minX + 1);
        int h = (maxY - minY + 1);

        int viewW = getWidth();
        int viewH = getHeight();
        int size = viewW / 6; // Mini grid size

        int offsetX = (viewW - w * size) / 2 - minX * size;
        int offsetY = (viewH - h * size) / 2 - minY * size;

        float inset = Math.max(2f, size * 0.06f);
        float corner = Math.max(3f, size * 0.18f);
        for (int[] b : shape) {
            rect.set(
                    offsetX + b[0] * size + inset,
                    offsetY + b[1] * size + inset,
                    offsetX + (b[0] + 1) * size - inset,
                    offsetY + (b[1] + 1) * size - inset
            );
            canvas.drawRoundRect(rect, corner, corner, paint);
        }
    }
}
