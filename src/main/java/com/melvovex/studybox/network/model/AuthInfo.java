/*
 * Models the authorization state returned for an app. The two booleans valid and allowUse, read
 * from the isValid and allowUse keys, decide isAuthorized(). The getters for status and for the
 * isAuthorized field fall back to 1 when their own value is absent but either boolean is true. The
 * other fields pass through unchanged, and the fluent setters return the same object so several
 * values can be set in one chain.
 */
package com.melvovex.studybox.network.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class AuthInfo {

    @SerializedName("token")
    private String token;

    @SerializedName("isValid")
    private boolean valid;

    @SerializedName("allowUse")
    private boolean allowUse;

    @Nullable private Integer status;
    @Nullable private Integer isAuthorized;
    @Nullable private Integer authType;
    @Nullable private String  orderNo;
    @Nullable private String  authExpireTime;
    @Nullable private String  trialExpireTime;
    @Nullable private String  name;
    @Nullable private String  phone;
    @Nullable private String  bindCode;
    @Nullable private Integer boundCount;
    @Nullable private Integer deviceLimit;
    @Nullable private String  message;

    /**
     * True when either flag is true; both default to false when their keys are absent, so an empty
     * response reads as unauthorized.
     */
    public boolean isAuthorized() { return valid || allowUse; }

    @Nullable
    public String getAuthExpireTime() { return authExpireTime; }

    @Nullable
    public String getTrialExpireTime() { return trialExpireTime; }

    @Nullable
    public String getToken() { return token; }

    @Nullable
    public Integer getAuthType() { return authType; }

    @Nullable
    public String getOrderNo() { return orderNo; }

    @Nullable
    public Integer getStatus() {
        // Only a null status is replaced: status missing with isValid true gives 1, while status 0
        // with isValid true stays 0.
        return status == null && isAuthorized() ? Integer.valueOf(1) : status;
    }

    @Nullable
    public Integer getIsAuthorized() {
        // Same fallback as getStatus, applied to the stored isAuthorized field, which is separate
        // from the isAuthorized() method it calls.
        return isAuthorized == null && isAuthorized() ? Integer.valueOf(1) : isAuthorized;
    }

    @Nullable
    public String getName() { return name; }

    @Nullable
    public String getPhone() { return phone; }

    @Nullable
    public String getBindCode() { return bindCode; }

    @Nullable
    public Integer getBoundCount() { return boundCount; }

    @Nullable
    public Integer getDeviceLimit() { return deviceLimit; }

    @Nullable
    public String getMessage() { return message; }

    /**
     * Each setter returns this, so values can be chained, as in new
     * AuthInfo().setToken(t).setOrderNo(n).
     */
    public AuthInfo setToken(@Nullable String token) {
        this.token = token;
        return this;
    }

    public AuthInfo setOrderNo(@Nullable String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public AuthInfo setAuthType(@Nullable Integer authType) {
        this.authType = authType;
        return this;
    }

    public AuthInfo setAuthExpireTime(@Nullable String authExpireTime) {
        this.authExpireTime = authExpireTime;
        return this;
    }

    public AuthInfo setName(@Nullable String name) {
        this.name = name;
        return this;
    }

    public AuthInfo setPhone(@Nullable String phone) {
        this.phone = phone;
        return this;
    }

    public AuthInfo setBindCode(@Nullable String bindCode) {
        this.bindCode = bindCode;
        return this;
    }

    public AuthInfo setBoundCount(@Nullable Integer boundCount) {
        this.boundCount = boundCount;
        return this;
    }

    public AuthInfo setDeviceLimit(@Nullable Integer deviceLimit) {
        this.deviceLimit = deviceLimit;
        return this;
    }
}
