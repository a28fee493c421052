/*
 * Lets the user draw freehand strokes with a finger. Each touch-down starts a Stroke that captures
 * the current pen colour, width and eraser flag; moves extend its path with smoothed curves; and
 * onDraw replays the strokes in list order. Eraser strokes are painted white over earlier ones
 * rather than removing them. Setter calls only affect strokes begun after them.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class GraffitiView extends View {
    
    // Strokes drawn so far
    public final ArrayList<Stroke> strokes = new ArrayList<>();
    /**
     * Emptied whenever a new stroke begins.
     */
    public final ArrayList<Stroke> redoStack = new ArrayList<>();
    
    /**
     * One shared paint, set to each stroke's colour and width just before that stroke is drawn.
     */
    public Paint paint;
    public int penColor = Color.parseColor("#EF5350"); // Default pen/crayon color
    public float strokeWidth = 15f;
    public boolean eraserMode = false;
    
    // Touch tracking
    public float lastX, lastY;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Strokes are drawn in list order, so later strokes, eraser ones included, cover earlier
        // ones.
        for (Stroke s : strokes) {
            paint.setColor(s.eraser ? Color.WHITE : s.color);
            paint.setStrokeWidth(s.width);
            canvas.drawPath(s.path, paint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                redoStack.clear();
                
                Path newPath = new Path();
                // Colour, width and eraser flag are copied into the stroke now, so later setter
                // calls leave it unchanged.
                Stroke stroke = new Stroke(newPath, penColor, strokeWidth, eraserMode);
                strokes.add(stroke);
                
                newPath.reset();
                newPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                break;
                
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                
                // Usage of quadratic bezier curves for smooth coloring lines
                if (dx >= 4 || dy >= 4) {
                    // Moves under 4 px on both axes are skipped so jitter does not shape the
                    // curve. Each accepted move adds a quadratic curve with the previous point as
                    // control, ending at the midpoint; from last (10,0) to (20,0), it ends at
                    // (15,0).
                    Path path = strokes.get(strokes.size() - 1).path;
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                break;
                
            case MotionEvent.ACTION_UP:
                // The path ends at a midpoint, so a final line to the last accepted point
                // completes it.
                Path finalPath = strokes.get(strokes.size() - 1).path;
                finalPath.lineTo(lastX, lastY);
                invalidate();
                break;
        }
        return true;
    }
    
    public void setPenColor(int color) {
        this.penColor = color;
        // Choosing a colour also leaves eraser mode.
        this.eraserMode = false;
    }
    
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }
    
    public void setEraser(boolean active) {
        this.eraserMode = active;
        // Turning the eraser off keeps the 60 px width until setStrokeWidth is called.
        if (active) {
            strokeWidth = 60f; // Wider strokes for eraser
        }
    }
    
    public static final class Stroke {
        public Path path;
        public int color;
        public float width;
        public boolean eraser;
        
        public Stroke(Path path, int color, float width, boolean eraser) {
            this.path = path;
            this.color = color;
            this.width = width;
            this.eraser = eraser;
        }
    }
}
