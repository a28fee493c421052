/*
 * Follows a payment from OrderConfirmActivity to ActivationSuccessActivity against the server that
 * ServerCase provides. The success screen is checked twice: first as built from the stored auth,
 * then after its background refresh, which the server refuses. The test marks the order paid
 * itself, and the stored auth that payment leaves is what the screen is expected to show.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivationSuccessActivityTest extends ServerCase {

    private static String text(ActivationSuccessActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidOrderShowsTheStoredAuthAndTheRefreshIsRefused() throws Exception {
        OrderConfirmActivity order = OrderConfirmActivityTest.open();
        // PayTask is primed so the next pay call returns this status, and a phone number is
        // entered before the pay button is clicked.
        PayTask.setNextResultStatus("9000");
        ((EditText) order.findViewById(R.id.et_order_phone)).setText("13812345678");
        order.findViewById(R.id.btn_alipay_pay).performClick();
        // The order is created asynchronously, so the test waits until the server has recorded
        // one.
        await(() -> !server.orderNumbers().isEmpty());
        String orderNo = server.orderNumbers().get(0);
        server.markPaid(orderNo); // the payment provider's notice: only a test can give it
        // The paid order moves the confirm screen on: nextScreen yields the intent for the success
        // screen, and the confirm screen finishes.
        Intent paid = OrderConfirmActivityTest.nextScreen(order);
        assertTrue(order.isFinishing());

        SharedPreferences auth = app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE);
        String bindCode = auth.getString("bind_code", "");
        String expire = auth.getString("auth_expire_time", "");
        assertEquals(6, bindCode.length());
        ActivationSuccessActivity done;
        synchronized (server) { // holds the stand-in's answer to the refresh back while the stored auth is checked
            done = Robolectric.buildActivity(ActivationSuccessActivity.class, paid).setup().get();
            assertEquals(orderNo, text(done, R.id.tv_order_no));
            assertEquals("一年会员", text(done, R.id.tv_product_type));
            assertEquals(expire, text(done, R.id.tv_expire));
            assertEquals(View.VISIBLE, done.findViewById(R.id.row_bind_code).getVisibility());
            assertEquals(bindCode, text(done, R.id.tv_bind_code));
            // Removing the flag gives the await below something to wait for, since the flag only
            // turns true once the refresh's answer has been stored.
            auth.edit().remove("is_authorized").commit(); // every stored answer writes it again
        }

        // the refresh goes to checkAuth, which the stand-in refuses (reporting the paid order as it
        // stands): nothing opens, and the stored order, product, expiry and bind code stay
        await(() -> auth.getBoolean("is_authorized", false));
        // Exactly one checkAuth call is made. Although it is refused, auth type 1 and every shown
        // field stay unchanged, and no new screen opens.
        assertEquals(1, server.received("checkAuth").size());
        assertEquals(1, auth.getInt("auth_type", -1));
        assertEquals(expire, text(done, R.id.tv_expire));
        assertEquals(orderNo, text(done, R.id.tv_order_no));
        assertEquals("一年会员", text(done, R.id.tv_product_type));
        assertEquals(bindCode, text(done, R.id.tv_bind_code));
        assertEquals(null, shadowOf(done).getNextStartedActivity());

        done.findViewById(R.id.btn_start_learning).performClick();
        Intent main = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Start learning goes to MainActivity with CLEAR_TOP, and the success screen finishes.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(done.isFinishing());
    }
}
