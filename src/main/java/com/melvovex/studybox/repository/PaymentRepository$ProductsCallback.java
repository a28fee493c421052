package com.melvovex.studybox.repository;

import com.melvovex.studybox.network.model.Product;

import java.util.List;

/**
 * Delivers the product list, or a failure message, for a products request.
 */
public interface PaymentRepository$ProductsCallback {
        void onSuccess(List<Product> products);
        void onFailure(String message);
    }
