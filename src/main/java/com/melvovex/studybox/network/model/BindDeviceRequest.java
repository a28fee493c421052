/*
 * Gathers the four values for a device-binding request, all nullable and kept as passed, with a
 * getter and setter for each.
 */
package com.melvovex.studybox.network.model;

import androidx.annotation.Nullable;

public class BindDeviceRequest {
    @Nullable private String oaid;
    @Nullable private String bindCode;
    @Nullable private String phone;
    @Nullable private String appCode;

    /**
     * Parameters run oaid, phone, bindCode, appCode, which differs from field order; since phone
     * and bindCode are both Strings, swapping them at a call site still compiles but sends each
     * value under the other name.
     */
    public BindDeviceRequest(@Nullable String oaid, @Nullable String phone, @Nullable String bindCode, @Nullable String appCode) {
        this.oaid = oaid;
        this.phone = phone;
        this.bindCode = bindCode;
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

    public void setAppCode(@Nullable String appCode) {
        this.appCode = appCode;
    }

    public void setBindCode(@Nullable String bindCode) {
        this.bindCode = bindCode;
    }

    public void setOaid(@Nullable String oaid) {
        this.oaid = oaid;
    }

    public void setPhone(@Nullable String phone) {
        this.phone = phone;
    }
}
