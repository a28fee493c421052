/*
 * A Runnable that finishes the activity it was given when run, so closing a screen can be handed
 * around as a callback, as PoetryGroupParams.resolveAction does.
 */
package app.poetry.callbacks;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityFinishRunnable implements Runnable {
    // Every action finishes the activity.
    public final int action;
    public final AppCompatActivity activity;

    public ActivityFinishRunnable(AppCompatActivity appCompatActivity, int i) {
        this.action = i;
        this.activity = appCompatActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            default:
                this.activity.finish();
                return;
        }
    }
}
