/*
 * Search box watcher for the word category page that delays the search, so that only the last edit
 * in a quick burst runs. Each edit cancels the task still waiting on the activity's main handler
 * and posts a new one holding the trimmed keyword.
 */
package app.callback;

import android.text.Editable;
import android.text.TextWatcher;

import com.melvovex.studybox.activity.yuwen.WordCategoryActivity;

import app.listeners.ResultActionListener;

public final class WordCategorySearchWatcher implements TextWatcher {
    public final WordCategoryActivity activity;

    public WordCategorySearchWatcher(WordCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // 延迟执行搜索，输入变化时取消上一次未执行的任务
        if (activity.pendingTask != null)
            activity.mainHandler.removeCallbacks(activity.pendingTask);
        // The keyword is captured now, so the delayed task searches the text as it stood at this
        // edit.
        String keyword = s == null ? "" : s.toString().trim();
        activity.pendingTask = new ResultActionListener(23, this, keyword);
        // Typing "abc" quickly posts three tasks, but the first two are removed before their 250
        // ms is up, so only the search for "abc" runs.
        activity.mainHandler.postDelayed(activity.pendingTask, 250);
    }
}
