/*
 * Holds deferred actions for the pinyin spelling exam, chosen by actionId. Id 0 reopens the same
 * activity for the next group, carrying over all the current intent's extras with group_index
 * raised by one. Ids 1 and 2 close the screen. Id 3 restarts the group from its first hanzi. Id 4
 * and any other id show the next hanzi; these are queued after a wrong and a correct answer.
 */
package app.callback;

import android.content.Intent;

import com.melvovex.studybox.activity.yuwen.PinyinSpellExamActivity;

public final class PinyinSpellExamRunnable implements Runnable {
    public final PinyinSpellExamActivity activity;
    public final int actionId;

    public PinyinSpellExamRunnable(PinyinSpellExamActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                PinyinSpellExamActivity activity = this.activity;
                Intent intent = new Intent(activity, activity.getClass());
                // Copying all current extras keeps settings such as the book type, and the next
                // line then replaces only group_index.
                intent.putExtras(activity.getIntent());
                intent.putExtra("group_index", activity.groupIndex + 1);
                activity.startActivity(intent);
                // Closing the current screen keeps only the new group's screen open.
                activity.finish();
                break;
            }
            case 1: {
                PinyinSpellExamActivity activity = this.activity;
                activity.finish();
                break;
            }
            case 2: {
                PinyinSpellExamActivity activity = this.activity;
                activity.finish();
                break;
            }
            case 3: {
                PinyinSpellExamActivity activity = this.activity;
                // Score and progress bar go back to zero before the first hanzi, index 0, is shown
                // again.
                activity.correctCount = 0;
                activity.progressBar.setProgress(0);
                activity.showHanzi(0);
                break;
            }
            case 4: {
                PinyinSpellExamActivity activity = this.activity;
                // Queued with the toast after a wrong answer; the next hanzi is the one after
                // hanziIndex.
                activity.showHanzi(activity.hanziIndex + 1);
                break;
            }
            default: {
                PinyinSpellExamActivity activity = this.activity;
                // Queued with a one-second delay after a correctly spelled word.
                activity.showHanzi(activity.hanziIndex + 1);
            }
        }

    }
}
