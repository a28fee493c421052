/*
 * Watches the search box and shows the clear button only while the trimmed text is non-empty. It
 * debounces lookups: each edit cancels any pending debounceRunnable on the activity's handler and
 * reposts it 300 ms later. Three characters typed 100 ms apart therefore trigger one search, 300
 * ms after the last one.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.melvovex.studybox.activity.ChineseDictActivity;

/**
 * 语文字典——搜索框文本监听器。
 * <p>每当搜索框文本变化时，此监听器：</p>
 * <ul>
 *   <li>更新清除按钮的可见性（非空时显示）。</li>
 *   <li>以 300 毫秒的去抖延迟重新安排查询任务。</li>
 * </ul>
 */
public final class ChineseDictSearchWatcher implements TextWatcher {
    public final ChineseDictActivity activity;

    public ChineseDictSearchWatcher(ChineseDictActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        // A null or whitespace-only edit becomes "", which hides the clear button but still
        // reschedules the search.
        String text = (s == null) ? "" : s.toString().trim();
        activity.clearButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        // Removing the pending runnable before reposting keeps at most one delayed search queued.
        activity.handler.removeCallbacks(activity.debounceRunnable);
        activity.handler.postDelayed(activity.debounceRunnable, 300L);
    }
}
