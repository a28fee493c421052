/*
 * Shows a two-column grid of entries for one language quiz mode taken from the intent, and tapping
 * an entry opens a quiz for it. In plain word mode, onCreate flattens every non-empty group of
 * every category into the parallel categories and groups lists, so one adapter position selects
 * one category and group pair. Idiom mode takes its entry count from IdiomRepository pages, and
 * pair mode splits the pair questions into levels of ten. onResume reloads mastery levels into
 * statusMap and refreshes the mistake count, then rebinds the grid so stars reflect quizzes
 * finished since. launchQuiz turns a chosen entry into the intent extras for
 * WordIdiomQuizActivity.
 */
package com.melvovex.studybox.activity.yuwen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.IdiomRepository;
import com.melvovex.studybox.repository.SpecialWordRepository;

import java.util.ArrayList;
import java.util.HashMap;

import app.callback.ActivityActionListener;
import app.callback.WordIdiomQuizGroupClickListener;

import app.study.MasteryTracker;
import app.study.MistakeStore;

import app.util.ActivityUiHelper;

import app.stats.StudyUtils;

/** 词语 / 成语 分组入口：按模式列出词语分类分组、成语分组或连线关卡，并显示掌握度 */
public class WordIdiomQuizGroupActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the clamped intent extra; every later branch (labels, list
     * building, item count, binding, launch) reads it to choose between pair, idiom and word
     * layouts.
     */
    public int mode = 0;
    /**
     * Parallel to groups: index i in both lists describes the same grid entry, so a category
     * appears once for each non-empty group it holds. Both stay empty outside plain word mode.
     */
    public final ArrayList<SpecialWordRepository.Category> categories = new ArrayList<>();
    public final ArrayList<SpecialWordRepository.Group> groups = new ArrayList<>();
    /**
     * Null until the end of onCreate, which is why onResume checks it before refreshing.
     */
    public UnitAdapter adapter;

    /** 词语错题卡 */
    public View mistakeCard;
    /**
     * Shows the stored mistake count for the current mode and is left blank when that count is
     * zero.
     */
    public TextView mistakeCount;
    /** 每组进度状态：groupKey → MasteryLevel（从 MasteryTracker 读取） */
    public HashMap<String, MasteryTracker.MasteryLevel> statusMap = new HashMap<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_word_quiz_unit);
        // A missing extra defaults to 0, and clamping keeps the value usable as an index into
        // modeTitles on the next lines.
        mode = WordIdiomQuizActivity.clampMode(getIntent().getIntExtra("extra_mode", 0));
        ActivityUiHelper.setTitleBar(this, WordIdiomQuizActivity.modeTitles[mode]);

        TextView sectionTitle = findViewById(R.id.tv_section_title);
        // Both label views are null-checked, so a layout without them still opens.
        if (sectionTitle != null) sectionTitle.setText(WordIdiomQuizActivity.modeTitles[mode]);
        TextView listLabel = findViewById(R.id.tv_list_label);
        if (listLabel != null) {
            if (WordIdiomQuizActivity.isPairMode(mode)) listLabel.setText("选择关卡");
            else listLabel.setText(isIdiomMode() ? "选择分组" : "选择分类 / 分组");
        }

        mistakeCard = findViewById(R.id.card_mistake);
        mistakeCount = findViewById(R.id.tv_mistake_count);
        if (mistakeCard != null) mistakeCard.setOnClickListener(new ActivityActionListener(this, 6));

        // 按分类分组展开：每个分类下的每个非空分组平铺为一项
        // 成语 / 连线模式不展开，直接分段
        if (!isIdiomMode() && !WordIdiomQuizActivity.isPairMode(mode)) {
            for (SpecialWordRepository.Category c : SpecialWordRepository.loadCategories(this)) {
                if (c == null || c.groups == null) continue;
                for (SpecialWordRepository.Group g : c.groups) {
                    if (g == null || g.items == null) continue;
                    // countValidItems reads mode, so this loop has to run after mode is set above.
                    // A group whose items are all invalid is left out rather than shown with a
                    // count of 0.
                    if (countValidItems(g) <= 0) continue; // 跳过空组
                    // Both lists are appended together so that they stay index-aligned.
                    categories.add(c);
                    groups.add(g);
                }
            }
        }

        RecyclerView rv = findViewById(R.id.recycler_units);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new UnitAdapter();
        rv.setAdapter(adapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 重新读取掌握度（关卡结束后回来会刷新星级和状态）
        statusMap = MasteryTracker.getMasteryLevels(this, "YUWEN",
                WordIdiomQuizActivity.modeTitle(mode));
        // Rebinding every card makes bindStars read the freshly loaded statusMap.
        if (adapter != null) adapter.notifyDataSetChanged();

        if (mistakeCount != null) {
            int mCount = MistakeStore.getMistakes(this, "YUWEN", WordIdiomQuizActivity.modeTitle(mode)).size();
            // An empty string is shown rather than "0" when there are no mistakes.
            mistakeCount.setText(mCount > 0 ? String.valueOf(mCount) : "");
        }
    }

    /** 有效词条数：词语非空，且模式 2 下要有配对，其余模式下要有释义 */
    public final int countValidItems(SpecialWordRepository.Group g) {
        // Counts items whose word is non-empty and which have a pair in mode 2, or a non-empty
        // desc in any other mode. For example, items {word "a" with desc, word "", word "b"
        // without desc} give 1 outside mode 2. g.items must not be null; onCreate checks this
        // before any group reaches the list.
        int n = 0;
        for (SpecialWordRepository.Item it : g.items) {
            if (it == null || it.word == null || it.word.isEmpty()) continue;
            if (mode == 2) {
                if (!it.hasPair()) continue;
            } else {
                if (it.desc == null || it.desc.isEmpty()) continue;
            }
            n++;
        }
        return n;
    }

    public final boolean isIdiomMode() { return WordIdiomQuizActivity.isIdiomMode(mode); }

    /**
     * In idiom mode only groupIndex is sent. Otherwise position must be a valid index into the
     * parallel lists, and the category id and group label found there are sent, with a null label
     * sent as an empty string.
     */
    public static void launchQuiz(WordIdiomQuizGroupActivity activity, int groupIndex, int position) {
        Intent i = new Intent(activity, WordIdiomQuizActivity.class);
        i.putExtra("extra_mode", activity.mode);
        if (activity.isIdiomMode()) {
            i.putExtra("extra_idiom_group", groupIndex);
        } else {
            SpecialWordRepository.Category c = activity.categories.get(position);
            SpecialWordRepository.Group g = activity.groups.get(position);
            i.putExtra("extra_word_category_id", c.id);
            i.putExtra("extra_word_group_label", g.label == null ? "" : g.label);
        }
        activity.startActivity(i);
    }

    public final class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {
        public final WordIdiomQuizGroupActivity owner = WordIdiomQuizGroupActivity.this;

        /** 成语分组数 */
        public final int groupCount = IdiomRepository.getPageCount();

        /** 根据掌握度绑定星星和卡片状态 */
        public final void bindStars(UnitViewHolder holder, String key) {
            // A null key or a key missing from statusMap both give level 0, so an entry that has
            // never been played binds as level 0.
            MasteryTracker.MasteryLevel level = key == null ? null : statusMap.get(key);
            int lv = level == null ? 0 : level.level;
            StudyUtils.bindMasteryCard(holder.itemView, holder.starsView, holder.contentView, lv);
            // The stars view is made visible on every bind, whatever level was found.
            holder.starsView.setVisibility(View.VISIBLE);
        }

        @NonNull
        @Override
        public final UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_lesson, parent, false);
            return new UnitViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
            // The three branches match the three counts returned by getItemCount.
            if (WordIdiomQuizActivity.isPairMode(mode)) {
                // 连线模式：每 10 题一关
                int total = WordIdiomQuizActivity.buildPairQuestions(WordIdiomQuizGroupActivity.this, WordIdiomQuizActivity.clampMode(mode)).size();
                // Levels hold 10 questions each, and the last one holds the remainder: with a
                // total of 23, positions 0, 1 and 2 show 10, 10 and 3. Math.max keeps a position
                // past the end at 0 rather than a negative count.
                int questionsInGroup = Math.min(10, Math.max(0, total - position * 10));
                holder.tagView.setText(questionsInGroup + " 题");
                holder.contentView.setText("第 " + (position + 1) + " 关");
                // The card's mastery key comes from StudyUtils.levelLabel, and the same string is
                // looked up in statusMap.
                String status = StudyUtils.levelLabel(position);
                bindStars(holder, status);
                // The third argument tells the click listener which layout the card belongs to: 0
                // for a pair level, 1 for an idiom group, 2 for a word group.
                holder.itemView.setOnClickListener(new WordIdiomQuizGroupClickListener(this, position, 0));
            } else if (isIdiomMode()) {
                // 成语：按 IdiomRepository 分组
                int count = IdiomRepository.getPage(position).size();
                // The tag shows the number of idioms on this repository page.
                holder.tagView.setText(count + " 个");
                holder.contentView.setText("第 " + (position + 1) + " 组");
                String status = StudyUtils.groupLabel(position);
                bindStars(holder, status);
                holder.itemView.setOnClickListener(new WordIdiomQuizGroupClickListener(this, position, 1));
            } else {
                // 词语分类分组：显示有效条数和分组名（无分组名时用分类名）
                SpecialWordRepository.Category c = categories.get(position);
                SpecialWordRepository.Group g = groups.get(position);
                holder.tagView.setText(countValidItems(g) + " 条");
                // The card title falls back to the category name, but the mastery key below stays
                // g.label, so an unlabeled group binds as level 0.
                holder.contentView.setText(g.label != null ? g.label : c.name);
                bindStars(holder, g.label);
                holder.itemView.setOnClickListener(new WordIdiomQuizGroupClickListener(this, position, 2));
            }
        }

        @Override
        public final int getItemCount() {
            if (WordIdiomQuizActivity.isPairMode(mode)) {
                int total = WordIdiomQuizActivity.buildPairQuestions(WordIdiomQuizGroupActivity.this, WordIdiomQuizActivity.clampMode(mode)).size();
                // Ceiling division by 10: a total of 23 gives (23 + 9) / 10 = 3 levels, and a
                // total of 0 gives no levels.
                return total <= 0 ? 0 : (total + 10 - 1) / 10;
            }
            // groupCount is read once when the adapter is built, so idiom pages added later are
            // not counted until the screen is created again.
            return isIdiomMode() ? groupCount : groups.size();
        }

        public final class UnitViewHolder extends RecyclerView.ViewHolder {
            public final TextView tagView;
            public final TextView contentView;
            public final TextView starsView;

            public UnitViewHolder(@NonNull View itemView) {
                super(itemView);
                tagView = itemView.findViewById(R.id.tv_unit_tag);
                contentView = itemView.findViewById(R.id.tv_content);
                starsView = itemView.findViewById(R.id.tv_stars);
            }
        }
    }
}
