/*
 * Runs the blocking Alipay payV2 call off the main thread and turns its result map into one
 * callback outcome, posted through the repository's mainHandler. A thrown exception, a null map, a
 * missing resultStatus and status 6001 each post a PayCancelNotifier with its own index. Status
 * 9000 hands the order id to pollOrderStatus. Any other status is turned into a reason string and
 * posted through ResultActionListener. Since payV2 is a blocking call, run() belongs on a worker
 * thread.
 */
package com.melvovex.studybox.repository;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import app.listeners.ResultActionListener;

import com.melvovex.studybox.repository.PaymentRepository.PayCallback;

import java.util.Map;

/**
 * 在子线程里调用支付宝 payV2（阻塞调用），结果通过 handler 通知回调；resultStatus 为 9000 时调用
 * {@link RealPaymentRepository#pollOrderStatus} 向后端确认订单状态。
 */
public final class AlipayPayRunnable implements Runnable {
    public final RealPaymentRepository repository;
    public final Activity activity;
    public final String orderInfo;
    public final PayCallback callback;
    public final String orderId;

    public AlipayPayRunnable(Activity activity, PayCallback callback, RealPaymentRepository repository,
                             String orderInfo, String orderId) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callback = callback;
        this.orderId = orderId;
        this.repository = repository;
    }

    @Override public void run() {
        Map<String, String> result;
        try {
            result = new PayTask(activity).payV2(orderInfo, true);
        } catch (Exception e) {
            Log.e("RealPayment", "payV2 threw", e);
            // Each early exit posts to mainHandler instead of calling the callback directly, so
            // the callback runs on the handler's thread rather than on this worker thread.
            repository.mainHandler.post(new PayCancelNotifier(callback, 0));
            return;
        }
        if (result == null) {
            Log.e("RealPayment", "payV2 returned null result");
            repository.mainHandler.post(new PayCancelNotifier(callback, 1));
            return;
        }
        // Values are read from the map by key; a missing memo or result stays null and only shows
        // up in the log, but a missing resultStatus ends the run as a cancel.
        String resultStatus = result.get("resultStatus");
        String memo = result.get("memo");
        String rawResult = result.get("result");
        Log.d("RealPayment", "payV2 resultStatus=" + resultStatus + ", memo=" + memo);
        Log.d("RealPayment", "payV2 result=" + rawResult);
        if (resultStatus == null) {
            repository.mainHandler.post(new PayCancelNotifier(callback, 2));
            return;
        }
        // 6001 is routed to onCancel, unlike other non-success statuses, so it never reaches
        // formatFailureReason.
        if ("6001".equals(resultStatus)) {
            repository.mainHandler.post(new PayCancelNotifier(callback, 3));
            return;
        }
        if ("9000".equals(resultStatus)) {
            // 9000 后向后端轮询确认订单状态。
            repository.pollOrderStatus(orderId, 0, callback);
            return;
        }
        // 其它状态：把附带状态码的提示文案交给回调。
        String reason = formatFailureReason(resultStatus, memo);
        repository.mainHandler.post(new ResultActionListener(25, callback, reason));
    }

    /** resultStatus → 提示文案：有 memo 用 memo，否则按状态码取默认文案；末尾附状态码。 */
    private static String formatFailureReason(String resultStatus, String memo) {
        String head;
        switch (resultStatus) {
            case "4000": head = "支付失败，请重试"; break;
            case "5000": head = "重复请求，请勿重复提交"; break;
            case "6002": head = "网络连接异常，请检查网络"; break;
            case "6004": head = "支付结果未知，请稍后在「账号信息」中确认"; break;
            case "8000": head = "正在处理中，请稍后查看"; break;
            default:     head = "支付未完成，请重试"; break;
        }
        // A non-empty memo takes precedence over the default text. Example: status "6002" with an
        // empty memo gives "网络连接异常，请检查网络（6002）"; with memo "x" it gives "x（6002）". An unlisted
        // status such as "7000" falls to the default text.
        String suffix = "（" + resultStatus + "）";
        if (!TextUtils.isEmpty(memo)) return memo + suffix;
        return head + suffix;
    }

}
