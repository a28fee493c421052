/*
 * Deferred steps for the custom dictation screen, posted by CustomDictationClickListener and
 * chosen by an action code. The codes speak the word, save the whole group as one image, restart
 * as a mistake review, close the screen, move to the next word, or by default set up the writing
 * cells. The group save stitches the posters collected in selectedList top to bottom with white
 * gaps and a divider line, then passes the result to BitmapSaver. Moving to the next word
 * increments currentIndex before calling showNextQuestion, so that call sees the new index.
 */
package app.callback;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.widget.Toast;

import com.melvovex.studybox.activity.yuwen.CustomDictationGameActivity;

import app.quiz2.BitmapSaver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CustomDictationRunnable implements Runnable {
    public final int action;
    public final CustomDictationGameActivity activity;

    public CustomDictationRunnable(CustomDictationGameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                CustomDictationRunnable.speakCurrentWord(this.activity);
                return;
            case 1:
                CustomDictationRunnable.saveGroupImage(this.activity);
                return;
            case 2:
                CustomDictationRunnable.retryMistakes(this.activity);
                return;
            case 3:
                CustomDictationRunnable.finishGame(this.activity);
                return;
            case 4:
                CustomDictationRunnable.closeGame(this.activity);
                return;
            case 5:
                CustomDictationRunnable.nextWord(this.activity);
                return;
            case 6:
                CustomDictationRunnable.advanceWord(this.activity);
                return;
            default:
                CustomDictationRunnable.setupCells(this.activity);
                return;
        }
    }

    /**
     * Returns with a toast when no word has been revealed yet, since selectedList is filled only
     * on reveal.
     */
    public static void saveGroupImage(CustomDictationGameActivity customDictationGameActivity) {
        Bitmap bitmap;
        if (customDictationGameActivity.selectedList.isEmpty()) {
            Toast.makeText(customDictationGameActivity, "还没有写完的词，无法保存整组", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean z = true;
        // Below Android 10, storage write permission is requested with request code 1001 when not
        // yet granted, and nothing is saved on this call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && customDictationGameActivity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            customDictationGameActivity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1001);
            z = false;
        }
        if (z) {
            if (customDictationGameActivity.selectedList.isEmpty()) {
                bitmap = null;
            } else {
                // Canvas width is taken from the first poster; a wider page is cut off on the
                // right and a narrower one leaves white beside it.
                int width = customDictationGameActivity.selectedList.get(0).getWidth();
                int dp = customDictationGameActivity.dp(16);
                int i = 0;
                for (Bitmap bitmap2 : customDictationGameActivity.selectedList) {
                    // Total height is every page plus one gap each, minus the last gap; e.g. three
                    // 500 px pages with a 48 px gap give 1644 - 48 = 1596.
                    i += bitmap2.getHeight() + dp;
                }
                int i2 = i - dp;
                Bitmap createBitmap = Bitmap.createBitmap(width, i2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(createBitmap);
                // White fills the gaps and shows through any transparent page pixels.
                canvas.drawColor(Color.WHITE);
                int i3 = 0;
                for (Bitmap bitmap3 : customDictationGameActivity.selectedList) {
                    canvas.drawBitmap(bitmap3, 0.0f, i3, (Paint) null);
                    i3 += bitmap3.getHeight() + dp;
                    // After the last page i3 equals total height plus one gap, so this test is
                    // false and dividers fall only between pages.
                    if (i3 < i2) {
                        // separator line centred in the gap between two pages
                        Paint paint = new Paint();
                        paint.setColor(Color.parseColor("#EEEEEE"));
                        paint.setStrokeWidth(customDictationGameActivity.dp(2));
                        float lineX = customDictationGameActivity.dp(12);
                        // Midpoint of the gap: after a 500 px page with a 48 px gap, i3 is 548 and
                        // the line is drawn at y 524.
                        float lineY = i3 - (dp / 2.0f);
                        // The 2 dp divider is inset 12 dp from each side.
                        canvas.drawLine(lineX, lineY, width - customDictationGameActivity.dp(12), lineY, paint);
                    }
                }
                bitmap = createBitmap;
            }
            // The file name is a fixed prefix plus a yyyyMMdd_HHmmss timestamp in the default
            // locale; BitmapSaver's boolean result picks the success or failure toast.
            if (BitmapSaver.saveBitmapToGallery(customDictationGameActivity, bitmap, "听写_整组_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()))) {
                Toast.makeText(customDictationGameActivity, "整组图片已保存到相册 📸", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(customDictationGameActivity, "保存失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void speakCurrentWord(CustomDictationGameActivity customDictationGameActivity) {
        customDictationGameActivity.speakWord();
    }

    /**
     * Starts a fresh dictation screen in mistake mode that keeps the current listen mode, and
     * finishes this one so Back does not return to the finished round.
     */
    public static void retryMistakes(CustomDictationGameActivity customDictationGameActivity) {
        Intent intent = new Intent(customDictationGameActivity, CustomDictationGameActivity.class);
        intent.putExtra("is_mistake", true);
        intent.putExtra("listen_mode", customDictationGameActivity.listenMode);
        customDictationGameActivity.startActivity(intent);
        customDictationGameActivity.finish();
    }

    public static void finishGame(CustomDictationGameActivity customDictationGameActivity) {
        customDictationGameActivity.finish();
    }

    public static void closeGame(CustomDictationGameActivity customDictationGameActivity) {
        customDictationGameActivity.finish();
    }

    public static void setupCells(CustomDictationGameActivity customDictationGameActivity) {
        customDictationGameActivity.setupWriteCells();
    }

    /**
     * Codes 5 and 6 share this behaviour: the index is advanced first, so showNextQuestion renders
     * the following word.
     */
    public static void nextWord(CustomDictationGameActivity customDictationGameActivity) {
        customDictationGameActivity.currentIndex++;
        customDictationGameActivity.showNextQuestion();
    }

    public static void advanceWord(CustomDictationGameActivity customDictationGameActivity) {
        customDictationGameActivity.currentIndex++;
        customDictationGameActivity.showNextQuestion();
    }
}
