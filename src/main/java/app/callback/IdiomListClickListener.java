/*
 * Drives the group navigation of IdiomListActivity. Groups hold 10 idioms each, and the group
 * count comes from IdiomRepository.getPageCount(). Mode 0 builds a dialog showing every group as a
 * numbered range in a three-column grid. Mode 1 moves to the previous group and any other mode to
 * the next, both through showGroup and the activity's currentGroup and isLoading fields.
 */
package app.callback;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.yuwen.IdiomListActivity;
import app.listeners.DialogCallbackHandler;
import app.ui.DialogUtils;
import com.melvovex.studybox.repository.IdiomRepository;

/** IdiomListActivity 点击监听器 */
public final class IdiomListClickListener implements View.OnClickListener {
    /** 0 = 选择分组对话框, 1 = 上一组, 其他 = 下一组 */
    private final int mode;
    private final IdiomListActivity activity;

    public IdiomListClickListener(IdiomListActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                int points0 = 10;
                int total0 = IdiomRepository.getPageCount();
                // With no groups the dialog is not shown at all.
                if (total0 <= 0) return;

                String[] summaries0 = new String[total0];
                int totalItems0 = IdiomRepository.idioms.size();
                // Labels are 1-based and the last one is clamped to the idiom count: with 25
                // idioms and 3 groups, group 2 starts at 21 and ends at min(30, 25) = 25, giving
                // "21 - 25".
                for (int g = 0; g < total0; g++) {
                    int start0 = g * points0 + 1;
                    int end0 = Math.min(start0 + points0 - 1, totalItems0);
                    summaries0[g] = start0 + " - " + end0;
                }

                View dialogView0 = LayoutInflater.from(activity).inflate(R.layout.dialog_word_group_select, null);
                ((TextView) dialogView0.findViewById(R.id.tv_title)).setText("选择分组");
                RecyclerView rvGroups0 = dialogView0.findViewById(R.id.recycler_groups);
                rvGroups0.setLayoutManager(new GridLayoutManager(activity, 3));
                float density0 = activity.getResources().getDisplayMetrics().density;
                // The grid height is 60 dp per row of three, capped at 65% of the screen height: 7
                // groups give 3 rows, which is 360 px at density 2.
                int rows0 = (int) Math.ceil(total0 / 3.0);
                int desiredHeight0 = Math.round(rows0 * 60 * density0);
                int screenHeight0 = activity.getResources().getDisplayMetrics().heightPixels;
                int maxHeight0 = (int) (screenHeight0 * 0.65);
                rvGroups0.getLayoutParams().height = Math.min(desiredHeight0, maxHeight0);

                // The dialog is created before the adapter because the DialogCallbackHandler needs
                // it.
                AlertDialog dialog0 = new AlertDialog.Builder(activity).setView(dialogView0).create();
                rvGroups0.setAdapter(new IdiomListActivity.GroupCardAdapter(summaries0,
                        new DialogCallbackHandler(3, activity, dialog0)));
                dialog0.show();
                // The width is set after show().
                DialogUtils.setDialogWidth(activity, dialog0, 340);
                return;
            }
            case 1:
                // While a group is still loading, the current group is requested again rather than
                // stepping, so a press during loading does not move.
                if (activity.isLoading) {
                    activity.showGroup(activity.currentGroup);
                } else if (activity.currentGroup - 1 >= 0 && activity.currentGroup - 1 < IdiomRepository.getPageCount()) {
                    activity.showGroup(activity.currentGroup - 1);
                }
                return;
            default:
                if (activity.isLoading) {
                    activity.showGroup(activity.currentGroup);
                } else if (activity.currentGroup + 1 >= 0 && activity.currentGroup + 1 < IdiomRepository.getPageCount()) {
                    activity.showGroup(activity.currentGroup + 1);
                }
                return;
        }
    }
}
