/*
 * Shows the activation result from the "StudyBoxAuth" preferences and, on creation, starts an
 * asynchronous authorization re-check for this device. showAuthInfo writes the stored order
 * number, product type, expiry and bind code into views that must already be looked up; onCreate
 * does the lookups, renders once, then enqueues the check with an ActivationCallback wrapping a
 * DeviceIdCallback. The start button is wired to an ActionClickListener with code 0.
 */
package com.melvovex.studybox.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.DeviceIdCallback;

import com.melvovex.studybox.R;
import com.melvovex.studybox.network.model.AuthRequest;

import app.listeners.ActionClickListener;

import app.network.ApiClient;

import app.util.ActivationCallback;
import app.util.DeviceIdManager;
import app.util.ActivityUiHelper;

public class ActivationSuccessActivity extends AppCompatActivity {
    /**
     * These view references are set in onCreate before showAuthInfo runs, which uses them without
     * null checks.
     */
    public TextView orderNoView;
    public TextView productTypeView;
    public TextView expireView;

    public TextView bindCodeView;
    public View bindCodeRow;

    public final void showAuthInfo() {
        SharedPreferences prefs = getSharedPreferences("StudyBoxAuth", MODE_PRIVATE);
        String lastOrderNo = prefs.getString("last_order_no", "");
        String token = prefs.getString("auth_token", "");
        // Falls back to the auth token when no order number is stored.
        String orderNo = !TextUtils.isEmpty(lastOrderNo) ? lastOrderNo : token;
        String expireTime = prefs.getString("auth_expire_time", "");
        // Unlike the account screen, a missing type defaults to 1 here, so an absent value shows
        // as the one-year membership.
        int authType = prefs.getInt("product_type", prefs.getInt("auth_type", 1));
        String bindCode = prefs.getString("bind_code", "");

        orderNoView.setText(!TextUtils.isEmpty(orderNo) ? orderNo : "----");

        // Any type other than 2 or 3, including 0, keeps the one-year label.
        String productType = "一年会员";
        switch (authType) {
            case 2:
                productType = "两年会员";
                break;
            case 3:
                productType = "永久会员";
                break;
        }
        productTypeView.setText(productType);

        // 永久授权：到期日显示「永久有效」
        if (authType == 3) {
            expireView.setText("永久有效");
        } else {
            expireView.setText(!TextUtils.isEmpty(expireTime) ? expireTime : "----");
        }

        // The whole bind code row is hidden when no code is stored, instead of showing a
        // placeholder.
        if (TextUtils.isEmpty(bindCode)) {
            bindCodeRow.setVisibility(View.GONE);
        } else {
            bindCodeRow.setVisibility(View.VISIBLE);
            bindCodeView.setText(bindCode);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_success);
        ActivityUiHelper.setTitleBar(this, "开通成功");

        orderNoView = findViewById(R.id.tv_order_no);
        productTypeView = findViewById(R.id.tv_product_type);
        expireView = findViewById(R.id.tv_expire);
        bindCodeView = findViewById(R.id.tv_bind_code);
        bindCodeRow = findViewById(R.id.row_bind_code);
        Button btnStart = findViewById(R.id.btn_start_learning);

        // Stored values are rendered first, so the screen has content before the network check
        // returns.
        showAuthInfo();

        DeviceIdCallback deviceIdCallback = new DeviceIdCallback(this, 1);
        // The callback gets the application context rather than the activity, and that context
        // outlives this screen.
        Context appContext = getApplicationContext();
        String deviceId = DeviceIdManager.getDeviceId(appContext);
        // Re-checks this device's authorization under the "studybox" product.
        // ActivationCallback handles the result asynchronously.
        ApiClient.getService()
                .checkAuth(new AuthRequest(deviceId, "studybox"))
                .enqueue(new ActivationCallback(appContext, deviceIdCallback));

        btnStart.setOnClickListener(new ActionClickListener(this, 0));
    }
}
