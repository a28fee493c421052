/*
 * Pairs a memory game activity with an integer action code for use as a board tile-tap listener;
 * the constructor just stores both values.
 */
package app.game;

import com.melvovex.studybox.activity.game.MemoryGameActivity;
import com.melvovex.studybox.view.MemoryBoardView;

public final class MemoryBoardListener implements MemoryBoardView.TileTapListener {
    public final int action;
    public final MemoryGameActivity activity;

    public MemoryBoardListener(MemoryGameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
