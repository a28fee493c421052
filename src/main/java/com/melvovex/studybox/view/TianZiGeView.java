/*
 * Draws a writing-practice grid cell: a solid border, dashed horizontal and vertical centre lines,
 * and one character in serif type centred in the box. setHanzi and setTextColor change what onDraw
 * paints and request a redraw.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class TianZiGeView extends View {
    public Paint borderPaint;
    public Paint guidePaint;
    public Paint charPaint;
    public String hanzi = "字"; 

    public TianZiGeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xFFE57373); 
        borderPaint.setStrokeWidth(4);
        borderPaint.setStyle(Paint.Style.STROKE);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(0xFFE57373);
        guidePaint.setStrokeWidth(2);
        guidePaint.setStyle(Paint.Style.STROKE);
        // Dashes are 20 px long with 10 px gaps between them.
        guidePaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));

        charPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        charPaint.setColor(0xFF333333);
        charPaint.setTextAlign(Paint.Align.CENTER);
        charPaint.setTypeface(Typeface.SERIF); 
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        float centerX = width / 2f;
        float centerY = height / 2f;
        // Drawing the border half a stroke in keeps the whole 4 px line inside the view.
        float offset = borderPaint.getStrokeWidth() / 2f;

        canvas.drawRect(offset, offset, width - offset, height - offset, borderPaint);

        canvas.drawLine(0, centerY, width, centerY, guidePaint);
        canvas.drawLine(centerX, 0, centerX, height, guidePaint);

        // The character fills 75% of the smaller side; the text size is only set when it differs.
        float desiredTextSize = Math.min(width, height) * 0.75f;
        if (charPaint.getTextSize() != desiredTextSize) {
            charPaint.setTextSize(desiredTextSize);
        }

        Paint.FontMetrics fm = charPaint.getFontMetrics();
        // ascent is negative, so this centres the glyph box on centerY. Example: an ascent of -60
        // and a descent of 15 put the baseline 22.5 below the centre.
        float baseline = centerY - (fm.ascent + fm.descent) / 2f;

        canvas.drawText(hanzi, centerX, baseline, charPaint);
    }

    public void setHanzi(String hanzi) {
        this.hanzi = hanzi;
        invalidate();
    }

    public void setTextColor(int color) {
        charPaint.setColor(color);
        invalidate();
    }
}
