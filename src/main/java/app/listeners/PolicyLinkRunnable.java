/*
 * When run, opens one of two policy pages in the in-app web view: action 0 shows the purchase
 * notice, and any other action shows the user agreement. Each call passes a title, a remote page
 * and a bundled asset page as separate arguments to WebViewActivity.start.
 */
package app.listeners;

import com.melvovex.studybox.activity.OrderConfirmActivity;
import com.melvovex.studybox.activity.WebViewActivity;

/**
 * RunnableClickableSpan wraps instances of this class, so the page a link opens is fixed by the
 * action chosen when the span is built.
 */
public final class PolicyLinkRunnable implements Runnable {
    public final int action;
    public final OrderConfirmActivity activity;

    public PolicyLinkRunnable(OrderConfirmActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                OrderConfirmActivity orderConfirmActivity = this.activity;
                int defaultCode = OrderConfirmActivity.INITIAL_STATE;
                WebViewActivity.start(orderConfirmActivity, "购买须知", "https://api.company.example/policy/purchase_notice.html", "file:///android_asset/html/purchase_notice.html");
                return;
            default:
                OrderConfirmActivity orderConfirmActivity2 = this.activity;
                int defaultCode2 = OrderConfirmActivity.INITIAL_STATE;
                WebViewActivity.start(orderConfirmActivity2, "用户协议", "https://api.company.example/policy/terms.html", "file:///android_asset/html/terms.html");
                return;
        }
    }
}
