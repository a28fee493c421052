/*
 * Click listener that runs the stored Runnable on the calling thread; every branch of the switch,
 * including default, calls task.run() once, so the action code never changes what a click does.
 */
package app.quiz;

import android.view.View;

/**
 * 点击时执行给定的 Runnable。
 */
public final class ActionRunnableListener implements View.OnClickListener {

    public final int action;
    public final Runnable task;

    public ActionRunnableListener(int action, Runnable task) {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                task.run();
                break;
            case 1:
                task.run();
                break;
            case 2:
                task.run();
                break;
                case 3:
                task.run();
                break;
                default:
                    task.run();
        }
    }
}
