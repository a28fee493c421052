/*
 * Lists the poems chosen by the launching intent's filters as groups in a two-column grid, where
 * each card is a practice unit. onCreate reads the target class name and filters, loads the poems,
 * restores the saved grouping mode, builds the groups and only then creates the adapter. Switching
 * tabs goes through setGroupMode, which stores the choice, restyles the tabs, regroups the same
 * poem list and refreshes the grid. onResume recounts the mistake records whose lesson title
 * equals this page's title and reloads mastery levels, which the adapter looks up by each group's
 * key label.
 */
package com.melvovex.studybox.activity.poetry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PoetryGrouping;
import com.melvovex.studybox.repository.PoetryRepository;

import app.belvitor.CollectionListActivity;
import app.click.ClickHandler;
import app.quiz2.PoetryRecords;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 诗词练习单元页：按所选分组方式（按册 / 按年级 / 按难度）列出诗词分组，点击分组进入对应练习。
 */
public class PoetryGameUnitActivity extends AppCompatActivity {

    /**
     * Fully qualified class name of the practice screen; buildPracticeIntent resolves it by
     * reflection.
     */
    private String poetryClass;
    private String title;
    private int guessMode = 0;
    /**
     * Kept apart from guessMode because getIntExtra returns 0 both for a missing extra and for a
     * stored 0, so only this flag says whether the extra was given.
     */
    private boolean hasGuessMode = false;
    private int bookType = 0;
    private int scopeType = 1;
    private int gradeFilter = 0;
    private int difficultyFilter = 0;
    private ArrayList<PoetryRepository.PoetryItem> poems = new ArrayList<>();
    private TextView mistakeCountView;
    private GroupAdapter adapter;
    /**
     * One list instance for the page's lifetime: reloadGroups refills it in place, and the adapter
     * reads it by position, so the adapter never needs a new list.
     */
    public final ArrayList<PoetryGrouping.Group> groups = new ArrayList<>();
    // 0 = 按册, 1 = 按年级, 2 = 按难度
    public int groupMode = 0;
    private static final String PREF_NAME = "poetry_game_unit";
    private static final String KEY_GROUP_MODE = "group_mode";
    private View rowGroupMode;
    private TextView btnModeBook;
    private TextView btnModeGrade;
    private TextView btnModeDiff;

    /**
     * Highlights only the tab matching groupMode; styleTab skips tabs missing from the layout.
     */
    private void updateModeTabs() {
        styleTab(btnModeBook, groupMode == 0);
        styleTab(btnModeGrade, groupMode == 1);
        styleTab(btnModeDiff, groupMode == 2);
    }

    private void styleTab(TextView tab, boolean selected) {
        if (tab == null) return;
        tab.setBackgroundResource(selected ? R.drawable.bg_quiz_tab_selected : R.drawable.bg_quiz_tab_normal);
        tab.setTextColor(selected ? 0xFFFFFFFF : 0xFF8A7A55);
    }

    /**
     * Returns null after a toast when the class name can't be resolved, so callers must check for
     * null. Filters are passed on as read in onCreate, and guess_mode is added only when the
     * launching intent had it, so the target sees the same presence or absence.
     */
    public Intent buildPracticeIntent() {
        Class<?> clazz;
        try {
            clazz = Class.forName(poetryClass);
        } catch (Exception e) {
            Toast.makeText(this, "练习页面不存在", Toast.LENGTH_SHORT).show();
            return null;
        }
        Intent intent = new Intent(this, clazz);
        intent.putExtra("book_type", bookType);
        intent.putExtra("scope_type", scopeType);
        intent.putExtra("grade_filter", gradeFilter);
        intent.putExtra("difficulty_filter", difficultyFilter);
        if (hasGuessMode) {
            intent.putExtra("guess_mode", guessMode);
        }
        return intent;
    }

    /**
     * Does not notify the adapter: setGroupMode does that, and in onCreate the adapter is created
     * after this call, so it starts with the filled list.
     */
    private void reloadGroups() {
        groups.clear();
        groups.addAll(PoetryGrouping.groupPoems(poems, groupMode));
        if (rowGroupMode != null) rowGroupMode.setVisibility(View.VISIBLE);
    }

