/*
 * Shows the common English phrase patterns as a row of tabs over swipeable pages, one tab and one
 * page per category. The category list comes from the repository, either grouped by type or by
 * grade (grade is the default), and is swapped in place when the mode buttons are tapped.
 * populateTabs rebuilds the tab row and the pager adapter from that list, and tab taps and page
 * swipes both update selectedIndex, the tab highlight and the description. Each page holds a
 * nested list of phrase rows with speak, favorite and open-detail actions, and the speech player
 * is stopped in onDestroy.
 */
package com.melvovex.studybox.activity.English;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.EnglishPhraseRepository;

import app.click.ClickDispatcher;
import app.stats.StudyUtils;
import app.util.ActivityUiHelper;
import app.quiz2.SpeechManager;

import java.util.ArrayList;
import java.util.List;

public class EnglishPhraseActivity extends AppCompatActivity {

    /**
     * Shared category list that the pager adapter reads directly. It is only cleared and refilled,
     * never reassigned, so the adapter always sees the current contents.
     */
    public final ArrayList<EnglishPhraseRepository.Category> categories = new ArrayList<>();
    /**
     * Tab views in the same order as categories, so index i in both refers to the same category;
     * rebuilt together in populateTabs.
     */
    public final ArrayList<TextView> tabViews = new ArrayList<>();
    public LinearLayout tabRow;
    public HorizontalScrollView tabScroll;
    /**
     * Index of the highlighted tab and current page. It is kept in step by both the tab click
     * handler and the pager callback.
     */
    public int selectedIndex = 0;
    public TextView descView;
    public ViewPager2 pager;
    public SpeechManager player;

