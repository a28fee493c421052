/*
 * Animates a text view's scale back to 1 on both axes. The caller picks a mode when it posts the
 * task.
 */
package app.click;

import android.widget.TextView;

/**
 * 将文本框的缩放恢复为原始大小。
 */
public final class ScaleBounceRunnable implements Runnable {
    public final int mode;
    public final TextView target;

    public ScaleBounceRunnable(TextView target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        // Mode 0, mode 1 and any other value run the same animation.
        switch (mode) {
            case 0:
                target.animate().scaleX(1f).scaleY(1f).start();
                return;
            case 1:
            default:
                target.animate().scaleX(1f).scaleY(1f).start();
                return;
        }
    }
}