    public void setGroupMode(int mode) {
        // A tap on the current tab returns here, so no preference write, regrouping or redraw
        // happens.
        if (groupMode == mode) return;
        groupMode = mode;
        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // apply() writes asynchronously; onCreate reads the stored mode back on the next visit.
        sp.edit().putInt(KEY_GROUP_MODE, mode).apply();
        updateModeTabs();
        reloadGroups();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_game_unit);

        Intent intent = getIntent();
        poetryClass = intent.getStringExtra("poetry_game_class");
        // finish() does not stop this method, so the return is needed to skip all setup when no
        // target class was given.
        if (TextUtils.isEmpty(poetryClass)) {
            Toast.makeText(this, "没有指定练习类型", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        title = intent.getStringExtra("game_title");
        if (TextUtils.isEmpty(title)) {
            title = "诗词练习";
        }
        hasGuessMode = intent.hasExtra("guess_mode");
        guessMode = intent.getIntExtra("guess_mode", 0);
        bookType = intent.getIntExtra("book_type", 0);
        scopeType = intent.getIntExtra("scope_type", 1);
        gradeFilter = intent.getIntExtra("grade_filter", 0);
        difficultyFilter = intent.getIntExtra("difficulty_filter", 0);

        ActivityUiHelper.setTitleBar(this, title);

        // An empty filtered result falls back to the whole collection; the page closes only if
        // that is empty too.
        poems = PoetryRepository.filterPoems(this, bookType, scopeType, gradeFilter, difficultyFilter);
        if (poems.isEmpty()) {
            poems = PoetryRepository.getAllPoems(this);
        }

        if (poems.isEmpty()) {
            Toast.makeText(this, "诗词题库加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TextView tvSectionTitle = findViewById(R.id.tv_section_title);
        if (tvSectionTitle != null) {
            tvSectionTitle.setText(title);
        }
        TextView tvFilter = findViewById(R.id.tv_filter_summary);
        if (tvFilter != null) {
            StringBuilder s = new StringBuilder("设置：");
            // Each label is appended only when its index lies inside its array, so an out-of-range
            // extra just leaves that part out; the book name is added only for scope 0, and a
            // grade or difficulty of 0 adds nothing.
            if (scopeType >= 0 && scopeType < PoetryRepository.BOOK_CATEGORIES.length) {
                s.append(PoetryRepository.BOOK_CATEGORIES[scopeType]);
            }
            if (scopeType == 0 && bookType >= 0 && bookType < PoetryRepository.BOOK_NAMES.length) {
                s.append(" (").append(PoetryRepository.BOOK_NAMES[bookType]).append(")");
            }
            if (gradeFilter != 0 && gradeFilter >= 0 && gradeFilter < PoetryRepository.GRADE_LEVELS.length) {
                s.append(" · ").append(PoetryRepository.GRADE_LEVELS[gradeFilter]);
            }
            if (difficultyFilter != 0 && difficultyFilter >= 0 && difficultyFilter < PoetryRepository.DIFFICULTY_LEVELS.length) {
                s.append(" · ").append(PoetryRepository.DIFFICULTY_LEVELS[difficultyFilter]);
            }
            String mode = (groupMode >= 0 && groupMode < PoetryGrouping.groupModes.length)
                    ? PoetryGrouping.groupModes[groupMode] : PoetryGrouping.groupModes[0];
            s.append(" · ").append(mode);
            tvFilter.setText(s.toString());
        }

        rowGroupMode = findViewById(R.id.row_group_mode);
        btnModeBook = findViewById(R.id.btn_mode_book);
        btnModeGrade = findViewById(R.id.btn_mode_grade);
        btnModeDiff = findViewById(R.id.btn_mode_diff);
        // 按年级分组只在有年级信息的诗词时可用
        java.util.List<Integer> modes = new ArrayList<>();
        modes.add(0);
        if (PoetryGrouping.hasGradedPoems(poems)) {
            modes.add(1);
        }
        modes.add(2);
        // Hiding the grade tab means setGroupMode(1) can't be reached when mode 1 is not in the
        // allowed list.
        if (btnModeGrade != null) btnModeGrade.setVisibility(modes.contains(1) ? View.VISIBLE : View.GONE);
        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // -1 marks no saved choice. A saved mode is reused only if still allowed; e.g. saved 1
        // with no graded poems gives modes [0, 2], so the else branch picks 2.
        int saved = sp.getInt(KEY_GROUP_MODE, -1);
        if (saved >= 0 && modes.contains(saved)) {
            groupMode = saved;
        } else {
            groupMode = PoetryGrouping.hasGradedPoems(poems) ? 0 : 2;
        }
        if (btnModeBook != null) {
            btnModeBook.setOnClickListener(v -> setGroupMode(0));
        }
        if (btnModeGrade != null) {
            btnModeGrade.setOnClickListener(v -> setGroupMode(1));
        }
        if (btnModeDiff != null) {
            btnModeDiff.setOnClickListener(v -> setGroupMode(2));
        }
        // Tabs and groups are built only after groupMode is final, so the first grid already shows
        // the restored mode.
        updateModeTabs();
        reloadGroups();

        View cardMistake = findViewById(R.id.card_mistake);
        mistakeCountView = findViewById(R.id.tv_mistake_count);
        if (cardMistake != null) {
            cardMistake.setOnClickListener(v -> {
                // Opens the mistake book on this game's module: poetry mistakes are grouped under
                // the game title.
                CollectionListActivity.openBelviTor(this, "POETRY", title);
            });
        }

        RecyclerView rv = findViewById(R.id.recycler_units);
        // The adapter is attached last, once groups already holds the current mode's groups.
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new GroupAdapter();
        rv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mistakeCountView != null) {
            // Counted on every resume so the badge follows records added or removed while away; a
            // count of zero shows an empty badge instead of 0.
            ArrayList<PoetryRecords.PoetryEntry> records = PoetryRecords.loadPoetryRecords(this);
            int count = 0;
            for (PoetryRecords.PoetryEntry r : records) {
                if (title.equals(r.lessonTitle)) {
                    count++;
                }
            }
            mistakeCountView.setText(count > 0 ? String.valueOf(count) : "");
        }
        // Reloaded here, not in onCreate, so the stars change after returning from practice; the
        // full refresh rebinds every card.
        progressMap = MasteryTracker.getMasteryLevels(this, "POETRY", title);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts empty, so a bind before the first load finds no entry and shows level 0.
     */
    private HashMap<String, MasteryTracker.MasteryLevel> progressMap
            = new HashMap<String, MasteryTracker.MasteryLevel>();

    /**
     * Binds one card per entry of groups, reading the outer activity's groups and progressMap
     * directly, so a change to either needs a notify call to show.
     */
    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        public final PoetryGameUnitActivity activity = PoetryGameUnitActivity.this;

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_lesson, parent, false);
            return new GroupViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            // Positions outside the current groups list are ignored instead of throwing.
            if (position < 0 || position >= groups.size()) return;
            PoetryGrouping.Group g = groups.get(position);
            holder.tagView.setText(g.tagText());
            holder.contentView.setText(g.title);
            // A group with no stored mastery entry binds as level 0.
            MasteryTracker.MasteryLevel ml = progressMap.get(g.keyLabel());
            int lv = ml == null ? 0 : ml.level;
            StudyUtils.bindMasteryCard(holder.itemView, holder.starsView, holder.contentView, lv);
            // Visibility is set on every bind because a recycled holder keeps whatever an earlier
            // bind left.
            holder.starsView.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
            // The practice screens read this group back with PoetryGroupParams.fromIntent.
            holder.itemView.setOnClickListener(new ClickHandler(this, position, 28));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * Looks up the four text views of the shared lesson card layout once per inflated card.
         */
        private final class GroupViewHolder extends RecyclerView.ViewHolder {
            final TextView tagView;
            final TextView contentView;
            final TextView statusView;
            final TextView starsView;

            GroupViewHolder(@NonNull View v) {
                super(v);
                tagView = v.findViewById(R.id.tv_unit_tag);
                contentView = v.findViewById(R.id.tv_content);
                statusView = v.findViewById(R.id.tv_unit_status);
                starsView = v.findViewById(R.id.tv_stars);
            }
        }
    }
}
