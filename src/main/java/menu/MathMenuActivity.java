/*
 * Math subject menu page. setupViews gives each of its thirteen cards a MathMenuClickListener with
 * an index from 0 to 12, and the listener maps each index to a page. It keeps no selection state;
 * trackPage only binds the subject row and badge buttons under the "MATH" tag.
 */
package menu;

import android.content.Intent;

import app.belvitor.CollectionListActivity;
import com.melvovex.studybox.R;

/**
 * 数学入口页面，展示计算/公式/乘法/时间/单位换算等学习与练习按钮。
 */
public final class MathMenuActivity extends MenuViewBase {

    @Override
    public final int getLayoutId() { return R.layout.activity_math_menu; }

    @Override
    public final String getTitle() { return "数学思维"; }

    @Override
    public final void setupViews() {
        findView(R.id.card_formula).setOnClickListener(new MathMenuClickListener(this, 0));
        findView(R.id.card_workbook).setOnClickListener(new MathMenuClickListener(this, 4));
        findView(R.id.card_sheet).setOnClickListener(new MathMenuClickListener(this, 5));
        findView(R.id.card_calc).setOnClickListener(new MathMenuClickListener(this, 6));
        findView(R.id.card_symbol).setOnClickListener(new MathMenuClickListener(this, 7));
        findView(R.id.card_time).setOnClickListener(new MathMenuClickListener(this, 8));
        findView(R.id.card_table).setOnClickListener(new MathMenuClickListener(this, 9));
        findView(R.id.card_unit).setOnClickListener(new MathMenuClickListener(this, 10));
        findView(R.id.card_fraction).setOnClickListener(new MathMenuClickListener(this, 11));
        // Index 12 has no explicit case in the listener and reaches the number theory page through
        // the default branch.
        findView(R.id.card_numbertheory).setOnClickListener(new MathMenuClickListener(this, 12));
        findView(R.id.card_geometry).setOnClickListener(new MathMenuClickListener(this, 1));
        findView(R.id.card_wordproblem).setOnClickListener(new MathMenuClickListener(this, 2));
        findView(R.id.card_stat).setOnClickListener(new MathMenuClickListener(this, 3));
    }

    @Override
    public final void trackPage() {
        CollectionListActivity.bindSubjectRow(activity, rootView, "MATH");
        CollectionListActivity.bindBadgeButtons(rootView, activity, "MATH");
    }

    public final void openActivity(Class<?> clazz) {
        // Starts the page with an explicit intent and no extras; every math card is opened this
        // way.
        activity.startActivity(new Intent(activity, clazz));
    }
}
