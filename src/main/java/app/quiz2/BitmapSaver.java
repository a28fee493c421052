/*
 * Writes a bitmap as a full-quality PNG into the shared Pictures/StudyBox folder and reports
 * whether it worked. On Android 10 and later it goes through MediaStore: it inserts a pending
 * image row, streams the PNG into the returned URI, then clears the pending flag. On older
 * versions it writes a real file under the public Pictures directory and asks the media scanner to
 * index it. Exceptions inside either branch are caught, logged and turned into false.
 */
package app.quiz2;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public final class BitmapSaver {
    /**
     * 将位图以 PNG 保存到系统相册的 Pictures/StudyBox 目录，返回是否保存成功
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) return false;

        // Replaces slashes, backslashes, characters not allowed in file names and any whitespace
        // with underscores, so "Unit 3: a/b" becomes "Unit_3__a_b.png". fileName must be non-null,
        // because this runs before either try block.
        String safeName = fileName.replaceAll("[\\\\/:*?\"<>|\\s]", "_") + ".png";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, safeName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/StudyBox");
                // IS_PENDING 1 hides the half-written image from other apps until it is reset to 0
                // after the write.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);

                android.net.Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) return false;

                java.io.OutputStream os = context.getContentResolver().openOutputStream(uri);
                if (os == null) return false;

                // PNG is lossless, so the quality argument 100 does not change the output.
                boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();

                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                context.getContentResolver().update(uri, values, null, null);
                return isSuccess;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                File picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "StudyBox");
                if (!picDir.exists() && !picDir.mkdirs()) return false;

                File file = new File(picDir, safeName);
                FileOutputStream os = new FileOutputStream(file);
                boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();

                if (isSuccess && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        android.media.MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
                    } catch (Exception ignored) {}
                }
                return isSuccess;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
