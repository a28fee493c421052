/*
 * Provides canvas helpers for share images and a PNG saver. drawDivider draws two horizontal rules
 * and puts a diamond glyph between them through drawCenteredText. saveShareImage writes a finished
 * bitmap into a share folder under the app cache.
 */
package app.quiz2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;

public final class ShareImages {

    public static final Typeface serifBold =
            Typeface.create(Typeface.SERIF, Typeface.BOLD);
    public static void drawCenteredText(Canvas canvas, String text, float y,
                                        float size, Typeface typeface, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(typeface);
        // The x coordinate is fixed at 540, so text is centred on that vertical line whatever the
        // canvas width.
        canvas.drawText(text, 540f, y, paint);
    }


    public static void drawDivider(Canvas canvas, float y) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFE5DBC4);
        paint.setStrokeWidth(2f);
        // The two segments leave an 80-pixel gap around x = 540 for the glyph, whose baseline is
        // placed 10 px below the rule. A null typeface leaves the Paint default.
        canvas.drawLine(140, y, 500, y, paint);
        canvas.drawLine(580, y, 940, y, paint);
        drawCenteredText(canvas, "◆", y + 10f, 22f, null, 0xFFCDB27C);
    }

    public static File saveShareImage(
            Context context,
            Bitmap bitmap,
            String prefix) {
        try {
            // Prefers the external cache and falls back to the internal cache when external
            // storage is unavailable. A file with the same prefix is overwritten, and any
            // exception returns null.
            File dir = context.getExternalCacheDir();

            if (dir == null) {
                dir = context.getCacheDir();
            }

            File shareDir = new File(dir, "share");

            if (!shareDir.exists() && !shareDir.mkdirs()) {
                return null;
            }

            File file = new File(shareDir, prefix + ".png");

            FileOutputStream out = new FileOutputStream(file);

            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();

            return file;

        } catch (Exception e) {

            e.printStackTrace();

            return null;
        }
    }
}
