/*
 * Click handler for LearningProgressActivity whose mode picks the action. Mode 0 toggles the
 * ledger, modes 1 and 2 both open CollectionHomeActivity in mistake mode, and any other value
 * opens the study record screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.LearningProgressActivity;
import com.melvovex.studybox.activity.StudyRecordActivity;
import com.melvovex.studybox.activity.collection.CollectionHomeActivity;

public final class LearningProgressClickListener implements View.OnClickListener {

    public final int mode;
    public final LearningProgressActivity activity;

    public LearningProgressClickListener(LearningProgressActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    @Override
    public final void onClick(View v) {
        if (mode == 0) {
            // The flag is flipped before bindLedger, so the rebind draws the new expanded or
            // collapsed state.
            activity.ledgerExpanded = !activity.ledgerExpanded;
            activity.bindLedger();
        } else if (mode == 1) {
            Intent intent = new Intent(activity, CollectionHomeActivity.class);
            intent.putExtra("extra_mode", "mistake");
            activity.startActivity(intent);
        } else if (mode == 2) {
            Intent intent = new Intent(activity, CollectionHomeActivity.class);
            intent.putExtra("extra_mode", "mistake");
            activity.startActivity(intent);
        } else {
            activity.startActivity(new Intent(activity, StudyRecordActivity.class));
        }
    }
}
