/*
 * Delays the search of IdiomListActivity: each edit cancels the search still waiting and posts a
 * new one.
 */
package app.callback;

import android.text.Editable;
import android.text.TextWatcher;

import com.melvovex.studybox.activity.yuwen.IdiomListActivity;
import app.listeners.ResultActionListener;

/** IdiomListActivity 搜索文本监听器，输入停止 250 毫秒后再执行搜索 */
public final class IdiomSearchWatcher implements TextWatcher {
    public final IdiomListActivity activity;

    public IdiomSearchWatcher(IdiomListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no-op
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Removing the earlier runnable means that typing three characters within 250 ms runs only
        // one search, for the last text.
        if (activity.pendingSearch != null) {
            activity.handler.removeCallbacks(activity.pendingSearch);
        }
        // A null Editable becomes an empty query, and surrounding spaces are trimmed, so "  ab "
        // searches for "ab".
        String query = editable == null ? "" : editable.toString().trim();
        activity.pendingSearch = new ResultActionListener(20, this, query);
        activity.handler.postDelayed(activity.pendingSearch, 250);
    }
}
