package app.listeners;

import android.app.Activity;
import android.view.View;

import com.melvovex.studybox.activity.TextbookViewerActivity;

/**
 * 电子课本查看页 (TextbookViewerActivity) 的工具栏按钮点击分发器
 * <p>mode=0 → 返回上一页；mode=1 → 关闭页面。</p>
 */
public final class TextbookViewerClickListener implements View.OnClickListener {
    public final TextbookViewerActivity activity;

    public final int mode;

    /**
     * 构造一个工具栏按钮点击监听器
     * @param activity 当前的电子课本 Activity 实例
     * @param mode     模式（0=返回上一页,1=关闭页面）
     */
    public TextbookViewerClickListener(TextbookViewerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * 处理工具栏按钮点击事件
     * <p>0：WebView 有历史记录时执行后退
     * 1：关闭当前 Activity</p>
     * @param view 被点击的视图
     */
    @Override public void onClick(View view) {
        // Every mode other than 0 closes the page.
        switch (mode) {
            case 0: {
                TextbookViewerActivity activity = this.activity;
                // 返回上一页：只在 WebView 还有历史记录时才后退
                if (activity.webView != null && activity.webView.canGoBack()) activity.webView.goBack();
                break;
            } default: {
                Activity activity = this.activity;
                // 关闭页面
                activity.finish();
                break;
            }
        }
    }
}
