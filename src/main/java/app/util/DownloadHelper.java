/*
 * Drives app-update downloads through the system DownloadManager. startDownload queues the APK
 * into the public Downloads folder and records its id and metadata in the "update_download"
 * preferences. queryDownloadStatus takes an id, such as the one stored, and turns the system row
 * into a compact DownloadStatus. Failures are reported as values instead of exceptions: -1 from
 * startDownload and status 0 from queryDownloadStatus.
 */
package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public final class DownloadHelper {

    /**
     * status holds 0 when no download or row is found, 1 for pending or running, 2 for successful,
     * 3 for failed and 4 for paused. reason is the raw COLUMN_REASON value.
     */
    public static final class DownloadStatus {
        public final int status;
        public final long bytesSoFar;
        public final long totalBytes;
        public final int reason;

        public DownloadStatus(int status, long bytesSoFar, long totalBytes, int reason) {
            this.status = status;
            this.bytesSoFar = bytesSoFar;
            this.totalBytes = totalBytes;
            this.reason = reason;
        }
    }

    public static DownloadStatus queryDownloadStatus(Context context, long downloadId) {
        // Ids from startDownload are positive, so zero or negative means nothing is queued.
        if (downloadId <= 0) {
            return new DownloadStatus(0, 0, 0, 0);
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            return new DownloadStatus(0, 0, 0, 0);
        }
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = dm.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                long bytesSoFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                int mapped;
                // The default branch covers both pending and running.
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        mapped = 4;
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        mapped = 2;
                        break;
                    case DownloadManager.STATUS_FAILED:
                        mapped = 3;
                        break;
                    default:
                        mapped = 1;
                        break;
                }
                return new DownloadStatus(mapped, bytesSoFar, totalBytes, reason);
            }
            // No row, for example when the id was removed from the system, reads the same as no
            // download.
            return new DownloadStatus(0, 0, 0, 0);
        } catch (Exception e) {
            return new DownloadStatus(0, 0, 0, 0);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) cursor.close();
        }
    }

    public static SharedPreferences getUpdatePrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                "update_download", Context.MODE_PRIVATE);
    }

    public static long startDownload(Context context,
                                     String downloadUrl,
                                     String versionName,
                                     int versionCode,
                                     boolean forceUpgrade) {
        // Only https URLs are accepted; -1 is the failure value the caller checks for.
        if (downloadUrl == null || !downloadUrl.startsWith("https://")) {
            return -1;
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return -1;
        }

        // A null version becomes "unknown" in the file name, so "2.1" gives "StudyBox_v2.1.apk"
        // and null gives "StudyBox_vunknown.apk".
        String safeVersion = versionName == null ? "unknown" : versionName;
        String fileName = "StudyBox_v" + safeVersion + ".apk";

        try {
            // Any older file with the same name is removed first, and a failure to delete is
            // ignored.
            File staleFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            if (staleFile.exists()) {
                staleFile.delete();
            }
        } catch (Exception ignore) {
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // Both Wi-Fi and mobile data are allowed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle("嘟嘟小书包更新");
        request.setDescription("正在下载新版本 v" + versionName);
        // The notification is visible while downloading and stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        long downloadId;
        try {
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            return -1;
        }

        // A non-positive id is treated as a failed enqueue, matching the check in
        // queryDownloadStatus.
        if (downloadId <= 0) {
            return -1;
        }

        // Metadata is saved only after a successful enqueue, and download_file holds the exact
        // name the request targets.
        getUpdatePrefs(context).edit()
                .putLong("download_id", downloadId)
                .putString("download_version", versionName)
                .putInt("download_code", versionCode)
                .putString("download_url", downloadUrl)
                .putString("download_file", fileName)
                .putBoolean("download_force", forceUpgrade)
                .apply();

        return downloadId;
    }
}
