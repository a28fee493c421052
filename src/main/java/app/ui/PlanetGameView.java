/*
 * Runs a grow-by-eating game on a SurfaceView: the planet always sits at the screen center while a
 * camera moves through world space in the direction of the last touch. A loop in run() repeats
 * roughly every 16 ms: it eases the zoom, moves the camera, spawns and drifts particles, and
 * removes those out of range. It grows the planet when it touches a smaller particle, or pauses
 * and posts a game-over runnable to the activity when it touches a larger one. After that it draws
 * stars, particles, the planet face and a text readout. The touch handler and the loop share the
 * direction, pause and size fields.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.game.PlanetGameOverRunnable;
import app.quiz2.SoundEffects;

import com.melvovex.studybox.activity.game.PlanetGameActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class PlanetGameView extends SurfaceView implements Runnable {

    public SurfaceHolder holder;
    public Thread gameThread;
    /**
     * The loop in run() checks this only at the top of each pass; starting and stopping the thread
     * is left to the caller.
     */
    public boolean running;
    public PlanetGameActivity activity;
    public SoundEffects soundEffects;

    public int width;
    public int height;
    public float centerX;
    public float centerY;

    /**
     * Once set, both touch input and all updating and drawing stop, though the loop keeps sleeping
     * until running turns false.
     */
    public boolean paused = false;

    /**
     * World-to-screen factor: a screen offset equals the world offset times scale, measured from
     * the screen center.
     */
    public double scale = 1.0;

    /**
     * Acts as both collision size and score; the readout and game-over text are derived from it.
     */
    public double planetRadius = 80.0;
    /**
     * World position shown at the screen center, which is where the planet always sits.
     */
    public double cameraX = 0.0;
    public double cameraY = 0.0;

    public ArrayList<Particle> particles;
    public ArrayList<Star> stars;
    public Random random;

    /**
     * Unit vector of the last touch direction; zero at first, so the camera stays still until the
     * screen is touched.
     */
    public double dirX = 0.0;
    public double dirY = 0.0;

    public boolean dangerNearby = false;

    public Paint fillPaint;
    public Paint haloPaint;
    public Paint facePaint;

    public PlanetGameView(Context context) {
        super(context);
        // The context must be a PlanetGameActivity, or this cast fails.
        activity = (PlanetGameActivity) context;
        holder = getHolder();
        soundEffects = new SoundEffects(context);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        haloPaint = new Paint();
        haloPaint.setAntiAlias(true);
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setStrokeWidth(10f);
        haloPaint.setColor(Color.parseColor("#88FF00"));

        facePaint = new Paint();
        facePaint.setAntiAlias(true);
        facePaint.setColor(Color.WHITE);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setStrokeWidth(6f);
        facePaint.setStrokeCap(Paint.Cap.ROUND);

        random = new Random();
        particles = new ArrayList<>();
        stars = new ArrayList<>();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The center is cached for touch directions and drawing.
        centerX = width / 2f;
        centerY = height / 2f;

        // Stars are placed in a world box four screen sizes wide and high, centred on the origin;
        // each size change adds another 200.
        for (int i = 0; i < 200; i++) {
            stars.add(new Star(
                    random.nextInt(width * 4) - width * 2,
                    random.nextInt(height * 4) - height * 2
            ));
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Still returns true while paused, so touches are consumed but ignored.
        if (paused) {
            return true;
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            double dx = event.getX() - centerX;
            double dy = event.getY() - centerY;
            double dist = Math.hypot(dx, dy);
            // A touch exactly at the center gives a zero distance, so the previous direction is
            // kept rather than dividing by zero.
            if (dist > 0.0) {
                dirX = dx / dist;
                dirY = dy / dist;
            }
        }
        return true;
    }

    @Override
    public final void run() {
        while (running) {
            if (!paused) {
                // Ease the zoom towards a scale that keeps the planet at a constant screen size
                double targetScale = 80.0 / planetRadius;
                // Moves 5% of the remaining gap each frame; at radius 160 the target is 0.5, so
                // the planet keeps drawing at about 80 px.
                scale += (targetScale - scale) * 0.05;

                // Speed falls as the planet grows, e.g. 18.4 at radius 80, down to the floor of 8
                // from radius 600 on.
                double moveSpeed = Math.max(8.0, 20.0 - (planetRadius / 50.0));
                // Dividing by scale keeps the on-screen speed the same at any zoom.
                cameraX += (dirX * moveSpeed) / scale;
                cameraY += (dirY * moveSpeed) / scale;

                int currentSpawnCount = particles.size();
                int maxParticles = 60;
                // At most one particle is added per frame, up to 60 alive at once.
                if (currentSpawnCount < maxParticles) {
                    Particle p = new Particle();

                    // Below radius 150 particles range from 0.2 to 1.1 times the planet; above it
                    // 80% range from 0.2 to 1.2 times, and 20% are 1.5 to 3.5 times, always larger
                    // and deadly.
                    if (planetRadius < 150.0) {
                        p.radius = planetRadius * (random.nextDouble() * 0.9 + 0.2);
                    } else {
                        int chance = random.nextInt(100);
                        if (chance < 80) {
                            p.radius = planetRadius * (random.nextDouble() * 1.0 + 0.2);
                        } else {
                            p.radius = (random.nextDouble() * 2.0 + 1.5) * planetRadius;
                        }
                    }

                    // Spawn just outside the visible area
                    double angle = random.nextDouble() * Math.PI * 2.0;
                    // Half a screen width is width/scale/2 world units, so 0.8 widths plus up to
                    // 500 extra places particles beyond the screen edge horizontally.
                    double safeSpawnRadius = width / scale * 0.8;
                    double r4 = random.nextDouble();
                    double range4 = 500.0;
                    double spawnDist = safeSpawnRadius + r4 * range4;

                    p.x = cameraX + Math.cos(angle) * spawnDist;
                    p.y = cameraY + Math.sin(angle) * spawnDist;

                    // Each velocity component lies between -1.5 and 1.5 world units per frame.
                    p.vx = (random.nextDouble() - 0.5) * 3.0;
                    p.vy = (random.nextDouble() - 0.5) * 3.0;
                    // Red in 50 to 199, green in 50 to 149, blue in 20 to 69, so colours stay in
                    // warm, earthy tones.
                    p.color = Color.rgb(
                            50 + random.nextInt(150),
                            50 + random.nextInt(100),
                            20 + random.nextInt(50)
                    );

                    particles.add(p);
                }

                // Cleared each frame and set again only if a larger particle is still nearby.
                dangerNearby = false;

                Iterator<Particle> iterator = particles.iterator();
                while (iterator.hasNext()) {
                    Particle p = iterator.next();
                    p.x += p.vx;
                    p.y += p.vy;

                    double dist = Math.hypot(p.x - cameraX, p.y - cameraY);
                    // Particles beyond 1.5 screen widths from the camera are dropped, which frees
                    // slots for new spawns.
                    double cullRadius = width / scale * 1.5;

                    if (dist > cullRadius) {
                        iterator.remove();
                        continue;
                    }

                    // Marks danger when a larger particle is within 300 world units of touching
                    // the planet.
                    if (p.radius > planetRadius && dist < planetRadius + p.radius + 300.0) {
                        dangerNearby = true;
                    }

                    // Circles touch when the center distance is less than the sum of the radii.
                    if (dist < planetRadius + p.radius) {
                        // Equal radii count as edible.
                        if (planetRadius >= p.radius) {
                            soundEffects.playBo();
                            // Grow so that the combined area is preserved
                            double oldArea = 3.141592653589793 * planetRadius * planetRadius;
                            double addedArea = 3.141592653589793 * p.radius * p.radius;
                            double newArea = oldArea + addedArea;
                            // For example, radius 80 eating radius 60 gives sqrt(6400 + 3600) =
                            // 100.
                            planetRadius = Math.sqrt(newArea / 3.141592653589793);
                            iterator.remove();
                        } else {
                            soundEffects.playMatchFail();
                            // Setting paused stops updates from the next pass on; the game-over
                            // runnable runs on the UI thread with the final mass and label text.
                            paused = true;

                            final String finalMassStr = formatMass(planetRadius);
                            final String finalLevelText = describeMass(planetRadius);

                            PlanetGameActivity act = activity;
                            act.runOnUiThread(new PlanetGameOverRunnable(act, finalMassStr, finalLevelText));
                            // Leaves the particle pass at once, but this frame is still drawn
                            // below, since paused is checked only at the top of the loop.
                            break;
                        }
                    }
                }

                Canvas canvas = null;
                // Nothing is drawn while the surface is not valid, yet the simulation still
                // advanced this frame.
                if (holder.getSurface().isValid()) {
                    canvas = holder.lockCanvas();
                    canvas.drawColor(Color.parseColor("#0A1931"));

                    // Stars scroll at half speed for parallax
                    fillPaint.setColor(Color.WHITE);
                    for (Star s : stars) {
                        // Stars move at half the world scale, and wrapOffset keeps each one within
                        // half a period of the camera, so the field repeats endlessly.
                        double sx0 = centerX + wrapOffset(s.x - cameraX, width * 4.0) * scale * 0.5;
                        double sy0 = centerY + wrapOffset(s.y - cameraY, height * 4.0) * scale * 0.5;

                        float screenX = (float) sx0;
                        float screenY = (float) sy0;

                        // Strict bounds skip stars that fall exactly on the screen edge.
                        if (screenX > 0f && screenX < width) {
                            if (screenY > 0f && screenY < height) {
                                double rr = scale * 2.0;
                                canvas.drawCircle(screenX, screenY, (float) rr, fillPaint);
                            }
                        }
                    }

                    for (Particle p : particles) {
                        double px0 = centerX + (p.x - cameraX) * scale;
                        double py0 = centerY + (p.y - cameraY) * scale;
                        double pr0 = p.radius * scale;

                        float screenX = (float) px0;
                        float screenY = (float) py0;
                        float screenR = (float) pr0;

                        // A circle is drawn if its bounding box overlaps the screen at all, not
                        // only when its center is visible.
                        if (screenX + screenR > 0f && screenX - screenR < width) {
                            if (screenY + screenR > 0f && screenY - screenR < height) {
                                fillPaint.setColor(p.color);
                                canvas.drawCircle(screenX, screenY, screenR, fillPaint);

                                // Highlight bodies small enough to be eaten
                                if (planetRadius >= p.radius) {
                                    // The halo sits 12 world units outside the particle, scaled
                                    // along with it.
                                    double haloR = screenR + scale * 12.0;
                                    canvas.drawCircle(screenX, screenY, (float) haloR, haloPaint);
                                }
                            }
                        }
                    }

                    fillPaint.setColor(Color.parseColor("#FF5722"));
                    double planetR0 = planetRadius * scale;
                    float planetRadiusF = (float) planetR0;
                    canvas.drawCircle(centerX, centerY, planetRadiusF, fillPaint);

                    // Face features are sized as fractions of the drawn radius, so the face scales
                    // with the planet.
                    float eyeOffsetX = planetRadiusF * 0.35f;
                    float eyeOffsetY = planetRadiusF * 0.2f;

                    // Near danger the face has hollow eyes and a round open mouth; otherwise it
                    // has filled eyes and a smile.
                    if (dangerNearby) {
                        facePaint.setStyle(Paint.Style.STROKE);

                        float eyeNearRadius = planetRadiusF * 0.15f;
                        float leftX = centerX - eyeOffsetX;
                        float leftY = centerY - eyeOffsetY;
                        canvas.drawCircle(leftX, leftY, eyeNearRadius, facePaint);

                        float rightX = centerX + eyeOffsetX;
                        float rightY = centerY - eyeOffsetY;
                        canvas.drawCircle(rightX, rightY, eyeNearRadius, facePaint);

                        float mouthX = centerX;
                        float mouthY = centerY + eyeOffsetY;
                        float mouthRadius = planetRadiusF * 0.1f;
                        canvas.drawCircle(mouthX, mouthY, mouthRadius, facePaint);
                    } else {
                        facePaint.setStyle(Paint.Style.FILL);

                        float eyeStdRadius = planetRadiusF * 0.1f;
                        float leftX = centerX - eyeOffsetX;
                        float leftY = centerY - eyeOffsetY;
                        canvas.drawCircle(leftX, leftY, eyeStdRadius, facePaint);

                        float rightX = centerX + eyeOffsetX;
                        float rightY = centerY - eyeOffsetY;
                        canvas.drawCircle(rightX, rightY, eyeStdRadius, facePaint);

                        facePaint.setStyle(Paint.Style.STROKE);
                        float mouthSize = planetRadiusF * 0.4f;
                        RectF mouthRect = new RectF(
                                centerX - mouthSize,
                                centerY - eyeStdRadius,
                                centerX + mouthSize,
                                centerY + mouthSize
                        );
                        // The arc sweeps from 20 to 160 degrees, the lower part of the oval, which
                        // draws a smile.
                        canvas.drawArc(mouthRect, 20f, 140f, false, facePaint);
                    }

                    fillPaint.setColor(Color.WHITE);
                    fillPaint.setTextSize(60f);
                    fillPaint.setStyle(Paint.Style.FILL);
                    // The readout is at fixed pixel positions, not scaled, and reuses fillPaint,
                    // which is why colour and style are set again each frame.
                    canvas.drawText("当前质量: " + formatMass(planetRadius), 50f, 100f, fillPaint);

                    fillPaint.setTextSize(45f);
                    fillPaint.setColor(Color.parseColor("#FFD700"));
                    String levelText = describeMass(planetRadius);
                    canvas.drawText(levelText, 50f, 160f, fillPaint);

                    holder.unlockCanvasAndPost(canvas);
                }
            }

            try {
                // A 16 ms sleep gives about 60 passes a second; it also runs while paused, so the
                // loop idles rather than spinning.
                Thread.sleep(16L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static String formatMass(double p) {
        // Below 10000 the value is truncated to an integer; above that it uses the Chinese units
        // of 10^4, 10^8 and 10^12 with two decimals, e.g. 12345 gives "1.23 万".
        if (p < 10000.0) {
            return String.valueOf((long) p);
        }
        if (p < 1.0E8) {
            double val = p / 10000.0;
            return String.format("%.2f 万", val);
        }
        if (p < 1.0E12) {
            double val2 = p / 1.0E8;
            return String.format("%.2f 亿", val2);
        }
        double val3 = p / 1.0E12;
        return String.format("%.2f 兆", val3);
    }

    public static String describeMass(double p) {
        // Maps the radius to a comparison label through ascending thresholds, and the first
        // threshold that matches wins.
        if (p < 150.0) {
            return "相当于: 一个小皮球 ⚽";
        }
        if (p < 500.0) {
            return "相当于: 一辆小汽车 🚗";
        }
        if (p < 2000.0) {
            return "相当于: 一栋大别墅 🏠";
        }
        if (p < 10000.0) {
            return "相当于: 珠穆朗玛峰 ⛰️";
        }
        if (p < 50000.0) {
            return "相当于: 月球 🌕";
        }
        if (p < 200000.0) {
            return "相当于: 地球 🌍";
        }
        if (p < 1000000.0) {
            return "相当于: 木星 🪐";
        }
        // In this band the label counts suns as radius divided by one million, e.g. 2,500,000
        // gives 2.5.
        if (p < 1.0E10) {
            double r = p / 1000000.0;
            if (r > 10000.0) {
                return "相当于: " + formatMass(r) + " 个太阳 ☀️";
            }
            return String.format("相当于: %.1f 个太阳 ☀️", r);
        }
        return "相当于: 吞噬一切的黑洞 🌌";
    }

    /**
     * Wraps an offset into [-period / 2, period / 2) so the star field repeats around the camera.
     */
    private static double wrapOffset(double v, double period) {
        // With period 400, v = 250 gives 450 % 400 = 50, so the result is -150; v = -250 gives
        // -50, which becomes 350, so the result is 150.
        double m = (v + period / 2.0) % period;
        if (m < 0.0) {
            m += period;
        }
        return m - period / 2.0;
    }

    /**
     * Position and velocity are in world units; the velocity is added once per frame.
     */
    public final class Particle {
        public double x;
        public double y;
        public double vx;
        public double vy;
        public double radius;
        public int color;
    }

    /**
     * A fixed world position, drawn with parallax and wrapping.
     */
    public final class Star {
        public double x;
        public double y;

        public Star(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
