/*
 * Saves an activation result into the "StudyBoxAuth" preferences and marks the device as
 * authorized. The name is also copied into "StudyAppPrefs" unless the user has set their own.
 * AuthCallback declares no methods and serves only as a type for callbacks to be passed around.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melvovex.studybox.network.model.AuthInfo;

public final class AuthStore {

    public interface AuthCallback {

    }

    public static void saveAuthInfo(Context context, AuthInfo authInfo) {
        // A null context or null result writes nothing, so earlier stored authorization is left
        // intact.
        if (context == null || authInfo == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(
                "StudyBoxAuth",
                Context.MODE_PRIVATE
        );

        // These keys are always written. Null expiry times become an empty string and a null type
        // becomes 0, so the values from any earlier activation are overwritten.
        SharedPreferences.Editor editor = prefs.edit()
                .putBoolean("is_authorized", true)
                .putString(
                        "auth_expire_time",
                        authInfo.getAuthExpireTime() == null ? "" : authInfo.getAuthExpireTime()
                )
                .putString(
                        "trial_expire_time",
                        authInfo.getTrialExpireTime() == null ? "" : authInfo.getTrialExpireTime()
                )
                .putInt(
                        "auth_type",
                        authInfo.getAuthType() == null ? 0 : authInfo.getAuthType()
                );

        // Optional fields are written only when present, so a missing value keeps whatever was
        // stored before. For example, a response without a token keeps the previous token.
        if (authInfo.getAuthType() != null) {
            editor.putInt("product_type", authInfo.getAuthType());
        }
        if (!TextUtils.isEmpty(authInfo.getName())) {
            editor.putString("auth_user_name", authInfo.getName());
        }
        if (!TextUtils.isEmpty(authInfo.getPhone())) {
            editor.putString("auth_user_phone", authInfo.getPhone());
        }
        if (!TextUtils.isEmpty(authInfo.getToken())) {
            editor.putString("auth_token", authInfo.getToken());
        }
        if (!TextUtils.isEmpty(authInfo.getOrderNo())) {
            editor.putString("last_order_no", authInfo.getOrderNo());
        }
        if (!TextUtils.isEmpty(authInfo.getBindCode())) {
            editor.putString("bind_code", authInfo.getBindCode());
        }
        if (authInfo.getDeviceLimit() != null) {
            editor.putInt("device_limit", authInfo.getDeviceLimit());
        }
        if (authInfo.getBoundCount() != null) {
            editor.putInt("bound_count", authInfo.getBoundCount());
        }

        // apply() commits in the background, but later reads in this process see the new values at
        // once.
        editor.apply();

        if (!TextUtils.isEmpty(authInfo.getName())) {
            SharedPreferences appPrefs = context.getSharedPreferences(
                    "StudyAppPrefs",
                    Context.MODE_PRIVATE
            );
            // A name the user chose themselves is protected by this flag, and only an uncustomized
            // name follows the activation name.
            boolean customized = appPrefs.getBoolean("user_name_customized", false);
            if (!customized) {
                appPrefs.edit().putString("user_name", authInfo.getName()).apply();
            }
        }
    }
}
