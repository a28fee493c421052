/*
 * Holds the outcome of a device binding: a success flag plus optional details such as a reason,
 * account fields, auth expiry, device counts, a token and a message. Only success carries a Gson
 * name annotation; the rest are plain fields with getters and no setters.
 */
package com.melvovex.studybox.network.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class BindDeviceResult {
    /**
     * Read from success or isSuccess; when both keys are absent the primitive stays false, so a
     * response without either counts as failed.
     */
    @SerializedName(value = "success", alternate = {"isSuccess"})
    private boolean success;
    @Nullable private String reason;
    @Nullable private String name;
    @Nullable private String phone;
    @Nullable private String bindCode;
    @Nullable private String authExpireTime;
    @Nullable private Integer authType;
    @Nullable private Integer boundCount;
    @Nullable private Integer deviceLimit;
    @Nullable private String token;
    @Nullable private String message;

    public boolean isSuccess() {
        return success;
    }

    @Nullable
    public String getReason() {
        return reason;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public String getBindCode() {
        return bindCode;
    }

    @Nullable
    public String getAuthExpireTime() {
        return authExpireTime;
    }

    @Nullable
    public Integer getAuthType() {
        return authType;
    }

    @Nullable
    public Integer getBoundCount() {
        return boundCount;
    }

    @Nullable
    public Integer getDeviceLimit() {
        return deviceLimit;
    }

    @Nullable
    public String getToken() {
        return token;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
