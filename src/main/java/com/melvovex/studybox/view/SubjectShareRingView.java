/*
 * Draws a ring chart of the positive entries of counts, one coloured arc per entry in order, with
 * the total in the middle, or two placeholder lines when no count is positive. Callers assign
 * counts and colors directly. The first draw with a positive total starts a 620 ms decelerating
 * ValueAnimator, and each arc's sweep is multiplied by animatedFraction. The chart occupies the
 * top-left square whose side is the smaller of the width and height.
 */
package com.melvovex.studybox.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.game.ViewAnimatorUpdateListener;

public class SubjectShareRingView extends View {
    public static final int DEFAULT_FLAG = 0;
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcRect = new RectF();
    
    public int[] counts = new int[0];
    public int[] colors = new int[0]; 

    public ValueAnimator animator;
    public float animatedFraction;
    public boolean animationStarted;

    public SubjectShareRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFFEFE9DC);
        
        valuePaint.setColor(0xFF2E2A24);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setFakeBoldText(true);
        
        labelPaint.setColor(0xFF8A8172);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public final void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight());
        // Example: a 200 px square at density 2 gives a stroke of max(18, 25) = 25 px and an inset
        // of 12.5 + 2 = 14.5, so the stroke sits fully inside.
        float strokeWidth = Math.max(9f * dp, size * 0.125f); 
        float inset = strokeWidth / 2f + dp * 1f;
        arcRect.set(inset, inset, size - inset, size - inset);
        
        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        int total = 0;
        // Zero and negative counts are left out of the total and get no arc.
        for (int c : counts) if (c > 0) total += c;

        // Draw Track
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);

        if (total > 0) {
            // animationStarted makes this happen once per view; later draws only read
            // animatedFraction.
            if (!animationStarted) {
                animationStarted = true;
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(620);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ViewAnimatorUpdateListener(this, 2));
                animator.start();
            }

            final int count = counts.length;
            float[] sweeps = new float[count];
            for (int i = 0; i < count; i++) {
                if (counts[i] > 0) {
                    sweeps[i] = 360f * counts[i] / (float) total;
                }
            }

            // Widen tiny slices to a minimum sweep, taking the difference from the largest slice
            float minSweep = 7f; 
            // Up to four passes. Each pass lifts every slice under 7° to 7° and takes the added
            // degrees from the current largest slice, without taking it below 7°. Example: counts
            // {1, 99} give 3.6° and 356.4°; pass one makes them 7° and 353°, and pass two finds
            // nothing to add and stops.
            for (int pass = 0; pass < 4; pass++) {
                float extra = 0f;
                for (int i = 0; i < count; i++) {
                    if (sweeps[i] > 0f && sweeps[i] < minSweep) {
                        extra += minSweep - sweeps[i];
                        sweeps[i] = minSweep;
                    }
                }
                if (extra <= 0.01f) break;
                int biggest = 0;
                for (int i = 1; i < count; i++) {
                    if (sweeps[i] > sweeps[biggest]) biggest = i;
                }
                sweeps[biggest] = Math.max(minSweep, sweeps[biggest] - extra);
            }

            int visible = 0;
            for (int i = 0; i < count; i++) if (sweeps[i] > 0f) visible++;
            // With two or more arcs, each is trimmed by 3° and shifted by 1.5°, so neighbours are
            // separated by a 3° gap.
            float gap = visible > 1 ? 3f : 0f;
            float start = -90f;
            
            for (int i = 0; i < count; i++) {
                float sweep = sweeps[i];
                if (sweep <= 0f) continue;
                float drawSweep = sweep * animatedFraction;
                float arcSweep = drawSweep - gap;
                // Arcs too short after the gap are skipped, but start still moves on, so later
                // arcs keep their positions.
                if (arcSweep > 0.5f) {
                    // Entries beyond the end of the colors array fall back to the track colour.
                    progressPaint.setColor(colors.length > i ? colors[i] : 0xFFEFE9DC);
                    canvas.drawArc(arcRect, start + gap / 2f, arcSweep, false, progressPaint);
                }
                start += drawSweep;
            }
        }
        
        // Draw Text
        float cx = size / 2f;
        // Text is centred at (cx, cx) because the chart is the top-left square, and the text sizes
        // scale with that square.
        if (total > 0) {
            valuePaint.setTextSize(size * 0.28f);
            labelPaint.setTextSize(size * 0.105f);
            canvas.drawText(String.valueOf(total), cx, cx + size * 0.06f, valuePaint);
            canvas.drawText("次练习", cx, cx + size * 0.21f, labelPaint);
        } else {
            labelPaint.setTextSize(size * 0.11f);
            canvas.drawText("暂无", cx, cx - size * 0.02f, labelPaint);
            canvas.drawText("记录", cx, cx + size * 0.13f, labelPaint);
        }
    }
}
