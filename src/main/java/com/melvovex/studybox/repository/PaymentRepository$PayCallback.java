package com.melvovex.studybox.repository;

/**
 * Outcome of a payment attempt: success with order details, failure or cancel.
 */
public interface PaymentRepository$PayCallback {
        void onSuccess(String orderNo, String payUrl, int amount, String productName);
        void onFailure(String message);
        void onCancel();
    }
