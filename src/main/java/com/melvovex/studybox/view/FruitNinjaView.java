/*
 * Runs a fruit-slicing game on a SurfaceView. A background thread started by resetGame loops over
 * spawning, physics, trail fading and drawing, while onTouchEvent on the UI thread records the
 * swipe trail and slices the sprites it crosses. The loop and the touch handler each lock on a
 * list while changing it, because both threads use the sprite and trail lists. surfaceCreated must
 * run first: it sets the screen size that spawning, gravity and text size depend on, then calls
 * resetGame, which starts the loop only once the width is known. surfaceDestroyed stops the loop
 * and waits for the thread to end.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import app.quiz2.SoundEffects;

public class FruitNinjaView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Thread that executes run(); resetGame creates it and surfaceDestroyed joins it.
     */
    public Thread gameThread;
    public SurfaceHolder holder;
    /**
     * Loop flag read by run on the game thread and written by resetGame and surfaceDestroyed.
     * resetGame starts a new thread only while it is false, so a restart during play reuses the
     * thread already running.
     */
    public boolean running = false;
    /**
     * While set, the loop stops spawning and stops taking lives, each frame draws the end overlay,
     * and the next touch-down restarts the game.
     */
    public boolean gameOver = false;
    
    public int screenWidth, screenHeight;
    public Random random = new Random();
    public final Path shapePath = new Path();
    
    // Game Data
    public int score = 0;
    /**
     * Lives left. An unsliced fruit falling off-screen or a swipe across a bomb takes one, and
     * reaching zero ends the game. resetGame sets it to 5 before play starts.
     */
    public int lives = 6;
    /**
     * Score that earns a life back. It grows by 500 only when a life is actually granted, and a
     * life is granted only while lives are below 5.
     */
    public int lifeThreshold = 500;
    /**
     * Wall-clock time of the last spawn; zero makes the first frame spawn at once.
     */
    public long lastSpawnTime = 0;
    /**
     * Shrinks by 5 ms after each spawn while above 600, so starting from 1200 it reaches its floor
     * of 600 after 120 spawns.
     */
    public int spawnInterval = 1200; // Spawn interval in ms
    /**
     * Frames left of the red flash after a bomb. The draw step counts it down, so 15 lasts about a
     * quarter second at the 16 ms frame target.
     */
    public int flashFrames = 0;
    
    // Sprites and swipe trail
    public final ArrayList<FruitSprite> sprites = new ArrayList<>();
    /**
     * Recent swipe points, oldest first. The touch handler caps it at 15 points, and the loop
     * shortens it from the front once the finger stops.
     */
    public final ArrayList<PointF> trail = new ArrayList<>();
    /**
     * Time of the last down or move event. It is zero after lift or cancel, which makes the loop
     * fade the trail straight away.
     */
    public long lastTouchTime = 0;
    
    // Fruit emoji to spawn
    public final String[] fruits = { "🍎", "🍉", "🍌", "🍇", "🍓", "🍍", "🥝", "🍑" };
    
    // Paints
    public Paint emojiPaint;
    public Paint trailPaint;
    public Paint boldTextPaint;
    public Path trailPath;
    public Paint panelFillPaint;
    public Paint panelStrokePaint;
    public Paint labelPaint;
    public Paint scoreValuePaint;
    public Paint lifeFilledPaint;
    public Paint lifeEmptyPaint;
    public Paint overlayFillPaint;
    public Paint overlayStrokePaint;

    /**
     * Optional: each use checks it for null, so the game runs silent until setSoundManager is
     * called.
     */
    public SoundEffects soundManager;
    
    public void setSoundManager(SoundEffects sm) {
        soundManager = sm;
    }

    
    /**
     * Registers this view for surface callbacks and builds the paints once. The emoji text size is
     * set later in surfaceCreated, because it depends on the view width.
     */
    public FruitNinjaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        
        // Paint texts
        emojiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emojiPaint.setTextAlign(Paint.Align.CENTER);
        
        trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trailPaint.setColor(Color.CYAN);
        trailPaint.setStyle(Paint.Style.STROKE);
        trailPaint.setStrokeWidth(18);
        trailPaint.setStrokeJoin(Paint.Join.ROUND);
        trailPaint.setStrokeCap(Paint.Cap.ROUND);
        // A white shadow with no offset draws as a glow around the cyan stroke.
        trailPaint.setShadowLayer(15, 0, 0, Color.WHITE);
        
        boldTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boldTextPaint.setColor(Color.WHITE);
        boldTextPaint.setTextSize(50);
        boldTextPaint.setFakeBoldText(true);
        boldTextPaint.setShadowLayer(5, 2, 2, Color.BLACK);
        
        trailPath = new Path();
        panelFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        panelFillPaint.setStyle(Paint.Style.FILL);
        panelFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_surface));
        panelStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        panelStrokePaint.setStyle(Paint.Style.STROKE);
        // Stroke widths here are multiplied by display density, so 2f means 2 dp; the text sizes
        // set below are plain pixels.
        panelStrokePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2f);
        panelStrokePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_stroke));
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(30);
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_text_dim));
        scoreValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scoreValuePaint.setTextAlign(Paint.Align.LEFT);
        scoreValuePaint.setTextSize(42);
        scoreValuePaint.setFakeBoldText(true);
        scoreValuePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_accent));
        lifeFilledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lifeFilledPaint.setStyle(Paint.Style.FILL);
        lifeFilledPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_sudoku_error));
        lifeEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lifeEmptyPaint.setStyle(Paint.Style.STROKE);
        lifeEmptyPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3f);
        lifeEmptyPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_stroke));
        overlayFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayFillPaint.setStyle(Paint.Style.FILL);
        overlayFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_surface));
        overlayStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayStrokePaint.setStyle(Paint.Style.STROKE);
        overlayStrokePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2f);
        overlayStrokePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_stroke));
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The size is read only here, since surfaceChanged ignores later changes. The emoji size
        // is a seventh of the width, so a 1080 px wide view gives glyphs of about 154 px.
        screenWidth = getWidth();
        screenHeight = getHeight();
        emojiPaint.setTextSize(screenWidth / 7f);
        resetGame();
    }
    
    /**
     * Called from surfaceCreated and from a touch on the game-over screen. The lists are cleared
     * under their locks because the game thread may be walking them. A thread starts only when the
     * width is known and none is running.
     */
    public final void resetGame() {
        score = 0;
        lives = 5;
        lifeThreshold = 500;
        spawnInterval = 1200;
        gameOver = false;
        flashFrames = 0;
        synchronized(sprites) { sprites.clear(); }
        synchronized(trail) { trail.clear(); }
        if (screenWidth > 0 && !running) {
            running = true;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the flag lets run finish its current frame and leave the loop. The join then
        // blocks until that thread has ended, so no frame is drawn after this method returns.
        running = false;
        if (gameThread != null) {
            try {
                gameThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void run() {
        while (running) {
            // Start of this frame, used at the end to sleep off whatever is left of the 16 ms
            // budget.
            long frameStart = System.currentTimeMillis();
            
            // 1. Update Spawning Logic
            if (!gameOver && System.currentTimeMillis() - lastSpawnTime > spawnInterval) {
                // Spawn fruit or bomb
                boolean isBomb = random.nextInt(100) < 15; // 15% chance for a bomb
                // The emoji is the label drawn for the sprite. Bombs get their own glyph;
                // everything else is picked uniformly from fruits.
                String emoji;
                if (isBomb) {
                    emoji = "💣";
                } else {
                    emoji = fruits[random.nextInt(fruits.length)];
                }
                
                float startX = screenWidth * 0.2f + (random.nextFloat() * (screenWidth * 0.6f)); // cast within horizontal center band
                // Sprites start at the bottom edge and rise because vy is negative. On a 1080 px
                // wide screen, startX falls between 216 and 864. A sprite starting at x=216 gets
                // (540-216)*0.025 = 8.1 px per frame toward the centre, plus up to ±6 of jitter.
                float startY = screenHeight;
                
                // Trajectory horizontal velocity scaled by screen width. Aim generally at middle of screen
                float vx = ((screenWidth / 2f) - startX) * 0.025f + (random.nextFloat() - 0.5f) * 12f;
                // Vertical thrust velocity scaled directly by screenHeight (approx -50 pixels/frame on typical 1920h screen)
                float vy = -screenHeight * 0.026f - (screenHeight * 0.008f * random.nextFloat());
                // The hit radius is about 0.45 of the glyph size. With a 154 px glyph, a swipe
                // must pass within about 70 px of the sprite's centre.
                float size = emojiPaint.getTextSize() / 2.2f;
                
                // Added under the lock because the touch handler walks this list on the UI thread.
                synchronized(sprites) {
                    sprites.add(new FruitSprite(emoji, startX, startY, vx, vy, size, isBomb));
                    if (soundManager != null) soundManager.playFruitThrow();
                }
                // Stamped after the add, so the next spawn waits a full spawnInterval from now.
                lastSpawnTime = System.currentTimeMillis();
                
                // Gradually increase speed/frequency of spawn
                if (spawnInterval > 600) spawnInterval -= 5; 
            }

            // 2. Update Physics
            synchronized(sprites) {
                // An iterator is used so sprites leaving the screen can be removed mid-walk
                // without a concurrent modification error.
                Iterator<FruitSprite> iter = sprites.iterator();
                while(iter.hasNext()) {
                    FruitSprite p = iter.next();
                    // Apply gravity scaled by screenHeight
                    p.velocityY += screenHeight / 1600f;
                    // Gravity is added before moving. At 1920 px height it is 1.2 px per frame, so
                    // a throw at -49.9 px per frame rises about 49.9²/2.4 ≈ 1040 px before
                    // falling.
                    p.x += p.velocityX;
                    p.y += p.velocityY;
                    p.angle += p.spin;

                    // Check if fallen out of bounds/missed
                    if (p.y > screenHeight + 150) {
                        // Removal waits until 150 px below the bottom edge so the glyph is fully
                        // off-screen; sprites start at the edge moving up, so none is removed at
                        // spawn. Only unsliced fruit costs a life, and only while the game is
                        // running.
                        if (!gameOver && !p.sliced && !p.bomb) {
                            lives--;
                            // The fail sound is played straight from the pool, and only once
                            // sounds have loaded and its id is set.
                            if (soundManager != null && soundManager.loaded && soundManager.matchFailId != 0) {
                                soundManager.pool.play(soundManager.matchFailId, 0.8f, 0.8f, 1, 0, 1.0f);
                            }
                            if (lives <= 0) {
                                gameOver = true;
                                if (soundManager != null) soundManager.playGameOver();
                            }
                        }
                        iter.remove(); // Cleanup sprite
                    }
                }
            }
            
            // 3. Clear trail gradually if not swiping
            synchronized(trail) {
                // The trail shrinks when no move has arrived for 40 ms or the finger is up. Two
                // points go per frame, so a full 15-point trail is gone in 8 frames.
                if (System.currentTimeMillis() - lastTouchTime > 40 || lastTouchTime == 0) {
                    if (trail.size() > 0) trail.remove(0);
                    if (trail.size() > 0) trail.remove(0); // fade quickly
                }
            }

            // 4. Render to Canvas
            Canvas canvas = null;
            try {
                // lockCanvas returns null when the surface is not ready. That frame's drawing is
                // then skipped, but the loop keeps updating.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // Clear background
                    canvas.drawColor(ContextCompat.getColor(getContext(), R.color.ds_game_bg));
                    
                    // Flash red if life lost
                    if (flashFrames > 0) {
                        // Translucent red goes over the background but before the HUD and sprites,
                        // so those stay visible above it.
                        canvas.drawColor(Color.argb(120, 255, 0, 0));
                        flashFrames--;
                    }
                    
                    // Score & Lives
                    drawHud(canvas);

                    // Draw Sprites
                    synchronized(sprites) {
                        for (FruitSprite p : sprites) {
                            // Each sprite is drawn in its own translated and rotated frame.
                            // Lowering the baseline by a third of the text size roughly centres
                            // the glyph on (x, y), the point that hit tests use.
                            canvas.save();
                            canvas.translate(p.x, p.y);
                            canvas.rotate(p.angle);
                            canvas.drawText(p.label, 0, emojiPaint.getTextSize()/3f, emojiPaint);
                            canvas.restore();
                        }
                    }
                    
                    // Draw elegant trail sword
                    synchronized(trail) {
                        if (trail.size() > 1) {
                            // The path is rebuilt every frame from the current points, since
                            // points keep being dropped from the front.
                            trailPath.reset();
                            trailPath.moveTo(trail.get(0).x, trail.get(0).y);
                            for (int i = 1; i < trail.size(); i++) {
                                trailPath.lineTo(trail.get(i).x, trail.get(i).y);
                            }
                            canvas.drawPath(trailPath, trailPaint);
                        }
                    }
                    
                    // The overlay is drawn last so it covers sprites and trail.
                    if (gameOver) {
                        drawGameOver(canvas);
                    }
                }
            } finally {
                // Posting in finally releases the canvas even if drawing throws.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // 5. Frame Timing (approx 60 FPS)
            long msToWait = 16 - (System.currentTimeMillis() - frameStart);
            // A 5 ms frame sleeps 11 ms. A frame of 16 ms or more skips the sleep and the next
            // frame starts at once.
            if (msToWait > 0) {
                try {
                    Thread.sleep(msToWait);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws the score panel at the top left and up to five hearts at the top right. Offsets are
     * plain pixels, while corner radii scale with density.
     */
    public final void drawHud(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float hudLeft = 40f;
        float hudTop = 40f;
        float hudHeight = 88f;
        float scoreLabelWidth = labelPaint.measureText("得分");
        float scoreValueWidth = scoreValuePaint.measureText(String.valueOf(score));
        // The panel fits the label, an 18 px gap and the value, plus 30 px of padding on each
        // side, so it widens as the score gains digits.
        float hudWidth = scoreValueWidth + (scoreLabelWidth + 18f) + 60f;
        android.graphics.RectF hudRect = new android.graphics.RectF(
                hudLeft,
                hudTop,
                hudLeft + hudWidth,
                hudTop + hudHeight
        );
        canvas.drawRoundRect(hudRect, 16f * density, 16f * density, panelFillPaint);
        canvas.drawRoundRect(hudRect, 16f * density, 16f * density, panelStrokePaint);

        // Each baseline sits a third of its text size below the panel's middle line, which centres
        // the text vertically.
        float scoreBaseline = hudTop + (hudHeight / 2f) + (labelPaint.getTextSize() / 3f);
        float scoreValueBaseline = hudTop + (hudHeight / 2f) + (scoreValuePaint.getTextSize() / 3f);
        canvas.drawText("得分", hudLeft + 30f, scoreBaseline, labelPaint);
        canvas.drawText(String.valueOf(score), scoreLabelWidth + 18f + (hudLeft + 30f), scoreValueBaseline, scoreValuePaint);

        // Clamped to 0..5, so a negative lives value draws no hearts.
        int heartCount = Math.min(5, Math.max(lives, 0));
        float heartRight = screenWidth - 40f;
        for (int i = 0; i < heartCount; i++) {
            // Hearts run right to left, 80 px apart, with the first centred 32 px in from a 40 px
            // right margin.
            float centerX = heartRight - 32f - (i * 80f);
            boolean filled = i < lives;
            float width = 64f;
            float height = 64f;
            shapePath.reset();
            // Traces the parametric heart x = 16 sin³t, y = 13 cos t − 5 cos 2t − 2 cos 3t − cos
            // 4t at 61 points, with t going from 0 to 2π in steps of π/30. The scale of 2 makes it
            // 64 px wide, since x spans −16..16. y is subtracted because canvas y grows downward.
            for (int angleIndex = 0; angleIndex <= 60; angleIndex++) {
                double t = angleIndex * (Math.PI / 30d);
                double dx = 16d * Math.pow(Math.sin(t), 3d);
                double dy = 13d * Math.cos(t) - 5d * Math.cos(2d * t) - 2d * Math.cos(3d * t) - Math.cos(4d * t);
                float scaleX = width / 32f;
                float scaleY = height / 32f;
                float px = centerX + (float) (dx * scaleX);
                // Heart curve shifted by 2 units so it sits centred in the HUD row
                float py = hudTop + (hudHeight / 2f) - (float) ((dy + 2d) * scaleY);
                if (angleIndex == 0) shapePath.moveTo(px, py);
                else shapePath.lineTo(px, py);
            }
            shapePath.close();
            // The filled heart uses the error colour; the outline uses the stroke colour.
            canvas.drawPath(shapePath, filled ? lifeFilledPaint : lifeEmptyPaint);
        }
    }

    /**
     * Dims the whole frame, then draws a centred panel 80% of the width and 340 dp high, holding
     * the title, the final score and a restart hint.
     */
    public final void drawGameOver(Canvas canvas) {
        canvas.drawColor(Color.argb(180, 0, 0, 0));
        float density = getResources().getDisplayMetrics().density;
        float overlayHeight = 340f * density;
        float overlayWidth = screenWidth * 0.8f;
        float overlayLeft = (screenWidth - overlayWidth) / 2f;
        float overlayTop = (screenHeight - overlayHeight) / 2f;
        android.graphics.RectF overlayRect = new android.graphics.RectF(
                overlayLeft,
                overlayTop,
                overlayLeft + overlayWidth,
                overlayTop + overlayHeight
        );
        canvas.drawRoundRect(overlayRect, 28f * density, 28f * density, overlayFillPaint);
        canvas.drawRoundRect(overlayRect, 28f * density, 28f * density, overlayStrokePaint);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(54);
        paint.setFakeBoldText(true);
        paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_accent));
        canvas.drawText("游戏结束", screenWidth / 2f, overlayTop + 90f, paint);

        Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subPaint.setTextAlign(Paint.Align.CENTER);
        subPaint.setTextSize(40);
        subPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_text));
        canvas.drawText("最终得分  " + score, screenWidth / 2f, overlayTop + 90f + 110f, subPaint);

        Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(28f);
        hintPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_game_text_dim));
        // The hint blinks: integer division by 500 flips parity every half second, so it shows for
        // 500 ms, then hides for 500 ms.
        if ((System.currentTimeMillis() / 500) % 2 == 0) {
            canvas.drawText("轻触屏幕重新开始", screenWidth / 2f, overlayTop + overlayHeight - 40f, hintPaint);
        }
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        // While the game is over, only a touch-down matters and it restarts the game; moves are
        // consumed without slicing.
        if (gameOver) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                resetGame();
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new swipe starts a fresh trail at the touch point.
                lastTouchTime = System.currentTimeMillis();
                synchronized(trail) {
                    trail.clear();
                    trail.add(new PointF(x, y));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastTouchTime = System.currentTimeMillis();
                synchronized(trail) {
                    trail.add(new PointF(x, y));
                    // Capped at 15 points by dropping the oldest.
                    if (trail.size() > 15) trail.remove(0); // Keep trail length compact
                }
                
                // Slicing tests only the segment from the previous point to the current one, so a
                // lone down event slices nothing.
                if (trail.size() < 2) break;
                PointF p1 = trail.get(trail.size() - 2); // previous point
                PointF p2 = new PointF(x, y);             // current point

                // Check collisions
                int slicedCount = 0;
                boolean bombSliced = false;
                synchronized(sprites) {
                    for (FruitSprite sprite : sprites) {
                        if (sprite.sliced) continue;
                        // A sprite is hit when its centre lies within its size of the segment; for
                        // example, a centre 60 px away with size 70 counts.
                        float dist = distanceToSegment(new PointF(sprite.x, sprite.y), p1, p2);
                        if (dist <= sprite.size) {
                            // Marking it sliced blocks later hits, and it then costs no life when
                            // it drops off-screen.
                            sprite.sliced = true;
                            if (sprite.bomb) {
                                bombSliced = true;
                                sprite.label = "💥";
                                // Bomb sliced explosion sound
                                if (soundManager != null && soundManager.loaded && soundManager.bombExpId != 0) {
                                    soundManager.pool.play(soundManager.bombExpId, 1, 1, 3, 0, 1.0f);
                                }
                            } else {
                                slicedCount++;
                                score += 10;
                                // Each fruit is worth 10 points. Crossing lifeThreshold with fewer
                                // than 5 lives restores one life; at 500 points, for example, the
                                // next threshold becomes 1000.
                                if (score >= lifeThreshold && lives < 5) {
                                    lives++;
                                    lifeThreshold += 500;
                                    if (soundManager != null) soundManager.playMatchSuccess();
                                }
                                sprite.label = "💦"; // Change to pieces effect
                                // The absolute value turns a rising fruit downward at 40% of its
                                // speed, so the pieces drop away.
                                sprite.velocityY = Math.abs(sprite.velocityY) * 0.4f; // Sliced pieces fall slowly
                                sprite.velocityX += (random.nextFloat() - 0.5f) * 15f;
                                
                                if (soundManager != null) {
                                    soundManager.playFruitSlice();
                                }
                            }
                        }
                    }
                    // Only one life is lost per move event, however many bombs the segment
                    // crossed, and the screen flashes for 15 frames.
                    if (bombSliced) {
                        lives--;
                        flashFrames = 15; // vivid red flash
                        // Slice all remaining fruits on screen on bomb sliced
                        for (FruitSprite sprite : sprites) {
                            if (!sprite.bomb && !sprite.sliced) {
                                sprite.sliced = true;
                                sprite.label = "💨";
                            }
                        }
                        if (lives <= 0) {
                            gameOver = true;
                            if (soundManager != null) soundManager.playGameOver();
                        }
                    }
                }
                // High reward for slicing 3+ fruits at once in one stroke!
                if (!bombSliced && slicedCount >= 3) {
                    // Three or more fruit in one segment adds 20 on top of their 10 each, so three
                    // fruit give 50. There is no bonus if a bomb was hit in the same segment.
                    score += 20;
                    if (soundManager != null) soundManager.playLevelWin();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zero tells the loop the finger is up, so the trail fades immediately.
                lastTouchTime = 0;
                break;
        }
        return true;
    }
    
    // Distance from point p to the segment from a to b
    public static float distanceToSegment(PointF p, PointF a, PointF b) {
        // Projects p onto the line through a and b, clamps the projection parameter to 0..1 to
        // stay on the segment, and measures to that point. For p=(5,5), a=(0,0), b=(10,0): t=0.5,
        // the nearest point is (5,0) and the distance is 5.
        float l2 = (b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y);
        // A zero-length segment would divide by zero below, so the distance to a is returned
        // instead.
        if ((b.x - a.x) == 0.0f && (b.y - a.y) == 0.0f) return (float) Math.hypot(p.x - a.x, p.y - a.y);
        float t = ((p.x - a.x) * (b.x - a.x) + (p.y - a.y) * (b.y - a.y)) / l2;
        // Clamping makes points past an end measure to that end: p=(15,0) on the same segment gets
        // t=1.5, clamped to 1, giving distance 5.
        t = Math.max(0, Math.min(1, t));
        return (float) Math.hypot(p.x - (a.x + t * (b.x - a.x)), p.y - (a.y + t * (b.y - a.y)));
    }

    /**
     * State of one thrown item. The loop and the touch handler change its fields under the sprites
     * lock.
     */
    public static final class FruitSprite {
        public float x, y;
        public float velocityX, velocityY;
        public float size;
        public boolean bomb;
        /**
         * Glyph drawn for the sprite; slicing swaps it for another emoji.
         */
        public String label;
        public boolean sliced = false;
        public float angle = 0;
        /**
         * Degrees added to angle each frame, between −9 and 9, drawn from a Random separate from
         * the view's.
         */
        public float spin;

        public FruitSprite(String label, float x, float y, float vx, float vy, float size, boolean bomb) {
            this.label = label;
            this.x = x;
            this.y = y;
            this.velocityX = vx;
            this.velocityY = vy;
            this.size = size;
            this.bomb = bomb;
            this.spin = (new Random().nextFloat() - 0.5f) * 18f;
        }
    }
}
