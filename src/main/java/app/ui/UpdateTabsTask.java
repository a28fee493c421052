package app.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.GroupCard;

import java.util.List;

/**
 * Reloads the phrase dialog for the current value of the shared mode array. It fetches that mode's
 * cards from the provider, replaces the adapter's contents, styles the matching tab as selected,
 * and resizes the list to fit its rows. It runs once before the dialog is shown and again after
 * each tab click.
 */
public final class UpdateTabsTask implements Runnable {
    public final PhraseSelectDialog.PhraseCardAdapter adapter;
    public final GroupCard.Provider provider;
    public final android.content.Context context;
    public final int[] selectedMode;
    public final android.widget.TextView btnModeTextbook;
    public final android.widget.TextView btnModeScene;
    public final RecyclerView recycler;

    public UpdateTabsTask(PhraseSelectDialog.PhraseCardAdapter adapter, GroupCard.Provider provider, android.app.Activity activity, int[] selectedMode, android.widget.TextView btnModeTextbook, android.widget.TextView btnModeScene, RecyclerView recycler) {
        this.adapter = adapter;
        this.provider = provider;
        this.context = activity;
        this.selectedMode = selectedMode;
        this.btnModeTextbook = btnModeTextbook;
        this.btnModeScene = btnModeScene;
        this.recycler = recycler;
    }

    @Override
    public void run() {
        List<GroupCard> list = provider.cards(context, selectedMode[0]);
        adapter.cards.clear();
        // A null list from the provider leaves the adapter empty instead of failing.
        if (list != null) {
            adapter.cards.addAll(list);
        }
        adapter.notifyDataSetChanged();
        btnModeTextbook.setBackgroundResource(selectedMode[0] == 0
            ? R.drawable.bg_quiz_tab_selected
            : R.drawable.bg_quiz_tab_normal);
        // Only values 0 and 1 mark a tab as selected; the selected tab gets white text and the
        // other keeps the muted colour.
        btnModeTextbook.setTextColor(selectedMode[0] == 0 ? 0xFFFFFFFF : 0xFF8A7A55);
        btnModeScene.setBackgroundResource(selectedMode[0] == 1
            ? R.drawable.bg_quiz_tab_selected
            : R.drawable.bg_quiz_tab_normal);
        btnModeScene.setTextColor(selectedMode[0] == 1 ? 0xFFFFFFFF : 0xFF8A7A55);

        // Dynamic height calculation for Phrase Select Dialog: 76dp per row, capped at 62% of the screen height
        float density = context.getResources().getDisplayMetrics().density;
        int numItems = adapter.getItemCount();
        int rows = (int) Math.ceil(numItems / 2.0);
        // Unlike the book dialog, an empty list still reserves one 76dp row, so the dialog does
        // not collapse.
        rows = Math.max(rows, 1); // at least 1 row
        int listHeightPx = Math.round(rows * 76 * density);
        int maxHeightPx = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.62);
        // Example: 7 cards give 4 rows, so 304dp; at density 3 that is 912px. On a 2400px-tall
        // screen the cap is 0.62 * 2400 = 1488px, so 912px is used.
        int targetHeightPx = Math.min(listHeightPx, maxHeightPx);
        
        ViewGroup.LayoutParams params = recycler.getLayoutParams();
        if (params != null) {
            params.height = targetHeightPx;
            // setLayoutParams is called again because the dialog may already be showing, and the
            // new height has to take effect on the next layout pass.
            recycler.setLayoutParams(params);
        }
    }
}
