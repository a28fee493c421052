/*
 * Steps the study record's displayed month back on a click when the mode is 0 and forward for any
 * other mode, passing the offset to the Activity's shiftMonth.
 */
package app.listeners;

import android.view.View;

import com.melvovex.studybox.activity.StudyRecordActivity;

/** Previous/next month click listeners for StudyRecordActivity. */
public final class StudyRecordClickListener implements View.OnClickListener {

    private final StudyRecordActivity activity;
    /**
     * Only 0 is special; every other value means next month.
     */
    private final int mode;

    public StudyRecordClickListener(StudyRecordActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: { // previous month
                activity.shiftMonth(-1);
                break;
            }
            default: { // next month
                activity.shiftMonth(1);
                break;
            }
        }
    }
}
