/*
 * Callback for the book selection dialog that stores the chosen book on the poetry menu and
 * refreshes both of its labels.
 */
package menu;

import app.ui.DialogUtils;
import app.ui.SpinnerHelper;

// 回调：课本选择后
public final class PoetryBookCallback implements DialogUtils.OnBookSelectedListener, SpinnerHelper.SpinnerItem  {
    public final PoetryMenuView menu;
    public PoetryBookCallback(PoetryMenuView menu) { this.menu = menu; }

    @Override
    public final void onBookSelected(int bookType) {
        // The book index is stored before both refreshes because each of them indexes BOOK_NAMES
        // with it; an index outside that array would make them throw.
        menu.bookType = bookType;
        menu.refreshBookText();   // 更新课本按钮文字
        menu.refreshFilterText(); // 更新筛选栏
    }
}
