/*
 * Wraps a PayCallback so that onCancel can be posted to a handler. Every index value reaches the
 * same default branch, so index only records which call site created the notifier.
 */
package com.melvovex.studybox.repository;

import com.melvovex.studybox.repository.PaymentRepository.PayCallback;

/**
 * 调用 {@link PayCallback#onCancel()} 的 Runnable，供投递到 handler 使用。
 * index 只区分投递处，各取值行为相同。
 */
public final class PayCancelNotifier implements Runnable {
    public final int index;
    public final PayCallback callback;

    public PayCancelNotifier(PayCallback callback, int index) {
        this.index = index;
        this.callback = callback;
    }

    @Override public void run() {
        switch (index) {
            default:
                callback.onCancel();
                return;
        }
    }
}
