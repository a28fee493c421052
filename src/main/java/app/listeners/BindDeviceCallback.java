/*
 * Handles the reply to a direct device bind request. Success needs both the wrapper and the inner
 * result to report success, and is handed to BindDeviceActivity.onBindSuccess with the replace
 * flag false. A failure caused by a full device quota shows the message and then calls submitBind
 * on the activity. Other failures show the message or a fallback text.
 */
package app.listeners;

import android.text.TextUtils;
import android.widget.Toast;

import com.melvovex.studybox.activity.BindDeviceActivity;
import com.melvovex.studybox.network.model.ApiResponse;
import com.melvovex.studybox.network.model.BindDeviceResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 直接绑定设备的网络回调。 */
public final class BindDeviceCallback implements Callback<ApiResponse<BindDeviceResult>> {
    public final BindDeviceActivity activity;
    /**
     * Device identifier passed unchanged to onBindSuccess.
     */
    public final String deviceOaid;

    public BindDeviceCallback(BindDeviceActivity activity, String deviceOaid) {
        this.activity = activity;
        this.deviceOaid = deviceOaid;
    }

    @Override
    public void onResponse(Call<ApiResponse<BindDeviceResult>> call, Response<ApiResponse<BindDeviceResult>> resp) {
        BindDeviceActivity.dismissProgress(activity);
        if (resp.isSuccessful() && resp.body() != null) {
            ApiResponse<BindDeviceResult> body = resp.body();
            BindDeviceResult r = body.getData();
            if (body.isSuccess() && r != null && r.isSuccess()) {
                BindDeviceActivity.onBindSuccess(activity, r, deviceOaid, false);
            } else {
                // The inner result's message wins over the wrapper's message when it is non-empty.
                String msg = (r != null && !TextUtils.isEmpty(r.getMessage())) ? r.getMessage() : body.getMsg();
                // 设备名额已满
                boolean full = (r != null && "DEVICE_LIMIT".equals(r.getReason()))
                        || (!TextUtils.isEmpty(msg) && msg.contains("上限"));
                if (full) {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    activity.submitBind();
                } else {
                    Toast.makeText(activity, TextUtils.isEmpty(msg) ? "绑定失败，请稍后重试" : msg, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(activity, "绑定失败，服务器响应异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<BindDeviceResult>> call, Throwable t) {
        BindDeviceActivity.dismissProgress(activity);
        Toast.makeText(activity, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
    }
}
