/*
 * Serves three unrelated click handlers chosen by action, with owner, index and extra typed per
 * branch. Action 0 toggles replay of a dialogue turn. Action 1 dismisses a result dialog and
 * starts the word snake game for a book type and unit. Any other value marks an avatar cell as
 * selected and repaints the grid. The second constructor fixes action to 1 for the dialog case.
 */
package app.click;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AppCompatDialog;

import app.game.SnakeMenuDialogCallbacks;
import app.ui.AvatarProfile;
import app.ui.PaperResultDialog;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.activity.game.SnakeGameWordActivity;

/**
 * OnClickListener 合并：通过 action 分支区分不同的匿名监听器。
 */
public final class MultiActionClickListener implements View.OnClickListener {

    public final int action;
    public final Object owner;
    public final int index;
    /**
     * Cast to String, DialogCallback or GridLayout according to action, so a wrong pairing fails
     * with ClassCastException.
     */
    public final Object extra; // String text / DialogCallback / GridLayout grid

    public MultiActionClickListener(Object owner, int index, Object extra, int action) {
        this.action = action;
        this.owner = owner;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                DialogueDetailActivity.DialogueAdapter adapter = (DialogueDetailActivity.DialogueAdapter) owner;
                final int pos = index;
                String key = (String) extra;
                adapter.activity.toggleReplay(pos, key);
                return;
            }
            case 1: {
                PaperResultDialog resultDialog = (PaperResultDialog) owner;
                PaperResultDialog.DialogCallback callback = (PaperResultDialog.DialogCallback) extra;
                int unit = index;
                AppCompatDialog dialog = resultDialog.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The callback must be a DialogueItemCallback whose target is a
                // SnakeMenuDialogCallbacks and whose position holds the book type.
                DialogueItemCallback itemCallback = (DialogueItemCallback) callback;
                SnakeMenuDialogCallbacks menu = (SnakeMenuDialogCallbacks) itemCallback.target;
                int bookType = itemCallback.position;
                // 按钮序号从 1 开始，单元索引从 0 开始
                unit--;
                Context context = menu.activity;
                Intent intent = new Intent(context, SnakeGameWordActivity.class);
                intent.putExtra("book_type", bookType);
                intent.putExtra("unit_index", unit);
                // For example, button 3 with bookType 1 starts the game with book_type 1 and
                // unit_index 2.
                context.startActivity(intent);
                return;
            }
            default: {
                AvatarProfile.SelectedAvatar self = (AvatarProfile.SelectedAvatar) owner;
                final int idx = index;
                GridLayout grid = (GridLayout) extra;
                // The choice is stored on the avatar object; the grid only displays it.
                self.selectedIndex = idx;
                refreshSelection(grid, idx);
                return;
            }
        }
    }

    private static void refreshSelection(GridLayout grid, int selected) {
        // Every child is repainted, so the old highlight is cleared without knowing which cell
        // held it.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setBackgroundResource(
                    i == selected ? R.drawable.bg_avatar_cell_on : R.drawable.bg_avatar_cell);
        }
    }

    /**
     * extra must be the DialogueItemCallback read by the dialog branch, and index is the 1-based
     * button number.
     */
    public MultiActionClickListener(PaperResultDialog owner, DialogueItemCallback extra, int index) {
        this.action = 1;
        this.owner = owner;
        this.extra = extra;
        this.index = index;
    }

}
