/*
 * Renders the checked results onto fixed-size bitmaps on a background thread, saves each page as a
 * share image and hands the saved files back to the activity on the UI thread. The constructor
 * takes a snapshot of the result rows, score and time. run uses WorksheetRenderer fonts and
 * helpers to draw a header with the score, two columns of rows with ✓/✗ marks and hints, and a
 * footer with the page number. Saved files are collected into a Buckets object, which is posted to
 * the UI thread even when nothing was drawn.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Typeface;

import com.melvovex.studybox.activity.math.OralSheetActivity;
import app.quiz2.ProblemGenerator2;
import app.quiz2.ShareImages;
import app.quiz2.WorksheetRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 按检查结果生成批改单图片，有几页存几张。
 */
public final class SheetExportTask implements Runnable {
    public final OralSheetActivity activity;
    public final ProblemGenerator2.Settings sheet;
    public final int grade;
    /**
     * A raw list of WorksheetRenderer.Row entries; run casts each element it draws to that type.
     */
    public final List items;
    public final int correctCount;
    public final long elapsedMillis;


    @Override
    public final void run() {
        Context ctx = activity.getApplicationContext();
        Typeface sf = WorksheetRenderer.serifFont;

        WorksheetRenderer.Buckets buckets = new WorksheetRenderer.Buckets();

        // With no context or no items no page is drawn, and the empty Buckets is still posted
        // back.
        if (ctx != null && items != null && !items.isEmpty()) {
            int total = items.size();
            int wrong = total - correctCount;
            // File names carry the row count, right and wrong totals and a timestamp, and each
            // page adds a 1-based suffix.
            String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            String base = "口算批改单_" + total + "题_" + correctCount + "对" + wrong + "错_" + ts;

            // 每页两栏、每栏最多 17 行，装不下就加一页
            int pages = 1;
            while (((total + pages - 1) / pages + 1) / 2 > 17) pages++;
            // Pages are added until each column needs at most 17 rows, where rows per page is
            // ceil(total/pages) and rows per column is half of that rounded up. With 40 rows, 1
            // page needs 20 per column, while 2 pages give 20 per page and 10 per column.
            for (int page = 0; page < pages; page++) {
                // Rows are split into slices of per and the last page takes the remainder; from <
                // to skips drawing a slice that starts past the end.
                int per = (total + pages - 1) / pages;
                int from = page * per;
                int to = Math.min(total, from + per);
                android.graphics.Bitmap bmp = null;
                if (from < to) {
                    // Drawing uses absolute pixel coordinates on this fixed canvas; M is the
                    // margin, and the frame is inset by half of it.
                    int W = 1240, H = 1754, M = 88;
                    bmp = android.graphics.Bitmap.createBitmap(W, H, android.graphics.Bitmap.Config.ARGB_8888);
                    android.graphics.Canvas c = new android.graphics.Canvas(bmp);
                    c.drawColor(0xFFFDFCF6);
                    // ---- 抬头 ----
                    android.graphics.Paint frame = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
                    frame.setStyle(android.graphics.Paint.Style.STROKE);
                    frame.setStrokeWidth(2f);
                    frame.setColor(0xFFE5DBC4);
                    c.drawRect(M / 2f, M / 2f, W - M / 2f, H - M / 2f, frame);
                    WorksheetRenderer.drawCenteredText(c, "口算批改单", 152, 46,
                            WorksheetRenderer.serifBoldFont, 0xFF2E2A24);
                    String settingLine = sheet == null
                            ? "共 " + total + " 题"
                            : WorksheetRenderer.describeSettings(sheet, grade) + " · 共 " + total + " 题";
                    WorksheetRenderer.drawCenteredText(c, settingLine, 208, 24,
                            WorksheetRenderer.serifFont, 0xFF8A8172);
                    android.graphics.Paint divider = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
                    divider.setColor(0xFFE5DBC4);
                    divider.setStrokeWidth(2f);
                    c.drawLine(M, 240, W - M, 240, divider);
                    // The score colour uses the same thresholds as the on-screen result: all
                    // right, at least 80 percent, or below.
                    int pct = total == 0 ? 0 : Math.round(correctCount * 100f / total);
                    int fill = correctCount == total ? 0xFF3F7A56 : pct >= 80 ? 0xFFA9793F : 0xFFC0503F;
                    String score = correctCount + " / " + total;
                    android.graphics.Paint bigA = WorksheetRenderer.createPaint(40f, WorksheetRenderer.serifBoldFont, fill);
                    c.drawText(score, M, 316, bigA);
                    c.drawText("正确率 " + pct + "%", M + bigA.measureText(score) + 22, 316,
                            WorksheetRenderer.createPaint(24f, WorksheetRenderer.serifFont, 0xFF8A8172));
                    // Time is shown as minutes and zero-padded seconds, with negative values
                    // clamped to 0, so 125400 ms gives 2 分 05 秒; the average divides the unclamped
                    // millis by at least 1 row.
                    long sec = Math.max(0, elapsedMillis) / 1000;
                    String give = "用时 " + String.format(Locale.CHINA, "%d 分 %02d 秒", sec / 60, sec % 60) + " · 平均 "
                            + String.format(Locale.CHINA, "%.1f", elapsedMillis / 1000f / Math.max(1, total)) + " 秒/题";
                    android.graphics.Paint smallA = WorksheetRenderer.createPaint(22f, WorksheetRenderer.serifFont, 0xFF8A8172);
                    c.drawText(give, W - M - smallA.measureText(give), 316, smallA);
                    // Row height spreads the space below the header over one column's rows,
                    // clamped to 68–104 px; 17 rows per column give (1754 - 516) / 17 ≈ 72.8.
                    int rowsPerCol = (per + 1) / 2;
                    float rowH = Math.max(68f, Math.min(104f, (H - 516f) / Math.max(1, rowsPerCol)));
                    for (int i = from; i < to; i++) {
                        int local = i - from;
                        // Rows fill the left column top to bottom, then the right column 552 px
                        // further across; drawing stops at any column past the second.
                        int col = local / rowsPerCol;
                        int row = local % rowsPerCol;
                        if (col > 1) break;
                        float x = M + col * 552f;
                        WorksheetRenderer.Row rr = (WorksheetRenderer.Row) items.get(i);
                        // Each baseline sits 42% of the way down its row slot, with slots starting
                        // at y 366.
                        float y = 366 + row * rowH + rowH * 0.42f;
                        android.graphics.Paint numPaint = WorksheetRenderer.createPaint(22f, WorksheetRenderer.serifBoldFont, 0xFFA9793F);
                        c.drawText(rr.number + ".", x, y, numPaint);
                        float textX = x + 58f;
                        float textW = x + 512f - textX - 4;
                        // 含 □ 的挖空题用 → 连接，否则用 =；整行按可用宽度缩字号
                        String left = rr.text + (rr.text.indexOf('□') >= 0 ? " → " : " = ");
                        String right = rr.input + (rr.correct ? " ✓" : " ✗");
                        String whole = left + right;
                        // The font size is fitted between 28 and 18 so the whole line fits the
                        // width; both halves share that size, and the verdict is drawn in a bold
                        // colour just after the measured left text.
                        float sz = WorksheetRenderer.fitTextSize(whole, textW, 28f, 18f, sf);
                        android.graphics.Paint lp = WorksheetRenderer.createPaint(sz, sf, 0xFF2E2A24);
                        c.drawText(left, textX, y, lp);
                        float lw = lp.measureText(left);
                        c.drawText(right, textX + lw, y,
                                WorksheetRenderer.createPaint(sz, WorksheetRenderer.serifBoldFont, rr.correct ? 0xFF3F7A56 : 0xFFC0503F));
                        // Wrong rows get a hint line fitted between 17 and 12, showing the
                        // expected answer and the first step when there is one, offset at least 20
                        // px or 0.9 of the main size below.
                        if (!rr.correct) {
                            StringBuilder hint = new StringBuilder("应填 ").append(rr.answer);
                            if (rr.firstStep != null) hint.append(" · 先算 ").append(rr.firstStep);
                            float hsz = WorksheetRenderer.fitTextSize(hint.toString(), textW, 17f, 12f, sf);
                            c.drawText(hint.toString(), textX, y + Math.max(20f, sz * 0.9f),
                                    WorksheetRenderer.createPaint(hsz, sf, 0xFFA9793F));
                        }
                    }
                    WorksheetRenderer.drawCenteredText(c, "星辰学堂 · 陪伴孩子自主学习", H - 74, 20,
                            WorksheetRenderer.serifFont, 0xFF9A9184);
                    android.graphics.Paint pageA = WorksheetRenderer.createPaint(20f, WorksheetRenderer.serifFont, 0xFF9A9184);
                    // The page count is shown only when there is more than one page.
                    String pageNo = "批改单" + (pages > 1 ? " · 第 " + (page + 1) + " / " + pages + " 页" : "");
                    c.drawText(pageNo, W - M - pageA.measureText(pageNo), H - 74, pageA);
                }
                String fileName = base + "_" + (page + 1);
                // Each bitmap is recycled right after saving to free its pixels; only files that
                // were saved (non-null) are added, so the list can hold fewer files than pages.
                ArrayList result = buckets.pages; if(bmp!=null){ File f= ShareImages.saveShareImage(ctx, bmp, fileName); bmp.recycle(); if(f!=null) result.add(f); }
            }
        }
        // The result is posted through runOnUiThread, including when no file was saved.
        activity.runOnUiThread(new ResultActionListener(activity,buckets,0));
    }
    public SheetExportTask(OralSheetActivity activity, ProblemGenerator2.Settings settings, int grade, java.util.ArrayList items, int correctCount, long elapsedMillis){
        this.activity  = activity;
    this.sheet = settings;
    this.grade = grade;
    this.items = items;
    this.correctCount = correctCount;
    this.elapsedMillis = elapsedMillis;
    }
}
