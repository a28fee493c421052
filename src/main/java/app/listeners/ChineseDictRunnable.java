/*
 * Runs one of two dictionary jobs for the dictionary screen, chosen by the mode given at
 * construction. Init mode initializes the repository with the application context and posts a
 * DeferredActionRunnable carrying the ready flag to the activity's handler. Search mode, and any
 * unknown mode, calls the activity's search.
 */
package app.listeners;

import android.content.Context;

import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.repository.ChineseDictRepository;

/**
 * ChineseDictActivity 中用于词典相关的 {@link Runnable}：
 * <ul>
 *   <li>{@link #MODE_INIT_DICT} —— 初始化 {@link ChineseDictRepository}，再把是否就绪 post 到 Activity 的 handler。</li>
 *   <li>{@link #MODE_SEARCH} —— 调用 Activity 的查询。</li>
 * </ul>
 */
public final class ChineseDictRunnable implements Runnable {
    public static final int MODE_INIT_DICT = 0;
    public static final int MODE_SEARCH = 1;

    public final int mode;
    public final ChineseDictActivity activity;

    public ChineseDictRunnable(ChineseDictActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case MODE_INIT_DICT:
                // 初始化词典，完成后把结果交回 handler
                ChineseDictActivity c = activity;
                Context appCtx = c.getApplicationContext();
                ChineseDictRepository.initialize(appCtx);
                // Readiness is read after initialize returns and handed over through post, so the
                // result is delivered on the handler's thread rather than on the thread that ran
                // this job.
                final boolean ready = ChineseDictRepository.isReady();
                c.handler.post(new DeferredActionRunnable(c, ready, 0));
                break;
            case MODE_SEARCH:
            default:
                activity.search();
                break;
        }
    }
}
