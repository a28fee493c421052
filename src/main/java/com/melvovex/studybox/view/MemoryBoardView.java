/*
 * Renders a square board of up to 6x6 tiles, each with a center lamp whose look depends on a
 * per-tile state: normal, lit, correct or wrong. lightTile and showTile set a state with its start
 * time and post frameCallback, which runs each frame to expire finished states and redraw until
 * every tile is normal again. A release over the pressed tile either forwards the tap to the
 * activity's onTileTap or, for other listener kinds, checks it against the activity's sequence
 * here, updating score, lives and best round and scheduling follow-up tasks on the activity's
 * handler. Tiles are laid out by onSizeChanged or setGridSize, and nothing is drawn before that.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.MemoryGameActivity;

import app.listeners.DeferredActionRunnable;

import app.game.GameActionRunnable;
import app.game.MemoryBoardListener;
import app.game.MemoryGameTask;

import java.util.ArrayList;

/**
 * 记忆游戏棋盘：
 * - 按 2~6 行列的网格绘制圆角格子与中心灯
 * - 亮灯：晕圈 + 呼吸闪烁
 * - 答对：放大回弹并渐隐
 * - 答错：左右抖动、渐隐并显示叉号
 */
public class MemoryBoardView extends View {

    /**
     * Declares no methods; the touch handler casts the registered listener to MemoryBoardListener
     * and reads its action and activity fields.
     */
    public interface TileTapListener {
    }

    // ====== 持续/时序参数 ======
    private long correctFxDurationMs = 380;     // 答对动效时长
    private long wrongFxDurationMs   = 560;     // 答错动效时长

    // ====== 网格尺寸 ======
    private static final int MAX_GRID_SIZE = 6;
    private static final int MAX_TILES = MAX_GRID_SIZE * MAX_GRID_SIZE;

    // 格子状态与动画时间戳
    public final int[] tileStates = new int[MAX_TILES];
    public final long[] stateStartTimes = new long[MAX_TILES];
    public final long[] stateEndTimes   = new long[MAX_TILES];

    // 状态枚举
    private static final int STATE_NORMAL = 0;
    private static final int STATE_LIT    = 1;
    private static final int STATE_OK     = 2;
    private static final int STATE_BAD    = 3;

    // 尺寸网格
    public int columns = 4;
    public int rows    = 4;
    /**
     * Starts at 4x4, or 16 tiles, until setGridSize changes it.
     */
    public int tileCount = columns * rows;

    // 视觉布局
    public float gap;
    /**
     * Side length of each square tile and the base for corner radius, lamp size, glow and shake.
     * It stays 0 until the first layout, which makes onDraw draw nothing.
     */
    public float tileRadius;
    public final RectF[] tileRects = new RectF[MAX_TILES];        // 格子矩形
    /**
     * Scratch rectangle for a shaken wrong-state tile, so the stored layout rect is not moved and
     * nothing is allocated per frame.
     */
    public final RectF tmpRect = new RectF();

    // 晕圈半径
    public float glowRadius;

    // 配色
    public int tileBgColor;
    public int tileBgPressColor;
    public int tileStrokeColor;
    public int lampOffColor;
    public int lampOnColor;
    public int glowColor;
    public int rightColor;
    public int wrongColor;

