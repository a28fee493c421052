/*
 * Click handler for every button on the poetry menu, set up with a kind number by the menu view.
 * Kind 0 opens the book dialog. Kind 6 opens the filter dialog. Kinds 4 and 5 start the learn and
 * search pages directly. All other kinds launch a game through the menu's launchGame, which
 * forwards the menu's current book and filter values.
 */
package menu;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.poetry.FeihualingActivity;
import com.melvovex.studybox.activity.poetry.PoetryChainActivity;
import com.melvovex.studybox.activity.poetry.PoetryClueGuessActivity;
import com.melvovex.studybox.activity.poetry.PoetryEmojiGuessActivity;
import com.melvovex.studybox.activity.poetry.PoetryFillBlankActivity;
import com.melvovex.studybox.activity.poetry.PoetryJudgeActivity;
import com.melvovex.studybox.activity.poetry.PoetryLearnActivity;
import com.melvovex.studybox.activity.poetry.PoetryReorderActivity;
import com.melvovex.studybox.activity.poetry.PoetryScrambleActivity;
import com.melvovex.studybox.activity.poetry.PoetrySearchActivity;
import com.melvovex.studybox.repository.PoetryRepository;

import app.click.DialogConfirmClickListener;
import app.ui.DialogDismissListener;
import app.ui.DialogUtils;
import app.ui.SpinnerHelper;

public final class PoetryMenuClickListener implements View.OnClickListener {
    public final PoetryMenuView menu;
    public final int kind;

    public PoetryMenuClickListener(PoetryMenuView menu, int kind) {
        this.menu = menu; this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // 点击课本切换按钮，弹出选择对话框
                DialogUtils.showBookSelectDialog(menu.activity, "选择学习课本",
                    PoetryRepository.BOOK_NAMES, new PoetryBookCallback(menu)); break;
            // Both emoji games use the same activity and differ only in the guess mode passed
            // along, 1 or 2.
            case 1: menu.launchGame(PoetryEmojiGuessActivity.class, "Emoji猜古诗", 1); break;
            case 2: menu.launchGame(PoetryEmojiGuessActivity.class, "Emoji猜诗句", 2); break;
            // Passing null as the guess mode leaves the guess_mode extra out of the intent.
            case 3: menu.launchGame(PoetryClueGuessActivity.class, "线索猜诗", null); break;
            case 4: {
                // The learn page is started directly, not through launchGame, so it gets only the
                // book type and none of the filter values.
                Intent intent = new Intent(menu.activity, PoetryLearnActivity.class);
                intent.putExtra("book_type", menu.bookType);
                menu.activity.startActivity(intent);
                break;
            }
            case 5: menu.activity.startActivity(new Intent(menu.activity, PoetrySearchActivity.class)); break;
            case 6: {
                // 弹出筛选设置对话框
                Activity activity = menu.activity;
                // The current filter values are read so that each spinner opens on the option
                // already in effect.
                int scope = menu.scopeType;
                int grade = menu.gradeFilter;
                int difficulty = menu.difficultyFilter;
                // This callback object is handed to the confirm listener together with the three
                // spinners and the dialog.
                PoetryBookCallback callback = new PoetryBookCallback(menu);
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_poetry_filter, null);
                Spinner scopeSpinner = dialogView.findViewById(R.id.spinner_scope);
                Spinner gradeSpinner = dialogView.findViewById(R.id.spinner_grade);
                Spinner difficultySpinner = dialogView.findViewById(R.id.spinner_diff);
                // Each spinner is filled from the same repository array that PoetryMenuView
                // indexes with the matching field, so a selected position is also a valid index
                // into that array.
                SpinnerHelper.setupSpinner(activity, scopeSpinner, PoetryRepository.BOOK_CATEGORIES, scope);
                SpinnerHelper.setupSpinner(activity, gradeSpinner, PoetryRepository.GRADE_LEVELS, grade);
                SpinnerHelper.setupSpinner(activity, difficultySpinner, PoetryRepository.DIFFICULTY_LEVELS, difficulty);
                AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
                dialogView.findViewById(R.id.btn_confirm)
                        .setOnClickListener(new DialogConfirmClickListener(callback, scopeSpinner, gradeSpinner, difficultySpinner, dialog, 1));
                // Cancel only dismisses the dialog, so the menu keeps its previous filter values.
                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new DialogDismissListener(dialog, 0));
                dialog.show();
                // The width is set after show so that it is applied to the dialog window that is
                // already showing.
                DialogUtils.setDialogWidth(activity, dialog, 400);
                break;
            }
            case 7: menu.launchGame(PoetryChainActivity.class, "诗句接龙", null); break;
            case 8: menu.launchGame(FeihualingActivity.class, "飞花令", null); break;
            case 9: menu.launchGame(PoetryScrambleActivity.class, "乱字组诗句", null); break;
            case 10: menu.launchGame(PoetryFillBlankActivity.class, "挖空填字", null); break;
            case 11: menu.launchGame(PoetryJudgeActivity.class, "火眼金睛", null); break;
            // Kind 12 lands here, and so does any kind number the cases above do not match.
            default: menu.launchGame(PoetryReorderActivity.class, "篇章排序", null); break;
        }
    }
}
