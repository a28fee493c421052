/*
 * Runnable that finishes the activity it holds. Every kind value takes the same branch, so the
 * kind has no effect.
 */
package menu;

import android.app.Activity;

// 关闭当前页面
public final class ActivityFinisher implements Runnable {
    public final Activity activity;
    public final int kind;

    public ActivityFinisher(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                activity.finish();
                break;
        }
    }
}
