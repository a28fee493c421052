/*
 * Handles the device list fetched for the change-device flow of BindDeviceActivity. After
 * dismissing progress, it checks the quota; if slots remain, replacement is refused with a toast
 * pointing to direct binding. Otherwise it drops the current device and shows the rest in a pick
 * dialog. That dialog's DeviceReplaceClickListener, in pick mode, gets the same candidate list, so
 * the clicked index maps back to a device. Failures at the HTTP, wrapper and result levels each
 * produce their own toast.
 */
package app.listeners;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melvovex.studybox.activity.BindDeviceActivity;
import com.melvovex.studybox.network.model.AccountDevice;
import com.melvovex.studybox.network.model.ApiResponse;
import com.melvovex.studybox.network.model.DeviceListResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** “更换设备”流程读设备列表的网络回调。 */
public final class DeviceListCallback implements Callback<ApiResponse<DeviceListResult>> {
    public final BindDeviceActivity activity;

    public DeviceListCallback(BindDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ApiResponse<DeviceListResult>> call, Response<ApiResponse<DeviceListResult>> resp) {
        BindDeviceActivity.dismissProgress(activity);
        // All three checks must pass before data is read; an unsuccessful wrapper is treated like
        // a transport error.
        if (resp.isSuccessful() && resp.body() != null && resp.body().isSuccess()) {
            DeviceListResult data = resp.body().getData();
            if (data != null && data.isSuccess()) {
                // 名额没满 → 不该走替换，直接让用户走“立即绑定”
                Integer limit = data.getDeviceLimit();
                Integer used = data.getBoundCount();
                // The free-slot check runs only when both counts are known. For example, limit 3
                // and used 2 shows 1 free slot and stops, while a missing count goes on to the
                // list.
                if (limit != null && used != null && used < limit) {
                    Toast.makeText(activity, "当前还有 " + (limit - used) + " 个空闲名额，请直接点「立即绑定」", Toast.LENGTH_LONG).show();
                    return;
                }
                List<AccountDevice> devices = data.getDevices();
                java.util.List<AccountDevice> candidates = new java.util.ArrayList<>();
                if (devices != null) {
                    for (AccountDevice d : devices) {
                        // The device marked as current is left out, so it is never offered for
                        // replacement.
                        if (!d.isCurrent()) {
                            candidates.add(d);
                        }
                    }
                }
                if (candidates.isEmpty()) {
                    Toast.makeText(activity, "该账号暂无可替换的其它设备", Toast.LENGTH_LONG).show();
                } else {
                    // Labels are built in candidate order, so index i in the dialog is
                    // candidates.get(i) in the listener.
                    String[] items = new String[candidates.size()];
                    for (int i = 0; i < candidates.size(); i++) {
                        AccountDevice d = candidates.get(i);
                        items[i] = "设备 " + d.getOaidMask() + "\n绑定于 " + d.getBindTime();
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle("选择要替换的设备")
                            .setItems(items, new DeviceReplaceClickListener(activity, candidates, DeviceReplaceClickListener.TYPE_PICK))
                            .setNegativeButton("取消", null)
                            .show();
                }
            } else {
                // Here data is null or reported failure; its message is shown only when data
                // exists and the message is non-empty.
                String msg = (data != null) ? data.getMessage() : null;
                Toast.makeText(activity, TextUtils.isEmpty(msg) ? "读取设备失败" : msg, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "读取设备失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<DeviceListResult>> call, Throwable t) {
        BindDeviceActivity.dismissProgress(activity);
        Toast.makeText(activity, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
    }
}
