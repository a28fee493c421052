/*
 * Handles the two buttons of the device-binding screen; the action number given at construction
 * picks the branch. Action 0 reads the trimmed phone and code fields and validates them. If they
 * pass, it shows a progress message and sends a bind request for this device. Any other action
 * calls the activity's own submitBind.
 */
package app.listeners;

import android.view.View;

import app.network.ApiClient;
import app.util.DeviceIdManager;
import com.melvovex.studybox.activity.BindDeviceActivity;
import com.melvovex.studybox.network.model.BindDeviceRequest;

public final class BindDeviceClickListener implements View.OnClickListener {
    public final int action;
    public final BindDeviceActivity activity;

    public BindDeviceClickListener(BindDeviceActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                BindDeviceActivity activity = this.activity;
                String phone = activity.phoneInput.getText().toString().trim();
                String code = activity.codeInput.getText().toString().trim();
                if (activity.validateInput(phone, code)) {
                    activity.showProgress("正在绑定设备，请稍候...");
                    String deviceId = DeviceIdManager.getDeviceId(activity);
                    BindDeviceRequest request = new BindDeviceRequest(deviceId, phone, code, "studybox");
                    // The request is enqueued, so onClick returns at once; BindDeviceCallback
                    // receives the result together with the phone number, and the progress message
                    // stays up until then.
                    ApiClient.getService().bindDevice(request).enqueue(new BindDeviceCallback(activity, phone));
                    return;
                }
                return;
            default:
                BindDeviceActivity activity2 = this.activity;
                int defaultValue = BindDeviceActivity.defaultValue;
                activity2.submitBind();
                return;
        }
    }
}
