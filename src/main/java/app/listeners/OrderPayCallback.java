/*
 * Receives the payment outcome from PaymentRepository for the order confirmation screen. Each of
 * the three outcomes first dismisses the screen's progress dialog. Success saves an AuthInfo from
 * the order number, auth type, expiry and bind code plus the captured name and phone, then opens
 * the success screen and finishes. Failure opens the failure screen with the error text, and
 * cancel only shows a toast.
 */
package app.listeners;

import android.content.Intent;
import android.widget.Toast;

import com.melvovex.studybox.activity.ActivationSuccessActivity;
import com.melvovex.studybox.activity.OrderConfirmActivity;
import com.melvovex.studybox.activity.PayFailureActivity;
import app.util.AuthStore;
import com.melvovex.studybox.network.model.AuthInfo;
import com.melvovex.studybox.repository.PaymentRepository;

/** 订单支付结果回调：先关闭进度框；成功则保存授权信息并跳激活成功页，失败跳支付失败页，取消则提示。 */
public final class OrderPayCallback implements PaymentRepository.PayCallback {
    public final OrderConfirmActivity activity;
    public final String name;
    public final String phone;

    public OrderPayCallback(OrderConfirmActivity activity, String name, String phone) {
        this.activity = activity;
        this.name = name;
        this.phone = phone;
    }

    @Override
    public void onSuccess(String orderNo, String authExpireTime, int authType, String bindCode) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // Unlike activation, no token or device counts are saved here, only the fields passed to
        // onSuccess.
        AuthStore.saveAuthInfo(activity, new AuthInfo().setOrderNo(orderNo).setAuthType(authType).setAuthExpireTime(authExpireTime).setName(name).setPhone(phone).setBindCode(bindCode));
        activity.startActivity(new Intent(activity, ActivationSuccessActivity.class));
        activity.finish();
    }

    @Override
    public void onFailure(String errMsg) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        Intent intent = new Intent(activity, PayFailureActivity.class);
        intent.putExtra("extra_message", errMsg);
        // The confirmation screen is not finished on failure, so it stays in the task beneath the
        // failure screen.
        activity.startActivity(intent);
    }

    @Override
    public void onCancel() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        Toast.makeText(activity, "您已取消支付", Toast.LENGTH_SHORT).show();
    }
}
