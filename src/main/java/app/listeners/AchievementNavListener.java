/*
 * Handles a click on one of the achievement screen's navigation views by starting another
 * Activity, with the target chosen by the mode given at construction.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.LearningProgressActivity;
import com.melvovex.studybox.activity.StudyAchievementActivity;
import com.melvovex.studybox.activity.StudyRecordActivity;

/** Navigation click listeners for StudyAchievementActivity. */
public final class AchievementNavListener implements View.OnClickListener {

    private final StudyAchievementActivity activity;
    /**
     * Mode 0 opens the study record; every other value, not only 1, opens the learning progress
     * screen.
     */
    private final int mode;

    public AchievementNavListener(StudyAchievementActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: { // open the study record
                activity.startActivity(new Intent(activity, StudyRecordActivity.class));
                break;
            }
            default: { // open the learning progress
                activity.startActivity(new Intent(activity, LearningProgressActivity.class));
                break;
            }
        }
    }
}
