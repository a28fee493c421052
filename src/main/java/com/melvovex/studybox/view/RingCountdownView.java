/*
 * Shows a countdown as a clock string inside a ring whose arc shrinks with the remaining time.
 * setRemainingSeconds turns seconds into a progress fraction against a fixed two-minute total and
 * requests a redraw, and setHint sets an optional line under the clock. onDraw reads progress,
 * remainingSeconds and hint on every frame. When an animator is set, it is cancelled on each new
 * value and on detach.
 */
package com.melvovex.studybox.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Locale;

public class RingCountdownView extends View {
    public static final int DEFAULT_FLAG = 0;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcRect = new RectF();
    public float progress = 1f;
    public int totalSeconds = 120;
    public int remainingSeconds = 120;
    public String hint = "";
    public float strokeWidth;
    public ValueAnimator animator;

    public RingCountdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and multiplied by the screen density, so the 12dp stroke is 36 px
        // at density 3.
        strokeWidth = 12f * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0xFFEDE7E1);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(0xFFA9793F);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        timePaint.setColor(Color.parseColor("#2E2A24"));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setFakeBoldText(true);
        timePaint.setTextSize(40f * getResources().getDisplayMetrics().density);
        timePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        hintPaint.setColor(Color.parseColor("#9A9184"));
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(13f * getResources().getDisplayMetrics().density);
    }

    public final void setRemainingSeconds(int seconds) {
        if (animator != null) animator.cancel();
        // The total is fixed at two minutes.
        totalSeconds = Math.max(1, 120);
        remainingSeconds = Math.max(0, seconds);
        // Clamped to 0..1 so negative or over-long values still give a valid arc. Example: 90
        // seconds gives 90 / 120 = 0.75, a 270° arc.
        progress = Math.max(0f, Math.min(1f, (float) remainingSeconds / (float) totalSeconds));
        invalidate();
    }

    public void setHint(String text) {
        // Null is stored as an empty string, so onDraw can call isEmpty without a null check.
        hint = text == null ? "" : text;
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) animator.cancel();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Taking the full stroke width off the half-size keeps the round-capped stroke inside the
        // view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, trackPaint);
        
        // At 60 seconds or less the arc switches to the warning colour
        if (remainingSeconds <= 60) {
            progressPaint.setColor(0xFFC0503F);
        } else {
            progressPaint.setColor(0xFFA9793F);
        }
        
        // Starts at -90°, the top of the ring, and sweeps clockwise by the remaining share.
        canvas.drawArc(arcRect, -90f, 360f * progress, false, progressPaint);
        int minutes = remainingSeconds / 60;
        int seconds = remainingSeconds % 60;
        // Example: 125 seconds gives 2 minutes and 5 seconds, shown as "02:05".
        String clock = String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
        // Dropping the baseline by a third of the text size roughly centres the digits on cy.
        canvas.drawText(clock, cx, cy + timePaint.getTextSize() / 3f, timePaint);
        if (!hint.isEmpty()) {
            // Placed just below the clock: 95% of one clock height down, plus one hint line.
            canvas.drawText(hint, cx, cy + timePaint.getTextSize() * 0.95f + hintPaint.getTextSize(), hintPaint);
        }
    }
}
