/*
 * Draws printable A4 pages of 1240×1754 px for a list of arithmetic problems. renderPage slices
 * the problems into equal page chunks, paints a bordered page with a centered title, a settings
 * line and, on problem pages, handwriting lines, then lays the chunk out in two columns. Problem
 * pages put an empty rounded box after each equation, while answer pages print the answer
 * right-aligned there. fitTextSize, createPaint and drawCenteredText are the shared text helpers,
 * describeSettings builds the summary from Settings, and decodeSampled loads an image file at
 * reduced resolution.
 */
package app.quiz2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 把口算题渲染成 A4 竖版学习单（一页一张 Bitmap），并提供绘制用的字号与画笔工具。
 */
public final class WorksheetRenderer {

    /** 一行的展示数据。 */
    public static final class Row {
        /**
         * One-based row number as printed on the graded sheet.
         */
        public final int number;
        public final String text;
        public final int answer;
        public final String input;
        public final boolean correct;
        public final String firstStep;

        public Row(int number, String text, int answer, String input, boolean correct, String firstStep) {
            this.number = number; this.text = text; this.answer = answer;
            this.input = input; this.correct = correct; this.firstStep = firstStep;
        }
    }

    /** 导出的图片文件：题卡/批改单页与答案页。 */
    public static final class Buckets {
        public final ArrayList<File> pages = new ArrayList<>();
        public final ArrayList<File> answers = new ArrayList<>();
    }

    // A4 学习单画布尺寸与排版参数（px）。
    public static final int A4_W = 1240, A4_H = 1754;
    /**
     * The page border is inset by half this margin; the header rule and handwriting lines start at
     * the full margin.
     */
    public static final int PX_MARGIN = 88;
    /**
     * Also serves as column width: boxes and answers end 40 px before the next column begins.
     */
    public static final int PX_GRID_DIV = 552;          // 两列的列距
    public static final int PX_BADGE = 58;              // 序号区宽度，算式从这里开始
    public static final float F_BRAND = 46f, F_META = 24f, F_NO = 22f, F_ANS = 30f, F_FOOT = 20f;
    public static final int C_PAPER = 0xFFFDFCF6;   // 纸面底色
    public static final int C_BORDER = 0xFFE5DBC4;  // 边框与分隔线
    public static final int C_BRAND = 0xFFA9793F;   // 序号与答案
    public static final int C_INK = 0xFF2E2A24;     // 标题与算式
    public static final int C_META = 0xFF8A8172;    // 副标题与手写行
    public static final int C_FRAME_N = 0xFFDCCBA8; // 答案框描边
    public static final int C_FOOT = 0xFF9A9184;    // 页脚

    // 系统衬线字体：常规 / 粗体。
    public static final Typeface serifFont = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    public static final Typeface serifBoldFont = Typeface.create(Typeface.SERIF, Typeface.BOLD);

    /** 缩采样解码图片（防 OOM）：采样后宽度不小于 targetPx；文件不存在或解码出错返回 null。 */
    public static Bitmap decodeSampled(File file, int targetPx) {
        if (file == null || !file.exists()) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This first pass reads only the dimensions into bounds, without allocating pixels.
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= targetPx) sample *= 2;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 设置摘要行：「{@code maxResult}内 · 运算 · N步」，按需追加因数范围（含乘除时）、进位标签、
     * 求未知数，以及两步及以上时的括号设置。
     */
    public static String describeSettings(ProblemGenerator2.Settings s, int complexity) {
        // e.g. maxResult 100, ops ADD and SUB, complexity 1, carryMode 1 gives 100内 · +- · 1步 ·
        // 不进位.
        StringBuilder line = new StringBuilder();
        line.append(s.maxResult).append("内 · ").append(s.opSymbols()).append(" · ").append(complexity).append("步");
        if (s.hasFactorOps()) {
            line.append(" · 因数").append(s.rangeLabel());
        }
        if (!s.carryLabel().isEmpty()) {
            line.append(" · ").append(s.carryLabel());
        }
        if (s.unknownEnabled) {
            line.append(" · 求未知数");
        }
        if (complexity >= 2) {
            // 两步及以上才说明括号设置。
            line.append(s.bracketsAuto ? " · 括号自动" : " · 无括号");
        }
        return line.toString();
    }

