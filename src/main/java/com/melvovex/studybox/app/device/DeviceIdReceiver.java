/*
 * One-method callback that delivers a resolved device id together with its source.
 */
package com.melvovex.studybox.app.device;

/**
 * Receives the device id that DeviceIdManager resolved, with its source (OAID, ANDROID_ID, ...).
 */
public interface DeviceIdReceiver {
    void onDeviceIdResolved(String deviceId, String source);
}
