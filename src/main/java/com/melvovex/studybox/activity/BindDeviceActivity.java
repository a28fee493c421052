/*
 * Binds this device to an account using a phone number and a 6-character bind code. submitBind
 * validates the inputs, shows a non-cancelable progress dialog and requests the account's device
 * list, handing the result to DeviceListCallback; the static dismissProgress and onBindSuccess
 * take the activity explicitly. onBindSuccess saves the returned authorization through AuthStore,
 * then opens MainActivity and finishes this screen. The bind and replace buttons share
 * BindDeviceClickListener with codes 0 and 1.
 */
package com.melvovex.studybox.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.network.model.AuthInfo;
import com.melvovex.studybox.network.model.BindDeviceResult;

import app.listeners.BindDeviceClickListener;
import app.listeners.DeviceListCallback;

import app.network.ApiClient;

import app.util.AuthStore;
import app.util.DeviceIdManager;
import app.util.ActivityUiHelper;

public class BindDeviceActivity extends AppCompatActivity {

    public static final int defaultValue = 0;
    public EditText phoneInput;
    public EditText codeInput;
    public ProgressDialog progressDialog;

    public static void dismissProgress(BindDeviceActivity activity) {
        // Does nothing when no dialog has been created yet or it is already hidden.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    public static void onBindSuccess(BindDeviceActivity activity, BindDeviceResult result, String phone, boolean isReplace) {
        // A null auth type in the result is stored as 1.
        int authType = result.getAuthType() != null ? result.getAuthType() : 1;

        // 统一写入 AuthStore（带手机号和绑定码）
        AuthInfo authInfo = new AuthInfo()
                .setAuthType(authType)
                .setAuthExpireTime(result.getAuthExpireTime())
                .setToken(result.getToken())
                .setName(result.getName())
                .setPhone(phone)
                .setBindCode(result.getBindCode())
                .setDeviceLimit(result.getDeviceLimit())
                .setBoundCount(result.getBoundCount());
        // Saving happens before MainActivity is started and this screen is finished.
        AuthStore.saveAuthInfo(activity, authInfo);

        // isReplace only changes the toast text; stored data and navigation are the same either
        // way.
        String msg = isReplace ? "替换成功！本机已可使用" : "绑定成功！本机已可使用";
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    public final void submitBind() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // A failed check has already shown its own toast, and no request is sent.
        if (!validateInput(phone, code)) return;

        showProgress("正在读取已绑定设备...");
        // The device id is sent alongside the phone, code and the fixed "studybox" product name.
        String deviceId = DeviceIdManager.getDeviceId(this);
        ApiClient.getService()
                .getDeviceList(phone, code, "studybox", deviceId)
                .enqueue(new DeviceListCallback(this));
    }

    public final void showProgress(String message) {
        if (progressDialog == null) {
            // The dialog is created once and reused, so later calls only change its message; being
            // non-cancelable, it stays until dismissProgress hides it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public final boolean validateInput(String phone, String code) {
        // Only lengths are checked, not digits: the phone must be exactly 11 characters and the
        // code exactly 6, so e.g. a 10-character phone fails.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            Toast.makeText(this, "请输入 6 位绑定码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        ActivityUiHelper.setTitleBar(this, "绑定设备");

        phoneInput = findViewById(R.id.et_bind_phone);
        codeInput = findViewById(R.id.et_bind_code);
        Button btnBind = findViewById(R.id.btn_bind);
        TextView btnReplace = findViewById(R.id.btn_replace);

        btnBind.setOnClickListener(new BindDeviceClickListener(this, 0));
        btnReplace.setOnClickListener(new BindDeviceClickListener(this, 1));
    }
}
