/*
 * Shows a two-tab phrase picker. A single int[] holds the selected mode and is shared by the
 * adapter state, UpdateTabsTask and both ModeClickListeners. Each tab click writes the mode and
 * reruns the task. The task reloads the cards from the provider, restyles the tabs and resizes the
 * list. Tapping a card dismisses the dialog and hands the card to the callback.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import java.util.ArrayList;

public final class PhraseSelectDialog {

    public interface PhraseCallback {
        void onPhraseSelected(com.melvovex.studybox.repository.GroupCard card);
    }

    public static void showPhraseSelectDialog(android.app.Activity activity,
                                               com.melvovex.studybox.repository.GroupCard.Provider provider,
                                               String headerTitle,
                                               String[] modeLabels,
                                               int initialMode,
                                               PhraseCallback callback) {
        // With a null activity or provider, the method returns without showing anything or calling
        // the callback.
        if (activity == null || provider == null) return;

        View dv = LayoutInflater.from(activity).inflate(R.layout.dialog_phrase_select, null);
        TextView tvHeader = dv.findViewById(R.id.tv_title);
        tvHeader.setText(headerTitle);

        TextView btnModeTextbook = dv.findViewById(R.id.btn_mode_textbook);
        TextView btnModeScene = dv.findViewById(R.id.btn_mode_scene);
        
        // With fewer than two labels, both tabs keep the text from the layout.
        if (modeLabels.length >= 2) {
            btnModeTextbook.setText(modeLabels[0]);
            btnModeScene.setText(modeLabels[1]);
        }

        RecyclerView recycler = dv.findViewById(R.id.recycler_phrase_cards);
        recycler.setLayoutManager(new GridLayoutManager(activity, 2));

        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
            .setView(dv)
            .create();

        // Selected mode tracker
        final int[] selectedMode = new int[]{ initialMode == 1 ? 1 : 0 }; // 0 = textbook, 1 = scene

        // The one-element selectedMode array is the only mutable mode state, and every holder
        // reads and writes it directly. As the line above shows, an initialMode other than 1, such
        // as 2 or -1, starts on mode 0.
        PhraseCardAdapter adapter = new PhraseCardAdapter();
        // The state must be set before any card is bound, because the click handler reads
        // state.dialog and state.callback.
        adapter.state = new PhraseModeState(callback, selectedMode, dialog);
        recycler.setAdapter(adapter);

        // Refreshes the cards, tab styles and list height for the selected mode
        UpdateTabsTask updateTask = new UpdateTabsTask(adapter, provider, activity, selectedMode, btnModeTextbook, btnModeScene, recycler);

        // Tab listeners
        btnModeTextbook.setOnClickListener(new ModeClickListener(selectedMode, updateTask, 0));
        btnModeScene.setOnClickListener(new ModeClickListener(selectedMode, updateTask, 1));

        // Initial update
        updateTask.run();

        // The task runs before show(), so the dialog opens with its cards and list height already
        // set. The width is clamped to 340dp only after show(), like
        // DialogUtils.showBookSelectDialog.
        dialog.show();
        DialogUtils.setDialogWidth(activity, dialog, 340);
    }

    /**
     * Adapter over a mutable card list, cleared and refilled by UpdateTabsTask on every mode
     * change. It reuses the book-card item layout and its two TextViews.
     */
    public static final class PhraseCardAdapter extends RecyclerView.Adapter<PhraseCardAdapter.PhraseViewHolder> {
        public final ArrayList<com.melvovex.studybox.repository.GroupCard> cards = new ArrayList<>();
        public PhraseModeState state;

        @NonNull @Override public PhraseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poetry_book_card, parent, false);
            return new PhraseViewHolder(v);
        }

        @Override public void onBindViewHolder(@NonNull PhraseViewHolder h, int position) {
            com.melvovex.studybox.repository.GroupCard item = cards.get(position);
            h.titleView.setText(item.title);

            if (item.subtitle != null && !item.subtitle.isEmpty()) {
                h.badgeView.setVisibility(View.VISIBLE);
                h.badgeView.setText(item.subtitle);

                int bgColor;
                int textColor;
                // The card's order value picks the badge colours: 1 and 2 have their own colours,
                // and any other value uses the default.
                switch (item.order) {
                    case 1:
                        bgColor = 0xFFFBEDDC;
                        textColor = 0xFFB5762C;
                        break;
                    case 2:
                        bgColor = 0xFFE7ECF3;
                        textColor = 0xFF5A6B85;
                        break;
                    default:
                        bgColor = 0xFFF6E9D6;
                        textColor = 0xFFA9793F;
                        break;
                }
                h.badgeView.setTextColor(textColor);

                GradientDrawable bg = new GradientDrawable();
                bg.setColor(bgColor);
                bg.setCornerRadius(16f);
                int strokeWidth = Math.max(1, Math.round(h.itemView.getResources().getDisplayMetrics().density));
                // Same border rule as BookAdapter: about one density-pixel wide, text colour at
                // alpha 0x4D.
                bg.setStroke(strokeWidth, (0x4D << 24) | (textColor & 0xFFFFFF));
                h.badgeView.setBackground(bg);
            } else {
                h.badgeView.setVisibility(View.GONE);
            }

            // The click captures the card object rather than its position, so the card reported is
            // the one that was bound.
            h.itemView.setOnClickListener(v -> {
                state.dialog.dismiss();
                if (state.callback != null) state.callback.onPhraseSelected(item);
            });
        }

        @Override public int getItemCount() { return cards.size(); }

        public static final class PhraseViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView badgeView;

            public PhraseViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_main_title);
                badgeView = itemView.findViewById(R.id.tv_badge);
            }
        }
    }
}
