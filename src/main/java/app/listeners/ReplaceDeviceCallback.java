/*
 * Handles the reply to a replace-device request sent from the confirm step. Progress is dismissed
 * on every path. Success requires both the wrapper and the inner result to report success and is
 * passed to onBindSuccess with the replace flag true. Failures show the server message or a
 * fallback.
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

/** 确认替换（旧设备释放、新设备接管）的网络回调。 */
public final class ReplaceDeviceCallback implements Callback<ApiResponse<BindDeviceResult>> {
    public final BindDeviceActivity activity;
    /**
     * Value forwarded unchanged to onBindSuccess.
     */
    public final String deviceOaid;

    public ReplaceDeviceCallback(BindDeviceActivity activity, String deviceOaid) {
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
                BindDeviceActivity.onBindSuccess(activity, r, deviceOaid, true);
            } else {
                // Same message choice as direct binding, but with no quota check, so any failure
                // here only shows the message.
                String msg = (r != null && !TextUtils.isEmpty(r.getMessage())) ? r.getMessage() : body.getMsg();
                Toast.makeText(activity, TextUtils.isEmpty(msg) ? "替换失败，请稍后重试" : msg, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "替换失败，服务器响应异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<BindDeviceResult>> call, Throwable t) {
        BindDeviceActivity.dismissProgress(activity);
        Toast.makeText(activity, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
    }
}
