/*
 * Holds the two strings an order returns, orderStr and orderNo, both nullable and settable so a
 * caller can fill or change them after reading.
 */
package com.melvovex.studybox.network.model;

import androidx.annotation.Nullable;

public class OrderResult {
    @Nullable private String orderStr;
    @Nullable private String orderNo;

    @Nullable
    public String getOrderNo() {
        return orderNo;
    }

    @Nullable
    public String getOrderStr() {
        return orderStr;
    }

    public void setOrderNo(@Nullable String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderStr(@Nullable String orderStr) {
        this.orderStr = orderStr;
    }
}
