/*
 * Drives the progress bar of WebViewActivity's WebView and switches to the activity's fallback
 * page through onLoadFailed on three kinds of failure. These are a main-frame load error, a
 * main-frame HTTP status of 400 or higher, and any SSL error.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.melvovex.studybox.activity.WebViewActivity;

/**
 * WebViewActivity 的页面加载客户端。
 * <p>加载时显示进度条；主框架加载出错、HTTP 状态码 ≥ 400 或 SSL 错误时
 * 改为显示备用页面。</p>
 */
public final class WebViewActivityClient extends WebViewClient {
    public final WebViewActivity activity;

    public WebViewActivityClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(@NonNull WebView view, @NonNull WebResourceRequest request, @NonNull WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors from images, scripts or other subresources are ignored, so one broken asset does
        // not replace a page that otherwise loaded.
        if (request.isForMainFrame()) {
            WebViewActivity.onLoadFailed(activity, view);
        }
    }

    @Override
    public void onReceivedHttpError(@NonNull WebView view, @NonNull WebResourceRequest request, @NonNull WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only main-frame statuses from 400 upward count, e.g. 404 or 500; lower codes are left
        // alone.
        if (request.isForMainFrame() && errorResponse.getStatusCode() >= 400) {
            WebViewActivity.onLoadFailed(activity, view);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load over the failing certificate, and the fallback page replaces
        // it for every SSL error.
        handler.cancel();
        WebViewActivity.onLoadFailed(activity, view);
    }
}
