/*
 * Keeps textbook navigation inside the viewer's WebView and drives its loading indicators.
 * Starting a page shows the progress bar and loading layout, and finishing it hides both. After
 * each finished page, a script appends a viewport meta tag and a style element to the document
 * head. They give a 1280-pixel-wide layout at 0.3 initial scale and hide download bars, floating
 * and robot widgets and the blackboard header.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovex.studybox.activity.TextbookViewerActivity;

/**
 * 电子课本查看页 WebView 页面加载客户端（自定义 {@link WebViewClient}）。
 * <p>处理页面加载生命周期事件：</p>
 * <ul>
 *   <li>{@code onPageStarted} —— 显示进度条和加载动画。</li>
 *   <li>{@code onPageFinished} —— 隐藏加载指示器，并注入 meta 标签和
 *       CSS 隐藏选择器以移除页面中的下载提示栏和悬浮按钮。</li>
 *   <li>{@code shouldOverrideUrlLoading} —— 所有链接在当前 WebView 中直接打开。</li>
 * </ul>
 */
public final class TextbookWebViewClient extends WebViewClient {
    public final TextbookViewerActivity activity;

    public TextbookWebViewClient(TextbookViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps every link inside this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.GONE);

        // Both elements are appended to the first head element, so the script assumes the page has
        // one.
        String js = "(function() {" +
                // 强制按 PC 端宽度 1280 缩放
                " var meta = document.createElement('meta');" +
                " meta.name = 'viewport';" +
                " meta.content = 'width=1280, initial-scale=0.3, maximum-scale=2.0, user-scalable=yes';" +
                " document.getElementsByTagName('head')[0].appendChild(meta);" +

                " var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = '.blackboard-header, .blackboard-quick-controller { display: none !important; }" +
                " .download-app-bar, [class*=\"download-app\"], [class*=\"app-download\"], [class*=\"downloadBar\"], " +
                ".suspension-wrap, [class*=\"suspension\"], [class*=\"float\"], [class*=\"robot\"] { " +
                "display: none !important; }" +
                " body { padding-bottom: 0 !important; background: #FFF !important; }';" +
                "document.getElementsByTagName('head')[0].appendChild(style);" +
                "})()";
        // The javascript: URL runs the script in the page that just finished loading.
        view.loadUrl("javascript:" + js);
    }
}
