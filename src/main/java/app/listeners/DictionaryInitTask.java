package app.listeners;

import com.melvovex.studybox.activity.DictionaryActivity;
import com.melvovex.studybox.repository.DictionaryRepository;

/**
 * 词典页的后台 / 延迟任务。
 * <ul>
 *   <li>{@code mode=0} — 执行一次搜索</li>
 *   <li>{@code mode=1} — 初始化词典数据，并把是否就绪交回界面</li>
 * </ul>
 */
public final class DictionaryInitTask implements Runnable {
    public final DictionaryActivity activity;

    public final int mode;

    /**
     * 构造一个词典任务
     * @param activity 词典 Activity 实例
     * @param mode     模式（0=执行搜索,1=初始化词典数据）
     */
    public DictionaryInitTask(DictionaryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * 执行任务
     * <ul>
     *   <li>0：执行搜索</li>
     *   <li>1：初始化词典数据，再通过 handler 通知界面</li>
     * </ul>
     */
    @Override public void run() {
        // Every mode other than 0 initializes the data.
        switch (mode) {
            case 0: {
                // 执行搜索
                DictionaryActivity activity = this.activity;
                activity.performSearch();
                break;
            } default: {
                // 初始化词典数据，并把是否就绪交回界面
                DictionaryActivity activity = this.activity;
                // init and isReady run on whichever thread runs this task. Only the result is
                // posted through activity.handler, so the UI update happens on that handler's
                // thread.
                DictionaryRepository.init(activity.getApplicationContext());
                final boolean ready = DictionaryRepository.isReady();
                // Readiness is read once right after init, and that value is what the UI receives.
                activity.handler.post(new DeferredActionRunnable(activity, ready, 1));
                break;
            }
        }
    }
}
