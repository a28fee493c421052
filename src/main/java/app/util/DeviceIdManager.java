/*
 * Produces one stable device identifier by trying OAID, ANDROID_ID, the SDK pseudo ID and a
 * locally stored UUID in that order, keeping the first that passes isValidId. The chosen value is
 * normalized, written to SharedPreferences with its source and mirrored in the volatile cachedId.
 * This lets getDeviceId answer from memory or storage without asking the SDK again. Through
 * saveDeviceId, a stored valid OAID is never replaced by a later lower-priority source.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.melvovex.studybox.app.device.DeviceIdReceiver;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.util.UUID;

/**
 * 设备 ID 管理器。
 *
 * 优先级策略（从好到差）：
 *   OAID → ANDROID_ID → PseudoID → 本地 UUID → unknown_device
 *   已保存的 OAID 不会被低优先级来源覆盖。
 *
 * 归一化：只保留 A-Za-z0-9，统一小写。
 */
public final class DeviceIdManager {

    private static final String TAG = "DeviceIdManager";
    private static final String PREFS = "StudyBoxDevice";
    private static final String KEY = "device_id";
    private static final String KEY_SOURCE = "device_id_source";
    private static final String KEY_UUID = "local_uuid";
    private static final String SOURCE_OAID = "OAID";

    // 内存缓存
    public static volatile String cachedId;

    /** 回调标记接口；实现方同时需是 DeviceIdReceiver */
    public interface DeviceIdListener {}

    /** 同步获取（优先内存缓存，再查 SharedPreferences，最后触发 resolve） */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (isValidId(id)) {
            cachedId = id;
            return id;
        }
        // Nothing usable is stored, so the ID is resolved now and the source is discarded; only
        // requestDeviceId reports it.
        return resolveDeviceId(context, new String[1]);
    }

    /** 解析设备 ID，并把 ID 与来源回调给 listener */
    public static void requestDeviceId(Context context, DeviceIdListener listener) {
        String[] sourceHolder = new String[1];
        String deviceId = resolveDeviceId(context, sourceHolder);
        if (listener != null) {
            // The listener must also implement DeviceIdReceiver, otherwise this cast throws
            // ClassCastException.
            String source = sourceHolder[0];
            ((DeviceIdReceiver) listener).onDeviceIdResolved(deviceId, source);
        }
    }

    public static boolean isValidId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        String trimmed = id.trim();
        if (trimmed.isEmpty() || "unknown_device".equals(trimmed)) {
            return false;
        }
        // 过滤全 0 的标识
        if (trimmed.matches("0+")) {
            return false;
        }
        // The all-zero check above cannot match a dashed UUID, so the zeroed 8-4-4-4-12 form is
        // rejected separately.
        if (trimmed.matches("0{8}-0{4}-0{4}-0{4}-0{12}")) {
            return false;
        }
        return true;
    }

    /**
     * 归一化并保存设备 ID；已保存的 OAID 不会被其他来源覆盖。
     */
    public static String saveDeviceId(Context context, String deviceId, String source, String[] sourceHolder) {
        // Keeps only ASCII letters and digits and lowercases them, e.g. " AB-12:cd " becomes
        // "ab12cd".
        String normalized = deviceId.trim().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String existing = sp.getString(KEY, null);
        String existingSource = sp.getString(KEY_SOURCE, null);
        // A valid stored OAID wins over any non-OAID source: the stored value and its source are
        // returned and nothing is written. A new OAID always overwrites.
        if (SOURCE_OAID.equals(existingSource) && isValidId(existing) && !SOURCE_OAID.equals(source)) {
            Log.i(TAG, "Keep existing OAID, ignore lower-priority source=" + source);
            cachedId = existing;
            // Callers may pass an empty array when they do not need the source; the length check
            // covers that.
            if (sourceHolder.length > 0) {
                sourceHolder[0] = existingSource;
            }
            return existing;
        }
        cachedId = normalized;
        sp.edit()
                .putString(KEY, normalized)
                .putString(KEY_SOURCE, source)
                .apply();
        Log.i(TAG, "DeviceId resolved: " + normalized + " (source=" + source + ")");
        if (sourceHolder.length > 0) {
            sourceHolder[0] = source;
        }
        return normalized;
    }

    /** 核心 pipeline：OAID → ANDROID_ID → PseudoID → 本地 UUID → unknown */
    public static String resolveDeviceId(Context context, String[] sourceHolder) {
        // 路径一：OAID
        String oaid;
        // Each SDK call catches Throwable, so any failure, an Error included, just moves on to the
        // next source.
        try {
            oaid = DeviceIdentifier.getOAID(context);
        } catch (Throwable e) {
            Log.w(TAG, "safeGet failed: " + e);
            oaid = null;
        }
        if (isValidId(oaid)) {
            return saveDeviceId(context, oaid, "OAID", sourceHolder);
        }

        // 路径二：ANDROID_ID
        String androidId;
        try {
            androidId = DeviceIdentifier.getAndroidID(context);
        } catch (Throwable e) {
            Log.w(TAG, "safeGet failed: " + e);
            androidId = null;
        }
        if (isValidId(androidId)) {
            Log.w(TAG, "OAID 不可用，降级为 ANDROID_ID");
            return saveDeviceId(context, androidId, "ANDROID_ID", sourceHolder);
        }

        // 路径三：SDK 提供的 PseudoID
        String pseudoId;
        try {
            pseudoId = DeviceIdentifier.getPseudoID();
        } catch (Throwable e) {
            Log.w(TAG, "safeGet failed: " + e);
            pseudoId = null;
        }
        if (isValidId(pseudoId)) {
            Log.w(TAG, "OAID/ANDROID_ID 不可用，降级为 PseudoID");
            return saveDeviceId(context, pseudoId, "PseudoID", sourceHolder);
        }

        // 路径四：应用内本地生成并持久化的 UUID（卸载重装会变化）
        String localUuid = null;
        // The read-then-generate step is locked on the class, so concurrent callers in this
        // process share one UUID instead of each storing their own. apply updates the in-memory
        // preferences at once, so the next reader sees the value.
        synchronized (DeviceIdManager.class) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            localUuid = sp.getString(KEY_UUID, null);
            if (TextUtils.isEmpty(localUuid)) {
                // Dashes are removed, leaving 32 lowercase hex characters.
                localUuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
                sp.edit().putString(KEY_UUID, localUuid).apply();
                Log.i(TAG, "Generated local UUID for device id mixing");
            }
        }
        if (isValidId(localUuid)) {
            Log.w(TAG, "以上标识均不可用，降级为本地 UUID（卸载重装会变化）");
            return saveDeviceId(context, localUuid, "LOCAL_UUID", sourceHolder);
        }

        Log.w(TAG, "所有标识均获取失败，使用 unknown_device");
        // This fallback is neither saved nor cached, so the next call tries every source again.
        if (sourceHolder.length > 0) {
            sourceHolder[0] = "UNKNOWN";
        }
        return "unknown_device";
    }
}
