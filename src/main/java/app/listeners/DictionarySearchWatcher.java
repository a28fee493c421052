/*
 * Debounces dictionary searches. Every text change cancels the pending resetRunnable and posts it
 * again, so it runs only 300 ms after typing stops. The clear button is shown only while the
 * trimmed text is non-empty.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.melvovex.studybox.activity.DictionaryActivity;

/**
 * TextWatcher 回调类，处理搜索框文本变化：显示/隐藏清除按钮、
 * 重置搜索定时器。
 */
public final class DictionarySearchWatcher implements TextWatcher {

    public final DictionaryActivity activity;

    public DictionarySearchWatcher(DictionaryActivity activity) {
        this.activity = activity;
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public final void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty and hides the clear button.
        String q = s == null ? "" : s.toString().trim();
        activity.clearButton.setVisibility(q.isEmpty() ? View.GONE : View.VISIBLE);
        activity.handler.removeCallbacks(activity.resetRunnable);
        activity.handler.postDelayed(activity.resetRunnable, 300L);
    }
}
