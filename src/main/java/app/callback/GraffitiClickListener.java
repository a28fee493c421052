/*
 * Handles the graffiti screen's toolbar buttons, with each listener bound to one action code. Undo
 * and clear edit the canvas view's strokes list and redoStack directly and then repaint it. The
 * eraser code switches the canvas mode and unstyles the selected colour swatch. Any other code
 * renders the canvas onto a white bitmap and writes it to the shared image collection, choosing
 * the MediaStore path by platform version.
 */
package app.callback;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.activity.yuwen.GraffitiActivity;

import java.io.OutputStream;

/**
 * GraffitiActivity 的按钮点击监听：撤销、橡皮擦、清空、保存。
 */
public final class GraffitiClickListener implements View.OnClickListener {

    public final int action; // 0 撤销 | 1 橡皮 | 2 清空 | 其他 保存
    public final GraffitiActivity activity;

    public GraffitiClickListener(GraffitiActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // Undo pops the newest stroke and pushes it onto redoStack; with no strokes it
                // does nothing.
                if (activity.canvas.strokes.size() > 0) {
                    activity.canvas.redoStack.add(activity.canvas.strokes.remove(activity.canvas.strokes.size() - 1));
                    activity.canvas.invalidate();
                }
                break;
            case 1: {
                activity.canvas.setEraser(true);
                // The previously selected colour swatch loses its selected style because the
                // eraser is now active.
                if (activity.selectedColorView != null) activity.styleColorSwatch(activity.selectedColorView, false);
                Toast.makeText(activity, "已切换到橡皮擦", Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                // Both lists are emptied, so a clear leaves nothing to undo or redo stroke by
                // stroke.
                activity.canvas.strokes.clear();
                activity.canvas.redoStack.clear();
                activity.canvas.invalidate();
                break;
            }
            default: {
                // 白底导出画布并保存到相册
                Bitmap bitmap = Bitmap.createBitmap(activity.canvas.getWidth(), activity.canvas.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                activity.canvas.draw(canvas);
                // The millisecond timestamp keeps each saved file name distinct.
                String title = "DodoDrawing_" + System.currentTimeMillis() + ".png";
                boolean success = false;
                try {
                    // Before Android 10, insertImage signals failure by returning null. From
                    // Android 10 on, a row is inserted under Pictures/StudyBox and the PNG is
                    // streamed into it, and try-with-resources closes the stream.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, "Dodo Graffiti");
                        success = path != null;
                    } else {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/StudyBox");
                        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri != null) {
                            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                success = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception is only logged and leaves success false, so the failure toast
                    // shows.
                    e.printStackTrace();
                }
                if (success) {
                    Toast.makeText(activity, "作品已保存到相册！", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "保存失败，请检查权限", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
