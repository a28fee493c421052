/*
 * Handles the keyboard action key in three search screens by cancelling any queued delayed work
 * and then running the search at once. Modes 0 and 1 accept both the search and done actions and
 * hide the soft keyboard first; any other mode accepts only the search action and passes the
 * trimmed box text to the poetry search. Returning true consumes the action, while false leaves
 * other actions to the default handling.
 */
package app.listeners;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.activity.DictionaryActivity;
import com.melvovex.studybox.activity.poetry.PoetrySearchActivity;

/**
 * Search-action handler for the Chinese/English dictionary and poetry search Activities.
 */
public final class DictSearchEditorListener implements TextView.OnEditorActionListener {

    /**
     * Selects both the Activity type the reference is cast to and the branch taken; if it does not
     * match the actual Activity, the cast throws ClassCastException.
     */
    private final int mode;
    private final AppCompatActivity activity;

    public DictSearchEditorListener(AppCompatActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (mode) {
            case 0: { // ChineseDictActivity
                ChineseDictActivity a = (ChineseDictActivity) activity;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    a.handler.removeCallbacks(a.debounceRunnable);
                    InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && a.searchInput != null) {
                        // Hiding by the search box's window token closes the keyboard before
                        // results are shown.
                        imm.hideSoftInputFromWindow(a.searchInput.getWindowToken(), 0);
                    }
                    a.search();
                    return true;
                }
                return false;
            }
            case 1: { // DictionaryActivity
                DictionaryActivity a = (DictionaryActivity) activity;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Removing the queued callback keeps it from firing after this explicit
                    // search.
                    a.handler.removeCallbacks(a.resetRunnable);
                    InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && a.searchInput != null) {
                        imm.hideSoftInputFromWindow(a.searchInput.getWindowToken(), 0);
                    }
                    a.performSearch();
                    return true;
                }
                return false;
            }
            default: { // PoetrySearchActivity
                PoetrySearchActivity a = (PoetrySearchActivity) activity;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The null check covers the case where no delayed search was ever queued.
                    if (a.pendingSearch != null) a.handler.removeCallbacks(a.pendingSearch);
                    a.search(a.searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        }
    }
}
