package app.click;

import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.repository.DictionaryRepository;

/**
 * 情景对话详情页 post 的任务：
 *  0 → 隐藏译文卡片；
 *  1 → 初始化词典并记录其状态。
 */
public final class DialogueDetailRunnable implements Runnable {
    public final int mode;
    public final DialogueDetailActivity activity;

    public DialogueDetailRunnable(DialogueDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                activity.hideGloss();
                return;
            // Any mode other than 0 initializes the dictionary. busy holds the readiness read
            // once, right after init.
            case 1:
            default:
                DictionaryRepository.init(activity);
                activity.busy = DictionaryRepository.isReady();
                return;
        }
    }
}
