/*
 * Checks how DeviceIdManager picks a device id. An OAID already stored wins, then a usable
 * ANDROID_ID, then the library's pseudo id. The chosen source is reported through a one-element
 * array, and the id is saved in the device prefs file; isValidId decides which candidates are
 * usable.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences device = app.getSharedPreferences("StudyBoxDevice", Context.MODE_PRIVATE);

    @Before
    public void noCache() {
        // cachedId is static, so it is cleared before each test. Otherwise an id from an earlier
        // run would be returned without resolving.
        DeviceIdManager.cachedId = null;
    }

    @Test
    public void withoutOaidItFallsToAndroidIdThenToThePseudoIdAndKeepsAStoredOaid() {
        String[] source = new String[1];
        // An all-zero ANDROID_ID is not usable, so resolution falls through to the pseudo id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "00000000");
        String pseudo = DeviceIdManager.resolveDeviceId(app, source);
        assertEquals("PseudoID", source[0]);
        assertEquals(DeviceIdentifier.getPseudoID(), pseudo);

        // Spaces are trimmed, dashes removed and letters lowercased, giving 9f3a77c2b1. That id is
        // then stored and returned by getDeviceId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, " 9F3A-77C2-B1 ");
        assertEquals("9f3a77c2b1", DeviceIdManager.resolveDeviceId(app, source));
        assertEquals("ANDROID_ID", source[0]);
        assertEquals("9f3a77c2b1", device.getString("device_id", ""));
        assertEquals("9f3a77c2b1", DeviceIdManager.getDeviceId(app));

        // A stored id whose source is OAID wins over the valid ANDROID_ID and stays stored.
        device.edit().putString("device_id", "oaid1234abcd").putString("device_id_source", "OAID").commit();
        assertEquals("oaid1234abcd", DeviceIdManager.resolveDeviceId(app, source));
        assertEquals("OAID", source[0]);
        assertEquals("oaid1234abcd", device.getString("device_id", ""));
    }

    @Test
    public void idsThatIdentifyNothingAreNotValid() {
        assertFalse(DeviceIdManager.isValidId(null));
        assertFalse(DeviceIdManager.isValidId("  "));
        assertFalse(DeviceIdManager.isValidId("unknown_device"));
        assertFalse(DeviceIdManager.isValidId("0000000000000000"));
        assertFalse(DeviceIdManager.isValidId("00000000-0000-0000-0000-000000000000"));
        assertTrue(DeviceIdManager.isValidId("9f3a77c2b1"));
    }
}
