/*
 * Freehand drawing pad. Touches build a Path for the stroke in progress, and when the finger lifts
 * the path is painted into an offscreen bitmap and cleared. onDraw shows the bitmap of finished
 * strokes with the current path on top. The bitmap is created in onSizeChanged, so each new size
 * starts a blank bitmap and earlier strokes are not carried over.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchPadView extends View {
    public Path path;
    public Paint paint;
    public Bitmap bitmap;
    public Canvas bitmapCanvas;
    public float lastX, lastY;

    public ScratchPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLUE); // 演算稿用蓝色笔
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);

        path = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawPath(path, paint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The last touch is the control point and the midpoint is the end, which smooths
                // the line. Example: last (0, 0) and now (10, 20) give a curve ending at (5, 10).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Closes the stroke at the last touch point before committing it; reset then
                // empties the path for the next stroke.
                path.lineTo(lastX, lastY);
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                break;
        }
        invalidate();
        return true;
    }
}
