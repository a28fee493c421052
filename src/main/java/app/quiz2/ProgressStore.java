/*
 * Opens the private preferences file phonics_progress through the application context and exposes
 * the handle as prefs.
 */
package app.quiz2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 学习进度的 SharedPreferences 存储（文件名 phonics_progress）。
 */
public final class ProgressStore {

    public final SharedPreferences prefs;

    public ProgressStore(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences("phonics_progress", Context.MODE_PRIVATE);
    }

}
