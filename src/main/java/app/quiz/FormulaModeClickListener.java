/*
 * Switches a MathFormulaActivity between its two tab modes: action 0 selects mode 0 and any other
 * action selects mode 1. A tap on the mode that is already active does nothing. Otherwise the
 * handler sets mode, highlights the chosen button, unhighlights the other one and rebuilds the
 * tabs.
 */
package app.quiz;

import android.view.View;

import com.melvovex.studybox.activity.math.MathFormulaActivity;

public final class FormulaModeClickListener implements View.OnClickListener {

    public final MathFormulaActivity activity;
    public final int action;

    public FormulaModeClickListener(MathFormulaActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                MathFormulaActivity act = this.activity;
                // The guard keeps repeated taps on the active button from restyling the tabs and
                // rebuilding them again.
                if (act.mode != 0) {
                    act.mode = 0;
                    act.styleTab(act.knowledgeModeButton, true);
                    // mode was just set to 0, so this passes false and unhighlights the grade
                    // button.
                    act.styleTab(act.gradeModeButton, act.mode == 1);
                    act.buildTabs();
                }
                break;
            default:
                MathFormulaActivity act2 = this.activity;
                if (act2.mode != 1) {
                    act2.mode = 1;
                    act2.styleTab(act2.knowledgeModeButton, false);
                    // mode is 1 here, so this passes true and highlights the grade button.
                    act2.styleTab(act2.gradeModeButton, act2.mode == 1);
                    act2.buildTabs();
                }
                break;
        }
    }
}
