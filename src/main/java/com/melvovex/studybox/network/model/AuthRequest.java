/*
 * Pairs an oaid with an app code for a request; both may be null and are held as given, with
 * setters to replace either after construction.
 */
package com.melvovex.studybox.network.model;

import androidx.annotation.Nullable;

public class AuthRequest {
    @Nullable private String oaid;
    @Nullable private String appCode;

    public AuthRequest(@Nullable String oaid, @Nullable String appCode) {
        this.oaid = oaid;
        this.appCode = appCode;
    }

    @Nullable
    public String getAppCode() {
        return appCode;
    }

    @Nullable
    public String getOaid() {
        return oaid;
    }

    public void setAppCode(@Nullable String appCode) {
        this.appCode = appCode;
    }

    public void setOaid(@Nullable String oaid) {
        this.oaid = oaid;
    }
}
