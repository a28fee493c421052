/*
 * Draws a ring chart of mastered versus pending counts, with the mastered count and the total in
 * the center, sized to the smaller view dimension. The two counts and the highlight flag are plain
 * fields with no setter. After changing them, the caller has to invalidate the view before the
 * ring shows the new values. Only setTrackColor triggers a redraw by itself.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 掌握率环形图。绘制两段进度：已掌握 / 待复习。
 */
public class MasteryRingView extends View {

    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint countTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF ringRect = new RectF();

    public int masteredCount;
    public int pendingCount;

    public MasteryRingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFFEFE9DC);

        countTextPaint.setColor(0xFF2E2A24);
        countTextPaint.setTextAlign(Paint.Align.CENTER);
        countTextPaint.setFakeBoldText(true);

        labelTextPaint.setColor(0xFF8A8172);
        labelTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Chooses the pending arc's color; it is read only in onDraw.
     */
    public boolean highlight = false;

    /**
     * 设置底环轨道颜色。
     */
    public void setTrackColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float density = getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight());
        // The stroke is 11.5% of the ring size but at least 8 dp, and the inset of half a stroke
        // plus 1 dp keeps the stroke inside the bounds. At size 200 px and density 2, stroke =
        // max(16, 23) = 23 and the ring rectangle spans 12.5 to 187.5.
        float stroke = Math.max(8f * density, size * 0.115f);
        float strokeInset = stroke / 2f + density * 1f;

        // The ring sits in the top-left size-by-size square, so a non-square view leaves empty
        // space to the right or below.
        ringRect.set(strokeInset, strokeInset, size - strokeInset, size - strokeInset);

        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);

        int total = masteredCount + 0 + pendingCount;
        canvas.drawArc(ringRect, 0, 360, false, trackPaint);

        if (total > 0) {
            // Arcs start at 12 o'clock and run clockwise, with pending continuing where mastered
            // ends. For example, 3 mastered and 1 pending give 270 degrees in green, then 90
            // degrees starting at 180.
            float startAngle = -90;
            if (masteredCount > 0) {
                float sweep = 360f * masteredCount / total;
                arcPaint.setColor(0xFF3E8E5A);
                canvas.drawArc(ringRect, startAngle, sweep, false, arcPaint);
                startAngle += sweep;
            }

            if (pendingCount > 0) {
                float sweep = 360f * pendingCount / total;
                arcPaint.setColor(highlight ? 0xFFB4573A : 0xFFC9BFA9); // 待复习段：高亮色 / 默认色
                canvas.drawArc(ringRect, startAngle, sweep, false, arcPaint);
            }
        }

        float cx = size / 2f;
        float cy = size / 2f;

        // With no records the total is 0, no arcs are drawn over the track, and a two-line
        // placeholder replaces the count.
        if (total > 0) {
            countTextPaint.setTextSize(size * 0.30f);
            labelTextPaint.setTextSize(size * 0.105f);
            canvas.drawText(String.valueOf(masteredCount), cx, cy + size * 0.055f, countTextPaint);
            canvas.drawText("/ " + total + " 项", cx, cy + size * 0.215f, labelTextPaint);
        } else {
            labelTextPaint.setTextSize(size * 0.115f);
            canvas.drawText("暂无", cx, cy - size * 0.02f, labelTextPaint);
            canvas.drawText("记录", cx, cy + size * 0.135f, labelTextPaint);
        }
    }
}
