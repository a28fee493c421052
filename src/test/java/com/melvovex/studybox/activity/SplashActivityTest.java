/*
 * Tests the launcher activity's start sequence against ApiStubServer: the privacy dialog on first
 * start, then creating the device id, the version check and the licence check, each step waiting
 * for the previous answer. launch first asserts that SplashActivity is the manifest's launcher
 * entry, then builds it from that launcher Intent. acceptedBefore skips the privacy dialog, and
 * serveNewerVersion restarts the server on a data folder that offers a newer version. The default
 * server refuses the licence, so every path that reaches the check ends on MemberPurchaseActivity.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import app.network.ApiClient;
import stub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerCase {

    private SplashActivity launch() {
        // setPackage limits the query to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private void acceptedBefore() {
        app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE).edit().putBoolean("privacy_accepted", true).commit();
    }

    /**
     * Assumes something was started; a null Intent here throws.
     */
    private static String next(SplashActivity splash) {
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void agreeingGoesThroughDeviceIdAndUpdateCheckToTheRefusedLicenceCheck() throws Exception {
        SplashActivity splash = launch();
        assertEquals("v1.0.0", ((TextView) splash.findViewById(R.id.tv_splash_version)).getText().toString());
        Dialog privacy = dialog();
        assertEquals("个人信息保护提示", text(privacy, R.id.tv_title));

        // Agreeing stores privacy_accepted and creates device_id in StudyBoxDevice, and that id is
        // later sent as oaid to checkAuth.
        privacy.findViewById(R.id.btn_primary).performClick();
        assertTrue(app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE).getBoolean("privacy_accepted", false));
        String deviceId = app.getSharedPreferences("StudyBoxDevice", Context.MODE_PRIVATE).getString("device_id", null);
        assertNotNull(deviceId);
        // The splash finishes only after the version and licence answers have both arrived.
        await(splash::isFinishing);
        assertEquals(MemberPurchaseActivity.class.getName(), next(splash));
        assertEquals("设备未授权，请开通会员", ShadowToast.getTextOfLatestToast());
        assertEquals("studybox", server.received("getLatestVersion").get(0).get("appCode").getAsString());
        JsonObject auth = server.received("checkAuth").get(0);
        assertEquals(deviceId, auth.get("oaid").getAsString());
        assertEquals("studybox", auth.get("appCode").getAsString());
    }

    @Test
    public void disagreeingClosesTheAppAndThePolicyLinkOpensThePolicyPage() {
        SplashActivity splash = launch();
        Dialog privacy = dialog();
        TextView message = privacy.findViewById(R.id.tv_message);
        Spanned text = (Spanned) message.getText();
        // The first clickable span in the message is the policy link.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(message);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/html/privacy.html", page.getStringExtra("fallback"));

        // Disagreeing finishes the splash and leaves privacy_accepted unset.
        privacy.findViewById(R.id.btn_secondary).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(app.getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE).getBoolean("privacy_accepted", false));
    }

    /** The stand-in started on its own data folder, whose version is newer than the installed 1.0.0 (code 1). */
    private void serveNewerVersion() throws Exception {
        // The default server is stopped and replaced. The new one is stored in the same field, so
        // stopServer still stops it after the test.
        server.stop();
        Path data = Files.createTempDirectory("stubdata");
        // versionCode 2 is above the installed code 1, and isForce 0 gives the dialog a secondary
        // choice that lets the start continue.
        Files.writeString(data.resolve("version.json"), "{\"versionCode\":2,\"versionName\":\"1.1.0\","
                + "\"updateContent\":\"新增古诗练习\",\"isForce\":0,\"downloadUrl\":\"https://downloads.learning.example/app-1.1.0.apk\"}");
        server = new ApiStubServer(data);
        ApiClient.setBaseUrl(server.start(0));
        acceptedBefore();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndLaterGoesOnToTheLicenceCheck() throws Exception {
        serveNewerVersion();
        SplashActivity splash = launch();
        // The dialog waits on the version answer, and checkAuth is not called while it is open.
        await(() -> dialog() != null && dialog().isShowing());
        Dialog update = dialog();
        assertEquals("发现新版本 v1.1.0", text(update, R.id.tv_title));
        assertEquals("新增古诗练习", text(update, R.id.tv_message));
        assertEquals("立即更新", text(update, R.id.btn_primary));
        assertTrue(server.received("checkAuth").isEmpty());

        // Choosing later resumes the start at the licence check.
        update.findViewById(R.id.btn_secondary).performClick();
        await(splash::isFinishing);
        assertEquals(MemberPurchaseActivity.class.getName(), next(splash));
    }

    @Test
    public void updatingNowDownloadsThroughDownloadManagerWithAProgressDialog() throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The throwaway request takes the first id Robolectric hands out, so the update download
        // receives a later one.
        manager.enqueue(new DownloadManager.Request(Uri.parse("https://earlier.example/x"))); // Robolectric numbers from 0, a device from 1
        serveNewerVersion();
        SplashActivity splash = launch();
        await(() -> dialog() != null && dialog().isShowing());
        dialog().findViewById(R.id.btn_primary).performClick();

        ShadowDownloadManager downloads = shadowOf(manager);
        // downloadId holds the id enqueue returned for the update, which finds the request built
        // from downloadUrl.
        DownloadManager.Request request = downloads.getRequest(splash.downloadId);
        assertEquals("https://downloads.learning.example/app-1.1.0.apk", shadowOf(request).getUri().toString());
        Dialog progress = dialog();
        assertEquals("正在下载新版本", text(progress, R.id.tv_title));
        // Status, total size and bytes so far are set on the shadow request. After 500 ms of
        // looper time the dialog has read them and shows 1024 of 2048 as 50%.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(2048);
        shadowOf(request).setBytesSoFar(1024);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(text(progress, R.id.tv_progress_text).endsWith("50%"));

        progress.findViewById(R.id.btn_tertiary).performClick(); // 后台下载
        // Continuing in the background lets the start go on to the licence check.
        await(splash::isFinishing);
        assertEquals(MemberPurchaseActivity.class.getName(), next(splash));
    }

    @Test
    public void withTheServerDownItOpensNoNetworkWhoseRetryRestartsTheStart() throws Exception {
        // With the server stopped and privacy already accepted, the first request fails and the
        // splash opens NoNetworkActivity.
        server.stop();
        acceptedBefore();
        SplashActivity splash = launch();
        await(splash::isFinishing);
        Intent offline = shadowOf(splash).getNextStartedActivity();
        assertEquals(NoNetworkActivity.class.getName(), offline.getComponent().getClassName());

        NoNetworkActivity page = Robolectric.buildActivity(NoNetworkActivity.class, offline).setup().get();
        page.findViewById(R.id.tv_settings).performClick();
        // The settings link opens the system Wi-Fi settings; retry starts SplashActivity again and
        // finishes the offline page.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        page.findViewById(R.id.btn_retry).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
