/*
 * Handles the dictation menu's buttons. Id 0 opens the dictation game in mistake mode for the
 * current book type. Id 1 and any other id pick subset 0 or subset 1: each reloads the book's
 * volume, refreshes the subset tabs and redraws the group list. Re-tapping the subset already
 * selected does nothing.
 */
package app.callback;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.activity.yuwen.DictationGameActivity;
import com.melvovex.studybox.activity.yuwen.DictationMenuActivity;
import com.melvovex.studybox.repository.HanziRepository;

public final class DictationMenuClickListener implements View.OnClickListener {
    public final DictationMenuActivity activity;
    public final int actionId;

    public DictationMenuClickListener(DictationMenuActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                DictationMenuActivity activity = this.activity;
                Intent intent = new Intent(activity, DictationGameActivity.class);
                intent.putExtra("is_mistake", true);
                intent.putExtra("book_type", activity.currentBookType());
                activity.startActivity(intent);
                break;
            }
            case 1: {
                DictationMenuActivity activity = this.activity;
                // This guard skips the reload and redraw when subset 0 is already active.
                if (activity.subsetType != 0) {
                    // The subset is set before the reload and the tab refresh, so the tabs are
                    // drawn for the new selection.
                    activity.subsetType = 0;
                    HanziRepository.loadVolume(activity, activity.currentBookType());
                    activity.updateSubsetTabs();
                    RecyclerView.Adapter<?> adapter = activity.groupAdapter;
                    // The adapter may not exist yet; a missing one is skipped, and the new data
                    // shows when it is created.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            default: {
                DictationMenuActivity activity = this.activity;
                // Same steps as the branch for subset 0, but for subset 1.
                if (activity.subsetType != 1) {
                    activity.subsetType = 1;
                    HanziRepository.loadVolume(activity, activity.currentBookType());
                    activity.updateSubsetTabs();
                    RecyclerView.Adapter<?> adapter = activity.groupAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }

    }
}
