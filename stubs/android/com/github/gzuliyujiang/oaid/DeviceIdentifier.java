// Stand-in for the OAID device-id SDK (com.github.gzuliyujiang:oaid, served on JitPack only):
// only the members the app calls. This host has no OAID provider, so getOAID gives "" and the
// app's own fallback (ANDROID_ID, then the pseudo id) runs.
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceIdentifier {

    private DeviceIdentifier() {
    }

    public static void register(Application application, IRegisterCallback callback) {
        // Never asks any provider and calls back at once with an empty id and an error, while the
        // real library queries the device's OAID provider.
        callback.onComplete("", new UnsupportedOperationException("no OAID provider on this device"));
    }

    public static String getOAID(Context context) {
        return "";
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPseudoID() {
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(fields.getBytes()).toString().replace("-", "");
    }
}
