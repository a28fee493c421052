/*
 * Runnable that applies one follow-up action to the character discrimination quiz activity, chosen
 * by kind, by changing that activity's public fields and calling its methods. Kind 0 reopens the
 * page one group further on. Kinds 1 and 2 close the page. Kind 3 restarts the question sequence,
 * and kind 4 or any other kind advances to the next question.
 */
package app.callback;

import android.content.Intent;

import com.melvovex.studybox.activity.yuwen.CharDiscriminationActivity;

public final class CharDiscriminationRunnable implements Runnable {
    public final int kind;
    public final CharDiscriminationActivity activity;

    public CharDiscriminationRunnable(CharDiscriminationActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // 以下一组重新打开本页面
                Intent intent = new Intent(activity, activity.getClass());
                // All current extras are copied first so that the group index put next overrides
                // the old one; for example, group 2 reopens as group 3 with every other extra
                // unchanged.
                intent.putExtras(activity.getIntent());
                intent.putExtra("group_index", activity.groupIndex + 1);
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            case 1:
                activity.finish();
                break;
            case 2:
                activity.finish();
                break;
            case 3:
                // A restart zeroes the question index, the correct count and the progress bar
                // before the first question is shown again.
                activity.index = 0;
                activity.correctCount = 0;
                activity.progressBar.setProgress(0);
                activity.showNextQuestion();
                break;
            case 4:
                activity.index = activity.index + 1;
                activity.showNextQuestion();
                break;
            default:
                // Unlike kind 4, this branch also clears the activity's pending runnable reference
                // before it advances.
                activity.pendingRunnable = null;
                activity.index = activity.index + 1;
                activity.showNextQuestion();
                break;
        }
    }
}
