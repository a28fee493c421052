/*
 * Asks to replace a bound device, naming it by targetDeviceId alongside the oaid, phone, bind code
 * and app code; there are getters but no setters, so values are fixed once constructed.
 */
package com.melvovex.studybox.network.model;

import androidx.annotation.Nullable;

public class ReplaceDeviceRequest {
    @Nullable private String oaid;
    @Nullable private String bindCode;
    @Nullable private String phone;
    private long targetDeviceId;
    @Nullable private String appCode;

    /**
     * targetDeviceId sits fourth, between bindCode and appCode, and phone comes before bindCode,
     * unlike the field order.
     */
    public ReplaceDeviceRequest(@Nullable String oaid, @Nullable String phone, @Nullable String bindCode, long targetDeviceId, @Nullable String appCode) {
        this.oaid = oaid;
        this.phone = phone;
        this.bindCode = bindCode;
        this.targetDeviceId = targetDeviceId;
        this.appCode = appCode;
    }

    @Nullable
    public String getAppCode() {
        return appCode;
    }

    @Nullable
    public String getBindCode() {
        return bindCode;
    }

    @Nullable
    public String getOaid() {
        return oaid;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    public long getTargetDeviceId() {
        return targetDeviceId;
    }
}
