/*
 * Handles the pinyin spelling group screen's buttons. Id 0 opens the spelling exam under the
 * is_mistake_mode extra with the current book index. Id 1 and any other id select subset 0 or 1;
 * each reloads the book's volume, updates the subset buttons and redraws the list. Tapping the
 * subset that is already active causes no reload.
 */
package app.callback;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.activity.yuwen.PinyinSpellExamActivity;
import com.melvovex.studybox.activity.yuwen.PinyinSpellGroupActivity;
import com.melvovex.studybox.repository.HanziRepository;

public final class PinyinSpellGroupClickListener implements View.OnClickListener {
    public final PinyinSpellGroupActivity activity;
    public final int actionId;

    public PinyinSpellGroupClickListener(PinyinSpellGroupActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                PinyinSpellGroupActivity activity = this.activity;
                Intent intent = new Intent(activity, PinyinSpellExamActivity.class);
                // This screen passes its mistake flag under is_mistake_mode, which is the key the
                // exam is launched with here.
                intent.putExtra("is_mistake_mode", true);
                intent.putExtra("book_type", activity.getBookIndex());
                activity.startActivity(intent);
                break;
            }
            case 1: {
                PinyinSpellGroupActivity activity = this.activity;
                // The guard makes repeated taps on the active subset free of a reload and redraw.
                if (activity.subsetMode != 0) {
                    activity.subsetMode = 0;
                    // The subset mode is set before the volume reload and the button update, so
                    // both follow the new selection.
                    HanziRepository.loadVolume(activity, activity.getBookIndex());
                    activity.updateSubsetButtons();
                    RecyclerView.Adapter<?> adapter = activity.adapter;
                    // The adapter may still be null before the list is set up; the redraw is then
                    // skipped.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            default: {
                PinyinSpellGroupActivity activity = this.activity;
                // Same steps as the branch for subset 0, but for subset 1.
                if (activity.subsetMode != 1) {
                    activity.subsetMode = 1;
                    HanziRepository.loadVolume(activity, activity.getBookIndex());
                    activity.updateSubsetButtons();
                    RecyclerView.Adapter<?> adapter = activity.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }

    }
}
