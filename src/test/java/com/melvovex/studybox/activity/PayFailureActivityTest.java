/*
 * Drives a real failed payment through the order page, so the test gets the exact Intent
 * PayFailureActivity receives, then checks the message and both buttons. Status 4000 is carried
 * through into the failure text.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayFailureActivityTest extends ServerCase {

    @Test
    public void aFailedPaymentShowsItsReasonRetryReturnsAndBackGoesToMyCentre() throws Exception {
        OrderConfirmActivity order = OrderConfirmActivityTest.open();
        PayTask.setNextResultStatus("4000");
        Intent failed = OrderConfirmActivityTest.payUntilNextScreen(order, "13812345678");
        PayFailureActivity failure = Robolectric.buildActivity(PayFailureActivity.class, failed).setup().get();
        assertEquals("支付失败，请重试（4000）",
                ((TextView) failure.findViewById(R.id.tv_failure_message)).getText().toString());

        // Retry only finishes the failure page, which leaves the order page alive for another try.
        failure.findViewById(R.id.btn_retry_pay).performClick();
        assertTrue(failure.isFinishing());
        assertTrue(!order.isFinishing());

        // A second instance is built from the same Intent, because the first one is already
        // finishing.
        failure = Robolectric.buildActivity(PayFailureActivity.class, failed).setup().get();
        failure.findViewById(R.id.btn_back).performClick();
        Intent my = shadowOf(failure).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), my.getComponent().getClassName());
        // Back starts MyActivity with FLAG_ACTIVITY_CLEAR_TOP, so the screens above an existing
        // MyActivity are cleared.
        assertTrue((my.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(failure.isFinishing());
    }
}
