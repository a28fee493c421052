/*
 * Mirrors the WebView's load progress, reported by WebChromeClient as 0 to 100, onto the
 * WebViewActivity's progress bar without scaling.
 */
package app.listeners;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melvovex.studybox.activity.WebViewActivity;

public final class WebProgressClient extends WebChromeClient {
    public final WebViewActivity activity;
    public WebProgressClient(WebViewActivity activity) { this.activity = activity; }
    @Override
    public final void onProgressChanged(WebView view, int progress) {
        activity.progressBar.setProgress(progress);
    }
}
