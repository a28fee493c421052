/*
 * Maps the index of a clicked math menu card to one page and starts it through
 * MathMenuActivity.openActivity, passing no extras. Each index from 0 to 11 has its own case.
 * Everything else, including 12 used by the number theory card, falls to the default branch.
 */
package menu;

import android.view.View;

import com.melvovex.studybox.activity.math.FractionLevelActivity;
import com.melvovex.studybox.activity.math.GeometryLevelActivity;
import com.melvovex.studybox.activity.math.MathFormulaActivity;
import com.melvovex.studybox.activity.math.MathLevelSelectActivity;
import com.melvovex.studybox.activity.math.MultiLevelActivity;
import com.melvovex.studybox.activity.math.NumberTheoryLevelActivity;
import com.melvovex.studybox.activity.math.OralLevelSelectActivity;
import com.melvovex.studybox.activity.math.OralSheetActivity;
import com.melvovex.studybox.activity.math.StatLevelActivity;
import com.melvovex.studybox.activity.math.SymbolLevelActivity;
import com.melvovex.studybox.activity.math.TimeLevelActivity;
import com.melvovex.studybox.activity.math.UnitLevelActivity;
import com.melvovex.studybox.activity.math.WordProblemLevelActivity;

/**
 * 数学入口卡片的点击监听器，按 index 分发到对应页面。
 */
public final class MathMenuClickListener implements View.OnClickListener {

    /**
     * Fixed per card when MathMenuActivity.setupViews builds the listener.
     */
    public final int index;
    public final MathMenuActivity menuActivity;

    public MathMenuClickListener(MathMenuActivity activity, int index) {
        this.menuActivity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // No branch adds extras, so the opened page receives only the explicit intent built by
        // openActivity.
        switch (index) {
            case 0:
                menuActivity.openActivity(MathFormulaActivity.class);
                break;
            case 1:
                menuActivity.openActivity(GeometryLevelActivity.class);
                break;
            case 2:
                menuActivity.openActivity(WordProblemLevelActivity.class);
                break;
            case 3:
                menuActivity.openActivity(StatLevelActivity.class);
                break;
            case 4:
                menuActivity.openActivity(OralLevelSelectActivity.class);
                break;
            case 5:
                menuActivity.openActivity(OralSheetActivity.class);
                break;
            case 6:
                menuActivity.openActivity(MathLevelSelectActivity.class);
                break;
            case 7:
                menuActivity.openActivity(SymbolLevelActivity.class);
                break;
            case 8:
                menuActivity.openActivity(TimeLevelActivity.class);
                break;
            case 9:
                menuActivity.openActivity(MultiLevelActivity.class);
                break;
            case 10:
                menuActivity.openActivity(UnitLevelActivity.class);
                break;
            case 11:
                menuActivity.openActivity(FractionLevelActivity.class);
                break;
            // Any index outside 0 to 11 opens the number theory page, so an unlisted index still
            // starts this page rather than doing nothing.
            default:
                menuActivity.openActivity(NumberTheoryLevelActivity.class);
                break;
        }
    }
}
