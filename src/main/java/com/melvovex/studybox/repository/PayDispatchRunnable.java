/*
 * Defers a call into RealPaymentRepository$3 so it can be posted to a handler, carrying the status
 * string, bought days and callback captured at construction. Index 0 selects deliverStatus and
 * every other value selects deliverStatusFallback, and both receive the same owner and three
 * values.
 */
package com.melvovex.studybox.repository;

import com.melvovex.studybox.repository.PaymentRepository.PayCallback;

/**
 * 按 index 分派到 RealPaymentRepository$3 的两个处理方法之一（0 与其它取值）。
 */
public final class PayDispatchRunnable implements Runnable {
    public final int index;
    public final RealPaymentRepository$3 owner;
    public final String providerStatus;
    public final int boughtDays;
    public final PayCallback callback;

    public PayDispatchRunnable(RealPaymentRepository$3 owner, String providerStatus, int boughtDays,
                               PayCallback callback, int index) {
        this.index = index;
        this.owner = owner;
        this.providerStatus = providerStatus;
        this.boughtDays = boughtDays;
        this.callback = callback;
    }

    @Override public void run() {
        switch (index) {
            case 0:
                RealPaymentRepository$3.deliverStatus(owner, providerStatus, boughtDays, callback);
                return;
            // Any non-zero index, negative values included, ends up here.
            default:
                RealPaymentRepository$3.deliverStatusFallback(owner, providerStatus, boughtDays, callback);
                return;
        }
    }
}
