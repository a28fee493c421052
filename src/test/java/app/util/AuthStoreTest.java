/*
 * Checks how AuthStore.saveAuthInfo merges an AuthInfo into the auth and profile preference files.
 * Even a sparse later save overwrites some fields, while others keep their stored values. The
 * profile's user name follows the server's name unless the user has customised it.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvovex.studybox.network.model.AuthInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences auth = app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE);
    private final SharedPreferences profile = app.getSharedPreferences("StudyAppPrefs", Context.MODE_PRIVATE);

    @Test
    public void aLaterSaveKeepsWhatItDoesNotCarryAndTheServerNameYieldsToACustomOne() {
        AuthStore.saveAuthInfo(app, new AuthInfo().setOrderNo("SB1").setAuthType(1).setAuthExpireTime("2027-01-01 00:00:00")
                .setName("乐乐").setPhone("13812345678").setBindCode("482913").setDeviceLimit(2).setBoundCount(1));
        assertEquals("乐乐", profile.getString("user_name", ""));

        // An empty AuthInfo resets auth type and expiry. The product type, order number, bind code
        // and device limit from the first save stay.
        AuthStore.saveAuthInfo(app, new AuthInfo());
        assertEquals(0, auth.getInt("auth_type", -1));
        assertEquals(1, auth.getInt("product_type", -1));
        assertEquals("", auth.getString("auth_expire_time", null));
        assertEquals("SB1", auth.getString("last_order_no", ""));
        assertEquals("482913", auth.getString("bind_code", ""));
        assertEquals(2, auth.getInt("device_limit", 0));

        profile.edit().putString("user_name", "小明").putBoolean("user_name_customized", true).commit();
        // With user_name_customized set, the profile keeps its name, and only auth_user_name takes
        // the server's name.
        AuthStore.saveAuthInfo(app, new AuthInfo().setName("王乐乐"));
        assertEquals("小明", profile.getString("user_name", ""));
        assertEquals("王乐乐", auth.getString("auth_user_name", ""));

        // A null save changes nothing: the phone from the first save is still there.
        AuthStore.saveAuthInfo(app, null);
        assertFalse(auth.getString("auth_user_phone", "").isEmpty());
    }
}
