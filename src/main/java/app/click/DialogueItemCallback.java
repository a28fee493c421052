/*
 * Holds a target object and a list position; when onDone fires it clears the detail activity's
 * replay marker and refreshes that single adapter row, but only if the marker still points at this
 * position.
 */
package app.click;

import app.quiz2.SimpleRecorder;
import app.ui.PaperResultDialog;

import com.melvovex.studybox.activity.English.DialogueDetailActivity;

/**
 * {@code DialogueDetailActivity} 内部回调的合并体。
 */
public final class DialogueItemCallback implements SimpleRecorder.PlaybackListener, PaperResultDialog.DialogCallback {

    public final Object target;
    public final int position;

    public DialogueItemCallback(Object target, int position) {
        this.target = target;
        this.position = position;
    }

    @Override
    public void onDone() {
        DialogueDetailActivity activity = (DialogueDetailActivity) target;
        final int pos = position;
        // A replay started on another row may already have moved replayPosition; in that case
        // nothing is reset.
        if (activity.replayPosition == pos) {
            activity.replayPosition = -1;
            activity.adapter.notifyItemChanged(pos);
        }
    }

}
