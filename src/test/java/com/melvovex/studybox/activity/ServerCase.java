/*
 * Base class for tests that talk to ApiStubServer over HTTP. Before each test it clears the cached
 * device id and any pending PayTask status, starts the server and points ApiClient at it; after
 * each test it stops the server. Subclasses share await for asynchronous answers and the
 * latest-dialog helpers.
 */
package com.melvovex.studybox.activity;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.network.ApiClient;
import app.util.DeviceIdManager;
import stub.ApiStubServer;

/** Common ground of the start/account tests: the stand-in server on loopback, and waiting for its answers. */
public abstract class ServerCase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ApiStubServer server;

    @Before
    public void startServer() throws Exception {
        // Clearing the cache makes each test derive the device id again from its fresh
        // preferences.
        DeviceIdManager.cachedId = null;
        PayTask.setNextResultStatus(null);
        server = new ApiStubServer();
        // Port 0 lets the system choose a free port; the URL start returns becomes ApiClient's
        // base.
        ApiClient.setBaseUrl(server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Server answers arrive on OkHttp threads and are posted to the main looper: idle it until done, at most ~5 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms real sleep give about 5 s. Each round runs the tasks posted to the
        // main looper, so callbacks can change what done checks.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs anything posted during the final sleep before the last check.
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean()) throw new AssertionError("no answer within 5 s");
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
