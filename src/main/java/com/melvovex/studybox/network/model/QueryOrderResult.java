/*
 * Reports an order's payment state plus the authorization details that come with it. The pay
 * status is an int, and isPaid reduces it to a yes-or-no answer.
 */
package com.melvovex.studybox.network.model;

import androidx.annotation.Nullable;

public class QueryOrderResult {

    /**
     * A primitive, so an absent value reads as false rather than null.
     */
    private boolean success;
    private String orderNo;
    private int payStatus;
    private double amount;

    private String bindCode;
    @Nullable private Integer authType;
    @Nullable private Integer deviceLimit;
    @Nullable private Integer boundCount;
    @Nullable private String authExpireTime;

    public boolean isSuccess() {
        return success;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public boolean isPaid() {
        // Only a status of 1 counts as paid; 0, 2 or the default 0 of an unset field all give
        // false.
        return payStatus == 1;
    }

    public double getAmount() {
        return amount;
    }

    @Nullable
    public String getBindCode() {
        return bindCode;
    }

    @Nullable
    public Integer getAuthType() {
        return authType;
    }

    @Nullable
    public Integer getDeviceLimit() {
        return deviceLimit;
    }

    @Nullable
    public Integer getBoundCount() {
        return boundCount;
    }

    @Nullable
    public String getAuthExpireTime() {
        return authExpireTime;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAuthExpireTime(@Nullable String authExpireTime) {
        this.authExpireTime = authExpireTime;
    }

    public void setAuthType(@Nullable Integer authType) {
        this.authType = authType;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
