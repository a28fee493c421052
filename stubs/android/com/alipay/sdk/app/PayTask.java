// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask; no registry here serves it):
// only the call the app makes. It is a billing service that takes no payment: every answer is
// "not paid" (6001, cancelled) unless a test has set the next answer with setNextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next payV2 answers with (e.g. "9000"), used once. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * orderInfo and showLoading are ignored here, whereas the real SDK opens its payment flow for
     * that order.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus != null ? nextResultStatus : "6001";
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "6001".equals(status) ? "用户中途取消" : "");
        result.put("result", "");
        return result;
    }
}
