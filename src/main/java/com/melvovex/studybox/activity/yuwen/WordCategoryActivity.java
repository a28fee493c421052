/*
 * Shows word lists split into categories and groups. onCreate loads categories from
 * SpecialWordRepository, builds one text tab per category in a horizontal strip, then selects the
 * first one. selectCategory restyles the tabs, resets the group to the first, and calls
 * updateGroupHeader and reloadRows. Those rebuild the shared rows list that ItemAdapter reads for
 * the RecyclerView. Selection lives in selectedCategory and selectedGroup, and while isBusy is
 * true category changes are ignored. onDestroy removes a posted pendingTask and releases speech.
 */
package com.melvovex.studybox.activity.yuwen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.SpecialWordRepository;

import app.callback.ActivityActionListener;
import app.callback.ScreenClickListener;
import app.callback.WordCategorySearchWatcher;
import app.click.ClickDispatcher;
import app.listeners.ResultActionListener;
import app.quiz.ActionClickListener;
import app.quiz2.SpeechController;
import app.stats.StudyUtils;
import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.List;

public class WordCategoryActivity extends AppCompatActivity {

    /**
     * Holds one view per category in the same order as categories, so tab index i matches category
     * index i; selectCategory relies on this to style and scroll the chosen tab.
     */
    public final ArrayList<View> tabViews = new ArrayList<>();
    public final ArrayList<SpecialWordRepository.Category> categories = new ArrayList<>();
    /**
     * Backing list for ItemAdapter. reloadRows clears and refills it and then notifies the
     * adapter, so changes made elsewhere stay invisible until a notify call.
     */
    public final ArrayList<GroupedItem> rows = new ArrayList<>();

    public LinearLayout tabContainer;
    public HorizontalScrollView tabScroll;
    public EditText searchInput;
    public View groupBar;
    public View switchGroupButton;
    public TextView groupNameView;
    public TextView groupCountView;
    public TextView emptyView;
    public ItemAdapter itemAdapter;

    public SpeechController speechHelper;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When set, onDestroy removes it from mainHandler so it cannot run after the activity is gone.
     */
    public Runnable pendingTask;
    /**
     * While true, selectCategory ignores every call. reloadRows resets it to false at its start.
     */
    public boolean isBusy = false;
    /**
     * Indices into categories and into the selected category's groups. Both start at
     * INITIAL_INDEX, which is 0.
     */
    public int selectedCategory = INITIAL_INDEX;
    public int selectedGroup = INITIAL_INDEX;

