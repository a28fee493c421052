/*
 * Draws an analog clock face fitted to the smaller view dimension: a stroked dial circle, twelve
 * ticks with centered numbers, a minute hand at 0.75 radius, an hour hand at half radius and a
 * filled center dot. The public hour and minute fields are read on each onDraw, and assigning them
 * does not request a redraw, so callers must invalidate the view themselves. Angles are in screen
 * coordinates with y growing downward, so subtracting 90° puts 12 at the top and larger angles
 * turn clockwise.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 钟面视图：圆形钟盘 + 1..12 刻度数字 + 一根时针 + 一根分针，指向 hour:minute。
 */
public class ClockView extends View {

    /**
     * Until set, the hands show 10:10.
     */
    public int hour = 10;
    public int minute = 10;

    public Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint hourHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint minuteHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setStrokeWidth(8f);
        dialPaint.setColor(Color.parseColor("#37474F"));
        hourHandPaint.setStrokeWidth(16f);
        hourHandPaint.setStrokeCap(Paint.Cap.ROUND);
        hourHandPaint.setColor(Color.parseColor("#263238"));
        minuteHandPaint.setStrokeWidth(10f);
        minuteHandPaint.setStrokeCap(Paint.Cap.ROUND);
        minuteHandPaint.setColor(Color.parseColor("#1976D2"));
        centerPaint.setColor(Color.parseColor("#FF5722"));
        centerPaint.setStyle(Paint.Style.FILL);
        tickPaint.setColor(Color.BLACK);
        tickPaint.setStrokeWidth(5f);
        numberPaint.setColor(Color.BLACK);
        numberPaint.setTextSize(40f);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setFakeBoldText(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int cx = w / 2;
        int cy = h / 2;
        // The 20 px inset leaves room for the 8 px dial stroke. Example: a 400×300 view gives
        // center (200, 150) and radius 130.
        int radius = Math.min(w, h) / 2 - 20;

        // 钟盘
        canvas.drawCircle(cx, cy, radius, dialPaint);

        // 12 刻度线 + 数字
        for (int i = 1; i <= 12; i++) {
            // Each hour mark is 30° apart: i = 3 gives 0°, pointing right, and i = 12 gives 270°,
            // the top.
            double ang = Math.toRadians(i * 30 - 90);
            double inner = radius - 20;
            canvas.drawLine((float) (Math.cos(ang) * inner + cx), (float) (Math.sin(ang) * inner + cy),
                    (float) (Math.cos(ang) * radius + cx), (float) (Math.sin(ang) * radius + cy), tickPaint);
            double numR = radius - 50;
            float nx = (float) (Math.cos(ang) * numR + cx);
            float ny = (float) (Math.sin(ang) * numR + cy);
            Rect bounds = new Rect();
            String num = String.valueOf(i);
            numberPaint.getTextBounds(num, 0, num.length(), bounds);
            // drawText treats y as the baseline, so adding half the glyph height moves the number
            // down to sit vertically centered on (nx, ny).
            canvas.drawText(num, nx, (bounds.bottom - bounds.top) / 2f + ny, numberPaint);
        }

        // 指针（数学角：0° 朝右，顺时针增；钟点 12 在顶 = -90°）
        double minuteAngle = Math.toRadians(minute * 6 - 90);
        double minuteLen = 0.75 * radius;
        canvas.drawLine(cx, cy,
                (float) (Math.cos(minuteAngle) * minuteLen + cx),
                (float) (Math.sin(minuteAngle) * minuteLen + cy), minuteHandPaint);

        // hour % 12 folds 24-hour values onto the dial, and 0.5° per minute moves the hour hand
        // between marks. Example: 10:10 gives 5 + 300 − 90 = 215°, just past the 10.
        double hourAngle = Math.toRadians(minute * 0.5 + hour % 12 * 30 - 90.0);
        double hourLen = radius * 0.5;
        canvas.drawLine(cx, cy,
                (float) (Math.cos(hourAngle) * hourLen + cx),
                (float) (Math.sin(hourAngle) * hourLen + cy), hourHandPaint);

        // 中心点
        canvas.drawCircle(cx, cy, 15f, centerPaint);
    }
}
