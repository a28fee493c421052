/*
 * Lets the user draw freehand strokes into an offscreen bitmap that onDraw copies to the screen.
 * Each touch move draws one short quadratic segment, joined to the previous one at a midpoint. The
 * pen width eases toward a speed-dependent target, and each raw point is appended to two parallel
 * coordinate lists. setMode swaps colored ink for a CLEAR-mode eraser, and clear wipes the bitmap
 * and both lists.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class HandWriteView extends View {

    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;
    public Path path;

    public float baseStrokeWidth = 20f;   // 笔刷基准宽度
    public float currentStrokeWidth = 20f;  // 当前实际线宽（速度平滑后）

    public boolean eraseMode = false;
    public int penColor = 0xFF000000; // 当前笔颜色，预设黑色
    //用于保存笔迹上的点集
    public ArrayList<Float> xPoints = new ArrayList<Float>();
    public ArrayList<Float> yPoints = new ArrayList<Float>();
    public float lastX, lastY;
    /**
     * Midpoint of the previous and current touch, where one segment ends and the next begins.
     */
    public float midX, midY;

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setColor(penColor);
        paint.setStrokeWidth(baseStrokeWidth);
        path = new Path();
    }

    /**
     * The eraser zeroes pixels with PorterDuff CLEAR at a fixed 60 px width. Leaving it reapplies
     * the stored pen color and base width, so color or width changes made while erasing take
     * effect here.
     */
    public void setMode(boolean erase) {
        this.eraseMode = erase;
        if (erase) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(60f);
        } else {
            paint.setXfermode(null);
            paint.setColor(penColor);
            paint.setStrokeWidth(baseStrokeWidth);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Allocated only once, on the first size change; later resizes keep the original bitmap
        // and its drawing.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps an enclosing scroll container from taking over the stroke; the parent is
                // released again on ACTION_UP.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                path.moveTo(x, y);
                // 起点也记录
                xPoints.add(x);
                yPoints.add(y);
                break;
            case MotionEvent.ACTION_MOVE:
                midX = (x + lastX) / 2;
                midY = (y + lastY) / 2;
                // The last touch is the control point. After drawing, the path restarts at the new
                // midpoint, so each event adds only this one segment to the bitmap.
                path.quadTo(lastX, lastY, midX, midY);
                if (!eraseMode) {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    float distance = (float) Math.sqrt(Math.pow(dy, 2) + Math.pow(dx, 2));
                    float minW = 8f;
                    // Faster moves thin the line: base 20 and a 30 px jump give a target of 20 - 6
                    // = 14, floored at 8. Easing from 20 then yields 0.8*20 + 0.2*14 = 18.8, and
                    // the width carries over into the next stroke.
                    float targetWidth = Math.max(minW, baseStrokeWidth - distance / 5f);
                    // 线性插值平滑线宽，避免突变
                    currentStrokeWidth = 0.8f * currentStrokeWidth + 0.2f * targetWidth;
                    paint.setStrokeWidth(currentStrokeWidth);
                }
                canvas.drawPath(path, paint);
                path.reset();
                path.moveTo(midX, midY);
                lastX = x;
                lastY = y;
                // 记录每个移动点
                xPoints.add(x);
                yPoints.add(y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                // Points of successive strokes go into the same lists with no separator between
                // them.
                path.reset();
                break;
        }
        return true;
    }

    //设置画笔颜色
    public void setPenColor(int color) {
        this.penColor = color;
        if (!eraseMode) paint.setColor(color);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public final void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(0x00000000);
            invalidate();
        }
        xPoints.clear();
        yPoints.clear();
    }

    // 笔刷粗细限制在 8~60 之间
    public void setStrokeWidth(float width) {
        // For example, 100 becomes 60 and 3 becomes 8. Smoothing restarts from the new base, and
        // in erase mode the eraser keeps 60 px until setMode(false).
        baseStrokeWidth = Math.max(8f, Math.min(60f, width));
        currentStrokeWidth = baseStrokeWidth;
        if (!eraseMode) paint.setStrokeWidth(baseStrokeWidth);
    }

    public void setPenStyle(boolean b) {
    }
}
