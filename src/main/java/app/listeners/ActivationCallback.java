/*
 * Handles the server reply to an activation request sent from the registration screen. Both
 * callbacks first dismiss the activity's progress dialog if it is showing. A successful HTTP reply
 * whose body reports success becomes an AuthInfo record saved through AuthStore, then the success
 * screen opens and registration finishes. A business failure shows the server message, and any
 * other outcome shows a fixed error toast. The name and phone captured at construction are saved
 * alongside the server data, because the response does not carry them.
 */
package app.listeners;

import android.content.Intent;
import android.widget.Toast;

import com.melvovex.studybox.activity.ActivationSuccessActivity;
import com.melvovex.studybox.activity.RegisterActivity;
import app.util.AuthStore;
import com.melvovex.studybox.network.model.ApiResponse;
import com.melvovex.studybox.network.model.AuthInfo;
import com.melvovex.studybox.network.model.RegisterResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 注册激活的网络回调：成功则保存授权信息并跳激活成功页，失败给出错误。 */
public final class ActivationCallback implements Callback<ApiResponse<RegisterResult>> {
    /**
     * Registration screen whose shared progressDialog is closed here and which is finished on
     * success.
     */
    public final RegisterActivity activity;
    public final String name;
    public final String phone;

    public ActivationCallback(RegisterActivity activity, String name, String phone) {
        this.activity = activity;
        this.name = name;
        this.phone = phone;
    }

    @Override
    public void onResponse(Call<ApiResponse<RegisterResult>> call, Response<ApiResponse<RegisterResult>> response) {
        // Dismissing before branching means the dialog goes away on every outcome, including
        // business failures.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // An HTTP error status and an empty body both fall to the generic toast, and
        // body.isSuccess() is only consulted when a body exists.
        if (response.isSuccessful() && response.body() != null) {
            ApiResponse<RegisterResult> body = response.body();
            if (body.isSuccess()) {
                RegisterResult data = body.getData();
                // Auth type falls back to 1 when the data or its type is missing; for example,
                // data with a null auth type saves type 1.
                int authType = (data != null && data.getAuthType() != null) ? data.getAuthType() : 1;
                // Every other server field is saved as null when data is null, so a success with
                // no data still stores name, phone and type 1.
                AuthStore.saveAuthInfo(activity, new AuthInfo()
                        .setAuthType(authType)
                        .setAuthExpireTime(data != null ? data.getAuthExpireTime() : null)
                        .setToken(data != null ? data.getToken() : null)
                        .setName(name)
                        .setPhone(phone)
                        .setBindCode(data != null ? data.getBindCode() : null)
                        .setDeviceLimit(data != null ? data.getDeviceLimit() : null)
                        .setBoundCount(data != null ? data.getBoundCount() : null));
                Toast.makeText(activity, "激活成功！", Toast.LENGTH_SHORT).show();
                // Starting the next screen before finish() means back navigation does not return
                // to registration.
                activity.startActivity(new Intent(activity, ActivationSuccessActivity.class));
                activity.finish();
            } else {
                Toast.makeText(activity, body.getMsg(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "激活失败，服务器响应异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<RegisterResult>> call, Throwable t) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        Toast.makeText(activity, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
    }
}
