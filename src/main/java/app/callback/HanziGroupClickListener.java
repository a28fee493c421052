/*
 * Dispatches the buttons of the character group list screen by action code. Code 0 opens the exam
 * screen in mistake mode for the current book. The two subset codes switch subsetMode to 0 or 1. A
 * subset switch reloads the volume through HanziRepository, refreshes the buttons and tells the
 * group adapter its data changed.
 */
package app.callback;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.yuwen.HanziExamActivity;
import com.melvovex.studybox.activity.yuwen.HanziGroupActivity;
import com.melvovex.studybox.repository.HanziRepository;

/**
 * HanziGroupActivity 的点击监听：错题练习、模式按钮 0、模式按钮 1。
 */
public final class HanziGroupClickListener implements View.OnClickListener {

    public final int action;
    public final HanziGroupActivity activity;

    public HanziGroupClickListener(HanziGroupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                // 以错题模式打开本册测验
                Intent intent = new Intent(activity, HanziExamActivity.class);
                intent.putExtra("is_mistake_mode", true);
                intent.putExtra("book_type", activity.getBookIndex());
                activity.startActivity(intent);
                break;
            }
            case 1:
                // Clicking the subset that is already active does nothing, which avoids a reload.
                if (activity.subsetMode != 0) {
                    activity.subsetMode = 0;
                    HanziRepository.loadVolume(activity, activity.getBookIndex());
                    activity.updateSubsetButtons();
                    // The adapter may not exist yet, so it is notified only when it is set.
                    if (activity.groupAdapter != null) activity.groupAdapter.notifyDataSetChanged();
                }
                break;
            default:
                if (activity.subsetMode != 1) {
                    activity.subsetMode = 1;
                    HanziRepository.loadVolume(activity, activity.getBookIndex());
                    activity.updateSubsetButtons();
                    if (activity.groupAdapter != null) activity.groupAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
