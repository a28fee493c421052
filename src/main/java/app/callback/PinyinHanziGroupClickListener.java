/*
 * Handles taps on the pinyin-hanzi group screen by action code: code 0 opens the exam in mistake
 * mode, code 1 switches to subset 0, and any other code switches to subset 1. Switching writes
 * subsetMode, reloads the volume through HanziRepository, refreshes the tabs and redraws the list.
 * Tapping the tab that is already active returns early, so nothing is reloaded or redrawn.
 */
package app.callback;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.activity.yuwen.PinyinHanziExamActivity;
import com.melvovex.studybox.activity.yuwen.PinyinHanziGroupActivity;
import com.melvovex.studybox.repository.HanziRepository;

public final class PinyinHanziGroupClickListener implements View.OnClickListener {
    public final int action;
    public final PinyinHanziGroupActivity activity;

    public PinyinHanziGroupClickListener(PinyinHanziGroupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PinyinHanziGroupClickListener.openMistakeExam(this.activity);
                return;
            case 1:
                PinyinHanziGroupClickListener.selectFirstSubset(this.activity);
                return;
            default:
                PinyinHanziGroupClickListener.selectSecondSubset(this.activity);
                return;
        }
    }

    /**
     * The book_type extra carries the value of getSubsetGroupCount for the current subset mode, so
     * the exam reads the same selection the screen shows.
     */
    public static void openMistakeExam(PinyinHanziGroupActivity pinyinHanziGroupActivity) {
        Intent intent = new Intent(pinyinHanziGroupActivity, PinyinHanziExamActivity.class);
        intent.putExtra("is_mistake_mode", true);
        intent.putExtra("book_type", pinyinHanziGroupActivity.getSubsetGroupCount());
        pinyinHanziGroupActivity.startActivity(intent);
    }

    public static void selectFirstSubset(PinyinHanziGroupActivity pinyinHanziGroupActivity) {
        // Already on subset 0: return before any reload.
        if (pinyinHanziGroupActivity.subsetMode == 0) {
            return;
        }
        // Written before the calls below, so any of them that read subsetMode see the new value.
        pinyinHanziGroupActivity.subsetMode = 0;
        HanziRepository.loadVolume(pinyinHanziGroupActivity, pinyinHanziGroupActivity.getSubsetGroupCount());
        pinyinHanziGroupActivity.updateSubsetTabs();
        RecyclerView.Adapter<?> adapter = pinyinHanziGroupActivity.adapter;
        // The adapter may not exist yet; when it does, notifyDataSetChanged rebinds every row
        // against the reloaded data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors selectFirstSubset for subset 1, with the same early return, order and null check.
     */
    public static void selectSecondSubset(PinyinHanziGroupActivity pinyinHanziGroupActivity) {
        if (pinyinHanziGroupActivity.subsetMode == 1) {
            return;
        }
        pinyinHanziGroupActivity.subsetMode = 1;
        HanziRepository.loadVolume(pinyinHanziGroupActivity, pinyinHanziGroupActivity.getSubsetGroupCount());
        pinyinHanziGroupActivity.updateSubsetTabs();
        RecyclerView.Adapter<?> adapter = pinyinHanziGroupActivity.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