    /** 0 = by type, 1 = by grade. Defaults to by grade. */
    private static final int MODE_TYPE = 0;
    private static final int MODE_GRADE = 1;
    public int mode = MODE_GRADE;
    public TextView typeButton, gradeButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_phrase);
        ActivityUiHelper.setTitleBar(this, "常用句型");

        tabRow = findViewById(R.id.row_phrase_tabs);
        tabScroll = findViewById(R.id.scroll_phrase_tabs);
        descView = findViewById(R.id.tv_phrase_desc);
        pager = findViewById(R.id.pager_phrase);
        typeButton = findViewById(R.id.btn_mode_type);
        gradeButton = findViewById(R.id.btn_mode_grade);

        // One speech player per screen, shared by every row's speak button and stopped in
        // onDestroy.
        player = new SpeechManager();

        // Both mode buttons stay visible; only the selected one is highlighted, the other
        // switches to its mode with one tap.
        typeButton.setOnClickListener(v -> switchMode(MODE_TYPE));
        gradeButton.setOnClickListener(v -> switchMode(MODE_GRADE));
        styleTab(typeButton, mode == MODE_TYPE);
        styleTab(gradeButton, mode == MODE_GRADE);

        // Fill the list before populateTabs, which builds one tab and one page per entry.
        categories.clear();
        categories.addAll(mode == MODE_TYPE ? EnglishPhraseRepository.loadCategories(this)
                : EnglishPhraseRepository.buildGradeCategories(this));
        populateTabs();
    }

    /** Highlights the selected mode button. */
    public final void styleTab(TextView v, boolean active) {
        v.setBackgroundResource(active ? R.drawable.bg_notebook_tab_on : R.drawable.bg_notebook_tab_off);
        v.setTextColor(ContextCompat.getColor(this, active ? R.color.ds_pill_bg : R.color.ds_row_title));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Null check covers a destroy that happens before onCreate assigned the player.
        if (player != null) player.stopAll();
    }

    /**
     * Rounds dp to whole pixels using the screen density, e.g. 14dp at density 2.75 gives 38.5,
     * rounded to 39px.
     */
    public final int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void populateTabs() {
        // Clear both the views and the parallel list first so a rebuild after a mode switch leaves
        // no old tabs behind.
        tabRow.removeAllViews();
        tabViews.clear();

        // With no categories the description is blanked and no tabs, adapter or page callback are
        // set up.
        if (categories.isEmpty()) {
            descView.setText("");
            return;
        }

        for (int g = 0; g < categories.size(); g++) {
            TextView tab = new TextView(this);
            tab.setText(categories.get(g).name);
            tab.setTypeface(Typeface.create("serif", Typeface.BOLD));
            tab.setTextSize(15f);
            tab.setLetterSpacing(0.06f);
            tab.setGravity(android.view.Gravity.CENTER);
            // Unselected tabs keep no background.
            tab.setClickable(true);
            tab.setFocusable(true);
            int padH = dpToPx(14), padV = dpToPx(10);
            tab.setPadding(padH, padV, padH, padV);
            // Copy of the loop index for the click lambda, which needs an effectively final value.
            final int idx = g;
            // A tab tap moves the pager with animation; the page callback below then fires too and
            // repeats the same highlight and description steps, which is harmless because both set
            // the same state.
            tab.setOnClickListener(v -> {
                selectedIndex = idx;
                pager.setCurrentItem(idx, true);
                updateTabHighlight();
                showDescription(idx);
            });
            tabRow.addView(tab);
            tabViews.add(tab);
        }

        // Setup ViewPager2 with adapter
        PhrasePagerAdapter pagerAdapter = new PhrasePagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the visible one bound, so a neighbouring category is
        // ready before it is swiped in.
        pager.setOffscreenPageLimit(1);

        // Sync tab on swipe
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Swipes report the new page here, which keeps the tab row in step with the pager.
                selectedIndex = position;
                updateTabHighlight();
                showDescription(position);
            }
        });

        // Each rebuild starts on the first category, also after a mode switch.
        selectedIndex = 0;
        updateTabHighlight();
        showDescription(0);

        // Post scroll so the selected chip is visible once layout settles.
        tabScroll.post(() -> {
            if (selectedIndex >= 0 && selectedIndex < tabViews.size()) {
                View child = tabViews.get(selectedIndex);
                // Scrolls so the tab sits 12dp from the left edge, clamped to 0 for tabs near the
                // start.
                tabScroll.smoothScrollTo(Math.max(0, child.getLeft() - dpToPx(12)), 0);
            }
        });
    }

    /** Toggle between grade and type modes. No-op if already on the requested mode. */
    public final void switchMode(int newMode) {
        // Returning early here avoids reloading and rebuilding the tabs when the active mode's
        // button is tapped again.
        if (mode == newMode) return;
        mode = newMode;
        styleTab(typeButton, mode == MODE_TYPE);
        styleTab(gradeButton, mode == MODE_GRADE);
        categories.clear();
        categories.addAll(mode == MODE_TYPE ? EnglishPhraseRepository.loadCategories(this)
                : EnglishPhraseRepository.buildGradeCategories(this));
        populateTabs();
    }

    /**
     * Out-of-range index or a null or empty description both show an empty text.
     */
    public final void showDescription(int index) {
        if (index < 0 || index >= categories.size()) {
            descView.setText("");
        } else {
            String desc = categories.get(index).description;
            descView.setText(TextUtils.isEmpty(desc) ? "" : desc);
        }
    }

    /**
     * Selected tab gets the underline background and accent color; all others lose their
     * background and use the secondary ink color.
     */
    public final void updateTabHighlight() {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            boolean selected = (i == selectedIndex);
            if (selected) {
                tab.setBackgroundResource(R.drawable.bg_word_tab_underline_on);
                tab.setTextColor(ContextCompat.getColor(this, R.color.ds_accent_bar));
            } else {
                tab.setBackground(null);
                tab.setTextColor(ContextCompat.getColor(this, R.color.ds_ink_secondary));
            }
        }
        // Scroll the selected tab into view once it is laid out.
        if (tabScroll != null && selectedIndex >= 0 && selectedIndex < tabViews.size()) {
            View child = tabViews.get(selectedIndex);
            // The scroll is posted so the child's left edge is read after the layout pass.
            tabScroll.post(() -> {
                int targetX = child.getLeft() - dpToPx(12);
                tabScroll.smoothScrollTo(Math.max(0, targetX), 0);
            });
        }
    }

    /**
     * One page per category; each page is a vertical list of that category's phrase rows.
     */
    public final class PhrasePagerAdapter extends RecyclerView.Adapter<PhrasePagerAdapter.PhrasePageViewHolder> {
        @Override
        @NonNull
        public PhrasePageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.page_english_phrase, parent, false);
            return new PhrasePageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PhrasePageViewHolder holder, int position) {
            EnglishPhraseRepository.Category category = categories.get(position);
            // The category's content is turned into a flat row list; a null result is replaced
            // with an empty list so the page shows no rows.
            List<EnglishPhraseRepository.Row> rows = category.flatten();
            holder.itemAdapter.rows = rows == null ? new ArrayList<>() : rows;
            holder.itemAdapter.notifyDataSetChanged();
            // Holders are reused across categories, so each bind starts the list back at its first
            // row.
            holder.recycler.scrollToPosition(0);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public final class PhrasePageViewHolder extends RecyclerView.ViewHolder {
            public final RecyclerView recycler;
            public final PhraseItemAdapter itemAdapter;

            /**
             * Each page holder builds its nested list and its own item adapter once; binding only
             * swaps the rows.
             */
            public PhrasePageViewHolder(@NonNull View itemView) {
                super(itemView);
                recycler = itemView.findViewById(R.id.recycler_phrase_page);
                recycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                itemAdapter = new PhraseItemAdapter();
                recycler.setAdapter(itemAdapter);
            }
        }
    }

    /**
     * Lists one category's rows; the pager adapter replaces rows and notifies before each display.
     */
    public final class PhraseItemAdapter extends RecyclerView.Adapter<PhraseItemAdapter.PhraseItemViewHolder> {
        public final EnglishPhraseActivity activity = EnglishPhraseActivity.this;
        public List<EnglishPhraseRepository.Row> rows = new ArrayList<>();

        @Override
        @NonNull
        public PhraseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_english_phrase, parent, false);
            return new PhraseItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PhraseItemViewHolder holder, int position) {
            EnglishPhraseRepository.Row row = rows.get(position);
            EnglishPhraseRepository.Item item = row.item;

            // Null label, English or Chinese text is shown as empty text.
            holder.groupView.setText(row.groupLabel == null ? "" : row.groupLabel);
            holder.enView.setText(item.en == null ? "" : item.en);
            holder.cnView.setText(item.cn == null ? "" : item.cn);

            // The tip line is hidden when the tip is null or empty and shown only when there is
            // text.
            if (TextUtils.isEmpty(item.tip)) {
                holder.tipView.setVisibility(View.GONE);
            } else {
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(item.tip);
            }

            // Speaks the row's English text through the shared player with level 4 and no end
            // callback.
            holder.speakButton.setOnClickListener(v -> player.speakEnglishWithLevel(item.en, 4, null));

            // Null-safe copies used as the favorite lookup key and passed to the favorite click
            // handler.
            String en = (item.en == null) ? "" : item.en;
            String cn = (item.cn == null) ? "" : item.cn;
            // Favorite icon state is looked up under the "ENGLISH" subject with the English text
            // as key.
            StudyUtils.tintFavorite(holder.favoriteButton, holder.itemView.getContext(),
                    "ENGLISH", en);
            // A new listener is set on every bind so a recycled holder never keeps the previous
            // row's text.
            holder.favoriteButton.setOnClickListener(new ClickDispatcher(holder, en, cn, 2));

            holder.itemView.setOnClickListener(v -> {
                // Opens the detail screen with this row's fields; null values are passed as they
                // are and the detail screen turns them into empty strings.
                Intent i = new Intent(EnglishPhraseActivity.this, EnglishPhraseDetailActivity.class);
                i.putExtra(EnglishPhraseDetailActivity.EXTRA_EN, item.en);
                i.putExtra(EnglishPhraseDetailActivity.EXTRA_CN, item.cn);
                i.putExtra(EnglishPhraseDetailActivity.EXTRA_TIP, item.tip);
                i.putExtra(EnglishPhraseDetailActivity.EXTRA_GROUP, row.groupLabel);
                startActivity(i);
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        public final class PhraseItemViewHolder extends RecyclerView.ViewHolder {
            public final TextView groupView;
            public final TextView enView;
            public final TextView cnView;
            public final TextView tipView;
            public final View speakButton;
            public final ImageView favoriteButton;

            public PhraseItemViewHolder(@NonNull View itemView) {
                super(itemView);
                groupView = itemView.findViewById(R.id.tv_phrase_group);
                enView = itemView.findViewById(R.id.tv_phrase_en);
                cnView = itemView.findViewById(R.id.tv_phrase_cn);
                tipView = itemView.findViewById(R.id.tv_phrase_tip);
                speakButton = itemView.findViewById(R.id.btn_phrase_speak);
                favoriteButton = itemView.findViewById(R.id.btn_phrase_favorite);
            }
        }
    }
}
