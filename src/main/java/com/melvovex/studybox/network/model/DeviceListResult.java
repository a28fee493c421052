/*
 * Holds a device listing: a success flag, a nullable list of AccountDevice entries, and the bound
 * count and limit. Callers must handle a null list as well as an empty one, since getDevices
 * returns the field as stored.
 */
package com.melvovex.studybox.network.model;

import androidx.annotation.Nullable;

import java.util.List;

public class DeviceListResult {
    private boolean success;
    @Nullable private List<AccountDevice> devices;
    @Nullable private Integer boundCount;
    @Nullable private Integer deviceLimit;
    @Nullable private String message;

    public boolean isSuccess() {
        return success;
    }

    @Nullable
    public List<AccountDevice> getDevices() {
        return devices;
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
}
