/*
 * Restarts the word game's current unit when the label is tapped, then gives the label a short
 * press shrink that ScaleBounceRunnable finishes.
 */
package app.click;

import android.view.View;
import android.widget.TextView;

import com.melvovex.studybox.activity.English.WordGameActivity;

public final class WordGameClickListener implements View.OnClickListener {
    public final WordGameActivity activity;
    public final TextView label;
    @Override
    public final void onClick(View v) {
        WordGameActivity act = activity;
        // Reloads with the activity's own currentUnit, so the same unit starts again.
        act.loadUnit(act.currentUnit);
        label.animate()
                .scaleX(0.98F).scaleY(0.98F).setDuration(100L)
                .withEndAction(new ScaleBounceRunnable(label, 0)).start();
    }

    public WordGameClickListener(WordGameActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }
}
