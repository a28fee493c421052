/*
 * Holds one device entry as read-only fields with getters and no setters; status is a boxed
 * Integer that can stay null, while id and isCurrent default to 0 and false.
 */
package com.melvovex.studybox.network.model;

public class AccountDevice {
    private long id;
    private String oaidMask;
    private String bindTime;
    private boolean isCurrent;
    private Integer status;

    public long getId() {
        return id;
    }

    public String getOaidMask() {
        return oaidMask;
    }

    public String getBindTime() {
        return bindTime;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public Integer getStatus() {
        return status;
    }
}
