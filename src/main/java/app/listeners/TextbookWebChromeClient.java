/*
 * Reports the textbook WebView's loading progress and page title to the viewer activity. Progress
 * values go straight into the progress bar. Titles have everything up to and including the first
 * "义务教育教科书·" removed before they are shown in the toolbar.
 */
package app.listeners;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melvovex.studybox.activity.TextbookViewerActivity;

/**
 * 电子课本查看页 WebView 的 Chrome 客户端（自定义 {@link WebChromeClient}）。
 * <p>响应 WebView 的 Chrome 级回调：</p>
 * <ul>
 *   <li>{@code onProgressChanged} —— 更新进度条。</li>
 *   <li>{@code onReceivedTitle} —— 规范化教材标题后更新工具栏标题。</li>
 * </ul>
 */
public final class TextbookWebChromeClient extends WebChromeClient {
    public final TextbookViewerActivity activity;

    public TextbookWebChromeClient(TextbookViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A null or empty title, or a missing title view, leaves the toolbar title unchanged.
        if (activity.titleView != null && title != null && !title.isEmpty()) {
            // 目标结构示例："义务教育教科书·语文七年级上下册" -> 只保留 "语文七年级上下册"
            String sub = "义务教育教科书·";
            String cleanTitle = title;
            // Any text before the prefix is dropped as well, and a title without the prefix is
            // shown unchanged.
            if (title.contains(sub)) {
                int index = title.indexOf(sub);
                cleanTitle = title.substring(index + sub.length());
            }
            activity.titleView.setText(cleanTitle);
        }
    }
}
