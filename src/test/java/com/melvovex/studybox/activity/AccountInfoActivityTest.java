/*
 * Checks how AccountInfoActivity shows the stored authorization, opened through MyActivity's
 * account button. The first test stores a full AuthInfo through AuthStore and expects each field
 * shown, some of them reformatted. The second starts from empty preferences and expects
 * placeholders, with a tap on the bind code answered by a toast.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.network.model.AuthInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.AuthStore;
import app.util.DeviceIdManager;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the account button on a fresh MyActivity and builds the activity from the intent it
     * started, so any extras it passes are included.
     */
    private AccountInfoActivity open() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.btn_to_account).performClick();
        return Robolectric.buildActivity(AccountInfoActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
    }

    private static String text(AccountInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredAccountAndCopiesTheBindCode() {
        AuthStore.saveAuthInfo(app, new AuthInfo().setOrderNo("SB20260101").setAuthType(2)
                .setAuthExpireTime("2028-01-01 00:00:00").setName("乐乐").setPhone("13812345678")
                .setBindCode("482913").setDeviceLimit(2).setBoundCount(1));
        AccountInfoActivity account = open();
        assertEquals("SB20260101", text(account, R.id.tv_account_order));
        // Auth type 2 is shown as a product label rather than as the number.
        assertEquals("两年会员", text(account, R.id.tv_account_product));
        assertEquals("2028-01-01 00:00:00", text(account, R.id.tv_account_expire));
        assertEquals("乐乐", text(account, R.id.tv_account_name));
        // The phone keeps its first three and last four digits, with the middle four masked.
        assertEquals("138****5678", text(account, R.id.tv_account_phone));
        assertEquals(DeviceIdManager.getDeviceId(app), text(account, R.id.tv_account_device));
        // Quota reads bound count over device limit, which is 1 of 2 here.
        assertEquals("1 / 2 台", text(account, R.id.tv_account_quota));
        assertEquals("482913", text(account, R.id.tv_account_bind_code));

        // A tap copies the shown bind code to the clipboard.
        account.findViewById(R.id.tv_account_bind_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) account.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("482913", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withNothingStoredItShowsTheTrialAndDashesAndHasNoCodeToCopy() {
        AccountInfoActivity account = open();
        // Empty fields use two different placeholders: order and quota show a dash, while phone
        // and name show three hyphens.
        assertEquals("—", text(account, R.id.tv_account_order));
        assertEquals("免费体验中", text(account, R.id.tv_account_product));
        assertEquals("---", text(account, R.id.tv_account_phone));
        assertEquals("---", text(account, R.id.tv_account_name));
        assertEquals("—", text(account, R.id.tv_account_quota));
        // With no bind code stored, the tap is answered with a toast.
        account.findViewById(R.id.tv_account_bind_code).performClick();
        assertEquals("暂无绑定码（开通会员后生成）", ShadowToast.getTextOfLatestToast());
    }
}
