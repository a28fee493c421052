/*
 * Opens a practice screen from MathFormulaActivity. When oral is true it starts OralExamActivity
 * with "source" set to "practice" and the category id. Otherwise it starts targetClass with no
 * extras.
 */
package app.quiz;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.math.MathFormulaActivity;
import com.melvovex.studybox.activity.math.OralExamActivity;

public final class PracticeStartClickListener implements View.OnClickListener {

    public final boolean oral;
    public final String categoryId;
    public final Class targetClass;
    public final MathFormulaActivity activity;

    @Override
    public final void onClick(View v) {
        Context ctx = this.activity;
        boolean oral = this.oral;
        String catId = this.categoryId;
        Class targetClass = this.targetClass;
        if (oral) {
            Intent intent = new Intent(ctx, OralExamActivity.class);
            intent.putExtra("source", "practice");
            intent.putExtra("category_id", catId);
            ctx.startActivity(intent);
        } else {
            Intent intent = new Intent(ctx, targetClass);
            ctx.startActivity(intent);
        }
    }

    /**
     * Only one of categoryId and targetClass is read per tap, depending on oral.
     */
    public PracticeStartClickListener(MathFormulaActivity activity, boolean oral, String categoryId, Class targetClass) {
        this.activity = activity;
        this.oral = oral;
        this.categoryId = categoryId;
        this.targetClass = targetClass;
    }
}
