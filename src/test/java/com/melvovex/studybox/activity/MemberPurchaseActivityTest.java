/*
 * Checks the membership purchase screen against the test server. The screen lists the products it
 * receives, preselects the recommended one, allows one row to be picked at a time and passes the
 * picked product to order confirmation. When the server is stopped, the screen shows a network
 * error and refuses to buy until a product is chosen.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberPurchaseActivityTest extends ServerCase {

    /** Splash opens it (with no extras) when the licence check is refused. */
    static MemberPurchaseActivity open() {
        return Robolectric.buildActivity(MemberPurchaseActivity.class, new Intent()).setup().get();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStandInsProductsPreselectsTheRecommendedAndBuysThePickedOne() throws Exception {
        MemberPurchaseActivity purchase = open();
        LinearLayout rows = purchase.findViewById(R.id.ll_products);
        // The rows appear only after the product list has been fetched, so the test waits for all
        // three.
        await(() -> rows.getChildCount() == 3);
        assertEquals("一年会员", rowText(rows.getChildAt(0), R.id.tv_product_name));
        assertEquals("29", rowText(rows.getChildAt(0), R.id.tv_product_price));
        // Row 0 carries the price, the original price with ¥ and the badge that marks it as
        // recommended; only the recommended row is preselected.
        assertEquals("¥59", rowText(rows.getChildAt(0), R.id.tv_product_original));
        assertEquals("730天", rowText(rows.getChildAt(1), R.id.tv_product_duration));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_product_badge).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.tv_product_badge).getVisibility());
        assertTrue(rows.getChildAt(0).isSelected());

        // Picking row 1 moves the selection away from row 0, so only one row is selected at a
        // time.
        rows.getChildAt(1).performClick();
        assertFalse(rows.getChildAt(0).isSelected());
        assertTrue(rows.getChildAt(1).isSelected());
        purchase.findViewById(R.id.btn_go_buy).performClick();
        // The order intent carries the picked product's id, name, title and price, here id 2 at
        // 49.0.
        Intent order = shadowOf(purchase).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2, order.getIntExtra("extra_product_id", 0));
        assertEquals("两年会员", order.getStringExtra("extra_product_name"));
        assertEquals("星光学习盒 全功能会员", order.getStringExtra("extra_product_title"));
        assertEquals(49.0, order.getDoubleExtra("extra_product_price", 0), 0);

        // The account links open registration and device binding.
        purchase.findViewById(R.id.tv_action).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
        purchase.findViewById(R.id.btn_bind_device).performClick();
        assertEquals(BindDeviceActivity.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAProductListNothingIsPickedAndBuyingAsksForOne() throws Exception {
        // Stopping the server before the screen opens makes the product request fail.
        server.stop();
        MemberPurchaseActivity purchase = open();
        await(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // With no rows nothing is selected, so buying only shows a toast and starts no activity.
        purchase.findViewById(R.id.btn_go_buy).performClick();
        assertEquals("请选择使用时长", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(purchase).getNextStartedActivity());
    }
}
