/*
 * Tests redeem-code registration, reached from the purchase page's action link. submit fills the
 * three fields, clicks register and returns the latest toast, so each local validation rule is
 * checked by its message while no request reaches the server. A well-formed code is then sent. The
 * server's refusal text is shown, nothing is stored, and the page stays open.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerCase {

    private static String submit(RegisterActivity register, String name, String phone, String code) {
        ((EditText) register.findViewById(R.id.et_name)).setText(name);
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) register.findViewById(R.id.et_token)).setText(code);
        register.findViewById(R.id.btn_register).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theRedeemCodeIsRefusedWithTheServersTextAndEmptyFieldsAreCaught() throws Exception {
        MemberPurchaseActivity purchase = MemberPurchaseActivityTest.open();
        purchase.findViewById(R.id.tv_action).performClick(); // 兑换码激活
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(purchase).getNextStartedActivity()).setup().get();

        // Each case breaks one field: a name of spaces only, a name with a symbol, a three-digit
        // phone, and an empty code. Each is stopped before any request.
        assertEquals("请输入姓名", submit(register, " ", "13812345678", "CODE1"));
        assertEquals("姓名只能用中文、字母或数字哦~", submit(register, "乐乐!", "13812345678", "CODE1"));
        assertEquals("请输入正确的手机号码", submit(register, "乐乐", "138", "CODE1"));
        assertEquals("请输入兑换码", submit(register, "乐乐", "13812345678", ""));
        assertTrue(server.received("register").isEmpty());

        // The request is asynchronous, so await idles the looper until the server's refusal
        // message is toasted.
        submit(register, "乐乐", "13812345678", "SBX-2026");
        await(() -> "兑换码无效或已被使用".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = server.received("register").get(0);
        assertEquals("SBX-2026", sent.get("token").getAsString());
        assertEquals("乐乐", sent.get("name").getAsString());
        assertEquals("studybox", sent.get("appCode").getAsString());
        assertFalse(register.isFinishing());
        assertNull(shadowOf(register).getNextStartedActivity());
        // A refused code leaves no auth_type in StudyBoxAuth.
        assertFalse(app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE).contains("auth_type"));
    }
}