    // Paint
    public final Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);     // 格子底
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);    // 描边
    public final Paint lampPaint = new Paint(Paint.ANTI_ALIAS_FLAG);    // 中心灯
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);    // 晕圈
    public final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);    // 叉号

    // 渐变器（尺寸变化时重新创建）
    public RadialGradient lampOnGradient;   // 亮灯光晕
    public RadialGradient rightGradient;    // 答对光晕
    public RadialGradient wrongGradient;    // 答错光晕

    // 交互
    public int pressedTile = -1;
    public boolean inputEnabled = false;
    public TileTapListener tapListener;

    // 刷新
    public boolean animating = false;
    /**
     * Runs once per frame. It first returns expired tiles to normal: lit ones at their own end
     * time, correct or wrong ones after the fixed effect durations. It then invalidates so the
     * expiry is drawn, and reposts itself only while some tile still has an effect. A lit tile's
     * breathing depends on the current time, so it needs these per-frame redraws.
     */
    public final Runnable frameCallback = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();

            for (int i = 0; i < tileCount; i++) {
                int state = tileStates[i];
                switch (state) {
                    case STATE_LIT:
                        if (now >= stateEndTimes[i]) tileStates[i] = STATE_NORMAL;
                        break;
                    case STATE_OK:
                        if (now - stateStartTimes[i] >= correctFxDurationMs)
                            tileStates[i] = STATE_NORMAL;
                        break;
                    case STATE_BAD:
                        if (now - stateStartTimes[i] >= wrongFxDurationMs)
                            tileStates[i] = STATE_NORMAL;
                        break;
                }
            }

            invalidate();
            boolean anyEffects = false;
            for (int i = 0; i < tileCount; i++) {
                if (tileStates[i] != STATE_NORMAL) { anyEffects = true; break; }
            }
            if (anyEffects) postOnAnimation(this);
            else animating = false;
        }
    };

    public MemoryBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Gap of 8 dp between neighboring tiles.
        gap = dm.density * 8f;

        tileBgColor        = ContextCompat.getColor(getContext(), R.color.ds_game_tile_bg);
        tileBgPressColor   = ContextCompat.getColor(getContext(), R.color.ds_game_tile_bg_press);
        tileStrokeColor    = ContextCompat.getColor(getContext(), R.color.ds_game_tile_stroke);
        lampOffColor       = ContextCompat.getColor(getContext(), R.color.ds_memory_lamp_off);
        lampOnColor        = ContextCompat.getColor(getContext(), R.color.ds_memory_lamp_on);
        glowColor          = ContextCompat.getColor(getContext(), R.color.ds_memory_glow);
        rightColor         = ContextCompat.getColor(getContext(), R.color.ds_memory_right);
        wrongColor         = ContextCompat.getColor(getContext(), R.color.ds_memory_wrong);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dm.density * 1.2f);

        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
        crossPaint.setStrokeWidth(dm.density * 2.4f);

        // All 36 rects exist up front, so layout and hit testing reuse them for any grid size.
        for (int i = 0; i < MAX_TILES; i++) {
            tileRects[i] = new RectF();
        }
    }

    public void setOnTileTapListener(@Nullable TileTapListener l) {
        this.tapListener = l;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the frame loop once the view leaves the window; resetting the flag lets a later
        // effect restart it.
        removeCallbacks(frameCallback);
        animating = false;
    }

    public final void setGridSize(int newColumns, int newRows) {
        // Each side is clamped to 2..6, so (8, 1) gives a 6x2 grid of 12 tiles. All states are
        // then cleared, because indexes now map to different cells.
        columns = Math.max(2, Math.min(MAX_GRID_SIZE, newColumns));
        rows    = Math.max(2, Math.min(MAX_GRID_SIZE, newRows));
        tileCount = columns * rows;
        resetTiles();
        requestLayout();
        // Lays out at once when the view already has a size, because onSizeChanged does not run
        // when the measured size stays the same.
        if (getWidth() > 0 && getHeight() > 0) layoutTiles(getWidth(), getHeight());
        invalidate();
    }

    public final void resetTiles() {
        // Clears all 36 slots, not just the live ones, so no stale state reappears when the grid
        // grows.
        for (int i = 0; i < MAX_TILES; i++) {
            tileStates[i] = STATE_NORMAL;
            stateStartTimes[i] = 0;
            stateEndTimes[i] = 0;
        }
        pressedTile = -1;
        invalidate();
    }

    public final void clearLitTiles() {
        // Unlike resetTiles, this drops only lit states and leaves running correct and wrong
        // effects to finish.
        for (int i = 0; i < tileCount; i++) {
            if (tileStates[i] == STATE_LIT) tileStates[i] = STATE_NORMAL;
        }
        invalidate();
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
        // Disabling also drops the pressed highlight, and the touch handler then ignores every
        // event.
        if (!enabled) pressedTile = -1;
        invalidate();
    }

    public final void lightTile(int index, long durationMs) {
        // Out-of-range indexes are ignored. Other lit tiles are cleared first, so lightTile leaves
        // only this tile lit. For example, durationMs 600 keeps it lit until now + 600 ms, when
        // frameCallback returns it to normal.
        if (!(index >= 0 && index < tileCount)) return;
        clearLitTiles();
        final long now = SystemClock.uptimeMillis();
        tileStates[index] = STATE_LIT;
        stateStartTimes[index] = now;
        stateEndTimes[index] = now + durationMs;
        if (!animating) {
            animating = true;
            postOnAnimation(frameCallback);
        }
    }

    /**
     * Accepts any state value and records only its start. No end time is written, so correct and
     * wrong states expire after their fixed durations, while a lit state set here uses whatever
     * end time the slot already holds.
     */
    public final void showTile(int index, int state) {
        if (!(index >= 0 && index < tileCount)) return;
        tileStates[index] = state;
        stateStartTimes[index] = SystemClock.uptimeMillis();
        if (!animating) {
            animating = true;
            postOnAnimation(frameCallback);
        }
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        if (desiredWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int size = desiredWidth;
        if (hMode != MeasureSpec.UNSPECIFIED) size = Math.min(desiredWidth, h);
        setMeasuredDimension(size, size);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutTiles(w, h);
    }

    /**
     * Fits the grid inside 4 dp of padding. Each cell gets its share of width and height after the
     * gaps, the tile side is the smaller share, and the grid is centered. With w = h = 400,
     * density 1 and 4 columns, the side is (392 - 24) / 4 = 92 and the grid spans 392, so tiles
     * start at x 4, 104, 204 and 304. A size too small for the padding returns early and keeps the
     * previous layout.
     */
    public final void layoutTiles(int w, int h) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float pad = dm.density * 4f;

        final float availableW = w - pad * 2f;
        final float availableH = h - pad * 2f;
        if (availableW <= 0 || availableH <= 0) return;

        float cellW = (availableW - gap * (columns - 1)) / columns;
        float cellH = (availableH - gap * (rows - 1)) / rows;
        tileRadius = Math.max(0f, Math.min(cellW, cellH));

        final float startX = (w - (tileRadius * columns + gap * (columns - 1))) / 2f;
        final float startY = (h - (tileRadius * rows + gap * (rows - 1))) / 2f;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                int idx = r * columns + c;
                float left = startX + c * (tileRadius + gap);
                float top  = startY + r * (tileRadius + gap);
                tileRects[idx].set(left, top, left + tileRadius, top + tileRadius);
            }
        }
        // The glows depend on the tile size, so all three gradients are rebuilt here after every
        // layout.
        glowRadius = tileRadius * 0.95f;
        lampOnGradient = createGlow(glowColor);
        rightGradient  = createGlow(rightColor);
        wrongGradient  = createGlow(wrongColor);
    }

    /**
     * Only the alpha changes across the gradient, so the glow fades to the same hue rather than
     * toward transparent black. It is centered at the origin, so onDraw translates the canvas to
     * each lamp center. It returns null before layout, which suppresses the glow.
     */
    public final RadialGradient createGlow(int base) {
        if (glowRadius <= 0) return null;
        // 中心半透明，边缘全透明
        final int color0 = (base & 0x00FFFFFF) | (0x66 << 24); // 40%
        final int color1 = base & 0x00FFFFFF;                  // 0%
        return new RadialGradient(0f, 0f, glowRadius, color0, color1, Shader.TileMode.CLAMP);
    }

    /**
     * Returns the first live tile whose rect contains the point, or -1 for gaps, padding and
     * outside points. Rects past tileCount are never hit, even though they exist.
     */
    public final int tileAt(float x, float y) {
        for (int i = 0; i < tileCount; i++) {
            if (tileRects[i].contains(x, y)) return i;
        }
        return -1;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tileRadius <= 0) return;

        final long now = SystemClock.uptimeMillis();

        // 1) 先批量绘制格子底板
        for (int i = 0; i < tileCount; i++) {
            RectF r = tileRects[i];
            boolean pressed = (i == pressedTile);
            tilePaint.setColor(pressed ? tileBgPressColor : tileBgColor);
            // Corners round at 28% of the side. A pressed tile uses the press background and
            // outlines itself in the glow color.
            canvas.drawRoundRect(r, tileRadius * 0.28f, tileRadius * 0.28f, tilePaint);

            strokePaint.setColor(pressed ? glowColor : tileStrokeColor);
            canvas.drawRoundRect(r, tileRadius * 0.28f, tileRadius * 0.28f, strokePaint);
        }

        // 2) 再绘制状态灯（晕圈 + 中心点）
        for (int i = 0; i < tileCount; i++) {
            RectF r = tileRects[i];

            // The lamp radius is 30% of the side before any state scaling.
            float lampR = tileRadius * 0.30f;
            float scale = 1f;
            float alpha = 0f;
            float shake = 0f;
            int currentColor = lampOffColor;
            RadialGradient gradient = null;

            int state = tileStates[i];
            switch (state) {
                case STATE_LIT: {
                    // 呼吸闪烁
                    scale = 1f + 0.05f * ((float) Math.sin(now / 210.0) * 0.22f + 0.78f);
                    alpha = 0.78f + 0.22f * ((float) Math.sin(now / 210.0));
                    currentColor = lampOnColor;
                    gradient = lampOnGradient;
                    break;
                }
                case STATE_OK: {
                    // 答对：放大回弹并渐隐
                    long t = now - stateStartTimes[i];
                    // Progress p runs from 0 to 1 over correctFxDurationMs. Alpha fades from 1 to
                    // 0.45, while scale rises to 1.10 at the midpoint and falls back. With 380 ms,
                    // t = 190 gives p = 0.5, alpha 0.725 and scale 1.1.
                    float p = t / (float) correctFxDurationMs;
                    if (p < 0f) p = 0f; else if (p > 1f) p = 1f;
                    float e1 = 1f - 0.55f * p;  // 逐渐淡化
                    alpha = e1;
                    scale = 1f + 0.10f * (float) Math.sin(p * Math.PI);
                    currentColor = rightColor;
                    gradient = rightGradient;
                    break;
                }
                case STATE_BAD: {
                    // 答错：左右轻抖并渐隐
                    long t = now - stateStartTimes[i];
                    float p = t / (float) wrongFxDurationMs;
                    if (p < 0f) p = 0f; else if (p > 1f) p = 1f;
                    // Alpha falls from 1 to 0.6 over wrongFxDurationMs.
                    alpha = 1f - 0.4f * p;
                    currentColor = wrongColor;
                    // 轻抖动：平移格子矩形
                    shake = (1f - p) * ((float) Math.sin(p * Math.PI * 10f) * tileRadius * 0.05f);
                    // sin(10πp) makes five full left-right swings, scaled by 5% of the side and
                    // damped by (1 - p). A 92 px tile first swings about 4.4 px and settles at 0.
                    // The shift goes into tmpRect, so the layout rect stays where it is.
                    tmpRect.set(r);
                    tmpRect.offset(shake, 0f);
                    r = tmpRect;
                    gradient = wrongGradient;
                    break;
                }
                case STATE_NORMAL:
                default: break;
            }

            // Wrong tiles take their center from the shifted rect, so the glow, lamp and cross
            // shake together.
            float cx = r.centerX();
            float cy = r.centerY();

            // 绘制晕圈（只在有光效时）
            if (gradient != null && alpha > 0.05f) {
                // Glow opacity is 85% of the state's alpha. The shader is removed afterwards so
                // the shared paint carries no gradient into the next tile.
                glowPaint.setShader(gradient);
                glowPaint.setAlpha((int) (255 * Math.min(1f, alpha) * 0.85f));
                int save = canvas.save();
                canvas.translate(cx, cy);
                canvas.drawCircle(0, 0, glowRadius, glowPaint);
                canvas.restoreToCount(save);
                glowPaint.setShader(null);
            }

            // 中心发光灯
            float rr = lampR * scale;
            lampPaint.setColor(currentColor);
            // Normal lamps are opaque in the off color. Effect lamps never drop below 35% opacity,
            // so a wrong lamp at alpha 0.6 draws at 153.
            lampPaint.setAlpha((int) (state == STATE_NORMAL ? 255 : 255f * Math.max(0.35f, alpha)));
            canvas.drawCircle(cx, cy, rr, lampPaint);

            // 错误态叉号
            if (state == STATE_BAD) {
                // The white cross fades from opaque to invisible over the same wrong-effect
                // progress, with each arm reaching 13% of the side from the center.
                long t = now - stateStartTimes[i];
                float p = t / (float) wrongFxDurationMs;
                if (p < 0f) p = 0f; else if (p > 1f) p = 1f;
                crossPaint.setColor(0xFFFFFFFF);
                crossPaint.setAlpha((int) (255 * (1f - p)));
                float half = tileRadius * 0.13f;
                canvas.drawLine(cx - half, cy - half, cx + half, cy + half, crossPaint);
                canvas.drawLine(cx + half, cy - half, cx - half, cy + half, crossPaint);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the events go on to the parent or to views
        // underneath.
        if (!inputEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The gesture is claimed only when it starts on a tile; returning false over a gap
                // means no later events of this gesture reach the view.
                pressedTile = tileAt(event.getX(), event.getY());
                invalidate();
                if (pressedTile >= 0) performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                return pressedTile >= 0;
            }
            case MotionEvent.ACTION_MOVE: {
                // Sliding moves the highlight, and over a gap it becomes -1, so a press can be
                // abandoned by sliding off.
                int now = tileAt(event.getX(), event.getY());
                if (now != pressedTile) {
                    pressedTile = now;
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // A tap counts only when the finger lifts over the tile highlighted at that moment
                // and a listener is set.
                int up = pressedTile;
                pressedTile = -1;
                invalidate();
                if (up >= 0 && up == tileAt(event.getX(), event.getY()) && tapListener != null) {
                    performClick();
                    MemoryBoardListener listener = (MemoryBoardListener) tapListener;
                    // Kinds 0 and 1 pass 1 or 2, with the tile, to onTileTap. Any other kind
                    // checks the tap against activity.sequence here.
                    switch (listener.action) {
                        case 0:
                            listener.activity.onTileTap(1, up);
                            break;
                        case 1:
                            listener.activity.onTileTap(2, up);
                            break;
                        default: {
                            MemoryGameActivity activity = listener.activity;
                            // Taps are dropped while the activity has input disabled or the game
                            // is over or paused.
                            if (activity.inputEnabled && !(activity.gameOver || activity.paused)) {
                                // The bounds check on stepIndex comes before reading the
                                // sequence.
                                if (activity.stepIndex < activity.sequence.size()
                                        && activity.sequence.get(activity.stepIndex).intValue() == up) {
                                    // 点对当前这一步
                                    activity.soloBoard.showTile(up, STATE_OK);
                                    activity.sfx.playMatchSuccess();
                                    // stepIndex is incremented before the call, so updateSteps
                                    // receives the new count of correct steps.
                                    activity.updateSteps(++activity.stepIndex);
                                    if (activity.stepIndex >= activity.sequence.size()) {
                                        // 整个序列完成：结算分数并记录最佳轮数
                                        activity.disableInput();
                                        activity.sfx.playLevelWin();
                                        int level = activity.difficulty;
                                        int round = activity.levelNumber;
                                        // Each finished round adds round * 2 + difficulty * 5 + 10
                                        // points; difficulty 2 at round 3 adds 6 + 20 = 26.
                                        activity.score = round * 2 + (level * 5 + 10) + activity.score;
                                        String bestKey = "best_solo_d" + level;
                                        // The best round is kept per difficulty under a key such
                                        // as best_solo_d2, and it is only ever raised.
                                        if (round > activity.prefs.getInt(bestKey, 0)) {
                                            activity.prefs.edit().putInt(bestKey, round).apply();
                                        }
                                        int finishedRound = activity.levelNumber;
                                        // Every fifth round is a milestone: the win sound plays a
                                        // second time and the flag goes to the deferred follow-up.
                                        // levelNumber advances before updateLevelText, so the
                                        // display shows the next round.
                                        boolean milestone = finishedRound % 5 == 0;
                                        activity.levelNumber = finishedRound + 1;
                                        activity.updateLevelText();
                                        activity.statusText.setText("\u6f02\u4eae\uff01");
                                        if (milestone) {
                                            activity.sfx.playLevelWin();
                                        }
                                        // Input was disabled above and this handler does not
                                        // re-enable it. The next step runs from a
                                        // DeferredActionRunnable of kind 4 after 1 s.
                                        activity.handler.postDelayed(new DeferredActionRunnable(activity, milestone, 4), 1000L);
                                    }
                                    // Leaves the action switch, so a correct tap never reaches the
                                    // wrong-tap handling below.
                                    break;
                                }
                                // 点错：扣一次机会并重新提示正确格子
                                activity.disableInput();
                                activity.soloBoard.showTile(up, STATE_BAD);
                                activity.sfx.playMatchFail();
                                activity.lives--;
                                activity.updateLives();
                                ArrayList sequence = activity.sequence;
                                // The expected tile is looked up with the index clamped to the
                                // last entry. It is handed to a GameActionRunnable of kind 2 after
                                // 420 ms, while the wrong effect is still showing.
                                int expected = (Integer) sequence.get(Math.min(activity.stepIndex, sequence.size() - 1));
                                activity.handler.postDelayed(new GameActionRunnable(activity, expected, 2), 420L);
                                // With no lives left, MemoryGameTask kind 4 is scheduled after 1.3
                                // s. Otherwise kind 5 is scheduled after the same delay, each with
                                // its own status text.
                                if (activity.lives <= 0) {
                                    activity.statusText.setText("\u672c\u5c40\u7ed3\u675f");
                                    activity.handler.postDelayed(new MemoryGameTask(activity, 4), 1300L);
                                    break;
                                }
                                activity.statusText.setText("\u518d\u8bb0\u4e00\u6b21\uff5e");
                                activity.handler.postDelayed(new MemoryGameTask(activity, 5), 1300L);
                            }
                            break;
                        }
                    }
                }
                // The release is consumed whether or not it completed a tap.
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture, such as one taken over by a parent, drops the highlight
                // without producing a tap.
                pressedTile = -1;
                invalidate();
                return true;
            }
        }
        // Other actions, such as extra pointers going down, get the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Called on each accepted tap before it is dispatched, so a click listener and the
     * accessibility click event set through View still fire.
     */
    @Override
    public final boolean performClick() { return super.performClick(); }
}
