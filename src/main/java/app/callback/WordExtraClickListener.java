package app.callback;

import android.view.View;

import com.melvovex.studybox.activity.yuwen.ChineseWordExtraActivity;

/** ChineseWordExtraActivity 点击监听器 */
public final class WordExtraClickListener implements View.OnClickListener {
    /** 0 → openMode(0), 1 → openMode(1), 2 → openMode(6), 其他 → openMode(7) */
    private final int mode;
    private final ChineseWordExtraActivity activity;

    public WordExtraClickListener(ChineseWordExtraActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any mode other than 0, 1 or 2, including negative ones, calls openQuiz(7).
        switch (mode) {
            case 0: activity.openQuiz(0); return;
            case 1: activity.openQuiz(1); return;
            case 2: activity.openQuiz(6); return;
            default: activity.openQuiz(7); return;
        }
    }
}
