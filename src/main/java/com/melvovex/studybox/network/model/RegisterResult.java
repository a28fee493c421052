/*
 * Carries a registration outcome: the success flag and nullable details such as a message, bind
 * code, auth type and expiry, device counts and a token.
 */
package com.melvovex.studybox.network.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class RegisterResult {
    /**
     * Gson fills success from any of three keys; with none present the primitive stays false, and
     * if more than one appears the last one read wins.
     */
    @SerializedName(value = "success", alternate = {"isValid", "isSuccess"})
    private boolean success;
    @Nullable private String message;
    @Nullable private String bindCode;
    @Nullable private Integer authType;
    @Nullable private String authExpireTime;
    @Nullable private Integer boundCount;
    @Nullable private Integer deviceLimit;
    @Nullable private String token;

    public boolean isSuccess() {
        return success;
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
    public String getBindCode() {
        return bindCode;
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
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getToken() {
        return token;
    }
}