    /** 渲染第 p 页学习单；p 超出末页则返回 null。 */
    public static Bitmap renderPage(ProblemGenerator2.Worksheet w, ProblemGenerator2.Settings s,
                                    boolean isAnswer, int p, int pageCount) {
        List<ProblemGenerator2.Problem> pageItems = w.problems;
        int total = pageItems.size();
        // Problems per page, rounded up: 25 over 2 pages gives 13, so page 0 holds indices 0–12,
        // page 1 holds 13–24, and page 2 is an empty range that returns null. pageCount must be
        // positive or the division throws.
        int ppp = (total + pageCount - 1) / pageCount;
        int startIdx = p * ppp;
        int endIdx = Math.min(total, startIdx + ppp);
        if (startIdx >= endIdx) return null;

        Bitmap bmp = Bitmap.createBitmap(A4_W, A4_H, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(C_PAPER);

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2f);
        border.setColor(C_BORDER);
        c.drawRect(PX_MARGIN / 2f, PX_MARGIN / 2f, A4_W - PX_MARGIN / 2f, A4_H - PX_MARGIN / 2f, border);

        // y is the baseline moving down: title at 152, summary at 208, rule at 240, handwriting
        // lines at 296 and 336.
        int y = 152;
        drawCenteredText(c, isAnswer ? "口算答案" : "口算练习", y, F_BRAND, serifBoldFont, C_INK);
        y += 56;
        // Without settings the line shows only the problem count.
        String meta = s != null ? describeSettings(s, w.pageCount) + " · 共 " + total + " 题"
                : "共 " + total + " 题";
        drawCenteredText(c, meta, y, F_META, serifFont, C_META);
        y += 32;
        Paint rule = new Paint(Paint.ANTI_ALIAS_FLAG);
        rule.setColor(C_BORDER);
        rule.setStrokeWidth(2f);
        c.drawLine(PX_MARGIN, y, A4_W - PX_MARGIN, y, rule);
        y += 56;

        // 姓名/日期/用时/得分手写行：只题卡页印。
        if (!isAnswer) {
            Paint metaP = createPaint(F_META, serifFont, C_META);
            c.drawText("姓名：______________    日期：________________", PX_MARGIN, y, metaP);
            y += 40;
            c.drawText("用时：______________    得分：________________", PX_MARGIN, y, metaP);
        }

        // 题目分两列排布，每列 perCol 行，行高限制在 64..128。
        float gridTop = 366f;
        int perCol = (ppp + 1) / 2;
        // 13 per page gives 7 per column and 1238/7 ≈ 176.9, clamped to 128; 40 per page gives 20
        // and 61.9, raised to 64.
        float rowH = Math.max(64f, Math.min(128f, 1238f / Math.max(1, perCol)));
        for (int i = startIdx; i < endIdx; i++) {
            int idx = i - startIdx;
            int col = idx / perCol, r = idx % perCol;
            if (col > 1) break;
            float colX = PX_MARGIN + col * (float) PX_GRID_DIV;
            float rowY = gridTop + r * rowH;
            ProblemGenerator2.Problem p2 = pageItems.get(i);
            // Numbering uses the overall index, so it carries across pages: the first problem of
            // page 1 in the 25-problem case is 14.
            String num = (i + 1) + ".";
            String equation = p2.displayText != null ? p2.displayText : p2.text;
            int answer = p2.answer;
            // A non-null displayText marks a fill-in problem whose □ is the answer; this changes
            // the answer label and drops the trailing =.
            boolean hasUnknown = p2.displayText != null;
            float textY = rowY + rowH / 2f;

            Paint numP = createPaint(F_NO, serifBoldFont, C_BRAND);
            // Numbers are right-aligned to 44 px into the column, ahead of the equation at
            // PX_BADGE.
            c.drawText(num, colX + 44f - numP.measureText(num), textY + 8f, numP);

            float textLeft = colX + PX_BADGE;
            if (isAnswer) {
                // 答案页：答案靠列右对齐，算式在答案左侧按剩余宽度缩放字号。
                Paint ansP = createPaint(F_ANS, serifBoldFont, C_BRAND);
                // Answer 5 prints as = 5, or □ = 5 for a fill-in problem.
                String ansText = (hasUnknown ? "□ = " : "= ") + answer + "";
                float ansW = ansP.measureText(ansText);
                float ansRight = colX + PX_GRID_DIV - 40f;
                c.drawText(ansText, ansRight - ansW, textY + 11f, ansP);
                float eqTextRight = ansRight - ansW - 16f;
                // The equation shrinks from 30 toward 20 to fit between the badge and the answer,
                // with a 16 px gap.
                float size = fitTextSize(equation, eqTextRight - textLeft, F_ANS, 20f, serifFont);
                Paint eqP = createPaint(size, serifFont, C_INK);
                c.drawText(equation, textLeft, textY + size * 0.36f, eqP);
            } else {
                float boxW = 96f, boxH = 44f;
                float boxRight = colX + PX_GRID_DIV - 40f;
                RectF box = new RectF(boxRight - boxW, textY - boxH / 2f, boxRight, textY + boxH / 2f);
                Paint boxFill = new Paint(Paint.ANTI_ALIAS_FLAG); boxFill.setColor(0xFFFFFFFF);
                c.drawRoundRect(box, 10f, 10f, boxFill);
                Paint boxStroke = new Paint(Paint.ANTI_ALIAS_FLAG); boxStroke.setStyle(Paint.Style.STROKE);
                boxStroke.setStrokeWidth(2.5f); boxStroke.setColor(C_FRAME_N);
                c.drawRoundRect(box, 10f, 10f, boxStroke);
                // The equation ends 16 px before the 96 px answer box.
                float eqMaxWidth = (boxRight - boxW) - textLeft - 16f;
                // Ordinary problems get " =" so the box reads as the answer slot; fill-in ones
                // already contain □.
                String drawEq = hasUnknown ? equation : equation + " =";
                float size = fitTextSize(drawEq, eqMaxWidth, F_ANS, 20f, serifFont);
                Paint eqP = createPaint(size, serifFont, C_INK);
                c.drawText(drawEq, textLeft, textY + size * 0.36f, eqP);
            }
        }

        String footer = "示例书屋 · 陪伴孩子自主学习";
        drawCenteredText(c, footer, A4_H - 74, F_FOOT, serifFont, C_FOOT);
        Paint footP = createPaint(F_FOOT, serifFont, C_FOOT);
        String pageLabel = isAnswer ? "答案页" : "题卡页";
        // Page numbers are one-based and shown only when there are several pages; p 0 of 2 reads 第
        // 1 / 2 页.
        if (pageCount > 1) pageLabel += " · 第 " + (p + 1) + " / " + pageCount + " 页";
        c.drawText(pageLabel, A4_W - PX_MARGIN - footP.measureText(pageLabel), A4_H - 74, footP);

        return bmp;
    }

    /**
     * 自适应字号：文本宽度超过 maxWidth 时按比例缩小，但不小于 minSize；maxWidth ≤ 0 时用 baseSize。
     */
    public static float fitTextSize(String s, float maxWidth, float baseSize, float minSize, Typeface tf) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(tf);
        p.setTextSize(baseSize);
        float w = p.measureText(s);
        if (w <= maxWidth || maxWidth <= 0) return baseSize;
        // Scales by the width ratio: text measuring 600 px at size 30 with 400 px available gives
        // 20. Anything needing less than minSize is clamped and can still overflow.
        return Math.max(minSize, baseSize * maxWidth / w);
    }

    /**
     * Each call returns a new anti-aliased Paint, so a caller can change it without affecting
     * other drawing.
     */
    public static Paint createPaint(float size, Typeface tf, int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(tf);
        p.setTextSize(size);
        p.setColor(color);
        return p;
    }

    public static void drawCenteredText(Canvas c, String text, float y, float size, Typeface tf, int color) {
        Paint p = createPaint(size, tf, color);
        float w = p.measureText(text);
        // Centered on the A4 width; y is the text baseline, not the top.
        c.drawText(text, A4_W / 2f - w / 2f, y, p);
    }
}
