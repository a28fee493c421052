/*
 * Fills an account screen from values in the "StudyBoxAuth" preferences, falling back to the login
 * preferences for the user's name and to placeholder text wherever a value is empty. Everything is
 * read once in onCreate, so the screen shows the stored state at creation and is not refreshed on
 * resume. The bind code row gets a click listener carrying the stored code, even when that code is
 * empty.
 */
package com.melvovex.studybox.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.listeners.MultiActionClickListener;

import app.util.ActivityUiHelper;
import app.util.DeviceIdManager;

public class AccountInfoActivity extends AppCompatActivity {

    public static final int defaultValue = 0;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        ActivityUiHelper.setTitleBar(this, "账号信息");

        TextView orderView = findViewById(R.id.tv_account_order);
        TextView productView = findViewById(R.id.tv_account_product);
        TextView expireView = findViewById(R.id.tv_account_expire);
        TextView nameView = findViewById(R.id.tv_account_name);
        TextView phoneView = findViewById(R.id.tv_account_phone);
        TextView deviceView = findViewById(R.id.tv_account_device);
        TextView bindCodeView = findViewById(R.id.tv_account_bind_code);
        TextView quotaView = findViewById(R.id.tv_account_quota);

        SharedPreferences prefs = getSharedPreferences("StudyBoxAuth", MODE_PRIVATE);
        String orderNo = prefs.getString("last_order_no", "");
        String token = prefs.getString("auth_token", "");
        String expireTime = prefs.getString("auth_expire_time", "");
        // product_type wins when present; otherwise auth_type is read, and 0 when neither key
        // exists, which the switch below shows as the free-trial label.
        int authType = prefs.getInt("product_type", prefs.getInt("auth_type", 0));
        String userName = prefs.getString("auth_user_name", "");
        String userPhone = prefs.getString("auth_user_phone", "");

        // The name falls back to user_name in the login preferences file when the auth store has
        // none.
        if (TextUtils.isEmpty(userName)) {
            SharedPreferences loginPrefs = getSharedPreferences("StudyAppPrefs", MODE_PRIVATE);
            userName = loginPrefs.getString("user_name", "");
        }

        // The order number is preferred, then the auth token, then a dash; e.g. an empty order
        // number with token "abc" shows "abc".
        String orderValue = !TextUtils.isEmpty(orderNo) ? orderNo : (!TextUtils.isEmpty(token) ? token : "—");
        orderView.setText(orderValue);
        String productText;
        // Values 1 to 3 map to membership lengths and 0 to the free trial; any other value, such
        // as -1, shows as not purchased.
        switch (authType) {
            case 1: productText = "一年会员"; break;
            case 2: productText = "两年会员"; break;
            case 3: productText = "永久会员"; break;
            case 0: productText = "免费体验中"; break;
            default: productText = "未购买"; break;
        }
        productView.setText(productText);

        expireView.setText(!TextUtils.isEmpty(expireTime) ? expireTime : "---");
        nameView.setText(!TextUtils.isEmpty(userName) ? userName : "---");

        // 手机号脱敏：保留前三位和后四位
        String phoneDisplay;
        if (!TextUtils.isEmpty(userPhone)) {
            // Masking applies only to exactly 11 characters, e.g. "12345678901" becomes
            // "123****8901"; any other length is shown in full.
            if (userPhone.length() == 11) {
                phoneDisplay = userPhone.substring(0, 3) + "****" + userPhone.substring(7);
            } else {
                phoneDisplay = userPhone;
            }
        } else {
            phoneDisplay = "---";
        }
        phoneView.setText(phoneDisplay);

        String deviceId = DeviceIdManager.getDeviceId(this);
        deviceView.setText(deviceId);

        int deviceLimit = prefs.getInt("device_limit", 0);
        int boundCount = prefs.getInt("bound_count", 0);
        // A limit of 0 or less, including the missing-key default, shows a dash instead of a
        // count; e.g. bound 2 with limit 3 shows "2 / 3 台".
        if (deviceLimit > 0) {
            quotaView.setText(boundCount + " / " + deviceLimit + " 台");
        } else {
            quotaView.setText("—");
        }

        String bindCode = prefs.getString("bind_code", "");
        if (!TextUtils.isEmpty(bindCode)) {
            bindCodeView.setText(bindCode);
        } else {
            bindCodeView.setText("—");
        }
        // The listener receives the raw stored code, which is empty when the row shows the dash.
        bindCodeView.setOnClickListener(new MultiActionClickListener(0, this, bindCode));
    }
}
