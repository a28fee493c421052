/*
 * Reaches the privacy page through 我的 and 关于, then fakes a 404 from the remote page by calling the
 * WebViewClient's onReceivedHttpError with a hand-built request. The first failure must switch the
 * WebView to the bundled asset page; a later failure on a reload must not switch again. The test
 * also checks that each bundled policy page exists and is not empty.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** What the WebView host reports when the remote page answers 404 (Robolectric's WebView loads nothing itself). */
    private static void remoteFails(WebView view) {
        // Only getUrl and isForMainFrame carry meaning here: the URL is whatever the WebView last
        // loaded and the request is marked main-frame.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(shadowOf(view).getLastLoadedUrl()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onReceivedHttpError(view, request, new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
    }

    @Test
    public void aFailingRemotePageLoadsTheShippedFallbackOnce() throws Exception {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.btn_to_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.btn_about_privacy).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        WebView view = page.findViewById(R.id.webView);
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://api.learning.example/policy/privacy.html", shadowOf(view).getLastLoadedUrl());

        // The first main-frame 404 must replace the remote URL with the bundled asset page.
        remoteFails(view);
        assertEquals("file:///android_asset/html/privacy.html", shadowOf(view).getLastLoadedUrl());
        // Reloading the remote URL and failing again must leave it loaded, so the fallback fires
        // once per activity rather than on every error.
        view.loadUrl("https://api.learning.example/policy/privacy.html");
        remoteFails(view);
        assertEquals("https://api.learning.example/policy/privacy.html", shadowOf(view).getLastLoadedUrl());

        // Opening each asset throws if the file is absent; read() > 0 also requires a first byte
        // that is neither end-of-stream (-1) nor zero.
        for (String name : new String[] {"privacy", "terms", "purchase_notice", "member_help", "credits"}) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("html/" + name + ".html")) {
                assertEquals(true, in.read() > 0);
            }
        }
    }
}
