/*
 * Runs one splash screen action selected by the integer mode. Modes cover installing a downloaded
 * APK, resuming a download, and recording privacy consent before preparing the device id. Others
 * close the splash, stop the progress poller before checking authorization, check authorization
 * directly, or open the main screen. Several modes share an action, and any mode outside 0 to 8
 * behaves like mode 5.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;

import com.melvovex.studybox.activity.MainActivity;
import com.melvovex.studybox.activity.SplashActivity;

/** SplashActivity 中按 mode 区分的各个 {@link Runnable}。 */
public final class SplashRunnable implements Runnable {
    public final int mode;
    public final SplashActivity activity;

    public SplashRunnable(SplashActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                SplashActivity.installDownloadedApk(activity);
                break;
            case 1:
                SplashActivity.resumeDownload(activity);
                break;
            case 2:
                // 隐私已同意：持久化标志后继续
                activity.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("privacy_accepted", true)
                        .apply();
                activity.prepareDeviceId();
                break;
            case 3:
                activity.finish();
                break;
            case 4:
                SplashActivity.resumeDownload(activity);
                break;
            case 5:
                // 停止轮询、关闭进度框后继续授权检查
                activity.polling = false;
                activity.handler.removeCallbacks(activity.progressPoller);
                activity.dismissProgressDialog();
                activity.checkAuthorization();
                break;
            case 6:
                // 跳转到主界面
                SplashActivity s = activity;
                s.startActivity(new Intent(s, MainActivity.class));
                s.finish();
                // Called after startActivity and finish, this replaces the default screen
                // transition with a fade.
                s.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case 7:
                activity.checkAuthorization();
                break;
            case 8:
                SplashActivity.installDownloadedApk(activity);
                break;
            default:
                activity.polling = false;
                activity.handler.removeCallbacks(activity.progressPoller);
                activity.dismissProgressDialog();
                activity.checkAuthorization();
                break;
        }
    }
}
