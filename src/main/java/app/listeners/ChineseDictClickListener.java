/*
 * Handles clicks on the Chinese dictionary screen: mode 0 clears the search box, the stored query
 * and the results, and any other mode reads the stored query aloud.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.View;

import com.melvovex.studybox.activity.ChineseDictActivity;

/** Click listeners for ChineseDictActivity: clear the search or speak the current query. */
public final class ChineseDictClickListener implements View.OnClickListener {

    private final ChineseDictActivity activity;
    private final int mode;

    public ChineseDictClickListener(ChineseDictActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: { // clear the search
                activity.searchInput.setText("");
                // Nulling the query means a later speak click does nothing until a new search sets
                // it again.
                activity.query = null;
                activity.showEmpty();
                break;
            }
            default: { // speak the current query
                // Skips quietly when there is no query or the speech helper was never set up.
                if (!TextUtils.isEmpty(activity.query) && activity.speechHelper != null) {
                    activity.speechHelper.speakText(activity.query);
                }
                break;
            }
        }
    }
}
