/*
 * Shows a single page in a WebView, taking its title, URL and optional fallback URL from the
 * Intent extras that start() writes. The WebView's clients are built with this activity.
 * onLoadFailed switches to the fallback address at most once, and the back key walks page history
 * before closing.
 */
package com.melvovex.studybox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.listeners.WebViewActivityClient;
import app.listeners.WebProgressClient;

import app.util.ActivityUiHelper;

public class WebViewActivity extends AppCompatActivity {

    public static final int defaultCode = 0;

    public WebView    webView;
    public ProgressBar progressBar;
    /**
     * Set once the fallback URL has been requested, so later failures do not trigger another
     * retry.
     */
    public boolean    fallbackLoaded = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String title = getIntent().getStringExtra("title");
        String url   = getIntent().getStringExtra("url");

        // A missing title extra shows as an empty title rather than null.
        ActivityUiHelper.setTitleBar(this, title != null ? title : "");

        webView     = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);

        webView.setWebViewClient(new WebViewActivityClient(this));
        webView.setWebChromeClient(new WebProgressClient(this));

        webView.loadUrl(url);
    }

    @Override
    public final void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    // 加载失败时改用备用地址（只尝试一次），没有备用地址则提示
    public static void onLoadFailed(WebViewActivity activity, WebView view) {
        if (!activity.fallbackLoaded) {
            String fallbackUrl = activity.getIntent().getStringExtra("fallback");
            // With no fallback the flag stays false, so every later failure shows the toast again.
            if (TextUtils.isEmpty(fallbackUrl)) {
                Toast.makeText(activity, "加载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            } else {
                activity.fallbackLoaded = true;
                view.loadUrl(fallbackUrl);
            }
        }
    }

    /**
     * The extra keys here must match the ones read in onCreate and onLoadFailed; a null or empty
     * fallbackUrl means no retry is tried.
     */
    public static void start(Context context, String title, String url, String fallbackUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title",    title);
        intent.putExtra("url",      url);
        intent.putExtra("fallback", fallbackUrl);
        context.startActivity(intent);
    }
}
