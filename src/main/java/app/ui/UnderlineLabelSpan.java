/*
 * Span that replaces its text with a blank of computed width. It draws the label centred over a
 * coloured underline, and the span's own characters are never drawn. The width comes from sample
 * when it is set, otherwise from label, so a caller can reserve room for the longest expected
 * answer while showing a shorter label.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public final class UnderlineLabelSpan extends ReplacementSpan {
  public final float thickness;
  public final int lineColor;
  public String label  = "";
  public String sample = "";
  public int textColor;

  public UnderlineLabelSpan(float strokeWidth, int initialTextColor) {
    super();
    this.thickness = strokeWidth;
    this.lineColor = 0xFFC9A96A;
    this.textColor = initialTextColor;
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
    if (fontMetricsInt != null) {
      // Filling the metrics from the paint gives the span the font's normal line height.
      paint.getFontMetricsInt(fontMetricsInt);
    }
    // At least two CJK characters wide, otherwise the measured text plus padding
    float oneChar = paint.measureText("中");
    String measureText = sample.isEmpty() ? label : sample;
    float textWidth = measureText.isEmpty() ? 0f : paint.measureText(measureText);
    float basicWidth = oneChar * 2f;
    float padding = thickness * 8f * 2f;
    // Example: with the CJK character measured at 40px and thickness 2, the minimum is 80px and
    // the padding is 32px. A 30px text gives max(80, 62) = 80px; a 100px text gives 132px. The
    // result is rounded to the nearest integer.
    float needWidth = Math.max(basicWidth, textWidth + padding);
    return (int) (needWidth + .5f);
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end,
                   float x, int top, int baseline, int bottom, Paint paint) {
    // The width is recomputed with null metrics so the drawing spans exactly the width that
    // getSize reported.
    int width = getSize(paint, text, start, end, null);
    int oldColor = paint.getColor();
    if (!label.isEmpty()) {
      paint.setColor(textColor);
      float labelWidth = paint.measureText(label);
      float labelX = x + (width - labelWidth) / 2f;
      canvas.drawText(label, labelX, baseline, paint);
    }
    float oldStroke = paint.getStrokeWidth();
    paint.setColor(lineColor);
    paint.setStrokeWidth(thickness * 2f);
    // The underline sits 6*thickness below the baseline and is drawn 2*thickness thick, inset by
    // 2*thickness at each end. The paint's colour and stroke are restored afterwards because the
    // paint is shared with the rest of the text.
    float lineY = baseline + thickness * 6f;
    float lineStart = x + thickness * 2f;
    float lineEnd = x + width - thickness * 2f;
    canvas.drawLine(lineStart, lineY, lineEnd, lineY, paint);
    paint.setStrokeWidth(oldStroke);
    paint.setColor(oldColor);
  }
}
