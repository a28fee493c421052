/*
 * Hosts a full-screen WebView that opens a fixed textbook page under a title bar. The bar's back
 * and close icons share one click listener class, told apart by action codes 0 and 1. Page events
 * go to a custom WebViewClient and WebChromeClient, both built with this activity, and the back
 * key walks WebView history before leaving. On destroy the WebView is emptied, detached and
 * destroyed before the activity's own teardown.
 */
package com.melvovex.studybox.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.listeners.TextbookViewerClickListener;
import app.listeners.TextbookWebViewClient;
import app.listeners.TextbookWebChromeClient;

public class TextbookViewerActivity extends AppCompatActivity {

    public WebView      webView;
    public ProgressBar  progressBar;
    public LinearLayout loadingLayout;
    public TextView titleView;
    public ImageView backButton;
    public ImageView closeButton;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textbook_viewer);

        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        closeButton = findViewById(R.id.iv_close);

        // 设置标题
        titleView.setText("电子教材");

        // 设置返回和关闭按钮点击事件
        backButton.setOnClickListener(new TextbookViewerClickListener(this,0));
        closeButton.setOnClickListener(new TextbookViewerClickListener(this,1));


        // 1. 初始化控件
        webView       = findViewById(R.id.webView_textbook);
        progressBar   = findViewById(R.id.webView_progress);
        loadingLayout = findViewById(R.id.layout_loading);

        // 2. WebView 核心配置
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);                // 数据库存储
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Wide viewport with overview mode lays the page out at its own width and then zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);                // 自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);                    // 支持缩放
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null); // 硬件加速
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled per WebView, so this call names the view; the global
        // setAcceptCookie does not cover them.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // 3. WebViewClient
        webView.setWebViewClient(new TextbookWebViewClient(this));

        // 4. WebChromeClient
        webView.setWebChromeClient(new TextbookWebChromeClient(this));

        // 5. 加载网页
        webView.loadUrl("https://basic.smartedu.cn/tchMaterial");
    }


    @Override
    public final void onBackPressed() {
        // 页面可以返回 → 返回上一页
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        // 销毁 WebView
        if (webView != null) {
            // Loading an empty page and clearing history drops the current content before the view
            // is detached and destroyed; the parent cast needs the WebView to still be in the
            // layout.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
