/*
 * Dispatches the snake menu buttons. Code 0 opens SnakeGameActivity, code 1 shows a book-selection
 * dialog over WordRepository.unitNames, code 2 builds a difficulty dialog with one tappable row
 * per level, and any other code opens SnakeGameStepMathActivity. Both dialogs report back through
 * a SnakeMenuDialogCallbacks bound to the same activity.
 */
package app.game;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.SnakeGameActivity;
import com.melvovex.studybox.activity.game.SnakeGameStepMathActivity;
import com.melvovex.studybox.activity.game.SnakeMenuActivity;
import com.melvovex.studybox.repository.WordRepository;

import app.callback.ScreenClickListener;
import app.listeners.DialogCallbackHandler;
import app.ui.DialogUtils;
import app.ui.GameResultDialog;

public final class SnakeMenuClickListener implements View.OnClickListener {

    public final int action;
    public final SnakeMenuActivity activity;

    public SnakeMenuClickListener(SnakeMenuActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg) {
        switch (action) {
            case 0: {
                Context context = activity;
                context.startActivity(new Intent(context, SnakeGameActivity.class));
                break;
            }
            case 1: {
                SnakeMenuActivity activity = this.activity;
                // The callbacks object is wrapped in a DialogCallbackHandler with code 8, which
                // the dialog receives as its result handler.
                SnakeMenuDialogCallbacks callbacks = new SnakeMenuDialogCallbacks(activity);
                DialogUtils.showBookSelectDialog(activity, "\u9009\u62e9\u8bfe\u672c",
                        WordRepository.unitNames,
                        new DialogCallbackHandler(8, activity, callbacks));
                break;
            }
            case 2: {
                SnakeMenuActivity activity = this.activity;
                // Array order is the difficulty index: the row at position i reports i, so 0, 1
                // and 2 follow this order.
                String[] difficulties = {"\u7b80\u5355\uff08\u53ea\u6709\u52a0\u6cd5\uff09", "\u666e\u901a\uff08\u52a0\u51cf\u6df7\u5408\uff09", "\u56f0\u96be\uff08\u5e26\u9053\u5177\uff09"};
                GameResultDialog dialog = new GameResultDialog(activity);
                dialog.setIconResource(R.drawable.ic_math_calc);
                dialog.titleView.setText("\u9009\u62e9\u51d1\u6570\u96be\u5ea6");
                SnakeMenuDialogCallbacks callbacks = new SnakeMenuDialogCallbacks(activity);
                View container = dialog.itemsContainer;
                // The container is made visible and emptied before rows are added, so only these
                // three rows show.
                container.setVisibility(View.VISIBLE);
                dialog.itemsContainer.removeAllViews();
                // One selectable row per difficulty level
                for (int i = 0; i < difficulties.length; i++) {
                    TextView item = new TextView(dialog.context);
                    item.setText(difficulties[i]);
                    item.setTextColor(ContextCompat.getColor(dialog.context, R.color.ds_game_text));
                    item.setTextSize(15);
                    item.setGravity(Gravity.CENTER_VERTICAL);
                    item.setSingleLine(true);
                    item.setEllipsize(TextUtils.TruncateAt.END);
                    item.setClickable(true);
                    item.setFocusable(true);
                    // Padding is given in dp and converted through the dialog, so rows keep the
                    // same physical size across densities.
                    int pad = dialog.dpToPx(16);
                    int vPad = dialog.dpToPx(14);
                    item.setPadding(pad, vPad, pad, vPad);
                    item.setBackgroundResource(R.drawable.bg_game_list_item);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only rows after the first get a top margin, which spaces rows 8 dp apart
                    // without a gap above the first.
                    if (i > 0) params.topMargin = dialog.dpToPx(8);
                    item.setLayoutParams(params);
                    // Each row's listener carries the shared callbacks, its index i and action
                    // code 24.
                    item.setOnClickListener(new ScreenClickListener(callbacks, i, 24));
                    dialog.itemsContainer.addView(item);
                }
                dialog.setNegativeButton("\u53d6\u6d88", null);
                dialog.show();
                break;
            }
            default: {
                Context context = activity;
                context.startActivity(new Intent(context, SnakeGameStepMathActivity.class));
                break;
            }
        }
    }

}
