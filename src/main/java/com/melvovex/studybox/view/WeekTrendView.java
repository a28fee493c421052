/*
 * Draws a bar chart of per-day counts. Each bar has a rounded background track, a dashed line
 * marks the average, values sit on top and day labels sit below. The first draw with data starts a
 * ValueAnimator whose update listener is given this view, and progress drives a staggered rise of
 * the bars. The active day, todayIndex or else the last day, gets darker colours and bold text. On
 * a tap, the x position is mapped to a day slot and the matching date opens in
 * StudyRecordActivity. The dates come from the DialogCallbackHandler installed as the day
 * listener.
 */
package com.melvovex.studybox.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvovex.studybox.activity.LearningProgressActivity;
import com.melvovex.studybox.activity.StudyRecordActivity;

import app.game.ViewAnimatorUpdateListener;
import app.listeners.DialogCallbackHandler;

public class WeekTrendView extends View {
    public static final int DEFAULT_VALUE = 0;
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint barBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint todayValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF barRect = new RectF();
    public final RectF barBgRect = new RectF();
    public final float density;
    public final DashPathEffect dashEffect;
    public OnDayClickListener dayClickListener;
    /**
     * dailyCounts sets how many slots there are. Labels beyond its length are not drawn. Assigning
     * either array directly does not call invalidate.
     */
    public int[] dailyCounts = new int[0];
    public String[] labels = new String[0];
    /**
     * A value of -1 means no day was set, and the last slot is then highlighted.
     */
    public int todayIndex = -1;
    /**
     * Read during onDraw as the fraction of the whole rise animation, from 0 to 1.
     */
    public float progress;
    public ValueAnimator animator;
    /**
     * Set on the first draw with data and never reset, so the rise animation plays at most once
     * for each view instance.
     */
    public boolean animated;
    public boolean pressed;

