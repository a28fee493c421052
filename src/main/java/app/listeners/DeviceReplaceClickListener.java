/*
 * Drives the two-step replace-device dialog chain. In pick mode, the clicked index selects a
 * device from the candidate list and opens a confirmation dialog. That dialog's positive button is
 * a new listener of this class in confirm mode, carrying the chosen device. In confirm mode it
 * reads phone and bind code from the activity's inputs, shows progress, and enqueues a replace
 * request with this device's id and the chosen device's id, answered by ReplaceDeviceCallback.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.melvovex.studybox.activity.BindDeviceActivity;
import app.network.ApiClient;
import app.util.DeviceIdManager;
import com.melvovex.studybox.network.model.AccountDevice;
import com.melvovex.studybox.network.model.ReplaceDeviceRequest;

import java.util.List;

/**
 * BindDeviceActivity 更换设备流程中的对话框点击：
 * <ul>
 *   <li>{@link #TYPE_PICK} —— 用户在设备列表里点了某一台后，弹“确认替换”。</li>
 *   <li>{@link #TYPE_CONFIRM} —— 用户点“确认替换”后，发起替换请求。</li>
 * </ul>
 * {@code data} 语义随 {@code type}：PICK→{@code List<AccountDevice>}；CONFIRM→{@code AccountDevice}。
 */
public final class DeviceReplaceClickListener implements DialogInterface.OnClickListener {
    /** 选要解绑的设备。 */
    public static final int TYPE_PICK = 0;
    /** 确认替换并发起网络替换。 */
    public static final int TYPE_CONFIRM = 1;

    public final BindDeviceActivity activity;
    public final int type;
    /**
     * Held as Object and cast in onClick according to type; a mismatched value throws
     * ClassCastException there.
     */
    public final Object data;

    public DeviceReplaceClickListener(BindDeviceActivity activity, Object data, int type) {
        this.activity = activity;
        this.data = data;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case TYPE_PICK: {
                BindDeviceActivity a = activity;
                List<AccountDevice> candidates = (List<AccountDevice>) data;
                // which is the item index from setItems, matching the order of labels built from
                // the same list.
                AccountDevice selected = candidates.get(which);
                new AlertDialog.Builder(a)
                        .setTitle("确认替换？")
                        .setMessage("将释放「设备 " + selected.getOaidMask() + "」并把本机绑定上去。\n\n注意：换绑后 30 天内不能再更换设备。")
                        .setPositiveButton("确认替换", new DeviceReplaceClickListener(a, selected, TYPE_CONFIRM))
                        .setNegativeButton("取消", null)
                        .show();
                return;
            }
            case TYPE_CONFIRM:
            default: {
                BindDeviceActivity a = activity;
                AccountDevice target = (AccountDevice) data;
                // Id of the account device the server is asked to release.
                long releaseDeviceId = target.getId();
                String phone = a.phoneInput.getText().toString().trim();
                String bindCode = a.codeInput.getText().toString().trim();
                // Progress is shown before the request is queued; ReplaceDeviceCallback dismisses
                // it on every outcome.
                a.showProgress("正在替换设备，请稍候...");
                String newOaid = DeviceIdManager.getDeviceId(a);
                ReplaceDeviceRequest req = new ReplaceDeviceRequest(newOaid, phone, bindCode, releaseDeviceId, "studybox");
                ApiClient.getService().replaceDevice(req).enqueue(new ReplaceDeviceCallback(a, phone));
            }
        }
    }
}
