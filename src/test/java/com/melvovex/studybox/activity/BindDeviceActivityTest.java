/*
 * Exercises device binding, reached from the member purchase screen, against the server that
 * ServerCase provides, whose recorded requests are read with server.received. The first test shows
 * local checks stopping a bad phone number and a short code before any request, then a refused
 * bind whose reason is toasted. The second seeds two other devices for the same account, then
 * walks the replace flow from the device list dialog to a confirmation to a refused replace. In
 * both tests the activity is still open after the refusal.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.melvovex.studybox.R;
import com.melvovex.studybox.network.model.BindDeviceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.network.ApiClient;
import app.util.DeviceIdManager;

@RunWith(RobolectricTestRunner.class)
public class BindDeviceActivityTest extends ServerCase {

    /**
     * Reuses MemberPurchaseActivityTest.open so the bind screen is built from the intent the real
     * purchase button starts; both fields are only filled here and are judged on a later btn_bind
     * click.
     */
    private BindDeviceActivity open(String phone, String code) {
        MemberPurchaseActivity purchase = MemberPurchaseActivityTest.open();
        purchase.findViewById(R.id.btn_bind_device).performClick();
        BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class,
                shadowOf(purchase).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.et_bind_phone)).setText(phone);
        ((EditText) bind.findViewById(R.id.et_bind_code)).setText(code);
        return bind;
    }

    @Test
    public void bindingIsRefusedWithItsReasonAndBadInputIsCaught() throws Exception {
        // A ten-digit phone fails the phone check, which runs before the code is looked at.
        BindDeviceActivity bind = open("1381234567", "482913");
        bind.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_bind_phone)).setText("13812345678");
        ((EditText) bind.findViewById(R.id.et_bind_code)).setText("48291");
        // An 11-digit phone with a 5-digit code isolates the code-length check.
        bind.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入 6 位绑定码", ShadowToast.getTextOfLatestToast());
        // Neither rejected click reached the server, which shows both toasts come from checks on
        // the screen itself.
        assertTrue(server.received("bindDevice").isEmpty());

        ((EditText) bind.findViewById(R.id.et_bind_code)).setText("482913");
        bind.findViewById(R.id.btn_bind).performClick();
        // The bind request completes asynchronously, so the test polls with await until the toast
        // carrying the server's refusal appears.
        await(() -> "绑定码无效，请核对手机号和绑定码".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = server.received("bindDevice").get(0);
        // The request names this device by the id from DeviceIdManager under the key oaid, next to
        // the typed phone and bind code.
        assertEquals(DeviceIdManager.getDeviceId(app), sent.get("oaid").getAsString());
        assertEquals("13812345678", sent.get("phone").getAsString());
        assertEquals("482913", sent.get("bindCode").getAsString());
        assertFalse(bind.isFinishing());
    }

    @Test
    public void theReplaceFlowListsTheOtherDevicesAsksToConfirmAndIsRefused() throws Exception {
        // two other devices asked the server for the same account before
        for (String other : new String[] {"tablet00001111", "phone000002222"}) {
            // Called synchronously with execute, so both devices are registered before the screen
            // opens; the list entry for tablet00001111 is the one shown as ****1111.
            ApiClient.getService().bindDevice(new BindDeviceRequest(other, "13812345678", "482913", "studybox")).execute();
        }
        BindDeviceActivity bind = open("13812345678", "482913");
        bind.findViewById(R.id.btn_replace).performClick();
        await(() -> dialog() instanceof AlertDialog && dialog().isShowing());
        JsonObject asked = server.received("deviceList").get(0);
        assertEquals(DeviceIdManager.getDeviceId(app), asked.get("oaid").getAsString());

        AlertDialog pick = (AlertDialog) dialog();
        ListView list = pick.getListView();
        // Both seeded devices are listed; the first reads ****1111 with its binding time on a
        // second line.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("设备 ****1111\n绑定于 "));
        // Picking an item replaces the list with a confirmation dialog naming that device, which
        // is why dialog() is read again right after.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        AlertDialog confirm = (AlertDialog) dialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().startsWith("将释放「设备 ****1111」"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "换绑失败：该账号未开通会员".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject replace = server.received("replaceDevice").get(0);
        // The replace request sends the picked entry's id as a number, 1 here, with this device's
        // id still sent as oaid.
        assertEquals(1, replace.get("targetDeviceId").getAsLong());
        assertEquals(DeviceIdManager.getDeviceId(app), replace.get("oaid").getAsString());
        assertFalse(bind.isFinishing());
    }
}