    public WeekTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(0xFF9A9184);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(0xFF6B6357);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        todayValuePaint.setColor(0xFF2E2A24);
        todayValuePaint.setTextAlign(Paint.Align.CENTER);
        todayValuePaint.setFakeBoldText(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xFFE2D2B0);
        density = getResources().getDisplayMetrics().density;
        // The dashes and the gaps are each 4 dp long.
        dashEffect = new DashPathEffect(new float[]{4f * density, 4f * density}, 0f);
    }

    public void setTodayIndex(int index) {
        todayIndex = index;
        invalidate();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        dayClickListener = listener;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancels the animation so it stops updating this view once the view is gone. The animated
        // flag stays true, so reattaching does not replay it.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no counts, nothing is drawn and no animation starts.
        if (dailyCounts.length == 0) {
            return;
        }

        if (!animated) {
            animated = true;
            animator = ValueAnimator.ofFloat(0f, 1f);
            // Lets the last bar finish its 380 ms rise. With 7 days, that is 380 + 6 × 38 = 608
            // ms.
            animator.setDuration(380L + Math.max(0, dailyCounts.length - 1) * 38L);
            animator.addUpdateListener(new ViewAnimatorUpdateListener(this, 3));
            animator.start();
        }

        float valueSize = 12f * density;
        float todayValueSize = 13f * density;
        float labelSize = 12f * density;
        labelPaint.setTextSize(labelSize);
        valuePaint.setTextSize(valueSize);
        todayValuePaint.setTextSize(todayValueSize);

        // Vertical layout in dp: value text at 22, bar top at 34, and bar bottom 30 above the
        // view's bottom edge, leaving room for the labels.
        float valueY = todayValueSize + 9f * density;
        float top = valueY + 12f * density;
        float bottom = getHeight() - labelSize - 18f * density;
        float barAreaHeight = Math.max(1f, bottom - top);
        float slotWidth = (float) getWidth() / dailyCounts.length;
        // Bars take 52% of their slot, capped at 26 dp. For example, at a 700 px width, 7 days and
        // density 2: slot 100 px, bar min(52, 52) = 52 px, radius 26 px.
        float barWidth = Math.min(slotWidth * 0.52f, 26f * density);
        float radius = barWidth / 2f;

        // maxCount starts at 1, so an all-zero week still avoids dividing by zero. Negative counts
        // are left out of the total.
        int maxCount = 1;
        int totalCount = 0;
        for (int count : dailyCounts) {
            maxCount = Math.max(maxCount, count);
            totalCount += Math.max(0, count);
        }
        int activeIndex = todayIndex >= 0 ? todayIndex : dailyCounts.length - 1;

        barBgPaint.setColor(0xFFF5EEE0);
        for (int i = 0; i < dailyCounts.length; i++) {
            float centerX = i * slotWidth + slotWidth / 2f;
            barBgRect.set(centerX - radius, top, centerX + radius, bottom);
            barBgPaint.setColor(i == activeIndex ? 0xFFEEDFC2 : 0xFFF5EEE0);
            canvas.drawRoundRect(barBgRect, radius, radius, barBgPaint);
        }

        // The dashed average line is drawn only when the average exceeds 0.05. It sits at the same
        // height a bar of that count would reach.
        float average = totalCount / (float) dailyCounts.length;
        if (average > 0.05f) {
            float averageY = bottom - Math.min(1f, average / (float) maxCount) * barAreaHeight;
            gridPaint.setStrokeWidth(Math.max(1f, density));
            gridPaint.setPathEffect(dashEffect);
            canvas.drawLine(barWidth * 0.3f, averageY,
                    getWidth() - barWidth * 0.3f, averageY, gridPaint);
        }

        // Each bar rises over 380 ms, starting 38 ms after the previous one, with a cubic ease-out.
        int lastIndex = Math.max(0, dailyCounts.length - 1);
        float riseWindow = 380f;
        float stagger = 38f;
        for (int i = 0; i < dailyCounts.length; i++) {
            if (dailyCounts[i] <= 0) {
                continue;
            }
            float centerX = i * slotWidth + slotWidth / 2f;
            // With 7 bars at progress 0.5: elapsed is 304 ms. Bar 0 reaches local 0.8, eased
            // 0.992. Bar 6 reaches local 0.2, eased 0.488.
            float elapsed = progress * (riseWindow + lastIndex * stagger) - i * stagger;
            float local = elapsed / riseWindow;
            float eased = local <= 0f ? 0f : (local >= 1f ? 1f
                    : 1f - (1f - local) * (1f - local) * (1f - local));
            float fill = (dailyCounts[i] * barAreaHeight / maxCount) * eased;
            // Skips zero, negative and not-yet-visible bars, meaning any fill under 1 dp.
            if (fill < density) {
                continue;
            }
            float left = centerX - radius;
            float right = centerX + radius;
            float fillTop = bottom - fill;
            boolean active = i == activeIndex;
            barPaint.setShader(new LinearGradient(0f, fillTop, 0f, bottom,
                    active ? 0xFFCC9146 : 0xFFCFAE7B,
                    active ? 0xFF9A6A2C : 0xFFB7945F,
                    Shader.TileMode.CLAMP));
            // Caps the corner radius at half the fill, so a short bar stays rounded without its
            // corners overlapping.
            float barRadius = Math.min(radius, fill / 2f);
            barRect.set(left, fillTop, right, bottom);
            canvas.drawRoundRect(barRect, barRadius, barRadius, barPaint);
        }

        for (int i = 0; i < dailyCounts.length; i++) {
            float centerX = i * slotWidth + slotWidth / 2f;
            boolean active = i == activeIndex;
            Paint paint = active ? todayValuePaint : valuePaint;
            // Zero counts are still labelled, but faded to alpha 110.
            paint.setAlpha(dailyCounts[i] > 0 ? 255 : 110);
            canvas.drawText(String.valueOf(dailyCounts[i]), centerX, valueY, paint);
        }

        for (int i = 0; i < labels.length && i < dailyCounts.length; i++) {
            float centerX = i * slotWidth + slotWidth / 2f;
            boolean today = i == activeIndex;
            labelPaint.setColor(today ? 0xFF2E2A24 : 0xFF9A9184);
            labelPaint.setFakeBoldText(today);
            canvas.drawText(labels[i], centerX, getHeight() - 5f * density, labelPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches pass to the default handling until both a day listener and data exist.
        if (dayClickListener == null || dailyCounts.length == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    pressed = false;
                    float slotWidth = (float) getWidth() / dailyCounts.length;
                    // Maps x to a slot and clamps it to the valid range. For example, at a 700 px
                    // width with 7 slots, x = 250 gives slot 2.
                    int tapped = slotWidth <= 0f ? 0 : (int) (event.getX() / slotWidth);
                    tapped = Math.max(0, Math.min(dailyCounts.length - 1, tapped));
                    // Reports the tap through the standard View click path before navigating.
                    performClick();
                    // Opens the study record of the tapped day.
                    DialogCallbackHandler handler = (DialogCallbackHandler) dayClickListener;
                    Activity host = (LearningProgressActivity) handler.first;
                    String[] dates = (String[]) handler.second;
                    if (tapped >= 0 && tapped < dates.length) {
                        String date = dates[tapped];
                        Intent intent = new Intent(host, StudyRecordActivity.class);
                        // An empty date opens StudyRecordActivity without extra_date.
                        if (!TextUtils.isEmpty(date)) {
                            intent.putExtra("extra_date", date);
                        }
                        host.startActivity(intent);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears pressed, so a later ACTION_UP without a new
                // ACTION_DOWN does nothing.
                pressed = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    public interface OnDayClickListener { }
}
