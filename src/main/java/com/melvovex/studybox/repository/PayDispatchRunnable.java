package com.melvovex.studybox.repository;

import com.melvovex.studybox.repository.PaymentRepository.PayCallback;

/**
 * 按 index 分派到 RealPaymentRepository 的 queryOrder 回调里的两处重试之一（0 与其它取值），
 * 都是 pollOrderStatus 的下一次查询。
 */
public final class PayDispatchRunnable implements Runnable {
    public final int index;
    public final RealPaymentRepository owner;
    public final String providerStatus;
    public final int boughtDays;
    public final PayCallback callback;

    public PayDispatchRunnable(RealPaymentRepository owner, String providerStatus, int boughtDays,
                               PayCallback callback, int index) {
        this.index = index;
        this.owner = owner;
        this.providerStatus = providerStatus;
        this.boughtDays = boughtDays;
        this.callback = callback;
    }

    @Override public void run() {
        // Index 0 is the retry after an unpaid answer, any other value the retry after a network
        // error. Both query again with the same providerStatus (order number), the next attempt
        // (boughtDays + 1) and callback.
        switch (index) {
            case 0:
                owner.pollOrderStatus(providerStatus, boughtDays + 1, callback);
                return;
            default:
                owner.pollOrderStatus(providerStatus, boughtDays + 1, callback);
                return;
        }
    }
}
