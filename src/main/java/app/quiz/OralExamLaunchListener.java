/*
 * Starts OralExamActivity from the oral level-select screen, with extras chosen by mode. Mode 0
 * sends source "practice" with a category id and a group label. Every other mode sends source
 * "oral" with a grade and a type. The two string fields mean different things in each mode.
 */
package app.quiz;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.math.OralExamActivity;
import com.melvovex.studybox.activity.math.OralLevelSelectActivity;

public final class OralExamLaunchListener implements View.OnClickListener {
    /**
     * 0 is the practice launch, and any other value is the oral launch.
     */
    public final int mode;
    public final OralLevelSelectActivity activity;
    /**
     * The category id in practice mode, and the grade in oral mode.
     */
    public final String primary;
    /**
     * The group label in practice mode, and the type in oral mode.
     */
    public final String secondary;

    public OralExamLaunchListener(OralLevelSelectActivity activity, String primary, String secondary, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                Context practiceContext = this.activity;
                String categoryId = this.primary;
                String groupLabel = this.secondary;

                Intent practiceIntent = new Intent(practiceContext, OralExamActivity.class);
                // The "source" extra tells OralExamActivity which of the two sets of extras to
                // read.
                practiceIntent.putExtra("source", "practice");
                practiceIntent.putExtra("category_id", categoryId);
                practiceIntent.putExtra("group_label", groupLabel);
                practiceContext.startActivity(practiceIntent);
                break;
            default:
                Context oralContext = this.activity;
                String grade = this.primary;
                String type = this.secondary;

                Intent oralIntent = new Intent(oralContext, OralExamActivity.class);
                oralIntent.putExtra("source", "oral");
                oralIntent.putExtra("grade", grade);
                oralIntent.putExtra("type", type);
                oralContext.startActivity(oralIntent);
                break;
        }
    }
}
