/*
 * Tests of the order confirmation page against the ApiStubServer that ServerCase starts. open
 * walks from the purchase page to the order page through the preselected product, and
 * payUntilNextScreen with nextScreen drives a payment and idles the main looper until the page
 * starts another activity. The PayTask result status set before paying decides the outcome: the
 * page either stops with a toast or keeps querying the server for the order.
 * PayFailureActivityTest reuses these static helpers.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util.DeviceIdManager;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmActivityTest extends ServerCase {

    /** 开通会员 → the preselected one-year product → 立即购买. */
    static OrderConfirmActivity open() throws Exception {
        MemberPurchaseActivity purchase = MemberPurchaseActivityTest.open();
        // The product rows come from a server answer, so buy is clicked only once at least one row
        // exists.
        await(() -> ((LinearLayout) purchase.findViewById(R.id.ll_products)).getChildCount() > 0);
        purchase.findViewById(R.id.btn_go_buy).performClick();
        return Robolectric.buildActivity(OrderConfirmActivity.class, shadowOf(purchase).getNextStartedActivity()).setup().get();
    }

    /** Types the phone, pays, and idles the looper (polls come every 1.5 s) until the order page starts another screen. */
    static Intent payUntilNextScreen(OrderConfirmActivity order, String phone) throws Exception {
        ((EditText) order.findViewById(R.id.et_order_phone)).setText(phone);
        order.findViewById(R.id.btn_alipay_pay).performClick();
        return nextScreen(order);
    }

    static Intent nextScreen(OrderConfirmActivity order) throws Exception {
        Intent next = null;
        // Up to 1000 rounds of 500 ms of looper time, up to 500 s in all, which leaves room for
        // polls 1.5 s apart. The 5 ms real sleep lets OkHttp threads deliver answers between
        // rounds. Returns null if nothing was started.
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(5);
            next = shadowOf(order).getNextStartedActivity();
        }
        return next;
    }

    private static String text(OrderConfirmActivity order, int id) {
        return ((TextView) order.findViewById(id)).getText().toString();
    }

    @Test
    public void refusesAShortPhoneThenPaysAndTheUnpaidAnswerShowsTheCancelToast() throws Exception {
        app.getSharedPreferences("StudyAppPrefs", Context.MODE_PRIVATE).edit().putString("user_name", "乐乐").commit();
        OrderConfirmActivity order = open();
        assertEquals("星光学习盒 全功能会员", text(order, R.id.tv_order_title));
        assertEquals("一年会员", text(order, R.id.tv_order_product));
        assertEquals("¥29", text(order, R.id.tv_order_amount));
        assertEquals("乐乐", text(order, R.id.et_order_name));

        ((EditText) order.findViewById(R.id.et_order_phone)).setText("1381234");
        order.findViewById(R.id.btn_alipay_pay).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("createOrder").isEmpty());

        ((EditText) order.findViewById(R.id.et_order_phone)).setText("13812345678");
        order.findViewById(R.id.btn_alipay_pay).performClick();
        // With the PayTask status left null by ServerCase, the payment ends in the cancel toast
        // without any order query or new screen.
        await(() -> "您已取消支付".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = server.received("createOrder").get(0);
        assertEquals(1, sent.get("productId").getAsInt());
        assertEquals("乐乐", sent.get("name").getAsString());
        assertEquals("13812345678", sent.get("phone").getAsString());
        // The oaid sent is the id DeviceIdManager gives this app, the same id the splash test sees
        // in checkAuth.
        assertEquals(DeviceIdManager.getDeviceId(app), sent.get("oaid").getAsString());
        assertEquals(1, server.orderNumbers().size());
        assertTrue(server.received("queryOrder").isEmpty());
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    @Test
    public void aPaymentTheServerNeverConfirmsEndsInPayFailureAfterTheLastQuery() throws Exception {
        OrderConfirmActivity order = open();
        // Status 9000 makes the page poll queryOrder. The stub never confirms the order, so after
        // 21 queries the page opens PayFailureActivity with the pending message.
        PayTask.setNextResultStatus("9000");
        Intent failure = payUntilNextScreen(order, "13812345678");
        assertEquals(PayFailureActivity.class.getName(), failure.getComponent().getClassName());
        assertEquals("支付确认中，请稍后在「账号信息」中查看", failure.getStringExtra("extra_message"));
        assertEquals(21, server.received("queryOrder").size());
        // Queries carry the order number the server issued for createOrder.
        assertEquals(server.orderNumbers().get(0), server.received("queryOrder").get(0).get("orderNo").getAsString());
    }

    @Test
    public void thePolicyLinksOpenTheirPages() throws Exception {
        OrderConfirmActivity order = open();
        TextView agree = order.findViewById(R.id.tv_purchase_agree);
        Spanned text = (Spanned) agree.getText();
        // The title and fallback asset of each page, joined by a space, in the order the spans
        // appear in the text.
        String[] expected = {"购买须知 file:///android_asset/html/purchase_notice.html", "用户协议 file:///android_asset/html/terms.html"};
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(agree);
            Intent page = shadowOf(order).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(expected[i], page.getStringExtra("title") + " " + page.getStringExtra("fallback"));
        }
    }
}
