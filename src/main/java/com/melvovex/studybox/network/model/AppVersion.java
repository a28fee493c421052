/*
 * Carries an app version record; the Gson annotations let several fields be read from their main
 * JSON key or listed alternates, and getIsForce turns a missing force flag into 0.
 */
package com.melvovex.studybox.network.model;

import com.google.gson.annotations.SerializedName;

public class AppVersion {
    private Long id;
    @SerializedName("versionCode")
    private Integer versionCode;
    @SerializedName("versionName")
    private String versionName;
    /**
     * Gson accepts either key here; if a response holds both, the value read last is the one kept.
     */
    @SerializedName(value = "downloadUrl", alternate = {"url"})
    private String downloadUrl;
    @SerializedName(value = "updateContent", alternate = {"content", "msg"})
    private String updateContent;
    @SerializedName(value = "isForce", alternate = {"forceUpdate"})
    private Integer isForce;
    private String createTime;

    public Long getId() { return id; }

    public Integer getVersionCode() { return versionCode; }

    public String getVersionName() { return versionName; }

    public String getDownloadUrl() { return downloadUrl; }

    public String getUpdateContent() { return updateContent; }

    /**
     * A missing or null flag reads as 0, so callers can compare with an int without unboxing null:
     * a JSON null gives 0, while 1 stays 1.
     */
    public Integer getIsForce() { return isForce == null ? 0 : isForce; }

    public String getCreateTime() { return createTime; }
}
