/*
 * Runs a grow-by-absorbing game on a SurfaceView. A loop on its own thread steps the world and
 * draws it about every 16 ms, while touch input on the UI thread only sets the heading. The player
 * always sits at the screen centre: each body is drawn at centre + (world − pos) × scale, and
 * scale shrinks as mass grows. In normal mode the player absorbs smaller planets and collects
 * pickups; at mass 1,000,000 it enters black-hole mode, where pulled-in meteors change a stability
 * value. Either ending sets gameOver and posts a PlanetBossResultRunnable to the UI thread; run
 * loops only while running is true, which this class never sets.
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

import com.melvovex.studybox.activity.game.PlanetBossActivity;
import app.game.PlanetBossResultRunnable;
import app.quiz2.SoundEffects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class PlanetView extends SurfaceView implements Runnable {
    
    /**
     * Background point in world space; depth, drawn from [0.2, 1.0), sets parallax, alpha and
     * radius, and vx/vy stay zero until black-hole mode pulls stars toward the player.
     */
    public final class Star {
        public double x, y, depth, vx, vy;

        public Star(double x, double y, double depth) {
            this.x = x;
            this.y = y;
            this.depth = depth;
            this.vx = 0;
            this.vy = 0;
        }
    }

    /**
     * Fading afterimage of the player; size is the player's mass when spawned, and alpha falls by
     * 0.05 per frame, so a trail lasts about 20 frames while its drawn radius shrinks with it.
     */
    public final class Trail {
        public double x, y, size;
        public double alpha = 1.0;

        public Trail(double x, double y, double size) {
            this.x = x;
            this.y = y;
            this.size = size;
        }
    }

    /**
     * Burst fragment; life falls by 0.05 per frame, so it moves in a straight line for about 20
     * frames while its radius (10 × scale × life) and alpha fade.
     */
    public final class Particle {
        public double x, y, vx, vy, life = 1.0;
        public int color;

        public Particle(double x, double y, double vx, double vy, int color) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.color = color;
        }
    }

    /**
     * size is a radius in world units, compared directly with the player's mass; velocity stays
     * constant unless the magnet boost pulls the planet in.
     */
    public final class Planet {
        public double x, y, size;
        public int color;
        public double vx, vy;
    }

    /**
     * Exists only in black-hole mode; radius affects drawing only, since hits are tested against
     * the player's mass alone.
     */
    public final class Meteor {
        public double x, y, vx, vy;
        public double radius;
        public boolean friendly;
        
        public Meteor(boolean friendly, double radius) {
            this.friendly = friendly;
            this.radius = radius;
            this.vx = 0;
            this.vy = 0;
        }
    }

    /**
     * Inner class so it can use the view's random; phase offsets each pickup's bobbing so they
     * don't move in step.
     */
    public final class Pickup {
        public double x, y;
        public int type; // 0: 磁铁(蓝色), 1: 护盾(金色), 2: 知识(粉色)
        public double phase = random.nextDouble() * Math.PI * 2;
    }

    public SurfaceHolder holder;
    public Thread thread;
    public boolean running;
    /**
     * Once true, the world stops updating and drawing and touches are ignored, but the loop keeps
     * sleeping until running is false.
     */
    public boolean gameOver = false;
    public PlanetBossActivity activity;
    public SoundEffects soundPlayer;

    public int width, height;
    public float centerX, centerY;

    public Paint paint, ringPaint, strokePaint, textPaint, trailPaint, glowPaint, orbitPaint;

    /**
     * World-to-screen factor; it eases toward 80 / mass, so the player's on-screen radius (mass ×
     * scale) tends to 80 px whatever its size, e.g. mass 160 gives scale 0.5.
     */
    public double scale = 1.0;
    /**
     * Player position in world units; it is never drawn anywhere but the screen centre.
     */
    public double posX = 0, posY = 0;
    /**
     * Both the player's radius in world units and the score; 80 matches the starting scale of 1.0.
     */
    public double mass = 80; 
    /**
     * Unit heading from the last touch; (0, 0) until the first touch, so the player doesn't move
     * and leaves no trail.
     */
    public double dirX = 0, dirY = 0;
    public boolean hasShield = false;
    /**
     * Frames of magnet effect left; a type 0 pickup sets 600, which is at least 9.6 s given the 16
     * ms sleep.
     */
    public int boostTimer = 0;
    public int knowledge = 0;
    public boolean inBlackHole = false;
    /**
     * Black-hole mode health: capped at 100 and the game ends at 0 or below.
     */
    public double stability = 100.0;

    public ArrayList<Meteor> meteors = new ArrayList<>();
    public ArrayList<Planet> planets = new ArrayList<>();
    public ArrayList<Star> stars = new ArrayList<>();
    public ArrayList<Particle> particles = new ArrayList<>();
    public ArrayList<Trail> trails = new ArrayList<>();
    public ArrayList<Pickup> pickups = new ArrayList<>();
    
    public Random random = new Random();

    /**
     * The context must be a PlanetBossActivity or the cast throws. The paints are built once and
     * reused; their colour, alpha and stroke width are changed per draw call.
     */
    public PlanetView(Context context) {
        super(context);
        activity = (PlanetBossActivity) context;
        holder = getHolder();
        soundPlayer = new SoundEffects(context);
        
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8f);
        
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5f);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        
        trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.FILL);

        orbitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orbitPaint.setStyle(Paint.Style.STROKE);
        orbitPaint.setStrokeWidth(3f);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        centerX = width / 2f;
        centerY = height / 2f;
        
        stars.clear();
        for (int i = 0; i < 250; i++) {
            stars.add(new Star(
                random.nextDouble() * width * 4 - width * 2,
                random.nextDouble() * height * 4 - height * 2,
                random.nextDouble() * 0.8 + 0.2
            ));
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (gameOver) return true;
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            double dx = event.getX() - centerX;
            double dy = event.getY() - centerY;
            double dist = Math.hypot(dx, dy);
            if (dist > 0) {
                dirX = dx / dist;
                dirY = dy / dist;
            }
        }
        return true;
    }

    /**
     * Emits eight particles in random directions at speeds in [2, 7) world units per frame.
     */
    public final void spawnParticles(double x, double y, int color) {
        for (int i = 0; i < 8; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double speed = random.nextDouble() * 5 + 2;
            particles.add(new Particle(x, y, Math.cos(angle) * speed, Math.sin(angle) * speed, color));
        }
    }

    @Override
    public final void run() {
        while (running) {
            if (!gameOver && width > 0 && height > 0) {
                // 缩放平滑地趋近 80 / 质量
                scale = (80 / mass - scale) * 0.05 + scale;

                // Speed is in screen pixels per frame: mass 80 gives 20 − 1.6 = 18.4, and from
                // mass 600 up it bottoms out at 8.
                double speed;
                if (inBlackHole) speed = 4;
                else speed = Math.max(8, 20 - mass / 50.0);

                // Dividing by scale turns screen speed into world units, so on-screen pace stays
                // steady as the view zooms out, e.g. speed 8 at scale 0.5 moves 16 world units.
                posX += (dirX * speed) / scale;
                posY += (dirY * speed) / scale;

                // Adds a trail on about one frame in three, only while a heading exists.
                if (random.nextInt(3) == 0 && (dirX != 0 || dirY != 0)) {
                    trails.add(new Trail(posX, posY, mass));
                }

                // The switch to black-hole mode is one-way: only a replay resets inBlackHole, and
                // planets and pickups are cleared once because they are neither spawned nor
                // updated in that mode. The threshold matches the last bands of formatRank and
                // formatComparison.
                if (mass >= 1000000 && !inBlackHole) {
                    inBlackHole = true;
                    pickups.clear(); 
                    planets.clear();
                }

                if (inBlackHole) {
                    // Keeps at most 15 meteors, with a 10% chance of a spawn per frame, 30% of
                    // them friendly. They appear 0.8 to 1.2 screen widths away, converted to world
                    // units.
                    if (meteors.size() < 15) {
                        if (random.nextInt(100) < 10) {
                            boolean friendly = random.nextInt(100) < 30;
                            double size = friendly ? 40 : 60;
                            Meteor m = new Meteor(friendly, size);
                            double a = random.nextDouble() * Math.PI * 2;
                            double d = (width / scale) * (0.8 + random.nextDouble() * 0.4);
                            m.x = posX + Math.cos(a) * d;
                            m.y = posY + Math.sin(a) * d;
                            meteors.add(m);
                        }
                    }
                } else {
                    // Tops planets up by one per frame to 60. Below mass 150 each size is 0.2 to
                    // 1.1 × mass, so most are edible; from 150 up, one in five is 1.5 to 3.5 ×
                    // mass and always larger, e.g. 300 to 700 at mass 200.
                    if (planets.size() < 60) {
                        Planet p = new Planet();
                        if (mass < 150) p.size = mass * (0.2 + random.nextDouble() * 0.9);
                        else {
                            if (random.nextInt(100) < 80) p.size = mass * (0.2 + random.nextDouble() * 1.0);
                            else p.size = mass * (1.5 + random.nextDouble() * 2.0);
                        }
                        // Each channel falls in 55..254, so no planet is near-black.
                        p.color = Color.rgb(random.nextInt(200) + 55, random.nextInt(200) + 55, random.nextInt(200) + 55);
                        double a = random.nextDouble() * Math.PI * 2;
                        // Spawn ring radius is 1.2 × max(width, 1000) screen pixels converted to
                        // world units, so it sits at the same screen distance at any zoom.
                        double d = (Math.max(width, 1000) / scale) * 1.2;
                        p.x = posX + Math.cos(a) * d; 
                        p.y = posY + Math.sin(a) * d;
                        // Each velocity component lies in [−2, 2) world units per frame.
                        p.vx = (random.nextDouble() - 0.5) * 4.0;
                        p.vy = (random.nextDouble() - 0.5) * 4.0;
                        planets.add(p);
                    }

                    // At most 10 pickups, with a 3% chance per frame, placed 0.6 to 1.2 ×
                    // max(width, 1000) screen pixels away.
                    if (pickups.size() < 10 && random.nextInt(100) < 3) {
                        Pickup pk = new Pickup();
                        pk.type = random.nextInt(3); 
                        double a = random.nextDouble() * Math.PI * 2;
                        double d = (Math.max(width, 1000) / scale) * (0.6 + random.nextDouble() * 0.6);
                        pk.x = posX + Math.cos(a) * d;
                        pk.y = posY + Math.sin(a) * d;
                        pickups.add(pk);
                    }
                }

                // Removing through the iterator keeps the in-loop removal from throwing
                // ConcurrentModificationException; the same pattern is used for every list below.
                Iterator<Trail> trailIt = trails.iterator();
                while (trailIt.hasNext()) {
                    Trail t = trailIt.next();
                    t.alpha -= 0.05;
                    if (t.alpha <= 0) trailIt.remove();
                }
                
                Iterator<Particle> pit = particles.iterator();
                while(pit.hasNext()) {
                    Particle p = pit.next();
                    p.x += p.vx; p.y += p.vy; p.life -= 0.05;
                    if(p.life <= 0) pit.remove();
                }

                if (inBlackHole) {
                    // Each frame a meteor keeps 99% of its velocity and gains 1.5 toward the
                    // player. Left alone that would approach 150 per frame, so the 40 cap is what
                    // sets top speed.
                    Iterator<Meteor> mit = meteors.iterator();
                    while(mit.hasNext()) {
                        Meteor m = mit.next();
                        m.vx *= 0.99; m.vy *= 0.99;
                        // Distance is measured before this frame's move, so the hit test below
                        // uses the previous position.
                        double dist = Math.hypot(m.x - posX, m.y - posY);
                        double ang = Math.atan2(posY - m.y, posX - m.x);
                        m.vx += Math.cos(ang) * 1.5; m.vy += Math.sin(ang) * 1.5;
                        
                        double mSpeed = Math.hypot(m.vx, m.vy);
                        if (mSpeed > 40) { m.vx = (m.vx / mSpeed) * 40; m.vy = (m.vy / mSpeed) * 40; }

                        m.x += m.vx; m.y += m.vy;

                        // A hit is any meteor whose centre is within mass of the player. A
                        // friendly hit adds 5 stability (97 becomes 100, not 102) and takes 2% of
                        // mass, which also raises the zoom target. The mode still stays black-hole
                        // even if mass drops below 1,000,000.
                        if (dist < mass) {
                            if (m.friendly) {
                                stability = Math.min(100, stability + 5);
                                mass *= 0.98;
                                soundPlayer.playMatchFail(); 
                                spawnParticles(m.x, m.y, Color.RED);
                            } else {
                                stability -= 10;
                                soundPlayer.playBo(); 
                                spawnParticles(m.x, m.y, Color.WHITE);
                            }
                            mit.remove();
                            // Only unfriendly hits lower stability, so ten of them with no
                            // friendly hits in between end the game from 100; the break leaves the
                            // rest of the meteors unprocessed.
                            if (stability <= 0) {
                                gameOver = true;
                                activity.runOnUiThread(new PlanetBossResultRunnable(activity, true, "无法估量", "新宇宙的神", "你引爆了旧宇宙，万物归一", knowledge));
                                break;
                            }
                        }
                    }

                    if (!gameOver) {
                        // Every star is damped 2% per frame, and those within three screen widths
                        // (in world units) are also pulled toward the player, harder for nearer
                        // depths, up to 30 per frame.
                        for (Star s : stars) {
                            s.vx *= 0.98; s.vy *= 0.98; 
                            if (Math.hypot(s.x - posX, s.y - posY) < width / scale * 3) {
                                double ang = Math.atan2(posY - s.y, posX - s.x);
                                s.vx += Math.cos(ang) * 0.1 * s.depth; s.vy += Math.sin(ang) * 0.1 * s.depth;
                                double sSpeed = Math.hypot(s.vx, s.vy);
                                if (sSpeed > 30) { s.vx = (s.vx / sSpeed) * 30; s.vy = (s.vy / sSpeed) * 30; }
                            }
                            s.x += s.vx; s.y += s.vy;
                        }
                    }

                } else {
                    // Ticks down once per frame, and only in normal mode.
                    if (boostTimer > 0) boostTimer--;

                    Iterator<Pickup> pkIt = pickups.iterator();
                    while(pkIt.hasNext()) {
                        Pickup pk = pkIt.next();
                        double dist = Math.hypot(pk.x - posX, pk.y - posY);
                        // Pickups more than 2.5 screen widths away are discarded.
                        if (dist > width / scale * 2.5) { pkIt.remove(); continue; }

                        // The 60 / scale term is the drawn 60 px pickup core in world units, so
                        // contact counts from the core's edge.
                        if (dist < mass + 60 / scale) {
                            // A magnet resets the timer to 600 rather than adding, a second shield
                            // is lost, and knowledge counts every pickup.
                            if (pk.type == 0) boostTimer = 600; 
                            else if (pk.type == 1) hasShield = true;
                            else if (pk.type == 2) knowledge++;
                            soundPlayer.playBo();
                            spawnParticles(pk.x, pk.y, Color.WHITE);
                            pkIt.remove();
                        }
                    }

                    Iterator<Planet> it = planets.iterator();
                    while (it.hasNext()) {
                        Planet p = it.next();
                        double dist = Math.hypot(p.x - posX, p.y - posY);
                        
                        // The magnet pulls only smaller planets within 4 × mass / scale, adding
                        // 0.5 per frame toward the player; since planets have no damping, the pull
                        // builds up over frames.
                        if (boostTimer > 0 && p.size < mass && dist < mass * 4 / scale) {
                            double ang = Math.atan2(posY - p.y, posX - p.x);
                            p.vx += Math.cos(ang) * 0.5; p.vy += Math.sin(ang) * 0.5;
                        }
                        
                        // Distance was taken before this move, so the despawn and collision tests
                        // use the pre-move position.
                        p.x += p.vx; p.y += p.vy;

                        // Planets more than two screen widths away are removed.
                        if (dist > width / scale * 2.0) { it.remove(); continue; }

                        // Circles overlap when centre distance is under the sum of radii; equal
                        // sizes count as edible.
                        if (dist < mass + p.size) {
                            if (mass >= p.size) {
                                soundPlayer.playBo(); 
                                spawnParticles(p.x, p.y, p.color);
                                // Merges by area: the new radius is sqrt(size² + mass²), since π
                                // cancels, e.g. mass 80 absorbing size 60 becomes 100.
                                mass = Math.sqrt((p.size * Math.PI * p.size + mass * Math.PI * mass) / Math.PI);
                                it.remove();
                            } else {
                                // A shield absorbs one larger planet and throws the player 300
                                // world units back against the heading; with no heading there is
                                // no push.
                                if (hasShield) {
                                    hasShield = false; 
                                    soundPlayer.playMatchFail(); 
                                    it.remove();
                                    spawnParticles(p.x, p.y, Color.YELLOW);
                                    posX -= dirX * 300; posY -= dirY * 300;
                                } else {
                                    // Losing ends the planet loop, but this frame still gets drawn
                                    // below.
                                    gameOver = true;
                                    activity.runOnUiThread(new PlanetBossResultRunnable(activity, false, formatMass(mass) + " kg", formatRank(mass), formatComparison(mass), knowledge));
                                    break;
                                }
                            }
                        }
                    }
                }

                // When the surface isn't valid the world still updates; only drawing is skipped.
                if (holder.getSurface().isValid()) {
                    Canvas canvas = holder.lockCanvas();
                    
                    canvas.drawColor(Color.parseColor(inBlackHole ? "#4C0000" : "#0A1931")); 

                    paint.setColor(Color.WHITE);
                    for (Star s : stars) {
                        // Stars are offset by pos × depth, so depth-1 stars move with the world
                        // while depth-0.2 stars drift slowly behind; only stars strictly inside
                        // the screen are drawn.
                        float sx = (float) (centerX + (s.x - posX * s.depth) * scale);
                        float sy = (float) (centerY + (s.y - posY * s.depth) * scale);
                        if (sx > 0 && sx < width && sy > 0 && sy < height) {
                            paint.setAlpha((int)(255 * s.depth)); 
                            canvas.drawCircle(sx, sy, (float)(2 * scale * s.depth), paint);
                        }
                    }

                    if (inBlackHole) {
                        orbitPaint.setColor(Color.WHITE);
                        // Five rings with radii 0.2 to 1.0 screen widths and alpha 50 down to 10.
                        // They rotate at elapsed milliseconds / (20 + 5i) degrees, so the inner
                        // ring turns fastest. save and restore keep the rotation off later draws.
                        for (int i = 0; i < 5; i++) {
                            float r = width * (0.2f + i * 0.2f); 
                            orbitPaint.setAlpha(50 - i * 10);
                            canvas.save();
                            canvas.rotate((float)(System.currentTimeMillis() / (20 + i * 5.0) % 360), centerX, centerY);
                            canvas.drawCircle(centerX, centerY, r, orbitPaint);
                            canvas.restore();
                        }
                    }

                    for (Trail t : trails) {
                        float tx = (float) (centerX + (t.x - posX) * scale); 
                        float ty = (float) (centerY + (t.y - posY) * scale);
                        // Radius is size × scale × alpha, so a trail shrinks as it fades.
                        trailPaint.setColor(inBlackHole ? Color.MAGENTA : Color.parseColor("#FF5722")); 
                        trailPaint.setAlpha((int)(t.alpha * 255));
                        canvas.drawCircle(tx, ty, (float)(t.size * scale * t.alpha), trailPaint);
                    }

                    if (inBlackHole) {
                        // Each meteor gets a tail drawn back along three frames' worth of its
                        // velocity, as wide as half its radius.
                        for (Meteor m : meteors) {
                            float mx = (float) (centerX + (m.x - posX) * scale); 
                            float my = (float) (centerY + (m.y - posY) * scale);
                            float r = (float) (m.radius * scale);
                            paint.setColor(m.friendly ? Color.RED : Color.WHITE);
                            paint.setAlpha(200);
                            canvas.drawCircle(mx, my, r, paint);
                            
                            trailPaint.setColor(paint.getColor());
                            trailPaint.setStrokeWidth(r * 0.5f);
                            float tlX = mx - (float) m.vx * 3f; float tlY = my - (float) m.vy * 3f;
                            canvas.drawLine(mx, my, tlX, tlY, trailPaint);
                        }
                    } else {
                        // pulse swings between 0.7 and 1.0 with a period of about 1.26 s.
                        double time = System.currentTimeMillis();
                        float pulse = (float)(Math.sin(time / 200.0) * 0.15 + 0.85); // 发光呼吸感

                        for (Pickup pk : pickups) {
                            float px = (float) (centerX + (pk.x - posX) * scale); 
                            float py = (float) (centerY + (pk.y - posY) * scale);
                            
                            // Culls pickups whose 60 px core is fully off-screen; the 90 px glow
                            // may still be clipped at the edges.
                            if (px + 60 < 0 || px - 60 > width || py + 60 < 0 || py - 60 > height) continue;

                            // Bobs ±15 px.
                            float bobY = py + (float)Math.sin(time / 300 + pk.phase) * 15;

                            if (pk.type == 0) glowPaint.setColor(Color.parseColor("#00BFFF"));
                            else if (pk.type == 1) glowPaint.setColor(Color.parseColor("#FFD700"));
                            else glowPaint.setColor(Color.parseColor("#FF69B4")); 

                            glowPaint.setAlpha(80);
                            canvas.drawCircle(px, bobY, 90 * pulse, glowPaint);
                            glowPaint.setAlpha(180);
                            canvas.drawCircle(px, bobY, 60, glowPaint);
                            
                            textPaint.setTextSize(72f);
                            textPaint.setTextAlign(Paint.Align.CENTER);
                            Paint.FontMetrics fm = textPaint.getFontMetrics();
                            // ascent is negative, so subtracting half of descent + ascent centres
                            // the glyph on bobY.
                            float textY = bobY - (fm.descent + fm.ascent) / 2;
                            
                            String symbol = pk.type == 0 ? "🧲" : (pk.type == 1 ? "🛡️" : "❓");
                            canvas.drawText(symbol, px, textY, textPaint);
                        }
                        // Restores left alignment, which the HUD text drawn later relies on.
                        textPaint.setTextAlign(Paint.Align.LEFT);
                    }

                    if (!inBlackHole) {
                        for (Planet p : planets) {
                            float px = (float) (centerX + (p.x - posX) * scale); 
                            float py = (float) (centerY + (p.y - posY) * scale);
                            float sr = (float) (p.size * scale);
                            // Culled by bounding box; faces are drawn only when the screen radius
                            // is at least 15 px.
                            if (px + sr > 0 && px - sr < width && py + sr > 0 && py - sr < height) {
                                
                                paint.setColor(p.color);
                                paint.setAlpha(255);
                                canvas.drawCircle(px, py, sr, paint);
                                
                                if (sr >= 15) {
                                    strokePaint.setStrokeWidth(sr * 0.1f);
                                    
                                    // 如果比玩家小，画被“吃掉”的痛苦表情
                                    if (p.size < mass) {
                                        float ew = sr * 0.4f;
                                        float eh = sr * 0.3f;
                                        canvas.drawLine(px - ew, py - eh, px - sr*0.1f, py - sr*0.1f, strokePaint);
                                        canvas.drawLine(px - ew, py + sr*0.1f, px - sr*0.1f, py - sr*0.1f, strokePaint);
                                        canvas.drawLine(px + ew, py - eh, px + sr*0.1f, py - sr*0.1f, strokePaint);
                                        canvas.drawLine(px + ew, py + sr*0.1f, px + sr*0.1f, py - sr*0.1f, strokePaint);
                                    } else {
                                        // 不比玩家小的星球：画微笑表情
                                        float ew = sr * 0.4f; 
                                        float eh = sr * 0.2f;
                                        // 左眼
                                        canvas.drawLine(px - ew, py - eh, px - sr*0.1f, py - sr*0.1f, strokePaint);
                                        // 右眼
                                        canvas.drawLine(px + ew, py - eh, px + sr*0.1f, py - sr*0.1f, strokePaint);
                                        // 微笑嘴巴
                                        RectF r = new RectF(px - sr*0.3f, py - sr*0.1f, px + sr*0.3f, py + sr*0.3f);
                                        canvas.drawArc(r, 0, 180, false, strokePaint);
                                    }
                                }
                            }
                        }
                    }

                    for (Particle p : particles) {
                        float px = (float) (centerX + (p.x - posX) * scale); 
                        float py = (float) (centerY + (p.y - posY) * scale);
                        trailPaint.setColor(p.color);
                        trailPaint.setAlpha((int)(p.life * 255));
                        canvas.drawCircle(px, py, (float)(10 * scale * p.life), trailPaint);
                    }

                    // pr is the player's screen radius; the boost ring sits at 4 × pr and the
                    // shield ring 15 px outside it.
                    float pr = (float) (mass * scale);
                    if (boostTimer > 0) {
                        ringPaint.setColor(Color.parseColor("#00BFFF")); 
                        canvas.drawCircle(centerX, centerY, pr * 4, ringPaint);
                    }
                    if (hasShield) {
                        ringPaint.setColor(Color.parseColor("#FFD700")); 
                        canvas.drawCircle(centerX, centerY, pr + 15, ringPaint);
                    }

                    paint.setColor(inBlackHole ? Color.BLACK : Color.parseColor("#FF5722")); 
                    canvas.drawCircle(centerX, centerY, pr, paint);

                    strokePaint.setStrokeWidth(pr * 0.08f);
                    if (inBlackHole) {
                        // 黑洞形态：脉动的瞳孔
                        float pulse2 = (float)(Math.sin(System.currentTimeMillis() / 200.0) * 0.15 + 0.85);
                        strokePaint.setStyle(Paint.Style.FILL);
                        strokePaint.setColor(Color.RED); // 让瞳孔变成致命的红色
                        canvas.drawCircle(centerX, centerY, pr * 0.4f * pulse2, strokePaint); // 瞳孔膨胀
                        strokePaint.setColor(Color.BLACK);
                        canvas.drawCircle(centerX, centerY, pr * 0.2f * pulse2, strokePaint); // 中间黑点
                        strokePaint.setColor(Color.WHITE); // 恢复
                    } else {
                        // 普通表情
                        strokePaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(centerX - pr * 0.3f, centerY - pr * 0.1f, pr * 0.1f, strokePaint); // 左眼
                        canvas.drawCircle(centerX + pr * 0.3f, centerY - pr * 0.1f, pr * 0.1f, strokePaint); // 右眼
                        // Restoring STROKE matters for the next frame, whose planet smiles use
                        // drawArc with this paint and would otherwise be filled.
                        strokePaint.setStyle(Paint.Style.STROKE);
                        RectF faceR = new RectF(centerX - pr * 0.4f, centerY - pr * 0.1f, centerX + pr * 0.4f, centerY + pr * 0.4f);
                        canvas.drawArc(faceR, 20, 140, false, strokePaint); 
                    }

                    if (inBlackHole) {
                        textPaint.setTextSize(60f); 
                        textPaint.setColor(Color.WHITE);
                        canvas.drawText("宇宙稳定度", 50, 80, textPaint);
                        paint.setColor(Color.DKGRAY);
                        canvas.drawRect(new RectF(50, 100, width - 50, 150), paint);
                        paint.setColor(Color.CYAN);
                        // Bar length is proportional to stability, e.g. 50 on a 1080 px screen
                        // ends at 50 + 490 = 540.
                        canvas.drawRect(new RectF(50, 100, 50 + (width - 100) * (float)(stability / 100), 150), paint);
                    } else {
                        textPaint.setTextSize(50f); 
                        textPaint.setColor(Color.WHITE);
                        canvas.drawText(formatRank(mass), 50, 80, textPaint);
                        textPaint.setTextSize(45f); 
                        textPaint.setColor(Color.parseColor("#AEEEEE"));
                        canvas.drawText("质量: " + formatMass(mass) + " kg", 50, 140, textPaint);
                        textPaint.setColor(Color.parseColor("#FFD700"));
                        canvas.drawText(formatComparison(mass), 50, 200, textPaint);
                        textPaint.setColor(Color.parseColor("#FF69B4")); // 知识用粉色高亮
                        canvas.drawText("收集知识: " + knowledge + " 个", 50, 260, textPaint);
                    }

                    // Must pair with the lockCanvas above to post the frame and release the
                    // surface.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Frames take 16 ms plus the work time, so the rate stays below 60 per second. Any
            // exception, interruption included, is ignored, so only running going false ends the
            // loop.
            try { Thread.sleep(16); } catch (Exception e) {} 
        }
    }

    /**
     * Below 10,000 the mass is truncated to a whole number. Up to 100,000,000 it is divided by
     * 10,000 with the 万 unit, e.g. 123456 gives "12.35 万", and above that by 100,000,000 with 亿.
     * String.format uses the default locale's decimal separator.
     */
    public static String formatMass(double mass) {
        if (mass < 10000) return String.valueOf((long) mass);
        else if (mass < 100000000) return String.format("%.2f 万", mass / 10000.0);
        else return String.format("%.2f 亿", mass / 100000000.0);
    }

    /**
     * Bands are checked by upper bound in order. Between 200,000 and 1,000,000 the sun count is
     * mass / 300,000, e.g. 450,000 gives 1.5.
     */
    public static String formatComparison(double mass) {
        if (mass < 300) return "相当于: 一辆卡车 🚛";
        else if (mass < 2000) return "相当于: 一座铁塔 🗼";
        else if (mass < 15000) return "相当于: 月球 🌕";
        else if (mass < 50000) return "相当于: 地球 🌍";
        else if (mass < 200000) return "相当于: 木星 🪐";
        else if (mass < 1000000) return String.format("相当于: %.1f 个太阳 ☀️", mass / 300000.0);
        else return "相当于: 连光都能吸走的黑洞 🕳️";
    }

    /**
     * Ten bands where the first matching upper bound wins, so a boundary value falls into the
     * higher band, e.g. mass 100 gets the second rank.
     */
    public static String formatRank(double mass) {
        if (mass < 100) return "称号: 宇宙尘埃 💨";
        else if (mass < 500) return "称号: 燃烧的流星 ☄️";
        else if (mass < 3000) return "称号: 狂野小行星 🌑";
        else if (mass < 10000) return "称号: 孤寂的矮行星";
        else if (mass < 30000) return "称号: 类地行星 🌍";
        else if (mass < 100000) return "称号: 气态巨行星 🪐";
        else if (mass < 300000) return "称号: 黯淡的红矮星 🔴";
        else if (mass < 600000) return "称号: 耀眼的黄矮星 ☀️";
        else if (mass < 1000000) return "称号: 狂暴的蓝巨星 🔵";
        else return "称号: 吞噬一切的黑洞 🌌";
    }
}
