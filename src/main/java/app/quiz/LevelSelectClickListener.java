/*
 * Handles three buttons on the oral level-select screen by mode. Modes 0 and 1 switch the screen
 * between the knowledge and grade tabs: they restyle both tab buttons and rebuild the items, but
 * only when the mode actually changes. Any other mode opens MathExamActivity in mistake mode.
 */
package app.quiz;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.math.MathExamActivity;
import com.melvovex.studybox.activity.math.OralLevelSelectActivity;

public final class LevelSelectClickListener implements View.OnClickListener {
    /**
     * 0 selects the knowledge tab, 1 selects the grade tab, and any other value opens the mistake
     * exam.
     */
    public final int mode;
    public final OralLevelSelectActivity activity;

    public LevelSelectClickListener(OralLevelSelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                OralLevelSelectActivity knowledgeActivity = this.activity;
                // Tapping the tab that is already active does nothing, which avoids a needless
                // rebuild.
                if (knowledgeActivity.mode != 0) {
                    knowledgeActivity.mode = 0;
                    knowledgeActivity.styleTab(knowledgeActivity.modeKnowledgeButton, true);
                    // Both tab buttons are restyled on every switch so exactly one appears
                    // selected.
                    knowledgeActivity.styleTab(knowledgeActivity.modeGradeButton, false);
                    knowledgeActivity.rebuildItems();
                }
                break;
            case 1:
                OralLevelSelectActivity gradeActivity = this.activity;
                if (gradeActivity.mode != 1) {
                    gradeActivity.mode = 1;
                    gradeActivity.styleTab(gradeActivity.modeKnowledgeButton, false);
                    gradeActivity.styleTab(gradeActivity.modeGradeButton, true);
                    gradeActivity.rebuildItems();
                }
                break;
            default:
                Context context = this.activity;

                Intent intent = new Intent(context, MathExamActivity.class);
                // "is_mistake" set to true tells MathExamActivity to run the mistake exam.
                intent.putExtra("is_mistake", true);
                context.startActivity(intent);
                break;
        }
    }
}
