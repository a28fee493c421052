/*
 * Lights one tile for a given duration. Code 0 treats the target as the game activity and lights
 * the same position on both duel boards. Any other code treats the target as a single board view.
 * The field is typed KeyEvent.Callback, which both Activity and View implement, so it can hold
 * either.
 */
package app.game;

import android.view.KeyEvent;

import com.melvovex.studybox.activity.game.MemoryGameActivity;
import com.melvovex.studybox.view.MemoryBoardView;

public final class MemoryRevealRunnable implements Runnable {
    public final int action;
    public final KeyEvent.Callback target;
    public final int position;
    public final long delay;

    public MemoryRevealRunnable(KeyEvent.Callback target, int position, long delay, int action) {
        this.action = action;
        this.target = target;
        this.position = position;
        this.delay = delay;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The cast throws ClassCastException if code 0 is paired with a target that is not
                // the game activity.
                MemoryGameActivity activity = (MemoryGameActivity) this.target;
                activity.p1Board.lightTile(this.position, this.delay);
                activity.p2Board.lightTile(this.position, this.delay);
                break;
            default:
                ((MemoryBoardView) this.target).lightTile(this.position, this.delay);
        }
    }
}
