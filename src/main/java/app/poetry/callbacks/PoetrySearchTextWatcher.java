/*
 * Runs a poetry search as the user types, but only once input pauses. Each edit cancels the search
 * still waiting on the activity's handler and posts a new one 250 ms later. Only afterTextChanged
 * does any work.
 */
package app.poetry.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import com.melvovex.studybox.activity.poetry.PoetrySearchActivity;

import app.listeners.ResultActionListener;

public final class PoetrySearchTextWatcher implements TextWatcher {
    public final PoetrySearchActivity activity;

    public PoetrySearchTextWatcher(PoetrySearchActivity poetrySearchActivity) {
        this.activity = poetrySearchActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        PoetrySearchActivity poetrySearchActivity = this.activity;
        // Debounce: drop the pending search before scheduling a new one.
        Runnable runnable = poetrySearchActivity.pendingSearch;
        if (runnable != null) {
            poetrySearchActivity.handler.removeCallbacks(runnable);
        }
        // A null Editable is searched as an empty string. Whitespace is trimmed, so "  moon " and
        // "moon" give the same query.
        String trim = editable == null ? "" : editable.toString().trim();
        PoetrySearchActivity poetrySearchActivity2 = this.activity;
        // The new runnable is kept in pendingSearch so that the next edit can cancel it. If three
        // letters are typed less than 250 ms apart, only the last search runs.
        poetrySearchActivity2.pendingSearch = new ResultActionListener(19, this, trim);
        poetrySearchActivity2.handler.postDelayed(poetrySearchActivity2.pendingSearch, 250);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
