/*
 * Bundles name, phone, oaid, token and app code for a registration request; each is nullable and
 * can be replaced through its setter.
 */
package com.melvovex.studybox.network.model;

import androidx.annotation.Nullable;

public class RegisterRequest {
    @Nullable private String name;
    @Nullable private String phone;
    @Nullable private String oaid;
    @Nullable private String token;
    @Nullable private String appCode;

    /**
     * All five parameters are Strings in the order name, phone, oaid, token, appCode, so a call
     * that swaps two of them compiles and sends each under the wrong field.
     */
    public RegisterRequest(@Nullable String name, @Nullable String phone, @Nullable String oaid, @Nullable String token, @Nullable String appCode) {
        this.name = name;
        this.phone = phone;
        this.oaid = oaid;
        this.token = token;
        this.appCode = appCode;
    }

    @Nullable
    public String getAppCode() {
        return appCode;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getOaid() {
        return oaid;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public String getToken() {
        return token;
    }

    public void setAppCode(@Nullable String appCode) {
        this.appCode = appCode;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setOaid(@Nullable String oaid) {
        this.oaid = oaid;
    }

    public void setPhone(@Nullable String phone) {
        this.phone = phone;
    }

    public void setToken(@Nullable String token) {
        this.token = token;
    }
}
