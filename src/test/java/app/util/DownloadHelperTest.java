/*
 * Checks DownloadHelper against Robolectric's DownloadManager. startDownload accepts only https
 * URLs and records the download in the update prefs. queryDownloadStatus maps DownloadManager
 * states onto small status codes, which the second test checks by changing the status Robolectric
 * reports for the enqueued request.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Taking id 0 here gives the helper's download a nonzero id, so the download_id check below
     * cannot pass on getLong's 0 default.
     */
    @Before
    public void idZeroTaken() { // Robolectric's DownloadManager numbers from 0, a device's from 1
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse("https://earlier.example/x")));
    }

    @Test
    public void onlyHttpsIsDownloadedAndItsStateIsRemembered() {
        // A plain http URL and a null URL are both refused with -1.
        assertEquals(-1, DownloadHelper.startDownload(app, "http://downloads.learning.example/a.apk", "1.1.0", 2, false));
        assertEquals(-1, DownloadHelper.startDownload(app, null, "1.1.0", 2, false));
        long id = DownloadHelper.startDownload(app, "https://downloads.learning.example/a.apk", "1.1.0", 2, true);
        SharedPreferences prefs = DownloadHelper.getUpdatePrefs(app);
        assertEquals(id, prefs.getLong("download_id", 0));
        // The file name is built from the version name, and the version code and the force flag
        // are stored beside it.
        assertEquals("StudyBox_v1.1.0.apk", prefs.getString("download_file", ""));
        assertEquals(2, prefs.getInt("download_code", 0));
        assertEquals(true, prefs.getBoolean("download_force", false));
    }

    @Test
    public void downloadManagerStatesMapToTheSplashCodes() {
        long id = DownloadHelper.startDownload(app, "https://downloads.learning.example/a.apk", "1.1.0", 2, false);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        int[][] cases = {
                {DownloadManager.STATUS_RUNNING, 1}, {DownloadManager.STATUS_PENDING, 1},
                {DownloadManager.STATUS_PAUSED, 4}, {DownloadManager.STATUS_SUCCESSFUL, 2}, {DownloadManager.STATUS_FAILED, 3},
        };
        for (int[] c : cases) {
            shadowOf(downloads.getRequest(id)).setStatus(c[0]);
            assertEquals(c[1], DownloadHelper.queryDownloadStatus(app, id).status);
        }
        // An id the manager does not know, and -1, both give status 0.
        assertEquals(0, DownloadHelper.queryDownloadStatus(app, id + 100).status);
        assertEquals(0, DownloadHelper.queryDownloadStatus(app, -1).status);
    }
}
