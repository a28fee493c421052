/*
 * Handles the clear and undo buttons of a scramble puzzle. Both edit the activity's answerSlots
 * list and redraw with renderTiles. Both are ignored once the question is answered, so the
 * submitted arrangement stays as it was.
 */
package app.poetry.callbacks;

import android.view.View;

import com.melvovex.studybox.activity.poetry.PoetryScrambleActivity;

public final class PoetryScrambleClickListener implements View.OnClickListener {
    // 0 clears all chosen tiles, anything else removes the last one.
    public final int action;
    public final PoetryScrambleActivity activity;

    public PoetryScrambleClickListener(PoetryScrambleActivity poetryScrambleActivity, int i) {
        this.action = i;
        this.activity = poetryScrambleActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PoetryScrambleActivity poetryScrambleActivity = this.activity;
                if (!poetryScrambleActivity.answered) {
                    poetryScrambleActivity.answerSlots.clear();
                    poetryScrambleActivity.renderTiles();
                    return;
                }
                return;
            default:
                PoetryScrambleActivity poetryScrambleActivity2 = this.activity;
                // Undo needs at least one chosen tile, so on an empty list the tap does nothing.
                // With [a, b, c] it removes c and redraws.
                if (!poetryScrambleActivity2.answered && !poetryScrambleActivity2.answerSlots.isEmpty()) {
                    poetryScrambleActivity2.answerSlots.remove(poetryScrambleActivity2.answerSlots.size() - 1);
                    poetryScrambleActivity2.renderTiles();
                    return;
                }
                return;
        }
    }
}
