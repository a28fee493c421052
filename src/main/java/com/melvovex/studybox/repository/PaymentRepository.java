/*
 * Declares the two callback shapes the payment flow reports through: one for the three outcomes of
 * a payment, one for loading products.
 */
package com.melvovex.studybox.repository;

import com.melvovex.studybox.network.model.Product;

import java.util.List;

/**
 * Callbacks of the payment repository.
 */
public interface PaymentRepository {

    /**
     * Outcome of a payment attempt: success with order details, failure or cancel.
     */
    interface PayCallback {
        /**
         * Success, failure and cancel are separate outcomes of one attempt, and only success
         * carries the four order values.
         */
        void onSuccess(String orderNo, String authExpireTime, int authType, String bindCode);
        void onFailure(String message);
        void onCancel();
    }

    /**
     * Delivers the product list, or a failure message, for a products request.
     */
    interface ProductsCallback {
        void onSuccess(List<Product> products);
        void onFailure(String message);
    }
}
