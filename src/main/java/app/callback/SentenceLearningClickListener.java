/*
 * Handles clicks on the sentence learning screen. Code 0 selects the page given by index, and any
 * other code picks the band given by index.
 */
package app.callback;

import android.view.View;

import com.melvovex.studybox.activity.yuwen.SentenceLearningActivity;

/** SentenceLearningActivity 的点击监听，由 action 区分。 */
public final class SentenceLearningClickListener implements View.OnClickListener {

    public final int action;
    public final SentenceLearningActivity activity;
    public final int index;

    public SentenceLearningClickListener(SentenceLearningActivity activity, int index, int action) {
        this.action = action;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                activity.selectPage(index);
                break;
            default:
                // Clicking the current band again does nothing. A new band refreshes the chips,
                // the first three pages with both flags true, and the count.
                if (index != activity.selectedBand) {
                    activity.selectedBand = index;
                    activity.refreshChips();
                    // Resets exactly the first three item views, so pages needs at least three
                    // entries.
                    for (int i = 0; i < 3; i++) activity.pages[i].refresh(true, true);
                    activity.updateCount();
                }
                break;
        }
    }
}