    public static final int INITIAL_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_category);
        ActivityUiHelper.setTitleBar(this, "拓展词语积累");

        speechHelper = new SpeechController(this);

        tabContainer = findViewById(R.id.row_category_tabs);
        tabScroll = findViewById(R.id.scroll_category_tabs);
        searchInput = findViewById(R.id.et_search);
        groupBar = findViewById(R.id.row_group_bar);
        switchGroupButton = findViewById(R.id.btn_switch_group);

        groupNameView = findViewById(R.id.tv_group_name);
        groupCountView = findViewById(R.id.tv_group_count);
        emptyView = findViewById(R.id.tv_empty);

        RecyclerView recyclerView = findViewById(R.id.recycler_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemAdapter = new ItemAdapter();
        recyclerView.setAdapter(itemAdapter);

        switchGroupButton.setOnClickListener(new ActivityActionListener(this, 5));
        searchInput.addTextChangedListener(new WordCategorySearchWatcher(this));

        // Clearing before addAll makes the list hold exactly what the repository returned.
        categories.clear();
        categories.addAll(SpecialWordRepository.loadCategories(this));

        tabContainer.removeAllViews();
        tabViews.clear();

        // With no categories, the empty text shows, the group bar hides, and the method returns
        // before any tab is built. selectCategory then never runs, and selectedCategory stays 0
        // against an empty list, which currentGroups guards against.
        if (categories.isEmpty()) {
            showEmptyState(true);
            groupBar.setVisibility(View.GONE);
            return;
        }

        groupBar.setVisibility(View.VISIBLE);
        for (int i = 0; i < categories.size(); i++) {
            TextView tab = new TextView(this);
            tab.setText(categories.get(i).name);
            tab.setTypeface(Typeface.create("serif", Typeface.BOLD));
            tab.setTextSize(15f);
            tab.setLetterSpacing(0.06f);
            tab.setGravity(Gravity.CENTER);
            tab.setClickable(true);
            tab.setFocusable(true);
            // Padding is 14dp horizontally and 10dp vertically, converted by dpToPx; at density
            // 2.0 that is 28 and 20 pixels.
            tab.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
            int pos = i;
            tab.setOnClickListener(new ScreenClickListener(this, pos, 15));
            tabContainer.addView(tab);
            tabViews.add(tab);
        }

        // Styles the tabs and fills the rows for the first category.
        selectCategory(INITIAL_INDEX);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        if (speechHelper != null) {
            speechHelper.release();
        }
    }

    public final void selectCategory(int index) {
        // An out-of-range index or a busy state returns with tabs and rows unchanged; with 3
        // categories, index 3 or -1 is ignored.
        if (index < 0 || index >= categories.size() || isBusy) {
            return;
        }
        selectedCategory = index;
        // The group resets on every category change, so an index left over from the previous
        // category cannot point past the new category's groups.
        selectedGroup = 0;
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = (TextView) tabViews.get(i);
            boolean selected = i == selectedCategory;
            if (selected) {
                tab.setBackgroundResource(R.drawable.bg_word_tab_underline_on);
                tab.setTextColor(ContextCompat.getColor(this, R.color.ds_accent_bar));
            } else {
                tab.setBackground(null);
                tab.setTextColor(ContextCompat.getColor(this, R.color.ds_ink_secondary));
            }
        }
        // Posting defers the task, which receives the selected tab, to a later turn of the main
        // thread instead of running it while the tabs are being restyled.
        if (tabScroll != null && selectedCategory >= 0 && selectedCategory < tabViews.size()) {
            View selectedTab = tabViews.get(selectedCategory);
            tabScroll.post(new ResultActionListener(22, this, selectedTab));
        }

        // The header is set here and again inside reloadRows, which may clamp selectedGroup first.
        updateGroupHeader();
        reloadRows();
    }

    public final int dpToPx(float value) {
        // Rounds to the nearest pixel; 14dp at density 2.625 is 36.75, which gives 37.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns a new empty list when the index is out of range or the category has no groups, so
     * callers can test isEmpty without a null check. Otherwise it returns the category's own list.
     */
    public final List<SpecialWordRepository.Group> currentGroups() {
        if (selectedCategory < 0 || selectedCategory >= categories.size()) {
            return new ArrayList<>();
        }
        List<SpecialWordRepository.Group> groups = categories.get(selectedCategory).groups;
        return groups == null ? new ArrayList<>() : groups;
    }

    public final void updateGroupHeader() {
        List<SpecialWordRepository.Group> groups = currentGroups();
        // A group index past the end shows the placeholder label; with 2 groups, selectedGroup 2
        // lands here.
        if (groups.isEmpty() || selectedGroup >= groups.size()) {
            groupNameView.setText("暂无分组");
            groupCountView.setText("");
            return;
        }
        groupNameView.setText(groups.get(selectedGroup).label);
        groupCountView.setText("共 " + groups.get(selectedGroup).size() + " 词");
    }

    public final void reloadRows() {
        // Reloading always clears the busy flag, even when it ends in the empty state.
        isBusy = false;
        List<SpecialWordRepository.Group> groups = currentGroups();
        rows.clear();
        // With no groups, the count is blanked and the adapter is still notified, so rows from the
        // previous category disappear.
        if (groups.isEmpty()) {
            groupCountView.setText("");
            showEmptyState(true);
            itemAdapter.notifyDataSetChanged();
            return;
        }
        // Clamps a stale group index back to the first group before it is used for get.
        if (selectedGroup >= groups.size()) {
            selectedGroup = 0;
        }
        SpecialWordRepository.Category category = categories.get(selectedCategory);
        SpecialWordRepository.Group group = groups.get(selectedGroup);
        ArrayList<SpecialWordRepository.Row> categoryRows = new ArrayList<>();
        // Items that are null, or whose word is null or empty, are skipped; a group of 5 items
        // where one has an empty word yields 4 rows.
        if (category != null && group != null && group.items != null) {
            for (SpecialWordRepository.Item item : group.items) {
                if (item == null || item.word == null || item.word.isEmpty()) {
                    continue;
                }
                categoryRows.add(new SpecialWordRepository.Row(group.label, item));
            }
        }
        // Each GroupedItem gets a null label, so onBindViewHolder hides the category view on every
        // row.
        for (SpecialWordRepository.Row row : categoryRows) {
            rows.add(new GroupedItem(null, row.item));
        }
        updateGroupHeader();
        // The empty state also shows when the group exists but every item was filtered out.
        showEmptyState(rows.isEmpty());
        itemAdapter.notifyDataSetChanged();
    }

    public final void showEmptyState(boolean empty) {
        // The empty text and the list are toggled opposite to each other, so exactly one of them
        // is visible.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        findViewById(R.id.recycler_category).setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    // Joins the word's pinyin and its pair's pinyin, whichever of them are present.
    public static String buildPinyinLabel(WordCategoryActivity activity, SpecialWordRepository.Item item) {
        boolean hasPinyin = !TextUtils.isEmpty(item.pinyin);
        boolean hasPairPinyin = !TextUtils.isEmpty(item.pairPinyin);
        // Pinyin "a" with pair pinyin "b" gives "a / b"; when neither is present the result is an
        // empty string.
        if (hasPinyin && hasPairPinyin) {
            return item.pinyin + " / " + item.pairPinyin;
        }
        if (hasPinyin) {
            return item.pinyin;
        }
        return hasPairPinyin ? item.pairPinyin : "";
    }

    /**
     * Pairs an item with an optional label; a null or empty label makes ItemAdapter hide the row's
     * category view.
     */
    public static final class GroupedItem {
        public final String groupLabel;
        public final SpecialWordRepository.Item item;

        public GroupedItem(String groupLabel, SpecialWordRepository.Item item) {
            this.groupLabel = groupLabel;
            this.item = item;
        }
    }

    /**
     * Binds a list of groups to cards that show each group's label and word count, and gives each
     * card a click listener carrying its position.
     */
    public static final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        public final List<SpecialWordRepository.Group> groups;
        public final GroupClickListener listener;

        public GroupAdapter(List<SpecialWordRepository.Group> groups, GroupClickListener listener) {
            this.groups = groups;
            this.listener = listener;
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_group_card, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            SpecialWordRepository.Group group = groups.get(position);
            holder.labelView.setText(group.label);
            holder.countView.setText(group.size() + " 词");
            // A new listener is created on each bind, so a recycled card always carries its
            // current position.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 16));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        public interface GroupClickListener {
        }

        public static final class GroupViewHolder extends RecyclerView.ViewHolder {
            public TextView labelView;
            public TextView countView;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.tv_group_name);
                countView = itemView.findViewById(R.id.tv_group_count);
            }
        }
    }

    /**
     * Inner class that reads the activity's rows list directly, so it reflects reloadRows after
     * each notifyDataSetChanged.
     */
    public final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        public final WordCategoryActivity activity = WordCategoryActivity.this;

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            GroupedItem row = rows.get(position);
            SpecialWordRepository.Item item = row.item;
            // Rows built by reloadRows have no label, so this branch hides the view for them.
            if (TextUtils.isEmpty(row.groupLabel)) {
                holder.categoryView.setVisibility(View.GONE);
            } else {
                holder.categoryView.setVisibility(View.VISIBLE);
                holder.categoryView.setText(row.groupLabel);
            }
            holder.titleView.setText(item.displayTitle());
            holder.pinyinView.setText(buildPinyinLabel(WordCategoryActivity.this, item));
            holder.descView.setText(item.desc == null ? "" : item.desc);

            // The speak click gets the bound item, so recycled holders speak the current word.
            holder.speakButton.setOnClickListener(new ActionClickListener(19, this, item));

            final String word = item.displayTitle();
            final String pinyin = buildPinyinLabel(WordCategoryActivity.this, item);
            // The button is re-tinted on every bind with the "YUWEN" key and this word, so a
            // recycled holder does not keep the previous word's state.
            StudyUtils.tintFavorite(holder.favoriteButton, holder.itemView.getContext(), "YUWEN", word);

            // The click dispatcher receives the holder and the same title and pinyin strings shown
            // in the row.
            holder.favoriteButton.setOnClickListener(new ClickDispatcher(holder, word, pinyin, 22));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        /**
         * Looks up the row's views once when the holder is created, so binds only set text and
         * listeners.
         */
        public final class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView categoryView;
            public TextView titleView;
            public TextView pinyinView;
            public TextView descView;
            public View speakButton;
            public ImageView favoriteButton;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                categoryView = itemView.findViewById(R.id.tv_item_category);
                titleView = itemView.findViewById(R.id.tv_item_title);
                pinyinView = itemView.findViewById(R.id.tv_item_pinyin);
                descView = itemView.findViewById(R.id.tv_item_desc);
                speakButton = itemView.findViewById(R.id.btn_item_speak);
                favoriteButton = itemView.findViewById(R.id.btn_item_favorite);
            }
        }
    }
}
