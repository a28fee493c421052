/*
 * Collects an int product id and four nullable strings for an order request, with a getter and
 * setter for each.
 */
package com.melvovex.studybox.network.model;

import androidx.annotation.Nullable;

public class OrderRequest {
    @Nullable private String phone;
    @Nullable private String name;
    @Nullable private String oaid;
    @Nullable private String appCode;
    private int productId;

    /**
     * Arguments come as productId, oaid, name, phone, appCode, unlike field order; name and phone
     * are both Strings, so swapping them compiles silently and sends each under the other key.
     */
    public OrderRequest(int productId, @Nullable String oaid, @Nullable String name, @Nullable String phone, @Nullable String appCode) {
        this.productId = productId;
        this.oaid = oaid;
        this.name = name;
        this.phone = phone;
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

    public int getProductId() {
        return productId;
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

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
