/*
 * Captures a view and three ints so that a grid-size change can run later as a Runnable.
 */
package app.ui;

import android.view.View;

import com.melvovex.studybox.view.SnakeView;
import com.melvovex.studybox.view.SnakeWordView;

/**
 * Runnable that forwards three int arguments to a {@link SnakeView} (kind 0)
 * or a {@link SnakeWordView} (any other kind).
 */
public final class SnakeDelayedCall implements Runnable {
    public final int kind;
    public final View target;
    public final int firstArg;
    public final int secondArg;
    public final int thirdArg;

    public SnakeDelayedCall(View target, int firstArg, int secondArg, int thirdArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public void run() {
        // The casts throw ClassCastException if the target's type does not match kind. The three
        // ints are passed in the order given to the constructor.
        switch (kind) {
            case 0:
                ((SnakeView) target).setGridSize(firstArg, secondArg, thirdArg);
                break;
            default:
                ((SnakeWordView) target).setGridSize(firstArg, secondArg, thirdArg);
                break;
        }
    }
}
