/*
 * Runs UI steps for WordFlashcardActivity, usually posted from other threads or tasks. It shows
 * the summary, refreshes the flashcard adapter, or finishes the activity.
 */
package app.callback;

import com.melvovex.studybox.activity.yuwen.WordFlashcardActivity;

/** WordFlashcardActivity UI刷新任务 */
public final class WordFlashcardUiTask implements Runnable {
    /** 0=显示汇总, 1=刷新适配器, 2=关闭Activity, 3=关闭Activity */
    private final int mode;
    private final WordFlashcardActivity activity;

    public WordFlashcardUiTask(WordFlashcardActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                activity.showSummary();
                return;
            }
            case 1: {
                // The adapter may still be null when a background meaning load finishes, and in
                // that case nothing is refreshed.
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }
                return;
            }
            // Modes 2 and 3 both finish the activity.
            case 2: activity.finish(); return;
            case 3: activity.finish(); return;
            // Unknown modes, negatives included, show the summary like mode 0.
            default: {
                activity.showSummary();
                return;
            }
        }
    }
}
