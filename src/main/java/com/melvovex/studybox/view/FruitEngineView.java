/*
 * Runs a slicing game on a SurfaceView: items launched from the bottom edge arc under gravity
 * while a finger swipe cuts them. A background thread started by startLoop ticks the countdown,
 * spawns and moves items, shrinks the swipe trail and redraws about every 16 ms, while
 * onTouchEvent on the UI thread records trail points and tests each new swipe segment against item
 * hit circles. The items and trailPoints lists are shared by both threads and are guarded by
 * synchronizing on the list itself. The level's score field selects the rules: 3 is a countdown
 * won at zero, 4 asks for the English word of a shown pair, 2 is won on reaching questionCount
 * points, and 1 speeds up spawning. Wins, losses, sounds and spoken words go out through an
 * optional listener, sound manager and word player, each null-checked before use.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.WordRepository;

import app.click.IntMath;

import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import app.quiz2.QuizState;
import app.quiz2.SoundEffects;
import app.quiz2.WordPlayer;

/**
 * 手势切水果引擎
 */
public class FruitEngineView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Surface holder from getHolder(); drawFrame locks and posts each canvas through it.
     */
    public SurfaceHolder holder;
    /**
     * Thread executing run(); surfaceDestroyed joins it so the thread has exited before the
     * surface is released.
     */
    public Thread gameThread;
    /**
     * Loop flag: run() exits once it turns false, and startLoop will not start a second thread
     * while it is true.
     */
    public boolean running = false;
    /**
     * Copied from getWidth/getHeight in surfaceCreated; startLevel and startLoop treat a width of
     * 0 as a surface that is not ready and do not start the loop.
     */
    public int viewWidth, viewHeight;

    // 1=进行中, 2=游戏结束, 3=通关
    public int gameState = 1;

    /**
     * Shared generator for spawn rolls, start positions, speeds and juice scatter.
     */
    public Random random = new Random();

    // 画笔
    public Paint labelPaint;
    public Paint trailCorePaint, trailGlowPaint;
    public Paint shadowTextPaint;

    // HUD 钢化玻璃面板
    public Paint hudLabelPaint, hudValuePaint, hudAccentPaint;
    /**
     * Recent swipe points, oldest first, capped at 35 by onTouchEvent and trimmed from the front
     * by run().
     */
    public final java.util.ArrayList<PointF> trailPoints = new java.util.ArrayList<>();
    public final Path heartPath = new Path();
    public final Path starPath = new Path();
    /**
     * Time of the last down or move event; 0 after the finger lifts, which lets run() start
     * trimming the trail at once.
     */
    public long lastTouchMs = 0;
    public Paint heartFillPaint, heartStrokePaint;

    // 游戏状态
    public QuizState level;
    /**
     * Points this round: 10 per fruit or correct word plus power-up bonuses; reset only by
     * startLevel.
     */
    public int score = 0;
    /**
     * Remaining lives; startLevel sets 99 in countdown mode and 5 otherwise, so the initial 6 is
     * replaced before play.
     */
    public int lives = 6;
    /**
     * Countdown-mode time left in ms, reduced by each tick's elapsed wall-clock time.
     */
    public long timeLeftMs = 0;
    /**
     * Wall-clock time of the previous tick; run() subtracts it to get the elapsed time of the
     * current tick.
     */
    public long lastTickMs = 0;
    public long lastSpawnMs = 0;
    /**
     * Minimum ms between spawns, taken from level.lives; mode 1 lowers it by 2 after each spawn
     * until it reaches 600.
     */
    public int spawnInterval;

    // 游戏关联声音管理器与监听器
    public SoundEffects soundManager;
    public GameStatusChangeListener statusListener;
    public WordPlayer wordPlayer;
    /**
     * Pair whose English word is the correct target in mode 4; its cn text is what the HUD shows.
     */
    public WordRepository.WordPair currentPair;
    /**
     * Position in the shuffled wordPairs; reaching the list size wins mode 4.
     */
    public int wordIndex = 0;

    /**
     * Frames left for the red bomb flash; drawFrame tints and decrements once per frame, so 15
     * frames last about a quarter second at 60 fps.
     */
    public int flashFrames = 0;

    // Slow motion
    public boolean slowMotion = false;
    /**
     * Wall-clock end of slow motion, set 5000 ms ahead by the timer power-up and checked each
     * tick.
     */
    public long slowMotionEndMs = 0;

    /**
     * Items on screen in spawn order, read and changed by both the touch and the game thread.
     */
    public final java.util.ArrayList<FloatingItem> items = new java.util.ArrayList<>();

    /**
     * One launched item: run() advances its position, velocity and rotation, onTouchEvent tests
     * its hit circle, and drawFrame draws its label. A sliced item keeps flying and is removed
     * only after falling below the screen.
     */
    public static final class FloatingItem {
        public String label;       // 当前显示值（可变，如炸弹变💥）
        public String symbol;      // 原始符号（用于道具效果匹配，不变）
        public int kind;     // 1=水果/正确单词, 2=炸弹/干扰单词, 3=道具
        public float x, y;
        public float velocityX, velocityY;
        public float angle;
        public float spin;
        public boolean sliced;
        public float hitRadius;
        public float textSize;

        /**
         * Starts unsliced at angle 0 with symbol fixed to the initial label, so later swaps of
         * label to a splash or explosion do not change which power-up it was.
         */
        public FloatingItem(String label, int kind, float x, float y,
                            float velocityX, float velocityY, float hitRadius, float textSize) {
            this.label = label;
            this.symbol = label;
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.angle = 0f;
            // Random spin from -9 up to just under 9 degrees per tick, scaled down during slow
            // motion.
            this.spin = (new Random().nextFloat() - 0.5f) * 18f;
            this.sliced = false;
            this.hitRadius = hitRadius;
            this.textSize = textSize;
        }
    }

    /**
     * Every Paint is built once here so the render loop only changes colours and sizes; HUD,
     * heart, star and overlay paints take their colours from app colour resources.
     */
    public FruitEngineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        // 轨迹画笔
        trailCorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trailCorePaint.setColor(android.graphics.Color.WHITE);
        trailCorePaint.setStyle(Paint.Style.FILL);

        trailGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trailGlowPaint.setColor(android.graphics.Color.parseColor("#9000FFFF")); // 青蓝色发光
        trailGlowPaint.setStyle(Paint.Style.FILL);

        // 带阴影的白色文字画笔
        shadowTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowTextPaint.setColor(android.graphics.Color.WHITE);
        shadowTextPaint.setTextSize(50f);
        shadowTextPaint.setFakeBoldText(true);
        shadowTextPaint.setShadowLayer(5f, 2f, 2f, android.graphics.Color.BLACK); // 加上阴影防止背景干扰

        backgroundPaint = new Paint();
        new Path();

        // Density converts dp to pixels for the stroke widths here and for the corner radii in the
        // HUD and overlay.
        float density = getResources().getDisplayMetrics().density;

        // 玻璃面板画笔
        panelFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        panelFillPaint.setStyle(Paint.Style.FILL);
        panelFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_surface));

        panelStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        panelStrokePaint.setStyle(Paint.Style.STROKE);
        panelStrokePaint.setStrokeWidth(2f * density);
        panelStrokePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_stroke));

        // HUD 文字画笔
        hudLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hudLabelPaint.setTextAlign(Paint.Align.LEFT);
        hudLabelPaint.setTextSize(30f);
        hudLabelPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_text_dim));

        hudValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hudValuePaint.setTextAlign(Paint.Align.LEFT);
        hudValuePaint.setTextSize(42f);
        hudValuePaint.setFakeBoldText(true);
        hudValuePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_accent));

        hudAccentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hudAccentPaint.setTextAlign(Paint.Align.LEFT);
        hudAccentPaint.setTextSize(40f);
        hudAccentPaint.setFakeBoldText(true);
        hudAccentPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_accent));

        // 心形画笔
        heartFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        heartFillPaint.setStyle(Paint.Style.FILL);
        heartFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_fruit_heart));

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(android.graphics.Color.parseColor("#66FFFFFF"));

        heartStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        heartStrokePaint.setStyle(Paint.Style.STROKE);
        heartStrokePaint.setStrokeWidth(3f * density);
        heartStrokePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_fruit_heart_dim));

        // 弹层画笔
        overlayFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayFillPaint.setStyle(Paint.Style.FILL);
        overlayFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_surface));

        overlayStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayStrokePaint.setStyle(Paint.Style.STROKE);
        overlayStrokePaint.setStrokeWidth(2f * density);
        overlayStrokePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_stroke));

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(54f);
        titlePaint.setFakeBoldText(true);
        titlePaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
        titlePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_accent));

        finalScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finalScorePaint.setTextAlign(Paint.Align.CENTER);
        finalScorePaint.setTextSize(44f);
        finalScorePaint.setFakeBoldText(true);
        finalScorePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        finalScorePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_text));

        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(28f);
        hintPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_text_dim));

        // 星星画笔
        starFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        starFillPaint.setStyle(Paint.Style.FILL);
        starFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_accent));

        starStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        starStrokePaint.setStyle(Paint.Style.STROKE);
        starStrokePaint.setStrokeWidth(3f * density);
        starStrokePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_accent_dim));
    }

    /**
     * The size is captured first because spawning, motion and drawing all scale from viewWidth and
     * viewHeight.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        // With no level assigned yet, a default mode-1 round starts: two fruit choices, one bomb,
        // normal gravity and size, a 10% bomb band, no power-ups and 1200 ms between spawns.
        // Otherwise the existing round resumes.
        if (level == null) {
            QuizState demoState = new QuizState();
            demoState.score = 1;
            demoState.choices = new String[]{"🍎", "🍉"};
            demoState.answers = new String[]{"💣"};
            demoState.progress = 1.0f;
            demoState.speed = 1.0f;
            demoState.streak = 10;
            demoState.bestStreak = 0;
            demoState.lives = 1200;
            startLevel(demoState);
        } else {
            startLoop();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Stopping the flag and joining means the game thread finishes its current frame and exits
     * before the surface is gone.
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        if (gameThread != null) {
            try {
                gameThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启新关卡
     */
    public final void startLevel(QuizState nextState) {
        // Also used to restart the same level after a win or loss; score, lives, state, effects
        // and both lists are reset here before the loop can read them.
        this.level = nextState;
        this.score = 0;
        // Countdown mode gets 99 lives and its time from level.level seconds, so 60 gives 60000
        // ms; other modes start with 5 lives.
        if (level.score == 3) {
            lives = 99;
            timeLeftMs = level.level * 1000L; // 倒计时秒数换算为毫秒
        } else {
            lives = 5;
        }
        // The spawn gap is read from the state's lives field as milliseconds.
        this.spawnInterval = level.lives; // 出怪间隔毫秒
        gameState = 1;
        slowMotion = false;
        flashFrames = 0;
        // Cleared under their locks because the game thread may be iterating them at the same
        // moment.
        synchronized (items) {
            items.clear();
        }
        synchronized (trailPoints) {
            trailPoints.clear();
        }
        // Resetting the tick base keeps the first tick's elapsed time from including time before
        // the round began.
        lastTickMs = System.currentTimeMillis();
        // Starts the thread only once the surface size is known; before that, surfaceCreated
        // starts it.
        if (viewWidth > 0) {
            startLoop();
        }
        
        // 找单词模式初始化
        if (level.score == 4) {
            // Mode 4 shuffles the pairs so each round asks in a new order, then speaks the first
            // target; with a null or empty list, currentPair keeps the value it already had.
            wordIndex = 0;
            if (level.wordPairs != null && !level.wordPairs.isEmpty()) {
                Collections.shuffle(level.wordPairs);
                currentPair = level.wordPairs.get(wordIndex);
                if (wordPlayer != null) {
                    wordPlayer.speak(currentPair.en);
                }
            }
        }
    }

    /**
     * Does nothing while a loop is already running or while the view has no width yet.
     */
    public final void startLoop() {
        if (viewWidth > 0 && !running) {
            running = true;
            // The tick base restarts with the loop, so time spent paused or waiting for the
            // surface does not count against the countdown.
            lastTickMs = System.currentTimeMillis();
            // A new Thread each time, since a thread that has finished cannot be started again.
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // After a win or loss every touch is consumed, and a down press restarts the same level.
        if (gameState != 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startLevel(level); // 重开
            }
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchMs = System.currentTimeMillis();
                synchronized (trailPoints) {
                    trailPoints.clear();
                    trailPoints.add(new PointF(x, y));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastTouchMs = System.currentTimeMillis(); // 标记正在滑动，重置轨迹熄灭倒计时
                synchronized (trailPoints) {
                    trailPoints.add(new PointF(x, y));
                    // Keeps at most 35 points: adding the 36th drops the oldest.
                    if (trailPoints.size() > 35) {
                        trailPoints.remove(0); // 轨迹最多保留 35 个点
                    }
                }

                // Only the newest segment, from the previous point to this event, is tested, so
                // each move event checks just the stretch swiped since the last one.
                PointF p1, p2;
                synchronized (trailPoints) {
                    // A single point cannot form a segment; this happens when the finger stood
                    // still long enough for run() to trim the trail.
                    if (trailPoints.size() < 2) return true;
                    p1 = trailPoints.get(trailPoints.size() - 2);
                    p2 = new PointF(x, y);
                }

                // Effects are collected during the scan and applied after it, so each is applied
                // once per move event.
                boolean exploded = false;
                boolean triggerEasyWin = false;
                synchronized (items) {
                    for (FloatingItem item : items) {
                        if (!item.sliced) {
                            // 判断滑动线段与水果圆圈相交
                            float dist = distanceToSegment(new PointF(item.x, item.y), p1, p2);
                            // Hit when the item centre lies within hitRadius of the segment;
                            // sliced items are skipped, so each item scores at most once.
                            if (dist <= item.hitRadius) {
                                item.sliced = true;
                                switch (IntMath.decrement(item.kind)) {
                                    case 0: // 水果 / 正确单词
                                        score += 10;
                                        item.label = "💦"; // 白色果汁飞溅
                                        // The splash falls instead of rising: vertical speed
                                        // becomes 40% of its size pointing down, so -50 becomes
                                        // 20, plus a sideways nudge of up to ±7.5.
                                        item.velocityY = Math.abs(item.velocityY) * 0.4f;
                                        item.velocityX += (random.nextFloat() - 0.5f) * 15f;
                                        if (soundManager != null) {
                                            soundManager.playFruitSlice();
                                        }
                                        // 找单词模式：切中正确单词后换下一个
                                        if (level.score == 4) {
                                            // Moves to the next pair; after the last one the round
                                            // is won and the current lives go to the listener.
                                            wordIndex++;
                                            if (wordIndex >= level.wordPairs.size()) {
                                                // 找词全完成
                                                gameState = 3;
                                                if (soundManager != null) {
                                                    soundManager.playLevelWin();
                                                }
                                                if (statusListener != null) {
                                                    statusListener.onGameWon(lives);
                                                }
                                            } else {
                                                currentPair = level.wordPairs.get(wordIndex);
                                                if (wordPlayer != null) {
                                                    wordPlayer.speak(currentPair.en);
                                                }
                                            }
                                        }
                                        // Mode 2 is won once score reaches questionCount, so 100
                                        // needs ten fruits.
                                        if (level.score == 2 && score >= level.questionCount) {
                                            gameState = 3;
                                            if (soundManager != null) {
                                                soundManager.playLevelWin();
                                            }
                                            if (statusListener != null) {
                                                statusListener.onGameWon(lives);
                                            }
                                        }
                                        break;
                                    case 1: // 炸弹 💣 → 💥
                                        // Only flagged here; the life loss and scattering happen
                                        // once after the scan, so several bombs cut by one segment
                                        // cost a single life.
                                        exploded = true;
                                        item.label = "💥";
                                        if (soundManager != null && soundManager.loaded && soundManager.bombExpId != 0) {
                                            soundManager.pool.play(soundManager.bombExpId, 1.0f, 1.0f, 3, 0, 1.0f);
                                        }
                                        break;
                                    case 2: // 道具
                                        if (applyPowerUp(item)) {
                                            triggerEasyWin = true;
                                        }
                                        break;
                                }
                            }
                        }
                    }

                    // 炸弹结算
                    if (exploded && level.score != 3) {
                        // Countdown mode skips this block, so a bomb there only changes its label
                        // and plays its sound.
                        lives--;
                        flashFrames = 15; // 闪爆
                        // Every remaining uncut fruit is marked sliced with no points, so none of
                        // them can cost a life by falling off screen later.
                        for (FloatingItem other : items) {
                            if (other.kind == 1 && !other.sliced) {
                                other.sliced = true; // 爆炸吹散所有未切的水果
                                other.label = "💨";
                            }
                        }
                        // Reaching 0 ends the round as lost; run() stops moving items once
                        // gameState is no longer 1.
                        if (lives <= 0) {
                            gameState = 2;
                            if (soundManager != null) {
                                soundManager.playGameOver();
                            }
                            if (statusListener != null) {
                                statusListener.onGameLost();
                            }
                        }
                    }

                    // 礼物道具：所有未切的水果自动切开，每个加 10 分
                    if (triggerEasyWin) {
                        // The gift's total is 30 from applyPowerUp plus 10 per uncut fruit, so
                        // three fruits in flight give 60.
                        for (FloatingItem other : items) {
                            if (other.kind == 1 && !other.sliced) {
                                other.sliced = true;
                                other.label = "💦";
                                score += 10;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 0 marks the finger as lifted so run() starts trimming the trail on the next tick
                // without waiting 200 ms.
                lastTouchMs = 0; // 手指离开屏幕，拖尾开始收缩
                break;
        }
        return true;
    }

    /**
     * Turns the item into a sparkle and applies the effect picked by its unchanged symbol; returns
     * true only for the gift, telling the caller to auto-slice the remaining fruit.
     */
    public final boolean applyPowerUp(FloatingItem item) {
        item.label = "✨"; // 点中后变成✨
        if (soundManager != null) {
            soundManager.playMatchSuccess();
        }
        if ("⭐".equals(item.symbol)) {
            // A star restores a life while below 5 outside countdown mode; at 5 lives or in
            // countdown mode it gives 50 points instead.
            if (lives < 5 && level.score != 3) {
                lives++;
            } else {
                score += 50;
            }
            return false;
        }
        // This symbol turns on slow motion for 5000 ms; a second one restarts the 5 seconds from
        // now rather than adding to them.
        if ("\u23f1\ufe0f".equals(item.symbol)) {
            slowMotion = true;
            slowMotionEndMs = System.currentTimeMillis() + 5000;
            return false;
        }
        if ("🎁".equals(item.symbol)) {
            score += 30;
            return true;
        }
        return false;
    }

    /**
     * Each iteration updates state only while playing and then draws; drawing continues after a
     * win or loss so the result overlay and its blinking hint keep refreshing.
     */
    @Override
    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (gameState == 1) {
                long now = System.currentTimeMillis();
                // Elapsed real time since the previous tick drives only the countdown; movement
                // advances a fixed step per tick.
                long deltaTime = now - lastTickMs;
                lastTickMs = now;

                // 时间倒计时
                if (level.score == 3 && (timeLeftMs -= deltaTime) <= 0) {
                    // Clamped to 0 so the HUD never shows a negative time; running out in
                    // countdown mode counts as a win with the current lives.
                    timeLeftMs = 0;
                    gameState = 3;
                    if (soundManager != null) {
                        soundManager.playLevelWin();
                    }
                    if (statusListener != null) {
                        statusListener.onGameWon(lives);
                    }
                } else {
                    // 慢动作倒计时控制
                    if (slowMotion && now > slowMotionEndMs) {
                        // Slow motion ends on the first tick after its end time.
                        slowMotion = false;
                    }

                    // 出怪逻辑
                    // maxItems caps the items on screen (0 = no cap).
                    if (now - lastSpawnMs > spawnInterval && (level.maxItems <= 0 || items.size() < level.maxItems)) {
                        // A spawn needs the interval to have elapsed and room under maxItems.
                        String label;
                        int kind; // 1=水果/正确单词, 2=炸弹/干扰单词, 3=道具

                        // Mode 4 spawns the target with probability 1/2, or every time when there
                        // is only one pair, since a distractor needs a different word to draw.
                        if (level.score == 4 && currentPair != null) {
                            boolean isCorrect = random.nextBoolean();
                            if (isCorrect || level.wordPairs.size() == 1) {
                                label = currentPair.en;
                                kind = 1; // 正确答案
                            } else {
                                // 出错误干扰
                                WordRepository.WordPair fake = level.wordPairs.get(random.nextInt(level.wordPairs.size()));
                                // Redraws until the English differs from the target, so a
                                // distractor is never the answer.
                                while (fake.en.equals(currentPair.en)) {
                                    fake = level.wordPairs.get(random.nextInt(level.wordPairs.size()));
                                }
                                label = fake.en;
                                kind = 2; // 干扰算炸弹
                            }
                        } else {
                            // roll is 0..99 split into bands: below bestStreak a power-up, the
                            // next streak values a trap, the rest fruit. With bestStreak 5 and
                            // streak 10: 0-4 power-up, 5-14 trap, 15-99 fruit.
                            int roll = random.nextInt(100);
                            if (roll < level.bestStreak) {
                                int pick = random.nextInt(3);
                                label = (pick == 0) ? "⭐" : (pick == 1) ? "\u23f1\ufe0f" : "🎁";
                                kind = 3; // 出道具
                            } else if (roll >= level.bestStreak + level.streak) {
                                label = level.choices[random.nextInt(level.choices.length)];
                                kind = 1; // 出水果
                            } else {
                                label = level.answers[random.nextInt(level.answers.length)];
                                kind = 2; // 出陷阱
                            }
                        }

                        // Start x is random in the middle 60% of the width and start y is the
                        // bottom edge; for width 1000, x falls in 200..800.
                        float screenCenter = viewWidth / 2f;
                        float spawnMarginMin = viewWidth * 0.2f;
                        float spawnRange = viewWidth * 0.6f;
                        float startX = spawnMarginMin + random.nextFloat() * spawnRange;
                        float startY = viewHeight;

                        // 向屏幕中心的轻微水平漂移
                        float vx = ((screenCenter - startX) * 0.025f) + ((random.nextFloat() - 0.5f) * 12f);
                        // vx pulls toward the centre by 2.5% of the offset plus up to ±6 jitter;
                        // vy is upward at 2.6% to 3.4% of the height per tick. For a 2000-pixel
                        // view vy is -52 to -68, and with gravity 1.25 per tick a start of -52
                        // rises about 1080 pixels.
                        float vy = -(viewHeight * 0.026f) - (viewHeight * 0.008f * random.nextFloat());

                        // Size is a seventh of the width times level.speed, varied per item
                        // between 0.8 and 1.2 of it; width 1000 and speed 1 give 114 to 171.
                        float baseSize = (viewWidth / 7f) * level.speed;
                        if (kind == 3) baseSize *= 1.2f; // 道具稍微大点
                        float fontSize = baseSize * (0.8f + random.nextFloat() * 0.4f);
                        labelPaint.setTextSize(fontSize);
                        // The label is measured for the word-mode radius, text half-width plus 40;
                        // other modes use fontSize / 2.2, so 114 gives about 52.
                        float textW = labelPaint.measureText(label);
                        
                        // 找单词模式的判定半径在文字宽度外再放宽 40 像素，方便小孩手指命中
                        float hitRadius = (level.score == 4) ? (textW / 2f + 40f) : (fontSize / 2.2f);

                        synchronized (items) {
                            items.add(new FloatingItem(label, kind, startX, startY, vx, vy, hitRadius, fontSize));
                            if (soundManager != null && kind != 3) {
                                soundManager.playFruitThrow();
                            }
                        }
                        // lastSpawnMs begins at 0, so the very first tick spawns immediately.
                        lastSpawnMs = now;
                        // Mode 1 only: 2 ms faster after each spawn down to 600, so the default
                        // 1200 reaches the floor after 300 spawns.
                        if (level.score == 1 && spawnInterval > 600) {
                            spawnInterval -= 2; // 出怪逐渐加快
                        }
                    }

                    // Slow motion runs gravity, movement and spin at 30% per tick.
                    float realProgress = slowMotion ? 0.3f : 1.0f;

                    // 更新移动逻辑
                    synchronized (items) {
                        Iterator<FloatingItem> it = items.iterator();
                        while (it.hasNext()) {
                            FloatingItem item = it.next();
                            // Each tick adds gravity to vy and then moves by the velocity, all
                            // scaled by level.progress and the slow-motion factor.
                            item.velocityY += (viewHeight / 1600f) * level.progress * realProgress; // 重力
                            item.x += item.velocityX * level.progress * realProgress;
                            item.y += item.velocityY * level.progress * realProgress;
                            item.angle += item.spin * realProgress; // 慢动作时旋转也变慢

                            // An item is dropped once its centre is 150 pixels below the bottom
                            // edge; outside countdown mode an uncut fruit costs a life here, while
                            // traps and power-ups fall away freely.
                            if (item.y > viewHeight + 150) {
                                if (level.score != 3) { // 计时模式漏掉不扣命
                                    if (!item.sliced) {
                                        if (item.kind == 1) {
                                            lives--;
                                            if (soundManager != null && soundManager.loaded && soundManager.matchFailId2 != 0) {
                                                soundManager.pool.play(soundManager.matchFailId2, 0.8f, 0.8f, 1, 0, 1.0f);
                                            }
                                            if (lives <= 0) {
                                                gameState = 2;
                                                if (soundManager != null) {
                                                    soundManager.playGameOver();
                                                }
                                                if (statusListener != null) {
                                                    statusListener.onGameLost();
                                                }
                                            }
                                        }
                                    }
                                }
                                // Removing through the iterator is what allows deleting during the
                                // pass.
                                it.remove();
                            }
                        }
                    }

                    // 拖尾逐帧收缩
                    synchronized (trailPoints) {
                        // After 200 ms without movement, or once the finger lifts, the oldest
                        // point goes each tick, so a 35-point trail vanishes in about 35 ticks.
                        if (System.currentTimeMillis() - lastTouchMs > 200 || lastTouchMs == 0) {
                            if (trailPoints.size() > 0) {
                                trailPoints.remove(0);
                            }
                        }
                    }
                }
            }

            // 绘制界面
            drawFrame();

            // Sleeps the rest of a 16 ms frame budget; a frame that took 16 ms or more moves on
            // without sleeping.
            long delta = (System.currentTimeMillis() - start);
            long sleep = 16 - delta; // 60 FPS
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    // 被中断
                }
            }
        }
    }


    public Paint backgroundPaint;

    /**
     * Draws in layers: background, bomb flash, HUD, items, swipe trail, then the result overlay
     * when play has stopped; the canvas is posted in finally only if one was obtained.
     */
    public final void drawFrame() {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            // lockCanvas can return null while the surface is not available, and the frame is then
            // skipped.
            if (canvas == null) return;

            // 慢动作时换成紫色背景
            if (slowMotion) {
                backgroundPaint.setColor(android.graphics.Color.parseColor("#2C103F"));
            } else {
                backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_bg));
            }
            canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);

            // Each drawn frame uses up one flash frame.
            if (flashFrames > 0) {
                canvas.drawColor(android.graphics.Color.argb(120, 255, 0, 0));
                flashFrames--;
            }

            // 绘制 HUD 面板
            drawHud(canvas);

            // 绘制浮游目标
            synchronized (items) {
                // Each item is drawn in its own frame: translate to the centre, rotate by angle,
                // draw, restore.
                for (FloatingItem item : items) {
                    canvas.save();
                    canvas.translate(item.x, item.y);
                    canvas.rotate(item.angle);

                    labelPaint.setTextSize(item.textSize);
                    // Unsliced words in mode 4 sit on a yellow plate 40 pixels wider than the text
                    // on each side, matching the extra 40 in their hit radius, with dark text on
                    // top.
                    if (level.score == 4 && !item.sliced) {
                        // 单词底下画一个黄色圆角按钮，比文字宽也高
                        Paint anchorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        anchorPaint.setColor(android.graphics.Color.parseColor("#FFF176"));
                        anchorPaint.setShadowLayer(8f, 0, 0, android.graphics.Color.parseColor("#FFD54F"));
                        
                        float w = labelPaint.measureText(item.label);
                        float h = item.textSize;
                        RectF anchorRect = new RectF(-w/2 - 40f, -h/1.2f, w/2 + 40f, h/2.5f);
                        canvas.drawRoundRect(anchorRect, 40f, 40f, anchorPaint);
                        
                        // 字体呈深色衬托
                        labelPaint.setColor(android.graphics.Color.parseColor("#333333"));
                        labelPaint.clearShadowLayer();
                    } else {
                        if (item.kind == 3) {
                            // 道具加黄色发光
                            labelPaint.setShadowLayer(15f, 0, 0, android.graphics.Color.YELLOW);
                        } else {
                            labelPaint.clearShadowLayer();
                        }
                        labelPaint.setColor(android.graphics.Color.WHITE);
                    }
                    // The baseline sits a third of the text size below the centre, placing the
                    // glyphs roughly around the item position.
                    canvas.drawText(item.label, 0, item.textSize / 3f, labelPaint);
                    

                    canvas.restore();
                }
            }

            // 绘制刀光轨迹线
            synchronized (trailPoints) {
                // The glow is drawn first with a half-width up to 36 and the white core over it up
                // to 16; both taper to a point at the oldest end.
                if (trailPoints.size() > 2) {
                    Path sketchPath = buildTrailPath(trailPoints, 36f);
                    canvas.drawPath(sketchPath, trailGlowPaint);
                    Path innerCorePath = buildTrailPath(trailPoints, 16f);
                    canvas.drawPath(innerCorePath, trailCorePaint);
                }
            }
            
            // Any state other than 1 means the round ended, so the overlay covers the frame.
            if (gameState != 1) {
                drawResultOverlay(canvas);
            }
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 构建带锥形粗细过渡的轨迹路径
     * 最旧的点（i=0）最细，最新的点最粗
     */
    public static Path buildTrailPath(java.util.ArrayList<PointF> pts, float maxR) {
        // Builds a closed tapered outline: one side walked from oldest to newest point offset
        // along the normal, then the other side walked back. Half-width at point i is
        // maxR·(i/(n−1))^1.5, so the oldest point has width 0; with 35 points, point 17 has t 0.5
        // and gets 36·0.354 ≈ 12.7.
        Path path = new Path();
        int n = pts.size();
        if (n < 2) return path;

        // 右侧轮廓正向 (i=0 尖端 → i=n-1 钝端)
        for (int i = 0; i < n; i++) {
            PointF pt = pts.get(i);
            // Direction at each point runs from its previous to its next neighbour; the end points
            // use themselves in place of the missing neighbour.
            PointF next = (i < n - 1) ? pts.get(i + 1) : pt;
            PointF prev = (i > 0) ? pts.get(i - 1) : pt;
            float dx = next.x - prev.x;
            float dy = next.y - prev.y;
            float len = (float) Math.hypot(dx, dy);
            float t = (float) i / (n - 1);
            float w = maxR * (float) Math.pow(t, 1.5); // 快速加宽，头部纤细
            if (len > 0) {
                // (-dy, dx) / len is the unit normal scaled to the half-width; the return pass
                // uses the opposite normal.
                float px = -dy / len * w, py = dx / len * w;
                if (i == 0) path.moveTo(pt.x + px, pt.y + py);
                else path.lineTo(pt.x + px, pt.y + py);
            } else {
                if (i == 0) path.moveTo(pt.x, pt.y);
                else path.lineTo(pt.x, pt.y);
            }
        }
        // 左侧轮廓反向返回 (i=n-1 钝端 → i=0 尖端)
        for (int i = n - 1; i >= 0; i--) {
            // Same direction and width as the forward pass, so both sides line up point for point.
            PointF pt = pts.get(i);
            PointF next = (i < n - 1) ? pts.get(i + 1) : pt;
            PointF prev = (i > 0) ? pts.get(i - 1) : pt;
            float dx = next.x - prev.x;
            float dy = next.y - prev.y;
            float len = (float) Math.hypot(dx, dy);
            float t = (float) i / (n - 1);
            float w = maxR * (float) Math.pow(t, 1.5);
            if (len > 0) {
                float px = dy / len * w, py = -dx / len * w;
                path.lineTo(pt.x + px, pt.y + py);
            } else {
                path.lineTo(pt.x, pt.y);
            }
        }
        path.close();
        return path;
    }

    /**
     * 计算点到线段的最短距离
     */
    public static float distanceToSegment(PointF pt, PointF v, PointF w) {
        // Projects pt onto the segment v–w, clamps the parameter to 0..1 so points beyond an end
        // measure to that end, and returns the distance. For v (0,0), w (10,0) and pt (15,3), t is
        // 1.5, clamped to 1, giving √(25+9) ≈ 5.83.
        float dx = w.x - v.x;
        float dy = w.y - v.y;
        // Two identical touch points would divide by zero below, so the plain point distance is
        // used.
        if (dx == 0 && dy == 0) {
            return (float) Math.hypot(pt.x - v.x, pt.y - v.y);
        }
        float t = ((pt.x - v.x) * dx + (pt.y - v.y) * dy) / (dx * dx + dy * dy);
        t = Math.max(0, Math.min(1, t));
        return (float) Math.hypot(pt.x - (v.x + t * dx), pt.y - (v.y + t * dy));
    }
    
    public Paint panelFillPaint, panelStrokePaint;
    public Paint highlightPaint;
    public Paint overlayFillPaint, overlayStrokePaint;
    public Paint titlePaint, finalScorePaint, hintPaint;
    public Paint starFillPaint, starStrokePaint;
    
    /**
     * Draws a rounded panel at (40, 40), 88 high, sized to its measured texts: score label, score,
     * a dot, then the mode label and value; hearts for lives go at the top right.
     */
    public final void drawHud(Canvas canvas) {
        float cr = 16f * getResources().getDisplayMetrics().density;
        int maxHearts = 5;

        // 准备面板内容
        String levelStr, levelLabel;
        // Countdown shows whole seconds rounded down, so 4999 ms reads "4s"; mode 4 shows
        // currentPair.cn, and the others show questionCount.
        if (level.score == 3) {
            levelStr = (timeLeftMs / 1000) + "s";
            levelLabel = "时间";
        } else if (level.score == 4) {
            levelStr = (currentPair != null) ? currentPair.cn : "";
            levelLabel = "找单词";
        } else {
            levelStr = String.valueOf(level.questionCount);
            levelLabel = "目标";
        }
        String scoreStr = String.valueOf(score);

        // 计算面板总宽
        float sw1 = hudLabelPaint.measureText("得分");
        float sw2 = hudValuePaint.measureText(scoreStr);
        float sw3 = hudLabelPaint.measureText(levelLabel);
        float sw4 = hudValuePaint.measureText(levelStr);
        // 18 separates each label from its value, 26 + 12 + 26 hold the dot and its gaps, and 60
        // is the 30-pixel padding on both sides.
        float panelW = sw1 + 18f + sw2 + 26f + 12f + 26f + sw3 + 18f + sw4 + 60f;
        float panelH = 88f;
        float pl = 40f;

        // 绘制面板
        RectF panelRect = new RectF(pl, 40f, pl + panelW, 40f + panelH);
        canvas.drawRoundRect(panelRect, cr, cr, panelFillPaint);
        canvas.drawRoundRect(panelRect, cr, cr, panelStrokePaint);

        float ty = pl + 44f;
        float ty1 = 84f;
        float ty2 = 84f;

        // 布局：得分 [数值] ● [标签] [数值]
        float cx = pl + 30f;
        
        // 得分
        canvas.drawText("得分", cx, ty1 + hudLabelPaint.getTextSize()/3f, hudLabelPaint);
        cx += sw1 + 18f;
        canvas.drawText(scoreStr, cx, ty2 + hudValuePaint.getTextSize()/3f, hudValuePaint);
        cx += sw2 + 26f;

        // 分隔圆点
        float midX = cx + 6f;
        // ty works out to 84, the same line as the texts.
        canvas.drawCircle(midX, ty, 6f, hudLabelPaint); 
        cx += 12f + 26f;

        // 时间 / 找单词 / 目标
        canvas.drawText(levelLabel, cx, ty1 + hudLabelPaint.getTextSize()/3f, hudLabelPaint);
        cx += sw3 + 18f;
        canvas.drawText(levelStr, cx, ty2 + hudValuePaint.getTextSize()/3f, hudValuePaint);

        // 绘制生命心形（计时模式不显示）
        if (level.score != 3) {
            // At most 5 hearts and none for negative lives, drawn right to left 80 pixels apart
            // starting 72 pixels from the right edge.
            int costN = Math.min(maxHearts, Math.max(lives, 0));
            if (lives > 5) costN = 5;
            float hearts = viewWidth - 40f;
            for (int i = 0; i < costN; i++) {
                float hx = hearts - 32f - i * 80f;
                boolean isSolid = i < lives;
                heartPath.reset();
                // Samples the parametric heart x = 16 sin³t, y = 13 cos t − 5 cos 2t − 2 cos 3t −
                // cos 4t at 61 points over one turn, doubled in size. y is subtracted from the
                // line at 84, so t = 0 gives 70 at the lobes and t = π gives 114 at the tip below.
                for (int j = 0; j <= 60; j++) {
                    double t = j * (Math.PI / 30.0);
                    double hs = 16f * Math.pow(Math.sin(t), 3);
                    double hc = 13f * Math.cos(t) - 5f * Math.cos(2f * t) - 2f * Math.cos(3f * t) - Math.cos(4f * t);
                    float hcx = (float) (hs * 2.0) + hx;
                    float hcy = ty1 - (float) (2.0 * (hc + 2.0));
                    if (j == 0) heartPath.moveTo(hcx, hcy); else heartPath.lineTo(hcx, hcy);
                }
                heartPath.close();
                canvas.drawPath(heartPath, isSolid ? heartFillPaint : heartStrokePaint);
            }
        }
    }

    /**
     * Dims the whole frame, then draws a centred panel 80% of the width, taller for a win to fit
     * the stars, with the title, final score and hint.
     */
    public final void drawResultOverlay(Canvas canvas) {
        canvas.drawColor(android.graphics.Color.argb(180, 0, 0, 0));

        float density = getResources().getDisplayMetrics().density;
        float panelW = viewWidth * 0.80f;
        float panelH = (gameState == 3 ? 340f : 230f) * density;
        float left = (viewWidth - panelW) / 2f;
        float top = (viewHeight - panelH) / 2f;
        float cr = 28f * density;

        RectF rect = new RectF(left, top, left + panelW, top + panelH);
        canvas.drawRoundRect(rect, cr, cr, overlayFillPaint);
        canvas.drawRoundRect(rect, cr, cr, overlayStrokePaint);

        float ty = top + 90f;
        String title = (gameState == 3) ? "🎊 通关成功" : "游戏结束";
        canvas.drawText(title, viewWidth / 2f, ty, titlePaint);
        ty += 76f;

        canvas.drawText("最终得分  " + score, viewWidth / 2f, ty, finalScorePaint);
        ty += 80f;

        // 成功则画星
        if (gameState == 3) {
            int stars = 3;
            if (level.score == 2) { // 消除模式星级根据剩余生命
                // Mode 2 rates the win by lives left clamped to 1..3, so 2 lives give two filled
                // stars and one outlined; other modes show three filled.
                stars = Math.min(3, Math.max(1, lives));
            }
            // Centres fall 72 apart at width/2 − 72, width/2 and width/2 + 72, so the row is
            // centred.
            float sx = viewWidth / 2f - 100f + 28f;
            float sy = ty;
            float starSize = 28f;
            
            for (int i = 0; i < 3; i++) {
                float cx = sx + i * 72f;
                starPath.reset();
                // Ten vertices alternate outer radius 28 and inner 28·0.42 ≈ 11.8, 36° apart,
                // starting straight up at −90°.
                for (int j = 0; j < 10; j++) {
                    float r = (j % 2 == 0) ? starSize : starSize * 0.42f;
                    double angle = Math.PI * j / 5.0 - Math.PI / 2.0;
                    float px = cx + (float)(r * Math.cos(angle));
                    float py = sy + (float)(r * Math.sin(angle));
                    if (j == 0) starPath.moveTo(px, py); else starPath.lineTo(px, py);
                }
                starPath.close();
                canvas.drawPath(starPath, i < stars ? starFillPaint : starStrokePaint);
            }
        }

        // 每隔半秒闪烁
        long t = System.currentTimeMillis();
        // Integer division by 500 flips parity every half second, so the hint shows for 500 ms and
        // hides for 500 ms.
        if (t / 500 % 2 == 0) {
            canvas.drawText("轻触屏幕继续", viewWidth / 2f, top + panelH - 40f, hintPaint);
        }
    }
    
    /**
     * Fired on whichever thread ends the round: the UI thread when a slice ends it, the game
     * thread when the countdown or a missed fruit does.
     */
    public interface GameStatusChangeListener {
        void onGameLost();
        void onGameWon(int lives);
    }

    /**
     * Each collaborator may stay unset, since every use of it is null-checked.
     */
    public void setOnGameStatusChangeListener(GameStatusChangeListener listener) {
        this.statusListener = listener;
    }

    public void setSoundManager(SoundEffects manager) {
        this.soundManager = manager;
    }

    public void setWordPlayer(WordPlayer player) {
        this.wordPlayer = player;
    }
}
