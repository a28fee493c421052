/*
 * Deferred steps for the pinyin-to-hanzi exam, chosen by an action code: show the first question,
 * open the next group, close the exam, restart it, or show the question after the current index.
 * showQuestion receives an absolute position, and these helpers compute it from the activity's
 * index field rather than changing that field themselves.
 */
package app.callback;

import android.content.Intent;

import com.melvovex.studybox.activity.yuwen.PinyinHanziExamActivity;

public final class PinyinHanziExamRunnable implements Runnable {
    public final int action;
    public final PinyinHanziExamActivity activity;

    public PinyinHanziExamRunnable(PinyinHanziExamActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                PinyinHanziExamRunnable.startFirstQuestion(this.activity);
                return;
            case 1:
                PinyinHanziExamRunnable.openNextGroup(this.activity);
                return;
            case 2:
                PinyinHanziExamRunnable.finishExam(this.activity);
                return;
            case 3:
                PinyinHanziExamRunnable.closeExam(this.activity);
                return;
            case 4:
                PinyinHanziExamRunnable.restartExam(this.activity);
                return;
            case 5:
                PinyinHanziExamRunnable.showNextQuestion(this.activity);
                return;
            default:
                PinyinHanziExamRunnable.advanceQuestion(this.activity);
                return;
        }
    }

    /**
     * Codes 5 and all unlisted codes both end here, asking for the position after the current one.
     */
    public static void showNextQuestion(PinyinHanziExamActivity pinyinHanziExamActivity) {
        pinyinHanziExamActivity.showQuestion(pinyinHanziExamActivity.index + 1);
    }

    public static void advanceQuestion(PinyinHanziExamActivity pinyinHanziExamActivity) {
        pinyinHanziExamActivity.showQuestion(pinyinHanziExamActivity.index + 1);
    }

    public static void startFirstQuestion(PinyinHanziExamActivity pinyinHanziExamActivity) {
        pinyinHanziExamActivity.showQuestion(0);
    }

    /**
     * Relaunches the same screen with every extra of the current intent copied, then overrides
     * group_index with the next group, e.g. group 2 becomes 3; finishing this screen keeps one
     * exam on the back stack.
     */
    public static void openNextGroup(PinyinHanziExamActivity pinyinHanziExamActivity) {
        Intent intent = new Intent(pinyinHanziExamActivity, pinyinHanziExamActivity.getClass());
        intent.putExtras(pinyinHanziExamActivity.getIntent());
        intent.putExtra("group_index", pinyinHanziExamActivity.currentGroupIndex + 1);
        pinyinHanziExamActivity.startActivity(intent);
        pinyinHanziExamActivity.finish();
    }

    public static void finishExam(PinyinHanziExamActivity pinyinHanziExamActivity) {
        pinyinHanziExamActivity.finish();
    }

    public static void closeExam(PinyinHanziExamActivity pinyinHanziExamActivity) {
        pinyinHanziExamActivity.finish();
    }

    /**
     * Clears the score and the progress bar before showing question 0, so the restarted run counts
     * from zero; the index is passed in as 0 rather than set here.
     */
    public static void restartExam(PinyinHanziExamActivity pinyinHanziExamActivity) {
        pinyinHanziExamActivity.correctCount = 0;
        pinyinHanziExamActivity.progressBar.setProgress(0);
        pinyinHanziExamActivity.showQuestion(0);
    }
}
