/*
 * Builds a two-column grid of practice tiles grouped under full-width headers, and fills it from
 * one of two sources depending on `mode`. `rebuildItems` fills the shared `items` list from
 * `MathPracticeRepository` categories in knowledge mode, or from `MathOralRepository` groups
 * semester by semester in exam mode. The span lookup and the inner adapter both index that same
 * list, so positions match it one to one. Each tile carries an `OralExamLaunchListener` and a
 * status key. At bind time the key is used to find the latest MATH mastery record and show a
 * mastered or pending label. `onResume` refreshes the mistake-book count and rebinds, so tile
 * statuses are re-read from stored records.
 */
package com.melvovex.studybox.activity.math;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quiz2.ProblemStore;
import app.quiz.LevelSelectClickListener;
import app.quiz.OralExamLaunchListener;
import app.stats.StudyUtils;
import app.study.MasteryRecord;
import app.study.MasteryTracker;
import app.util.ActivityUiHelper;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.MathOralRepository;
import com.melvovex.studybox.repository.MathPracticeRepository;

import java.util.ArrayList;

public class OralLevelSelectActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;

    private static final int MODE_KNOWLEDGE = 0;
    private static final int MODE_EXAM = 1;

    /**
     * Read by `rebuildItems` and by the tab styling in `onCreate`; any value other than
     * `MODE_KNOWLEDGE` is treated as exam mode in both places.
     */
    public int mode = MODE_KNOWLEDGE;
    /**
     * Entries with viewType 0 are headers and entries with 1 are tiles; the span lookup,
     * `getItemViewType` and binding all index this list by adapter position.
     */
    public final ArrayList<OralLevelItem> items = new ArrayList<>();
    public OralLevelAdapter adapter;
    public TextView modeKnowledgeButton;
    public TextView modeGradeButton;
    public TextView belviTorButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oral_level);

        ActivityUiHelper.setTitleBar(this, "配套练习");
        modeKnowledgeButton = findViewById(R.id.btn_mode_knowledge);
        modeGradeButton = findViewById(R.id.btn_mode_grade);
        belviTorButton = findViewById(R.id.btn_mistake_book);
        // Each `LevelSelectClickListener` receives this activity and a code: the two mode
        // constants for the tabs, and 2 for the mistake-book button, which has no named constant.
        modeKnowledgeButton.setOnClickListener(new LevelSelectClickListener(this, MODE_KNOWLEDGE));
        modeGradeButton.setOnClickListener(new LevelSelectClickListener(this, MODE_EXAM));
        belviTorButton.setOnClickListener(new LevelSelectClickListener(this, 2));

        RecyclerView recyclerView = findViewById(R.id.recycler_oral);
        // The span lookup below returns 2 for headers, which must match this column count for a
        // header to fill its row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 分组标题占满一整行
                return items.get(position).viewType == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The adapter must be created before `rebuildItems` runs, because that method ends by
        // calling `notifyDataSetChanged` on it.
        adapter = new OralLevelAdapter();
        recyclerView.setAdapter(adapter);

        // With the default `MODE_KNOWLEDGE`, the knowledge tab is drawn selected and the grade tab
        // unselected.
        styleTab(modeKnowledgeButton, mode == MODE_KNOWLEDGE);
        styleTab(modeGradeButton, mode != MODE_KNOWLEDGE);
        rebuildItems();
    }

    /**
     * Background and text colour are switched together, so a tab's look depends only on the
     * selected flag.
     */
    public final void styleTab(TextView button, boolean selected) {
        button.setBackgroundResource(selected ? R.drawable.bg_notebook_tab_on : R.drawable.bg_notebook_tab_off);
        button.setTextColor(ContextCompat.getColor(this, selected ? R.color.ds_pill_bg : R.color.ds_row_title));
    }

    /**
     * Clears and refills `items` for the current mode, then notifies the adapter. A header is only
     * added once at least one tile follows it, so an empty category or semester leaves nothing in
     * the grid.
     */
    public final void rebuildItems() {
        items.clear();
        if (mode == MODE_KNOWLEDGE) {
            for (MathPracticeRepository.Category category : MathPracticeRepository.loadCategories(this)) {
                if (category == null || category.groups == null) {
                    continue;
                }
                // `added` makes the category header appear once, just before its first non-empty
                // group, and not at all when every group is null or has a count of 0.
                boolean added = false;
                for (MathPracticeRepository.Group group : category.groups) {
                    if (group == null || group.count() == 0) {
                        continue;
                    }
                    if (!added) {
                        items.add(new OralLevelItem(0, category.name, "", null, null));
                        added = true;
                    }
                    String topic = category.id;
                    String course = group.label;
                    // Only the display text is split; the raw label still goes to the launcher and
                    // the key. For example, '加法（20以内）' shows title 加法 with note 20以内, but the full
                    // label is passed on.
                    String[] parts = splitTitleAndNote(course);
                    // Knowledge tiles pass 0 and use buildPairKey. Exam tiles pass 1 and use
                    // buildOwnerKey. A tile shows mastery only if a MATH record exists with this
                    // key as its item.
                    items.add(new OralLevelItem(1, parts[0], parts[1], new OralExamLaunchListener(this, topic, course, 0), StudyUtils.buildPKey(topic, course)));
                }
            }
        } else {
            // Headers follow the order of `semesters`. `grades[index]` supplies the header text,
            // so `grades` needs at least as many entries as `semesters`.
            for (int index = 0; index < MathOralRepository.semesters.length; index++) {
                String grade = MathOralRepository.semesters[index];
                ArrayList<MathOralRepository.Group> currentGrade = new ArrayList<>();
                // The group list is loaded again for every semester. Each pass keeps only groups
                // whose grade matches and whose type is non-empty.
                for (MathOralRepository.Group group : MathOralRepository.loadGroups(this)) {
                    if (group == null || TextUtils.isEmpty(group.type) || !TextUtils.equals(group.grade, grade)) {
                        continue;
                    }
                    currentGrade.add(group);
                }
                if (currentGrade.isEmpty()) {
                    continue;
                }
                // Added after the filtering pass, so a semester with no matching groups gets no
                // header.
                items.add(new OralLevelItem(0, MathOralRepository.grades[index], "", null, null));
                for (MathOralRepository.Group group : currentGrade) {
                    // This equals `grade`, since `currentGrade` only holds groups whose grade
                    // matched it.
                    String grade2 = group.grade;
                    String type = group.type;
                    String[] parts = splitTitleAndNote(type);
                    items.add(new OralLevelItem(1, parts[0], parts[1], new OralExamLaunchListener(this, grade2, type, 1), StudyUtils.buildOKey(grade2, type)));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** 把“标题（说明）”拆成标题和说明两部分 */
    public static String[] splitTitleAndNote(String raw) {
        // Uses the first full-width opening parenthesis and the last full-width closing one. For
        // example, ' 乘法（表内）' trims to '乘法（表内）' and yields {乘法, 表内}. A null input yields {"", ""}.
        String text = raw == null ? "" : raw.trim();
        int start = text.indexOf('（');
        int end = text.lastIndexOf('）');
        // A missing parenthesis, an opening one at index 0, or a closing one that is absent or not
        // after it all return the whole trimmed text with an empty note.
        if (start <= 0 || end <= start) {
            return new String[]{text, ""};
        }
        String title = text.substring(0, start).trim();
        String note = text.substring(start + 1, end).trim();
        // An empty title or an empty note, as in '乘法（ ）', also falls back to the whole text with
        // no note.
        return title.isEmpty() || note.isEmpty() ? new String[]{text, ""} : new String[]{title, note};
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The label shows the number of stored mistake records. For example, 3 records give '错题本
        // 3', while none leave the bare label.
        int count = ProblemStore.loadRecords(this).size();
        belviTorButton.setText(count > 0 ? "错题本 " + count : "错题本");
        // Rebinding recomputes every tile's status, since statuses are read from stored mastery
        // records at bind time and are not kept in `items`.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A header uses viewType 0 with no listener or key; a tile uses 1. A null subtitle is stored
     * as empty so binding can test `isEmpty` directly.
     */
    public static final class OralLevelItem {
        public final int viewType;
        public final String title;
        public final String subtitle;
        public final View.OnClickListener clickListener;
        public final String statusKey;

        public OralLevelItem(int viewType, String title, String subtitle, OralExamLaunchListener clickListener, String statusKey) {
            this.viewType = viewType;
            this.title = title;
            this.subtitle = subtitle == null ? "" : subtitle;
            this.clickListener = clickListener;
            this.statusKey = statusKey;
        }
    }

    public static final class OralHeaderHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public OralHeaderHolder(View itemView) {
            super(itemView);
            // The cast needs the root of `item_oral_header` to be a `TextView` itself.
            titleView = (TextView) itemView;
        }
    }

    public static final class OralTileHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView statusView;

        public OralTileHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_content);
            subtitleView = itemView.findViewById(R.id.tv_sub);
            statusView = itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Reads the activity's `items` directly, so new content only appears after `rebuildItems` or
     * `onResume` notifies it.
     */
    public final class OralLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Only viewType 0 inflates a header; any other value becomes a tile.
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.item_oral_header, parent, false);
                return new OralHeaderHolder(view);
            }
            View view = inflater.inflate(R.layout.item_practice_tile, parent, false);
            return new OralTileHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            OralLevelItem item = items.get(position);
            if (holder instanceof OralHeaderHolder) {
                ((OralHeaderHolder) holder).titleView.setText(item.title);
                return;
            }

            OralTileHolder tileHolder = (OralTileHolder) holder;
            tileHolder.titleView.setText(item.title);
            // Subtitle and status are set in both branches because a recycled holder keeps the
            // text and visibility from the item it showed before.
            if (item.subtitle.isEmpty()) {
                tileHolder.subtitleView.setText("");
                tileHolder.subtitleView.setVisibility(View.GONE);
            } else {
                tileHolder.subtitleView.setText(item.subtitle);
                tileHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            tileHolder.itemView.setOnClickListener(item.clickListener);

            String status = "";
            if (item.statusKey != null) {
                // Loading the records and finding the latest one run while holding the
                // `MasteryTracker` class monitor, so they do not interleave with other code
                // synchronized on that class. Records are reloaded for every tile bound.
                synchronized (MasteryTracker.class) {
                    MasteryRecord masteryRecord = MasteryTracker.findLatest("MATH", item.statusKey, MasteryTracker.loadRecords(OralLevelSelectActivity.this));
                    if (masteryRecord != null) {
                        // A mastered record shows a tick; otherwise the remaining count is shown,
                        // e.g. `getRemaining()` of 2 gives '待巩固 · 错 2'. With no record, the status
                        // stays empty.
                        status = masteryRecord.mastered ? "✓ 已掌握" : "待巩固 · 错 " + masteryRecord.getRemaining();
                    }
                }
            }
            // Hiding an empty status keeps a recycled tile from showing its previous status.
            if (status.isEmpty()) {
                tileHolder.statusView.setVisibility(View.GONE);
                return;
            }
            tileHolder.statusView.setText(status);
            tileHolder.statusView.setVisibility(View.VISIBLE);
        }
    }
}
