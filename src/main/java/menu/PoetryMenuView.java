/*
 * Poetry menu page that holds the current book and game filter choices and wires each button to a
 * PoetryMenuClickListener kind. setupViews first looks up the two label views and then refreshes
 * them. The dialogs update the four index fields and call the refresh methods back. Every game
 * starts through launchGame, which sends the chosen game class and all four indices to a common
 * host activity.
 */
package menu;

import android.content.Intent;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.poetry.PoetryGameUnitActivity;
import com.melvovex.studybox.repository.PoetryRepository;

import app.belvitor.CollectionListActivity;

/** 古诗词功能菜单视图 */
public final class PoetryMenuView extends MenuViewBase {

    /**
     * These four fields index BOOK_NAMES, BOOK_CATEGORIES, GRADE_LEVELS and DIFFICULTY_LEVELS.
     * Out-of-range values make the refresh methods throw. Scope starts at 1, not 0.
     */
    public int bookType = 0;
    public int scopeType = 1;
    public int gradeFilter = 0;
    public int difficultyFilter = 0;

    /**
     * These labels are set in setupViews, and both refresh methods write to them, so the refresh
     * methods work only after setupViews has run.
     */
    public TextView bookSwitchText;
    public TextView filterText;

    @Override
    public final int getLayoutId() { return R.layout.activity_poetry_menu; }

    @Override
    public final String getTitle() { return "诗词大会"; }

    @Override
    public final void trackPage() {
        // Subject rows and badge buttons are bound under the POETRY subject key.
        CollectionListActivity.bindSubjectRow(activity, rootView, "POETRY");
        CollectionListActivity.bindBadgeButtons(rootView, activity, "POETRY");
    }

    @Override
    public final void setupViews() {
        bookSwitchText = findView(R.id.btn_learn_book_switch);
        filterText = findView(R.id.btn_game_filter_setting);

        // 按钮点击事件
        bookSwitchText.setOnClickListener(new PoetryMenuClickListener(this, 0));
        findView(R.id.btn_poetry_learn).setOnClickListener(new PoetryMenuClickListener(this, 4));
        findView(R.id.btn_poetry_search).setOnClickListener(new PoetryMenuClickListener(this, 5));
        filterText.setOnClickListener(new PoetryMenuClickListener(this, 6));

        // 游戏入口
        findView(R.id.btn_poetry_chain).setOnClickListener(new PoetryMenuClickListener(this, 7));
        findView(R.id.btn_feihualing).setOnClickListener(new PoetryMenuClickListener(this, 8));
        findView(R.id.btn_scramble).setOnClickListener(new PoetryMenuClickListener(this, 9));
        findView(R.id.btn_fill_blank).setOnClickListener(new PoetryMenuClickListener(this, 10));
        findView(R.id.btn_judge).setOnClickListener(new PoetryMenuClickListener(this, 11));
        findView(R.id.btn_reorder).setOnClickListener(new PoetryMenuClickListener(this, 12));
        findView(R.id.btn_emoji_guess_poem).setOnClickListener(new PoetryMenuClickListener(this, 1));
        findView(R.id.btn_emoji_guess_line).setOnClickListener(new PoetryMenuClickListener(this, 2));
        findView(R.id.btn_clue_guess).setOnClickListener(new PoetryMenuClickListener(this, 3));

        // Both labels are filled once so that they show the starting book and filter values before
        // any dialog is used.
        refreshBookText();
        refreshFilterText();
    }

    // ========== 跳转游戏 ==========
    public final void launchGame(Class<?> gameClass, String title, Integer guessMode) {
        // Every game goes through PoetryGameUnitActivity, which gets the real game activity as a
        // class name string.
        Intent i = new Intent(activity, PoetryGameUnitActivity.class);
        i.putExtra("poetry_game_class", gameClass.getName());
        i.putExtra("game_title", title);
        // The guess mode is added only for the emoji games, the only callers that pass a value
        // that is not null.
        if (guessMode != null) i.putExtra("guess_mode", guessMode.intValue());
        // The fields are read at launch time, so the game sees whatever the dialogs last stored.
        i.putExtra("book_type", bookType);
        i.putExtra("scope_type", scopeType);
        i.putExtra("grade_filter", gradeFilter);
        i.putExtra("difficulty_filter", difficultyFilter);
        activity.startActivity(i);
    }

    // 刷新筛选栏文字（显示当前筛选条件）
    public final void refreshFilterText() {
        // All four lookups run even when their text is not used, so every index has to be in range
        // or this throws.
        String book = PoetryRepository.BOOK_NAMES[bookType];
        String scope = PoetryRepository.BOOK_CATEGORIES[scopeType];
        String grade = PoetryRepository.GRADE_LEVELS[gradeFilter];
        String difficulty = PoetryRepository.DIFFICULTY_LEVELS[difficultyFilter];

        StringBuilder sb = new StringBuilder();
        // For example, scope 0, grade 2 and difficulty 0 give "设置：" followed by the scope name,
        // the book name in parentheses, " · " and the grade name, with no difficulty part.
        sb.append("设置：").append(scope);
        if (scopeType == 0) {
            sb.append(" (").append(book).append(")");
        }
        if (gradeFilter != 0) sb.append(" · ").append(grade);
        if (difficultyFilter != 0) sb.append(" · ").append(difficulty);

        filterText.setText(sb.toString());
    }

    // 刷新课本选择按钮文字
    public final void refreshBookText() {
        // The label always shows the book, even when the filter scope does not use it.
        String bookName = PoetryRepository.BOOK_NAMES[bookType];
        bookSwitchText.setText("当前：" + bookName);
    }
}
