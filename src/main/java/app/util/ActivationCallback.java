/*
 * Handles the activation response. Only an HTTP success whose body reports business success with
 * non-null data is stored through AuthStore. After that, the owning ActivationSuccessActivity is
 * told to show the stored authorization. A failed request changes nothing.
 */
package app.util;

import android.content.Context;

import com.melvovex.studybox.activity.ActivationSuccessActivity;
import com.melvovex.studybox.network.model.ApiResponse;
import com.melvovex.studybox.network.model.AuthInfo;

import app.callback.DeviceIdCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ActivationCallback
        implements Callback<ApiResponse<AuthInfo>> {

    public final Context context;
    public final AuthStore.AuthCallback target;

    public ActivationCallback(Context context, DeviceIdCallback target) {
        this.context = context;
        // Assigning a DeviceIdCallback to this AuthCallback field relies on DeviceIdCallback
        // implementing that interface.
        this.target = target;
    }

    @Override
    public final void onResponse(Call<ApiResponse<AuthInfo>> call,
                                 Response<ApiResponse<AuthInfo>> response) {

        boolean ok = false;

        // Both checks are needed, because a 2xx response can still carry a null body.
        if (response.isSuccessful() && response.body() != null) {

            ApiResponse<AuthInfo> body = response.body();

            // ✅ 网络成功 + 业务成功
            if (body.isSuccess()) {
                AuthInfo data = body.getData();
                if (data != null) {
                    // The data is stored before the screen is asked to refresh.
                    AuthStore.saveAuthInfo(context, data);
                    ok = true;
                }
            }
        }

        if (target != null) {
            // The field is cast back to DeviceIdCallback, and its owner is assumed to be an
            // ActivationSuccessActivity; any other owner type throws ClassCastException.
            ActivationSuccessActivity activity = (ActivationSuccessActivity) ((DeviceIdCallback) target).owner;
            if (ok) {
                activity.showAuthInfo();
            }
        }
    }

    @Override
    public final void onFailure(Call<ApiResponse<AuthInfo>> call, Throwable t) {
        // A failed request leaves the activation screen unchanged
    }
}
