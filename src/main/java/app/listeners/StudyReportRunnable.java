/*
 * Either opens the study record (mode 0) or, for any other mode, draws a 1080 by 1440 share card,
 * saves it and shows it in a result dialog. The card is drawn top to bottom with a running y
 * cursor: title and date, round avatar, name and streak, this week's study days and practice
 * counts, a four-cell statistics strip, an encouragement line, and a footer with a rounded logo.
 * Counts come from StudyStats and the profile from AvatarProfile. The saved file is turned into a
 * content Uri through FileProvider so the dialog can offer sharing next to saving.
 */
package app.listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.StudyAchievementActivity;
import com.melvovex.studybox.activity.StudyRecordActivity;

import app.quiz2.ShareImages;
import app.quiz2.StudyStats;
import app.ui.AvatarProfile;
import app.ui.PaperResultDialog;

import java.io.File;
import java.util.Calendar;

/** Runnables for StudyAchievementActivity: open the study record, or build and show the share card. */
public final class StudyReportRunnable implements Runnable {

    private final int mode;
    private final StudyAchievementActivity activity;

    public StudyReportRunnable(StudyAchievementActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: { // open the study record
                activity.startActivity(new Intent(activity, StudyRecordActivity.class));
                break;
            }
            default: // build and show the share card
                {
                Typeface sb = ShareImages.serifBold;
                // The card size is fixed in pixels, and later x positions are worked out from W,
                // such as the centered avatar at (1080 - 120) / 2 = 480.
                int W = 1080, H = 1440;
                Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                c.drawColor(0xFFF9F6EE);
                // 装饰细框
                Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
                frame.setStyle(Paint.Style.STROKE); frame.setStrokeWidth(2); frame.setColor(0xFFE5DBC4);
                // The frame sits 48 px inside every edge, giving a 984 by 1344 rectangle.
                c.drawRect(48, 48, W - 48, H - 48, frame);

                Calendar cal = Calendar.getInstance();
                int y = 155;
                ShareImages.drawCenteredText(c, "我的学习印记", y, 40, sb, 0xFF2E2A24); y += 50;
                // Calendar.MONTH is zero-based, so 1 is added to show the calendar month.
                ShareImages.drawCenteredText(c, cal.get(Calendar.YEAR) + " 年 " + (cal.get(Calendar.MONTH) + 1) + " 月 "
                        + cal.get(Calendar.DAY_OF_MONTH) + " 日 · 成长记录", y, 28, null, 0xFF8A8172); y += 40;
                ShareImages.drawDivider(c, y); y += 25;

                // ★ 头像（代码画圆形）
                Bitmap avatarBmpRaw = null;
                // Any failure while reading or drawing the avatar is swallowed, and the card is
                // drawn without it.
                try {
                    int avRes = AvatarProfile.getSavedAvatarRes(activity);
                    Bitmap src = BitmapFactory.decodeResource(activity.getResources(), avRes);
                    if (src != null) {
                        int sz = 120; // 头像大小
                        avatarBmpRaw = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
                        Canvas ac = new Canvas(avatarBmpRaw);
                        // 圆形裁剪
                        android.graphics.Path cp = new android.graphics.Path();
                        cp.addCircle(sz / 2f, sz / 2f, sz / 2f, android.graphics.Path.Direction.CW);
                        ac.clipPath(cp);
                        // 居中缩放填充
                        float scale = Math.max(sz / (float) src.getWidth(), sz / (float) src.getHeight());
                        int sw = Math.round(src.getWidth() * scale), sh = Math.round(src.getHeight() * scale);
                        int left = (sz - sw) / 2, top = (sz - sh) / 2;
                        ac.drawBitmap(src, new Rect(0,0,src.getWidth(),src.getHeight()),
                                new Rect(left, top, left + sw, top + sh), new Paint(Paint.ANTI_ALIAS_FLAG));
                        // 描边
                        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
                        ring.setStyle(Paint.Style.STROKE); ring.setStrokeWidth(3); ring.setColor(0xFFE5DBC4);
                        // The radius is 2 px short of the clip so the whole 3 px stroke, spanning
                        // radii 56.5 to 59.5, stays within the clipped circle.
                        ac.drawCircle(sz / 2f, sz / 2f, sz / 2f - 2, ring);
                    }
                } catch (Exception ignored) {
                    avatarBmpRaw = null;
                }
                if (avatarBmpRaw != null) {
                    c.drawBitmap(avatarBmpRaw, (W - 120) / 2f, y, null);
                }
                // Space for the avatar is reserved even when it could not be drawn, so the layout
                // below does not move.
                y += 120 + 52;
                ShareImages.drawCenteredText(c, AvatarProfile.getUserName(activity), y, 34, sb, 0xFF2E2A24); y += 42;
                int streak = StudyStats.currentStreak(activity);
                ShareImages.drawCenteredText(c, streak > 0 ? ("已连续坚持打卡 " + streak + " 天") : "今天是有所收获的一天",
                        y, 26, null, 0xFF8A8172); y += 136;

                // ★ 本周统计：坚持天数、练习次数与涉及模块
                int weekDays2 = 0;
                int weekCount2 = 0;
                java.util.HashSet<String> weekKeys2 = new java.util.HashSet<>();
                {
                    java.util.HashSet<String> studyDays2 = StudyStats.studyDays(activity);
                    java.util.Calendar nowC = java.util.Calendar.getInstance();
                    int dow = nowC.get(java.util.Calendar.DAY_OF_WEEK);
                    // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (dow + 5) % 7
                    // gives 0 on Monday, 5 on Saturday and 6 on Sunday: the number of days back to
                    // Monday.
                    int startOffset = (dow + 5) % 7; // 距本周一的天数
                    // Checks each day from Monday through today inclusive against the stored study
                    // days by its yyyyMMdd key.
                    for (int i = 0; i <= startOffset; i++) {
                        java.util.Calendar d = java.util.Calendar.getInstance();
                        d.add(java.util.Calendar.DAY_OF_YEAR, -(startOffset - i));
                        if (studyDays2.contains(new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(d.getTime()))) {
                            weekDays2++;
                        }
                    }
                    // A second pass over the same days sums all log entries and collects distinct
                    // detail#result pairs, skipping entries with no result; the pair count is what
                    // the card calls modules.
                    for (int i = 0; i <= startOffset; i++) {
                        java.util.Calendar d = java.util.Calendar.getInstance();
                        d.add(java.util.Calendar.DAY_OF_YEAR, -(startOffset - i));
                        String dk = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(d.getTime());
                        java.util.ArrayList<StudyStats.StudyLogEntry> logs = StudyStats.logsForSubject(activity, dk);
                        weekCount2 += logs.size();
                        for (StudyStats.StudyLogEntry e : logs) {
                            if (e == null || e.result == null || e.result.isEmpty()) continue;
                            weekKeys2.add(e.detail + "#" + e.result);
                        }
                    }
                }
                // hero：本周坚持天数（大字+“天·本周坚持”小字）
                ShareImages.drawCenteredText(c, String.valueOf(weekDays2), y, 132, sb, 0xFFA9793F); y += 62;
                ShareImages.drawCenteredText(c, "天 · 本周坚持", y, 30, sb, 0xFF2E2A24); y += 44;
                ShareImages.drawCenteredText(c, "完成 " + weekCount2 + " 次练习 · 涉及 " + weekKeys2.size() + " 个模块", y, 26, null, 0xFF8A8172); y += 218;

                // ★ 坚持足迹：4 格统计
                {
                    String goldLabel = "坚持足迹";
                    Paint gh = new Paint(Paint.ANTI_ALIAS_FLAG); gh.setColor(0xFF8A8172);
                    gh.setTextSize(26); gh.setTextAlign(Paint.Align.LEFT); gh.setTypeface(null);
                    // The section label is left-aligned at x = 100, matching the strip's left
                    // edge.
                    c.drawText("◆ " + goldLabel + "（天数统计）", 100, y, gh); y += 26;

                    // The four values line up by index with the labels below: monthly count,
                    // current streak, total study days, and the best streak stored in preferences,
                    // 0 if never saved.
                    int[] nums = {
                        StudyStats.monthlyCount(activity),
                        streak,
                        StudyStats.studyDays(activity).size(),
                        StudyStats.prefs(activity).getInt("best_streak", 0)
                    };
                    String[] names = {"本月打卡", "当前连续", "累计天数", "最长连续"};
                    int footLeft = 100, footW = 880, footH = 130;
                    RectF stroke = new RectF(footLeft, y, footLeft + footW, y + footH);
                    Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG); bg.setColor(0xFFFFFFFF);
                    c.drawRoundRect(stroke, 22, 22, bg);
                    Paint bd = new Paint(Paint.ANTI_ALIAS_FLAG); bd.setStyle(Paint.Style.STROKE);
                    bd.setStrokeWidth(2); bd.setColor(0xFFE5DBC4);
                    c.drawRoundRect(stroke, 22, 22, bd);
                    // The 880 px strip splits into four 220 px cells, so the centers are at 210,
                    // 430, 650 and 870, and the dividers fall at 320, 540 and 760.
                    float cellW = footW / 4f;
                    Paint dv = new Paint(Paint.ANTI_ALIAS_FLAG); dv.setColor(0xFFE5DBC4); dv.setStrokeWidth(2);
                    for (int i = 0; i < 4; i++) {
                        float cx = footLeft + cellW * i + cellW / 2f;
                        String numStr = String.valueOf(nums[i]);
                        String name = names[i];
                        Paint np = new Paint(Paint.ANTI_ALIAS_FLAG); np.setColor(0xFF2E2A24);
                        np.setTextSize(40); np.setTextAlign(Paint.Align.CENTER);
                        np.setTypeface(ShareImages.serifBold);
                        Paint lp = new Paint(Paint.ANTI_ALIAS_FLAG); lp.setColor(0xFF8A8172);
                        lp.setTextSize(22); lp.setTextAlign(Paint.Align.CENTER);
                        Rect nb = new Rect(); np.getTextBounds(numStr, 0, numStr.length(), nb);
                        Rect lb = new Rect(); lp.getTextBounds(name, 0, name.length(), lb);
                        // Number and label are stacked with a 26 px gap, and the pair is centered
                        // vertically in the 130 px strip using the measured text bounds.
                        float totalH = nb.height() + 26 + lb.height();
                        float startY = y + (footH - totalH) / 2f;
                        // Rect.top of text bounds is negative above the baseline, so subtracting
                        // it puts the glyph tops at startY.
                        c.drawText(numStr, cx, startY - nb.top, np);
                        c.drawText(name, cx, startY + nb.height() + 26 - lb.top, lp);
                        if (i < 3) {
                            float div = footLeft + cellW * (i + 1);
                            // Dividers leave 35 px free at top and bottom, giving 60 px lines.
                            c.drawLine(div, y + 35, div, y + footH - 35, dv);
                        }
                    }
                    y += footH + 88;
                }
                // 鼓励语
                ShareImages.drawCenteredText(c, StudyStats.streakMessage(activity), y, 30, null, 0xFF8A8172); y += 70;

                ShareImages.drawDivider(c, y); y += 56;

                // ★ 品牌脚：logo1 + 文案
                Paint footP = new Paint(Paint.ANTI_ALIAS_FLAG);
                footP.setColor(0xFF9A9184); footP.setTextSize(26); footP.setTextAlign(Paint.Align.LEFT);
                String footTxt = "嘟嘟小书包 · 陪伴孩子自主学习";
                float footW = footP.measureText(footTxt);
                Bitmap logoBmp = null;
                int logoSz = Math.round(42 * 1.0f);
                // A failed decode or draw leaves logoBmp null, and the footer falls back to text
                // only.
                try {
                    Bitmap lsrc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo1);
                    if (lsrc != null) {
                        logoBmp = Bitmap.createBitmap(logoSz, logoSz, Bitmap.Config.ARGB_8888);
                        Canvas lc = new Canvas(logoBmp);
                        android.graphics.Path lp2 = new android.graphics.Path();
                        // The logo square is 42 px with corners rounded at 0.27 of that, about
                        // 11.3 px.
                        lp2.addRoundRect(new RectF(0, 0, logoSz, logoSz), logoSz * 0.27f, logoSz * 0.27f,
                                android.graphics.Path.Direction.CW);
                        lc.clipPath(lp2);
                        // Uses the same center-crop fit as the avatar, into the 42 px square.
                        float lscale = Math.max(logoSz / (float) lsrc.getWidth(), logoSz / (float) lsrc.getHeight());
                        int lsw = Math.round(lsrc.getWidth() * lscale), lsh = Math.round(lsrc.getHeight() * lscale);
                        int lleft = (logoSz - lsw) / 2, ltop = (logoSz - lsh) / 2;
                        lc.drawBitmap(lsrc, new Rect(0,0,lsrc.getWidth(),lsrc.getHeight()),
                                new Rect(lleft, ltop, lleft + lsw, ltop + lsh), new Paint(Paint.ANTI_ALIAS_FLAG));
                    }
                } catch (Exception ignored) {
                    logoBmp = null;
                }
                // Logo, 14 px gap and text are centered as one row; without the logo only the text
                // width is centered.
                float totalW = logoBmp != null ? (footW + 14 + logoSz) : footW;
                float startX = (W - totalW) / 2f;
                float textX = logoBmp != null ? (startX + logoSz + 14) : startX;
                if (logoBmp != null) {
                    // The logo's top is 21 px above y, so its middle sits on the footer line.
                    c.drawBitmap(logoBmp, startX, y - logoSz / 2f, null);
                }
                Paint.FontMetrics fm = footP.getFontMetrics();
                // Offsetting the baseline by half of ascent plus descent centers the text's glyph
                // box on y, level with the logo's middle.
                c.drawText("嘟嘟小书包 · 陪伴孩子自主学习", textX, y - (fm.ascent + fm.descent) / 2f, footP);

                if (b == null) { Toast.makeText(activity, "生成失败，请重试", Toast.LENGTH_SHORT).show(); return; }
                // 保存并展示
                String fname = "study_report_" + System.currentTimeMillis();
                File out = ShareImages.saveShareImage(activity, b, fname);
                android.net.Uri uri = null;
                if (out != null) {
                    try {
                        // The authority is the package name plus .fileprovider; if the file was
                        // not saved or no Uri can be made, uri stays null.
                        uri = androidx.core.content.FileProvider.getUriForFile(activity,
                                activity.getPackageName() + ".fileprovider", out);
                    } catch (Exception ignored) {}
                }
                Bitmap preview = b;
                PaperResultDialog dialog = new PaperResultDialog(activity);
                dialog.previewView.setVisibility(View.VISIBLE);
                dialog.previewView.setImageBitmap(preview);
                // The save button always gets the rendered bitmap, while the share button is added
                // only when a content Uri exists.
                dialog.setSecondaryButton("保存到相册", new ResultActionListener(10, activity, preview)); // save
                if (uri != null) {
                    dialog.setPrimaryButton("分享", new ResultActionListener(11, activity, uri));
                }
                dialog.show();
                }
                break;
        }
    }
}
