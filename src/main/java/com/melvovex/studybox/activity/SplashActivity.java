/*
 * Runs the launch screen: it hides the system bars, asks once for privacy consent, warms up a
 * device identifier, then checks the server for a newer app version and finally for device
 * authorization before handing off to another screen. Update downloads go through DownloadHelper
 * and the system DownloadManager. Their id, URL, version, code and force flag live in the update
 * preferences, so a download outlives the activity and checkForUpdate can pick it up again. While
 * a download runs, progressPoller re-queries its status every 500 ms on handler and drives the
 * shared progressDialog, whose install and later actions are SplashRunnable instances keyed by
 * number. onDestroy stops polling and dismisses the dialog so no queued tick touches a dead
 * window.
 */
package com.melvovex.studybox.activity;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.callback.DeviceIdCallback;

import com.melvovex.studybox.R;
import com.melvovex.studybox.network.model.ApiResponse;
import com.melvovex.studybox.network.model.AppVersion;
import com.melvovex.studybox.network.model.AuthInfo;
import com.melvovex.studybox.network.model.AuthRequest;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import app.click.MultiTaskRunnable;
import app.listeners.DictionaryResultTask;
import app.listeners.PrivacyPolicySpan;
import app.listeners.ResultActionListener;
import app.listeners.SplashRunnable;
import app.network.ApiClient;
import app.ui.DialogUtils;
import app.ui.PaperResultDialog;
import app.ui.UpdateProgressDialog;
import app.util.AppInfo;
import app.util.AuthStore;
import app.util.DeviceIdManager;
import app.util.DownloadHelper;
import app.util.RegisterCallbackRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends AppCompatActivity {

    public static final int PRIVACY_NOTICE_DURATION = 0;

    /**
     * Created during construction, so it posts to the looper of the thread building the activity,
     * which for an activity is the main thread; the poller and the post-authorization delay both
     * run on it and can touch views directly.
     */
    public final Handler handler = new Handler();
    /**
     * The one download dialog on screen, or null. The poller, the resume paths and onDestroy all
     * read this field, and dismissProgressDialog nulls it, which makes the next poll tick exit at
     * its first check.
     */
    public UpdateProgressDialog progressDialog;
    // download state
    public long downloadId = -1;
    /**
     * Version name shown in the dialogs; it may be null, in which case the progress message shows
     * just a bare v.
     */
    public String pendingVersion;
    /**
     * When true, no later action is attached to any dialog, so the dialog buttons give no way to
     * leave the download or install step.
     */
    public boolean forceUpdate;
    /**
     * Guard for the poll loop: set by startProgressPolling and cleared on completion, on failure
     * and in onDestroy.
     */
    public boolean polling;
    /**
     * Runs every 500 ms while polling. It ends either on completion, with an install prompt, or on
     * any status other than running or paused, with a retry prompt; otherwise it updates the bar
     * and reposts itself.
     */
    public final Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            // Stops the loop silently if polling was switched off or the dialog was dismissed
            // between ticks.
            if (!polling || progressDialog == null) return;
            DownloadHelper.DownloadStatus st = DownloadHelper.queryDownloadStatus(SplashActivity.this, downloadId);
            // 状态：1 进行中，2 已完成，3 失败，4 暂停
            if (st.status != 1 && st.status != 4) {
                // Completion removes any queued tick before swapping in the install action, so the
                // loop cannot fire again on the finished dialog.
                if (st.status == 2) {
                    polling = false;
                    handler.removeCallbacks(progressPoller);
                    UpdateProgressDialog dialog = progressDialog;
                    dialog.installAction = new SplashRunnable(SplashActivity.this, 0);
                    dialog.showDownloadComplete(pendingVersion);
                    return;
                }
                // Every other terminal status falls through to the retry layout built below; the
                // primary button becomes 重试 and the action handed in is SplashRunnable number 1.
                polling = false;
                handler.removeCallbacks(progressPoller);
                UpdateProgressDialog dialog = progressDialog;
                dialog.installAction = new SplashRunnable(SplashActivity.this, 1);
                dialog.tvTitle.setText("下载未完成");
                String message;
                if (st.status == 4) {
                    if (st.reason == 1) {
                        message = "网络不稳定，正在重试";
                    } else if (st.reason == 2) {
                        message = "网络已断开，恢复联网后会继续下载";
                    } else if (st.reason == 3) {
                        message = "正在等待 Wi-Fi，可切换 Wi-Fi 或继续等待";
                    } else {
                        message = "下载已暂停，请重试";
                    }
                } else if (st.status == 3) {
                    switch (st.reason) {
                        case 1002:
                        case 1004:
                            message = "网络传输异常，请重试";
                            break;
                        case 1005:
                            message = "下载地址异常，请稍后重试";
                            break;
                        case 1006:
                            message = "手机存储空间不足，清理后重试";
                            break;
                        case 1008:
                            message = "下载已中断，请重试";
                            break;
                        case 1009:
                            message = "安装包已存在，请重试";
                            break;
                        default:
                            message = "下载失败，请检查网络后重试";
                            break;
                    }
                } else {
                    message = "下载中断，请重试";
                }
                // Hides the bar and shows the action row, so the dialog switches from progress
                // display to a choice.
                dialog.tvMessage.setText(message);
                dialog.pbProgress.setVisibility(View.GONE);
                dialog.tvProgressText.setText("");
                dialog.llActions.setVisibility(View.VISIBLE);
                dialog.btnPrimary.setVisibility(View.VISIBLE);
                dialog.btnPrimary.setText("重试");
                // The later button only appears when showDownloadProgress set laterAction, which
                // it skips for forced updates.
                dialog.btnSecondary.setVisibility(dialog.laterAction != null ? View.VISIBLE : View.GONE);
                dialog.btnSecondary.setText("稍后再说");
                dialog.btnTertiary.setVisibility(View.GONE);
                return;
            }
            UpdateProgressDialog dialog = progressDialog;
            long bytesSoFar = st.bytesSoFar;
            long totalBytes = st.totalBytes;
            // An unknown or zero total would break the division below, so the bar turns
            // indeterminate and only the downloaded size is shown.
            if (totalBytes <= 0) {
                dialog.pbProgress.setIndeterminate(true);
                dialog.tvProgressText.setText(Formatter.formatShortFileSize(dialog.context, bytesSoFar) + " 已下载");
            } else {
                // Percent is computed in long arithmetic and clamped to 0..100; for example
                // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                int percent = (int) Math.max(0L, Math.min(100L, bytesSoFar * 100L / totalBytes));
                dialog.pbProgress.setIndeterminate(false);
                dialog.pbProgress.setProgress(percent);
                dialog.tvProgressText.setText(Formatter.formatShortFileSize(dialog.context, bytesSoFar) + " / "
                        + Formatter.formatShortFileSize(dialog.context, totalBytes) + " · " + percent + "%");
            }
            // Reschedules only on this running-or-paused path; both terminal paths returned
            // earlier.
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Finds a URI for the finished package and hands it to the system installer, stopping with a
     * toast at the first step that cannot continue.
     */
    public static void installDownloadedApk(SplashActivity activity) {
        // 优先从 DownloadManager 获取 URI，回退到 FileProvider
        android.net.Uri apkUri = null;
        DownloadManager dm = (DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // downloadId must be positive; -1 means no known download, so the DownloadManager lookup
        // is skipped.
        if (dm != null && activity.downloadId > 0) {
            try {
                apkUri = dm.getUriForDownloadedFile(activity.downloadId);
            } catch (Exception ignored) {}
        }
        // Fallback: rebuilds the path from the file name stored under download_file, inside the
        // public Downloads folder, and wraps it with this app's FileProvider authority, the
        // package name plus .fileprovider.
        if (apkUri == null) {
            String fileName = DownloadHelper.getUpdatePrefs(activity).getString("download_file", null);
            if (fileName != null) {
                File dlFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                if (dlFile.exists()) {
                    try {
                        apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", dlFile);
                    } catch (Exception ignored) {}
                }
            }
        }
        // Both lookups failed or threw, so there is nothing to install.
        if (apkUri == null) {
            Toast.makeText(activity, "安装包不存在，请重新下载", Toast.LENGTH_LONG).show();
            return;
        }
        // Android 8.0+：若无安装未知应用权限，引导到系统设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            Toast.makeText(activity, "请在系统设置中允许「嘟嘟小书包」安装应用", Toast.LENGTH_LONG).show();
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception ignored) {}
            // Returns without installing; the user has to start the install again after granting
            // the permission.
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The installer runs in another process and reads the package through the content URI, so
        // read permission must be granted on this intent.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        try {
            activity.startActivity(install);
        } catch (Exception e) {
            Toast.makeText(activity, "无法启动安装程序，请到「文件管理 - 下载」中手动安装", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restarts the update download from scratch using the URL, version and version code saved by
     * the earlier attempt.
     */
    public static void resumeDownload(SplashActivity activity) {
        // These values are read before the preferences are cleared a few lines down; reading them
        // later would return nothing.
        String url = DownloadHelper.getUpdatePrefs(activity).getString("download_url", null);
        String ver = DownloadHelper.getUpdatePrefs(activity).getString("download_version", null);
        int code = DownloadHelper.getUpdatePrefs(activity).getInt("download_code", 0);
        if (ver != null) activity.pendingVersion = ver;
        // Removes the old DownloadManager task, if one is known, so the old task does not linger
        // next to the new one.
        if (activity.downloadId > 0) {
            DownloadManager dm = (DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
            if (dm != null) {
                try { dm.remove(activity.downloadId); } catch (Exception ignored) {}
            }
        }
        // Clears every update key, including download_id, so a later checkForUpdate will not try
        // to resume the removed task.
        DownloadHelper.getUpdatePrefs(activity).edit().clear().apply();
        activity.downloadId = -1;
        // Without a saved URL there is nothing to retry, so the dialog closes and the whole update
        // check runs again against the server.
        if (url == null) {
            activity.dismissProgressDialog();
            activity.checkForUpdate();
            return;
        }
        long newId = DownloadHelper.startDownload(activity, url, activity.pendingVersion, code, activity.forceUpdate);
        // A non-positive id means the download could not be created; the current dialog is left as
        // it is so the user can retry.
        if (newId <= 0) {
            Toast.makeText(activity, "下载任务创建失败，请稍后重试", Toast.LENGTH_LONG).show();
            return;
        }
        // The new id is stored before polling starts because each tick queries status by
        // downloadId.
        activity.downloadId = newId;
        activity.showDownloadProgress();
        activity.startProgressPolling();
    }

    /**
     * Does nothing when no dialog exists; otherwise closes it if it is showing and drops the
     * reference.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.dialog.isShowing()) {
                progressDialog.dialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Replaces any existing dialog with a fresh one in its downloading state: indeterminate bar,
     * hidden action row, and the 后台下载 button only when the update is not forced.
     */
    public final void showDownloadProgress() {
        dismissProgressDialog();
        UpdateProgressDialog dialog = new UpdateProgressDialog(this);
        // The install action starts as SplashRunnable number 4; the poller replaces it on
        // completion or failure.
        dialog.installAction = new SplashRunnable(this, 4);
        progressDialog = dialog;
        if (!forceUpdate) {
            dialog.laterAction = new SplashRunnable(this, 5);
        }
        String version = pendingVersion;
        dialog.tvTitle.setText("正在下载新版本");
        dialog.tvMessage.setText(new StringBuilder("v").append(version == null ? "" : version)
                .append(" · 下载完成后会自动提示安装").toString());
        dialog.tvProgressText.setText("正在准备…");
        dialog.pbProgress.setIndeterminate(true);
        dialog.llActions.setVisibility(View.GONE);
        dialog.btnPrimary.setVisibility(View.GONE);
        dialog.btnSecondary.setVisibility(View.GONE);
        dialog.btnTertiary.setVisibility(dialog.laterAction != null ? View.VISIBLE : View.GONE);
        dialog.btnTertiary.setText("后台下载");
        // The dialog is shown before its width is set, the same order used for every dialog width
        // call in this class.
        progressDialog.dialog.show();
        DialogUtils.setDialogWidth(progressDialog.context, progressDialog.dialog, 340);
    }

    /**
     * Removing any queued tick before posting keeps exactly one poll loop alive even if this is
     * called twice.
     */
    public final void startProgressPolling() {
        polling = true;
        handler.removeCallbacks(progressPoller);
        handler.postDelayed(progressPoller, 500);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        setContentView(R.layout.activity_splash);

        // 隐藏状态栏与导航栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Older releases use the legacy full-screen flag and the immersive-sticky UI flags to
            // hide the same bars.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // 显示当前版本
        TextView tvVersion = findViewById(R.id.tv_splash_version);
        // The version label view may be absent from the layout, so it is checked for null.
        if (tvVersion != null) {
            tvVersion.setText(AppInfo.getVersionLabel(this));
        }

        android.content.SharedPreferences authPrefs = getSharedPreferences("StudyBoxAuth",
                android.content.Context.MODE_PRIVATE);
        // Consent is stored in StudyBoxAuth; until it is true, no device identifier is requested.
        boolean privacyAccepted = authPrefs.getBoolean("privacy_accepted", false);

        if (privacyAccepted) {
            prepareDeviceId();
        } else {
            android.text.SpannableString spannableString = new android.text.SpannableString(
                    "感谢您选择嘟嘟小书包！我们非常重视您的个人信息保护。在您使用本软件前，请务必仔细阅读并理解《隐私政策》。\n\n我们将通过《隐私政策》向您说明我们如何收集、使用和保护您的个人信息（包含获取您的设备标识符用于授权校验）。\n\n如果您同意上述协议，请点击“同意”开始使用我们的服务。");

            // Offsets 45 to 51 cover exactly the first 《隐私政策》 in the text above, six characters;
            // they must move if the wording changes.
            spannableString.setSpan(new PrivacyPolicySpan(this), 45, 51,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            PaperResultDialog privacyDialog = new PaperResultDialog(this);
            privacyDialog.setBadgeResource(R.drawable.ic_my_about);
            privacyDialog.setTitle("个人信息保护提示");
            privacyDialog.setMessage(spannableString);
            // Agree and refuse are SplashRunnable numbers 2 and 3; cancelable is off, so the user
            // must choose one of them.
            privacyDialog.setPrimaryButton("同意", new SplashRunnable(this, 2));
            privacyDialog.setSecondaryButton("不同意并退出", new SplashRunnable(this, 3));
            privacyDialog.cancelable = false;
            privacyDialog.show();
        }
    }

    /** 预热设备 ID：已缓存 OAID 时直接使用，否则异步注册 OAID 获取，2 秒后超时回退。 */
    public final void prepareDeviceId() {
        DeviceIdCallback callback = new DeviceIdCallback(this, 9);
        Context appContext = getApplicationContext();
        SharedPreferences devicePrefs = appContext.getSharedPreferences("StudyBoxDevice", Context.MODE_PRIVATE);
        String savedId = devicePrefs.getString("device_id", null);
        String savedSource = devicePrefs.getString("device_id_source", null);
        // A saved id whose source is OAID is reused at once and delivered synchronously to the
        // callback, skipping registration.
        if ("OAID".equals(savedSource) && DeviceIdManager.isValidId(savedId)) {
            DeviceIdManager.cachedId = savedId;
            callback.onDeviceIdReady(savedId, savedSource);
        } else {
            // Any other valid saved id is cached straight away while a fresh OAID is still sought.
            if (DeviceIdManager.isValidId(savedId)) {
                DeviceIdManager.cachedId = savedId;
            }
            // Registration needs an Application, so any other context goes through
            // DeviceIdManager.requestDeviceId instead.
            if (!(appContext instanceof Application)) {
                Log.w("DeviceIdManager", "prepareAsync: context is not Application, fallback to sync");
                DeviceIdManager.requestDeviceId(appContext, callback);
            } else {
                // The registration result path and the 2000 ms timeout share one AtomicBoolean,
                // the application context and the callback, so the two paths can coordinate over
                // which one finishes.
                AtomicBoolean done = new AtomicBoolean(false);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                DictionaryResultTask fallbackTask = new DictionaryResultTask(done, mainHandler, appContext, callback, 1);
                mainHandler.postDelayed(new MultiTaskRunnable(done, appContext, callback, 5), 2000L);
                try {
                    DeviceIdentifier.register((Application) appContext, new RegisterCallbackRunner(fallbackTask));
                } catch (Throwable t) {
                    Log.e("DeviceIdManager", "prepareAsync threw", t);
                    // If register throws, the fallback task runs at once instead of waiting for
                    // the timeout.
                    fallbackTask.run();
                }
            }
        }
    }

    /**
     * Asks the server whether this device is authorized and routes to the next screen. Every
     * outcome finishes this activity except the authorized one, which continues after 500 ms
     * through SplashRunnable number 6.
     */
    public final void checkAuthorization() {
        String deviceId = DeviceIdManager.getDeviceId(this);
        AuthRequest req = new AuthRequest(deviceId, "studybox");

        retrofit2.Call<ApiResponse<AuthInfo>> call = ApiClient.getService().checkAuth(req);
        call.enqueue(new retrofit2.Callback<ApiResponse<AuthInfo>>() {
            @Override
            public void onResponse(retrofit2.Call<ApiResponse<AuthInfo>> call,
                    retrofit2.Response<ApiResponse<AuthInfo>> response) {
                // HTTP errors, an empty body or a success flag of false all count as server
                // trouble and send the user to MemberPurchaseActivity.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    AuthInfo auth = response.body().getData();
                    Log.d("SplashActivity",
                            "Auth Check Result: isAuthorized=" + auth.isAuthorized() + ", message=" + auth.getMessage());
                    if (auth.isAuthorized()) {
                        // 授权成功，保存授权信息后继续
                        AuthStore.saveAuthInfo(SplashActivity.this, auth);
                        // Authorization info is saved before the delayed step is posted, so it is
                        // already stored when that step runs.
                        handler.postDelayed(new SplashRunnable(SplashActivity.this, 6), 500);
                    } else {
                        // 未授权
                        Toast.makeText(SplashActivity.this, auth.getMessage() != null ? auth.getMessage() : "设备未授权", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(SplashActivity.this, MemberPurchaseActivity.class));
                        finish();
                    }
                } else {
                    Toast.makeText(SplashActivity.this, "服务器维护中，请稍后再试", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SplashActivity.this, MemberPurchaseActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ApiResponse<AuthInfo>> call, Throwable t) {
                // 网络异常，打开无网络页面
                startActivity(new Intent(SplashActivity.this, NoNetworkActivity.class));
                // Only a transport failure leads to NoNetworkActivity; a reachable server that
                // refuses the request leads to the purchase screen instead.
                finish();
            }
        });
    }

    /**
     * Before asking the server for a new version, resumes or offers to install any download
     * recorded in the update preferences; the server check, and after it checkAuthorization, only
     * run when nothing was resumed.
     */
    public final void checkForUpdate() {
        // 恢复：若有未完成下载，恢复该下载
        boolean resumed = false;
        long savedId = DownloadHelper.getUpdatePrefs(this).getLong("download_id", -1);
        if (savedId > 0) {
            boolean alreadyInstalled = false;
            int savedCode = DownloadHelper.getUpdatePrefs(this).getInt("download_code", 0);
            // A positive saved version code is compared with the installed one. For example,
            // installed 12 and saved 12 means the update already took effect, so the leftovers are
            // cleared. If the lookup fails, the installed code stays 0 and the saved download is
            // kept.
            if (savedCode > 0) {
                int currentVersion = 0;
                try {
                    currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (currentVersion >= savedCode) {
                    // 已安装目标版本或更高，清除残留数据
                    DownloadHelper.getUpdatePrefs(this).edit().clear().apply();
                    alreadyInstalled = true;
                }
            }
            if (!alreadyInstalled) {
                // Running or paused tasks reattach to the poller with the saved version and force
                // flag; a finished task jumps straight to the install prompt.
                int savedStatus = DownloadHelper.queryDownloadStatus(this, savedId).status;
                if (savedStatus == 1 || savedStatus == 4) {
                    downloadId = savedId;
                    pendingVersion = DownloadHelper.getUpdatePrefs(this).getString("download_version", null);
                    forceUpdate = DownloadHelper.getUpdatePrefs(this).getBoolean("download_force", false);
                    showDownloadProgress();
                    startProgressPolling();
                    resumed = true;
                } else if (savedStatus == 2) {
                    downloadId = savedId;
                    pendingVersion = DownloadHelper.getUpdatePrefs(this).getString("download_version", null);
                    forceUpdate = DownloadHelper.getUpdatePrefs(this).getBoolean("download_force", false);
                    dismissProgressDialog();
                    // The install prompt uses SplashRunnable numbers 8 and 9, the latter only when
                    // the update is not forced.
                    UpdateProgressDialog dialog = new UpdateProgressDialog(this);
                    dialog.installAction = new SplashRunnable(this, 8);
                    progressDialog = dialog;
                    if (!forceUpdate) {
                        dialog.laterAction = new SplashRunnable(this, 9);
                    }
                    // The dialog is shown first, then switched to its completed state by
                    // showDownloadComplete.
                    dialog.dialog.show();
                    DialogUtils.setDialogWidth(this, dialog.dialog, 340);
                    progressDialog.showDownloadComplete(pendingVersion);
                    resumed = true;
                } else {
                    // 无效的残余任务，清除其配置
                    DownloadHelper.getUpdatePrefs(this).edit().clear().apply();
                }
            }
        }
        // A resumed download or install prompt takes over the flow, so authorization is not
        // checked from here.
        if (resumed) return;

        ApiClient.getService().getLatestVersion("studybox").enqueue(new retrofit2.Callback<ApiResponse<AppVersion>>() {
            @Override
            public void onResponse(retrofit2.Call<ApiResponse<AppVersion>> call, retrofit2.Response<ApiResponse<AppVersion>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    AppVersion appVersion = response.body().getData();
                    if (appVersion != null) {
                        int latestVersionCode = appVersion.getVersionCode();
                        int currentVersionCode = 0;
                        try {
                            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Only a strictly higher server version code opens the prompt; an equal or
                        // lower code, a null payload or a failed response all go on to
                        // authorization.
                        if (latestVersionCode > currentVersionCode) {
                            PaperResultDialog updateDialog = new PaperResultDialog(SplashActivity.this);
                            updateDialog.setBadgeResource(R.drawable.ic_my_update);
                            int badgeColor = ContextCompat.getColor(SplashActivity.this, R.color.ds_badge_icon_strong);
                            updateDialog.badgeView.setImageTintList(ColorStateList.valueOf(badgeColor));
                            updateDialog.setTitle("发现新版本 v" + appVersion.getVersionName());
                            updateDialog.setMessage(appVersion.getUpdateContent());
                            updateDialog.setPrimaryButton("立即更新", new ResultActionListener(9, SplashActivity.this, appVersion));
                            updateDialog.cancelable = false;
                            // An isForce of 0 adds the later button; any other value leaves only
                            // 立即更新 on a dialog that cannot be cancelled, so startup cannot get
                            // past it to authorization.
                            if (appVersion.getIsForce() == 0) {
                                updateDialog.setSecondaryButton("稍后再说", new SplashRunnable(SplashActivity.this, 7));
                            }
                            updateDialog.show();
                            return;
                        }
                    }
                }
                checkAuthorization();
            }

            @Override
            public void onFailure(retrofit2.Call<ApiResponse<AppVersion>> call, Throwable t) {
                // A failed version check does not block startup; authorization is checked anyway.
                checkAuthorization();
            }
        });
    }

    @Override
    public final void onDestroy() {
        // Polling stops and queued ticks are removed before the dialog is dismissed, so no tick
        // runs against a destroyed window.
        polling = false;
        handler.removeCallbacks(progressPoller);
        dismissProgressDialog();
        super.onDestroy();
    }
}
