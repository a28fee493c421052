package app.util;

import android.view.View;

import menu.ActivityFinisher;

/**
 * Click listener that runs a {@link ActivityFinisher}. Used by the
 * back button in title bars.
 */
public final class DelayedHanziNext implements View.OnClickListener {
    public final Runnable runnable;

    /**
     * @param runnable the runnable to execute on tap
     */
    public DelayedHanziNext(ActivityFinisher runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        // Runs on every tap, so repeated taps run the runnable again. A null runnable throws here.
        runnable.run();
    }
}
