/*
 * Runs a grow-by-eating space game on a SurfaceView. The player is a circle that is always drawn
 * at the screen center, at world position camX/camY. run is the game loop on its own thread; each
 * pass updates zoom and camera, spawns asteroids and bonuses, ages effects, resolves pickups and
 * collisions, draws one frame and sleeps 16 ms. onTouchEvent, on the UI thread, writes the
 * steering vector dirX/dirY that the loop reads. onSizeChanged supplies the screen size and stars,
 * and the loop idles until that size is positive. When a larger asteroid hits an unshielded
 * player, the loop pauses and posts a PlanetResultRunnable to the activity's UI thread.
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

import app.quiz2.SoundEffects;

import com.melvovex.studybox.activity.game.PlanetActivity;

import app.game.PlanetResultRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class PlanetView2 extends SurfaceView implements Runnable {
    
    public SurfaceHolder holder;
    /**
     * run loops only while this is true; nothing in this class sets it.
     */
    public boolean running;
    public Thread gameThread;
    /**
     * The constructor casts its Context to this type, so the view must be created with a
     * PlanetActivity as context or construction throws ClassCastException.
     */
    public PlanetActivity activity;
    public SoundEffects sound;
    public int screenWidth, screenHeight;
    public float centerX, centerY;
    /**
     * Set true at game over. It stops touch steering and world updates, and it is never cleared
     * here.
     */
    public boolean paused = false;
    public Paint paint, ringPaint, strokePaint, textPaint, particlePaint, bonusPaint;
    public Random random;
    
    // --- 物理与镜头 ---
    public double zoom = 1.0, camX = 0, camY = 0;
    /**
     * mass is both the player's world radius and the shown mass. dirX/dirY is a unit vector, or
     * (0,0) until the first touch, which leaves the player still.
     */
    public double mass = 80.0, dirX = 0, dirY = 0;
    
    // --- 状态与道具 ---
    public boolean shieldActive = false; // 护盾
    /**
     * Counts down by one per loop pass; a magnet pickup sets it to 600 passes.
     */
    public int boostTicks = 0;           // 磁铁剩余帧数
    public int collected = 0;            // 收集知识数
    
    // --- 实体集合 ---
    public ArrayList asteroids = new ArrayList();
    public ArrayList stars = new ArrayList();
    public ArrayList particles = new ArrayList();
    public ArrayList trails = new ArrayList();
    public ArrayList bonuses = new ArrayList();

    /**
     * Builds all paints once. strokePaint is shared by the asteroid and player faces, which reset
     * its width (and, for the player, its style) before each use.
     */
    public PlanetView2(Context context) {
        super(context);
        this.activity = (PlanetActivity) context;
        this.holder = getHolder();
        this.sound = new SoundEffects(context);
        this.random = new Random();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(8f);

        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(5f);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setStyle(Paint.Style.FILL);
        
        this.particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bonusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bonusPaint.setStyle(Paint.Style.FILL);
    }

    // --- 内部类定义 ---
    public final class Star { public double posX, posY, depth; public Star(double x, double y, double d) { posX = x; posY = y; depth = d; } }
    /**
     * life starts at 1.0 and the loop subtracts 0.05 per pass, so a dot lasts 20 passes while its
     * drawn radius and alpha shrink. radius is the player's mass when it was created.
     */
    public final class TrailDot { public double posX, posY, radius, life = 1.0; public TrailDot(double x, double y, double r) { posX = x; posY = y; radius = r; } }
    /**
     * Moves by its velocity each pass and fades over 20 passes, like TrailDot.
     */
    public final class Particle { public double posX, posY, velX, velY, life = 1.0; public int color; public Particle(double x, double y, double vx, double vy, int c) { posX = x; posY = y; velX = vx; velY = vy; color = c; } }
    
    /**
     * Has no constructor; the loop fills every field when it spawns one.
     */
    public final class Asteroid { 
        public double posX, posY, velX, velY, radius; public int color; 
    }
    
    public final class Bonus { 
        public double posX, posY, phase; public int kind; // kind: 0=磁铁, 1=护盾, 2=收集知识
        /**
         * A random phase in [0, 2π) keeps the bonuses from bobbing in step on screen.
         */
        public Bonus() { phase = random.nextDouble() * Math.PI * 2; }
    }

    // --- 生成粒子特效 ---
    public final void spawnParticles(double x, double y, int color) {
        // Eight particles in random directions at speeds from 2 to 7 world units per pass.
        for (int i = 0; i < 8; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double speed = 2.0 + random.nextDouble() * 5.0;
            particles.add(new Particle(x, y, Math.cos(angle) * speed, Math.sin(angle) * speed, color));
        }
    }

    // --- 视图生命周期 ---
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.screenWidth = w; this.screenHeight = h;
        this.centerX = w / 2f; this.centerY = h / 2f;
        // Every size change replaces the stars with 250 new ones. They are spread over four screen
        // widths and heights around the world origin, with depth between 0.2 and 1.0.
        this.stars.clear();
        // Star x lies in [-2w, 2w) and y in [-2h, 2h). Depth in [0.2, 1.0) scales each star's
        // parallax, alpha and size when drawn.
        for (int i = 0; i < 250; i++) {
            this.stars.add(new Star(random.nextDouble() * w * 4 - w * 2, random.nextDouble() * h * 4 - h * 2, 0.2 + random.nextDouble() * 0.8));
        }
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed (true) after game over, but no longer change direction.
        if (this.paused) return true;
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Direction runs from the screen center, where the player is drawn. Touching at
            // center+(30, 40) gives dist 50 and dir (0.6, 0.8). A touch exactly at the center
            // keeps the previous direction instead of dividing by zero.
            double dx = event.getX() - this.centerX; double dy = event.getY() - this.centerY;
            double dist = Math.hypot(dx, dy);
            if (dist > 0) { this.dirX = dx / dist; this.dirY = dy / dist; }
        }
        return true;
    }

    // --- 核心游戏循环 ---
    public void run() {
        while (this.running) {
            // Idles while paused or before onSizeChanged has run. After game over it stays here
            // until running becomes false.
            if (this.paused || screenWidth <= 0 || screenHeight <= 0) { try { Thread.sleep(16); } catch (Exception e) {} continue; }
            
            // Zoom eases 5% of the gap per pass toward 80/mass. At mass 160 the target is 0.5, so
            // the world shrinks on screen as the player grows.
            double targetZoom = 80.0 / this.mass;
            this.zoom += (targetZoom - this.zoom) * 0.05;
            
            // Speed falls with mass and has a floor of 8: mass 80 gives 18.4. Dividing by zoom
            // makes the on-screen movement about baseSpeed pixels per pass at any size.
            double baseSpeed = Math.max(8.0, 20.0 - this.mass / 50.0); 
            this.camX += (this.dirX * baseSpeed) / this.zoom; 
            this.camY += (this.dirY * baseSpeed) / this.zoom;

            // 1. 尾迹生成
            if (random.nextInt(3) == 0 && (this.dirX != 0 || this.dirY != 0)) {
                this.trails.add(new TrailDot(this.camX, this.camY, this.mass));
            }

                // 2. 按当前质量随机生成不同大小的行星
                if (this.asteroids.size() < 60) {
                    Asteroid ast = new Asteroid();
                    
                    // 行星大小以当前质量为基准
                    double baseRef = this.mass;
                    if (baseRef < 150) {
                        ast.radius = baseRef * (0.2 + random.nextDouble() * 0.9);
                    } else {
                        double chance = random.nextInt(100);
                        if (chance < 80) {
                            // 80% 出现 0.2~1.2 倍大小的目标
                            ast.radius = baseRef * (0.2 + random.nextDouble());
                        } else {
                            // 20% 出现 1.5~3.5 倍大小的巨型目标
                            ast.radius = baseRef * (1.5 + random.nextDouble() * 2.0);
                        }
                    }
                // Each channel is in [55, 254], which keeps asteroids from being near black
                // against the background.
                ast.color = Color.rgb(random.nextInt(200) + 55, random.nextInt(200) + 55, random.nextInt(200) + 55);
                double ang = random.nextDouble() * Math.PI * 2;
                // Spawns on a ring 1.2 × max(screenWidth, 1000) / zoom around the player. With
                // width 1080 and zoom 0.5 that is 2592 world units out.
                double dist = (Math.max(screenWidth, 1000) / this.zoom) * 1.2; 
                ast.posX = this.camX + Math.cos(ang) * dist; 
                ast.posY = this.camY + Math.sin(ang) * dist;
                // Each velocity component is in [-2, 2) world units per pass.
                ast.velX = (random.nextDouble() - 0.5) * 4.0; 
                ast.velY = (random.nextDouble() - 0.5) * 4.0;
                this.asteroids.add(ast);
            }

            // 3. 随机生成道具 (每帧 3% 概率生成一个)
            if (this.bonuses.size() < 10 && random.nextInt(100) < 3) {
                Bonus b = new Bonus();
                b.kind = random.nextInt(3); // 3种道具
                double ang = random.nextDouble() * Math.PI * 2;
                double dist = (Math.max(screenWidth, 1000) / this.zoom) * (0.6 + random.nextDouble() * 0.6); // 在视野稍外生成
                b.posX = this.camX + Math.cos(ang) * dist;
                b.posY = this.camY + Math.sin(ang) * dist;
                this.bonuses.add(b);
            }

            // 4. 粒子、尾迹与时效更新
            Iterator trIt = this.trails.iterator(); while (trIt.hasNext()) { TrailDot t = (TrailDot)trIt.next(); t.life -= 0.05; if (t.life <= 0) trIt.remove(); }
            Iterator prIt = this.particles.iterator(); while (prIt.hasNext()) { Particle p = (Particle)prIt.next(); p.posX += p.velX; p.posY += p.velY; p.life -= 0.05; if (p.life <= 0) prIt.remove(); }
            if (this.boostTicks > 0) this.boostTicks--;

            // 5. 道具拾取判定
            Iterator bIt = this.bonuses.iterator();
            while (bIt.hasNext()) {
                Bonus b = (Bonus) bIt.next();
                double dist = Math.hypot(b.posX - this.camX, b.posY - this.camY);
                // Bonuses farther than 2.5 screen widths (in world units) are discarded.
                if (dist > (screenWidth / this.zoom) * 2.5) { bIt.remove(); continue; } // 飞出太远销毁
                
                // 玩家接触到道具 (拾取范围: 玩家半径 + 道具半径)
                if (dist < (this.mass + 60 / this.zoom)) {
                    // A magnet resets the countdown rather than adding to it. A shield is a single
                    // flag, so a second shield does not stack; only collected accumulates.
                    if (b.kind == 0) this.boostTicks = 600; // 磁铁持续 600 帧
                    else if (b.kind == 1) this.shieldActive = true; // 获得护盾
                    else if (b.kind == 2) this.collected++; // 科普记录
                    
                    this.sound.playBo(); 
                    spawnParticles(b.posX, b.posY, Color.WHITE);
                    bIt.remove();
                }
            }

            // 6. 行星物理与碰撞
            Iterator it = this.asteroids.iterator();
            while (it.hasNext()) {
                Asteroid a = (Asteroid) it.next();
                double dist = Math.hypot(a.posX - this.camX, a.posY - this.camY);
                
                // 磁铁效果：磁铁生效时吸附比自己小的行星
                if (this.boostTicks > 0 && a.radius < this.mass && dist < (this.mass * 4) / this.zoom) {
                    double ang = Math.atan2(this.camY - a.posY, this.camX - a.posX);
                    a.velX += Math.cos(ang) * 0.5; a.velY += Math.sin(ang) * 0.5;
                }

                // dist was measured before this move, so the cull and collision tests below use
                // the asteroid's position from the start of the pass.
                a.posX += a.velX; a.posY += a.velY;
                if (dist > (screenWidth / this.zoom) * 2.0) { it.remove(); continue; }
                
                // Circles overlap when their center distance is under the sum of the radii. Equal
                // size counts as edible. Absorbing keeps total area, so the new radius is sqrt(r²
                // + m²): mass 80 eating radius 60 becomes 100.
                if (dist < (this.mass + a.radius)) {
                    if (this.mass >= a.radius) {
                        this.sound.playBo(); spawnParticles(a.posX, a.posY, a.color);
                        this.mass = Math.sqrt((3.141592653589793 * a.radius * a.radius + 3.141592653589793 * this.mass * this.mass) / 3.141592653589793);
                        it.remove();
                    } else {
                        // The shield is spent on one larger asteroid. That asteroid is removed and
                        // the player is pushed 300 world units back against its direction.
                        if (this.shieldActive) { // 护盾弹开效果
                            this.shieldActive = false; sound.playMatchFail(); 
                            it.remove(); spawnParticles(a.posX, a.posY, Color.YELLOW);
                            this.camX -= this.dirX * 300; this.camY -= this.dirY * 300;
                        } else { 
                            // Game over: the loop pauses and the result runnable gets the mass
                            // text, title, equivalent and collected count.
                            this.paused = true; 
                            String title = formatMass(this.mass) + " kg";
                             
                            this.activity.runOnUiThread(new PlanetResultRunnable(
                                    this.activity, title, formatTitle(this.mass), formatEquivalent(this.mass), 
                                    collected
                            ));
                            // Leaves only the asteroid loop; this pass still draws its frame, and
                            // later passes idle on paused.
                            break; 
                        }
                    }
                }
            }

            // --- 绘制画面 ---
            if (!this.holder.getSurface().isValid()) { try { Thread.sleep(16); } catch (Exception e) { } continue; }
            Canvas canvas = this.holder.lockCanvas();
            canvas.drawColor(Color.parseColor("#0A1931")); 

            this.paint.setColor(Color.WHITE);
            Iterator sIt = this.stars.iterator();
            while (sIt.hasNext()) {
                Star s = (Star) sIt.next();
                // Stars shift by cam × depth, so stars with smaller depth drift less and read as
                // farther away. Only stars inside the screen are drawn.
                float sx = (float)(this.centerX + (s.posX - this.camX * s.depth) * this.zoom);
                float sy = (float)(this.centerY + (s.posY - this.camY * s.depth) * this.zoom);
                if (sx > 0 && sx < screenWidth && sy > 0 && sy < screenHeight) {
                    this.paint.setAlpha((int)(s.depth * 255)); 
                    canvas.drawCircle(sx, sy, (float)(2.0 * this.zoom * s.depth), this.paint);
                }
            }

            Iterator trDrawIt = this.trails.iterator();
            while (trDrawIt.hasNext()) {
                TrailDot t = (TrailDot) trDrawIt.next();
                float dx = (float)(this.centerX + (t.posX - this.camX) * this.zoom);
                float dy = (float)(this.centerY + (t.posY - this.camY) * this.zoom);
                this.particlePaint.setColor(Color.parseColor("#FF5722")); 
                this.particlePaint.setAlpha((int)(t.life * 255));
                // The trail radius is the mass when it was dropped, scaled by zoom, and shrinks
                // with life.
                canvas.drawCircle(dx, dy, (float)(t.radius * this.zoom * t.life), this.particlePaint);
            }

            // 绘制道具 (卡通发光效果)
            long now = System.currentTimeMillis();
            // The glow factor swings between 0.7 and 1.0, so the halo radius varies from 63 to 90
            // px.
            float glowPulse = (float)(0.85 + 0.15 * Math.sin(now / 200.0));
            Iterator bDrawIt = this.bonuses.iterator();
            while (bDrawIt.hasNext()) {
                Bonus b = (Bonus) bDrawIt.next();
                float bx = (float)(this.centerX + (b.posX - this.camX) * this.zoom);
                float by = (float)(this.centerY + (b.posY - this.camY) * this.zoom);
                // The 60 px margin (the body radius) skips bonuses that are fully off screen; the
                // check is made before the bobbing offset.
                if (bx + 60 < 0 || bx - 60 > screenWidth || by + 60 < 0 || by - 60 > screenHeight) continue;
                
                // 浮动奖励道具
                by += (float) Math.sin(now / 300.0 + b.phase) * 15;
                
                if (b.kind == 0) this.bonusPaint.setColor(Color.parseColor("#00BFFF")); // 蓝
                else if (b.kind == 1) this.bonusPaint.setColor(Color.parseColor("#FFD700")); // 黄
                else this.bonusPaint.setColor(Color.parseColor("#FF69B4")); // 粉
                
                // 灵动外发光 (脉动)
                this.bonusPaint.setAlpha(80); 
                canvas.drawCircle(bx, by, 90 * glowPulse, this.bonusPaint);
                // 固定主体
                this.bonusPaint.setAlpha(180); 
                canvas.drawCircle(bx, by, 60, this.bonusPaint);
                
                // 画道具内部的 Emoji 图标
                this.textPaint.setTextSize(72);
                this.textPaint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fm = this.textPaint.getFontMetrics();
                // Moves the baseline by half of ascent + descent so the icon is centered
                // vertically on by.
                float bTextY = by - (fm.descent + fm.ascent) / 2;
                String bIcon = b.kind == 0 ? "🧲" : (b.kind == 1 ? "🛡️" : "❓");
                canvas.drawText(bIcon, bx, bTextY, this.textPaint);
            }
            // Restores left alignment because the HUD text below uses the same paint at x = 50.
            this.textPaint.setTextAlign(Paint.Align.LEFT);

            Iterator draIt = this.asteroids.iterator();
            while (draIt.hasNext()) {
                Asteroid a = (Asteroid) draIt.next();
                float ax = (float)(this.centerX + (a.posX - this.camX) * this.zoom); float ay = (float)(this.centerY + (a.posY - this.camY) * this.zoom); float ar = (float)(a.radius * this.zoom);
                // Draws only asteroids whose bounding box overlaps the screen.
                if (ax + ar > 0 && ax - ar < screenWidth && ay + ar > 0 && ay - ar < screenHeight) {
                    this.paint.setColor(a.color); this.paint.setAlpha(255); canvas.drawCircle(ax, ay, ar, this.paint);
                    // --- 在屏幕上足够大的行星上画表情 ---
                    if (ar >= 15) {
                        strokePaint.setStrokeWidth(ar * 0.1f);
                        if (a.radius < this.mass) { // 小于自己：开心可爱 (>_<)
                            float eyeXOff = ar * 0.4f; float eyeYOff = ar * 0.3f;
                            canvas.drawLine(ax - eyeXOff, ay - eyeYOff, ax - strokePaint.getStrokeWidth(), ay - strokePaint.getStrokeWidth(), strokePaint);
                            canvas.drawLine(ax - eyeXOff, ay + strokePaint.getStrokeWidth(), ax - strokePaint.getStrokeWidth(), ay - strokePaint.getStrokeWidth(), strokePaint);
                            canvas.drawLine(ax + eyeXOff, ay - eyeYOff, ax + strokePaint.getStrokeWidth(), ay - strokePaint.getStrokeWidth(), strokePaint);
                            canvas.drawLine(ax + eyeXOff, ay + strokePaint.getStrokeWidth(), ax + strokePaint.getStrokeWidth(), ay - strokePaint.getStrokeWidth(), strokePaint);
                        } else { // 大于自己：紧张表情
                            float eyeXOff = ar * 0.4f; float eyeY = ay - strokePaint.getStrokeWidth();
                            canvas.drawLine(ax - eyeXOff, ay - ar * 0.2f, ax - strokePaint.getStrokeWidth(), eyeY, strokePaint);
                            canvas.drawLine(ax + eyeXOff, ay - ar * 0.2f, ax + strokePaint.getStrokeWidth(), eyeY, strokePaint);
                            // An arc from 0° sweeping 180° draws the lower half of the oval.
                            RectF mRect = new RectF(ax - ar*0.3f, eyeY, ax + ar*0.3f, ay + ar*0.3f);
                            canvas.drawArc(mRect, 0, 180, false, strokePaint);
                        }
                    }
                }
            }

            Iterator pDrawIt = this.particles.iterator();
            while (pDrawIt.hasNext()) {
                Particle p = (Particle) pDrawIt.next();
                float px = (float)(this.centerX + (p.posX - this.camX) * this.zoom); float py = (float)(this.centerY + (p.posY - this.camY) * this.zoom);
                this.particlePaint.setColor(p.color); this.particlePaint.setAlpha((int)(p.life * 255)); canvas.drawCircle(px, py, (float)(10.0 * this.zoom * p.life), this.particlePaint);
            }

            // 玩家本体绘制开始
            float pr = (float)(this.mass * this.zoom);
            
            // 1. 磁铁：蓝色光圈
            if (this.boostTicks > 0) {
                ringPaint.setColor(Color.parseColor("#00BFFF"));
                canvas.drawCircle(this.centerX, this.centerY, pr * 4, ringPaint);
            }
            // 2. 护盾：金色闪圈
            if (this.shieldActive) {
                ringPaint.setColor(Color.parseColor("#FFD700"));
                canvas.drawCircle(this.centerX, this.centerY, pr + 15, ringPaint);
            }

            // 3. 玩家主体
            this.paint.setColor(Color.parseColor("#FF5722")); canvas.drawCircle(this.centerX, this.centerY, pr, this.paint);
            
            // 4. 玩家表情 (眼睛与微笑)
            strokePaint.setStrokeWidth(pr * 0.08f); 
            // FILL turns the eye circles solid. STROKE is restored afterwards so the mouth arc,
            // and next pass's asteroid arcs, draw as lines.
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(this.centerX - pr * 0.3f, this.centerY - pr * 0.1f, pr * 0.1f, strokePaint);
            canvas.drawCircle(this.centerX + pr * 0.3f, this.centerY - pr * 0.1f, pr * 0.1f, strokePaint);
            strokePaint.setStyle(Paint.Style.STROKE); 
            RectF mouthRect = new RectF(this.centerX - pr * 0.4f, this.centerY - pr * 0.1f, this.centerX + pr * 0.4f, this.centerY + pr * 0.4f);
            // The 140° sweep from 20° spans the lower part of the oval, giving a smile.
            canvas.drawArc(mouthRect, 20, 140, false, strokePaint); // 微笑嘴型

            // 5. 顶部文字信息
            textPaint.setTextSize(50); textPaint.setColor(Color.WHITE);
            // HUD lines are spaced 60 px apart, from y = 80 to y = 260.
            canvas.drawText(formatTitle(this.mass), 50, 80, textPaint);
            
            textPaint.setTextSize(45); textPaint.setColor(Color.parseColor("#AEEEEE"));
            canvas.drawText("质量: " + formatMass(this.mass) + " kg", 50, 140, textPaint);
            
            textPaint.setColor(Color.parseColor("#FFD700")); // 金色
            canvas.drawText(formatEquivalent(this.mass), 50, 200, textPaint);
               
            // 6. 道具收集状态提示
            textPaint.setColor(Color.parseColor("#FF69B4"));
            String st = "收集知识: " + this.collected + " 个";
            canvas.drawText(st, 50, 260, textPaint);

            // Every lockCanvas in this loop is paired with this post before the pass sleeps.
            this.holder.unlockCanvasAndPost(canvas);
            try { Thread.sleep(16); } catch (Exception e) { }
        }
    }

    /**
     * Under 10000 the value is truncated to a whole number (9999.7 gives 9999). Below 1e8 it is
     * shown in units of 10⁴ with two decimals (25000 gives 2.50 万), and beyond that in units of
     * 10⁸. String.format uses the default locale.
     */
    public static String formatMass(double mass) {
        if (mass < 10000) {
            return String.valueOf((long) mass);
        }
        if (mass < 100000000) {
            return String.format("%.2f 万", mass / 10000.0);
        }
        return String.format("%.2f 亿", mass / 100000000.0);
    }

    /**
     * Thresholds are checked in ascending order and the first bound above the mass wins, so 250
     * falls in the third tier. Mass of 1000000 or more gets the final title.
     */
    public static String formatTitle(double mass) {
        if (mass < 100) return "称号: 迷茫的宇宙尘埃 💨";
        if (mass < 200) return "称号: 游荡的太空碎石 🪨";
        if (mass < 500) return "称号: 燃烧的流星 ☄️";
        if (mass < 1000) return "称号: 狂野小行星 🌑";
        if (mass < 3000) return "称号: 拖着尾巴的彗星 🧊";
        if (mass < 10000) return "称号: 孤寂的矮行星 冥王星级";
        if (mass < 30000) return "称号: 坚硬的类地行星 🌍";
        if (mass < 100000) return "称号: 庞大的气态巨行星 🪐";
        if (mass < 300000) return "称号: 黯淡的红矮星 🔴";
        if (mass < 600000) return "称号: 耀眼的黄矮星 ☀️";
        if (mass < 1000000) return "称号: 狂暴的蓝巨星 🔵";
        return "称号: 吞噬一切的黑洞 🌌";
    }

    /**
     * Checked in the same ascending order. Between 200000 and 1000000 the count of suns is mass /
     * 300000 with one decimal, so 450000 gives 1.5.
     */
    public static String formatEquivalent(double mass) {
        if (mass < 120) return "相当于: 一个成年人 🚶";
        if (mass < 300) return "相当于: 一辆重型卡车 🚛";
        if (mass < 800) return "相当于: 一架波音客机 ✈️";
        if (mass < 2000) return "相当于: 东方明珠广播电视塔 🗼";
        if (mass < 5000) return "相当于: 珠穆朗玛峰 ⛰️";
        if (mass < 15000) return "相当于: 月球 🌕";
        if (mass < 50000) return "相当于: 我们美丽的地球 🌍";
        if (mass < 200000) return "相当于: 巨大的木星 🪐";
        if (mass < 1000000) return String.format("相当于: %.1f 个太阳 ☀️", mass / 300000.0);
        return "相当于: 连光都能吸走的黑洞 🕳️";
    }
}
