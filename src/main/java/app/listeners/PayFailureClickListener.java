/*
 * Handles the two buttons of the payment failure screen, chosen by mode. Close simply finishes the
 * screen, while retry, and any unknown mode, returns to MyActivity.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.MyActivity;
import com.melvovex.studybox.activity.PayFailureActivity;

/** PayFailureActivity 的按钮点击（{@link #MODE_CLOSE} 返回、{@link #MODE_RETRY} 回到 MyActivity）。 */
public final class PayFailureClickListener implements View.OnClickListener {
    public static final int MODE_CLOSE = 0;
    public static final int MODE_RETRY = 1;

    public final PayFailureActivity activity;
    public final int mode;

    public PayFailureClickListener(PayFailureActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case MODE_CLOSE:
                activity.finish();
                break;
            case MODE_RETRY:
            default:
                // 清掉栈顶之上的页面，回到 MyActivity
                PayFailureActivity a = activity;
                Intent intent = new Intent(a, MyActivity.class);
                // With CLEAR_TOP, an existing MyActivity in the task is brought forward and the
                // screens above it are removed; finish() then closes this screen explicitly.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                a.startActivity(intent);
                a.finish();
                break;
        }
    }
}
