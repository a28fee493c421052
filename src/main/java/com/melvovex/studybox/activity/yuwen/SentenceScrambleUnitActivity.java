/*
 * Lists the units of one grade as a two-column grid of cards, each showing the unit's sentence
 * count and mastery stars, with a mistake-book card at the top. onCreate fixes the grade, using
 * the intent's grade when the repository has it and the first grade otherwise, and fills unitIds
 * and unitSentenceCounts as parallel lists in unit order. onResume reloads the mastery map and the
 * mistake count each time the page returns to the front, so the adapter rebinds with fresh data. A
 * card's progress key is the grade joined by a dot to the unit label, the same form
 * SentenceScrambleActivity builds in getUnitKey.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ActivityActionListener;
import app.callback.ScreenClickListener;
import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.SentenceScrambleRepository;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语文「连词成句」—— 单元选择页。
 *
 * 按年级取 {@link SentenceScrambleRepository} 的题库，按单元分组列出。
 */
public class SentenceScrambleUnitActivity extends AppCompatActivity {

    /**
     * Stays empty when the repository has no grades; the title and the empty-state text check for
     * this case.
     */
    public String selectedGrade = "";
    /**
     * Set once in onCreate to unitIds.size(); getItemCount returns it, so it must always match the
     * two parallel lists.
     */
    public int unitCount = 0;
    public final ArrayList<Integer> unitIds = new ArrayList<>();
    public final ArrayList<Integer> unitSentenceCounts = new ArrayList<>();

    public UnitAdapter adapter;
    public HashMap<String, MasteryTracker.MasteryLevel> unitProgress = new HashMap<>();
    public TextView mistakeCountView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_phrase_quiz_unit);
        ActivityUiHelper.setTitleBar(this, "连词成句");

        Map<String, List<SentenceScrambleRepository.Item>> grouped = SentenceScrambleRepository.groupByGrade(this);
        String intentGrade = getIntent().getStringExtra("extra_grade");
        // The intent's grade is accepted only when the repository has a group for it; otherwise
        // the first grade in iteration order is used.
        if (intentGrade != null && grouped.containsKey(intentGrade)) {
            selectedGrade = intentGrade;
        } else if (!grouped.isEmpty()) {
            selectedGrade = grouped.keySet().iterator().next();
        }

        // 取出该年级下按单元分组的句子
        List<SentenceScrambleRepository.Item> items = grouped.get(selectedGrade);
        Map<Integer, List<SentenceScrambleRepository.Item>> unitGroups = SentenceScrambleRepository.groupByUnit(items);
        // Index i of unitIds and of unitSentenceCounts describe the same unit, and
        // onBindViewHolder reads both by adapter position.
        for (Map.Entry<Integer, List<SentenceScrambleRepository.Item>> e : unitGroups.entrySet()) {
            unitIds.add(e.getKey());
            unitSentenceCounts.add(e.getValue().size());
        }
        unitCount = unitIds.size();

        // ── 通用布局填充：标题 / 列表标签 / 隐藏顺序行 ─────────────
        TextView tvSectionTitle = findViewById(R.id.tv_section_title);
        // Views from the shared layout are null-checked, so a layout without one of these ids
        // still loads.
        if (tvSectionTitle != null) {
            int total = items == null ? 0 : items.size();
            tvSectionTitle.setText(selectedGrade.isEmpty()
                    ? "连词成句"
                    : selectedGrade + " · 共 " + total + " 句");
        }
        TextView tvListLabel = findViewById(R.id.tv_list_label);
        if (tvListLabel != null) tvListLabel.setText("选择单元");
        // 关掉顺序/随机切换行
        View rowOrderMode = findViewById(R.id.row_order_mode);
        if (rowOrderMode != null) rowOrderMode.setVisibility(View.GONE);

        // 错题本入口
        View cardMistake = findViewById(R.id.card_mistake);
        mistakeCountView = findViewById(R.id.tv_mistake_count);
        if (cardMistake != null) {
            cardMistake.setOnClickListener(new ActivityActionListener(this, 4));
        }

        RecyclerView rv = findViewById(R.id.recycler_units);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new UnitAdapter();
        rv.setAdapter(adapter);

        if (unitCount == 0) {
            TextView emptyTv = new TextView(this);
            emptyTv.setText(selectedGrade.isEmpty()
                    ? "该年级题库建设中，敬请期待"
                    : selectedGrade + " 的连词成句题库建设中，敬请期待");
            emptyTv.setTextColor(0xFF9A9184);
            emptyTv.setTextSize(14);
            emptyTv.setGravity(Gravity.CENTER);
            // Adds 0.5 before the cast to round to the nearest pixel: at density 2.75, 36dp is 99
            // + 0.5 = 99.5 and becomes 99.
            int pad = (int) (36 * getResources().getDisplayMetrics().density + 0.5f);
            emptyTv.setPadding(0, pad, 0, 0);
            ViewGroup parent = (ViewGroup) rv.getParent();
            // The empty message is added next to the RecyclerView in its parent, because an
            // adapter with zero items shows nothing by itself.
            parent.addView(emptyTv);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The whole mastery map is replaced, then every card is rebound so its stars match the
        // stored levels.
        unitProgress = MasteryTracker.getMasteryLevels(this, "YUWEN", "连词成句");
        if (adapter != null) adapter.notifyDataSetChanged();
        int wrongCount = MistakeStore.getMistakes(this, "YUWEN", "连词成句").size();
        if (mistakeCountView != null) {
            // A count of zero clears the badge text instead of showing 0.
            mistakeCountView.setText(wrongCount > 0 ? String.valueOf(wrongCount) : "");
        }
    }

    public final class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {
        public final SentenceScrambleUnitActivity activity = SentenceScrambleUnitActivity.this;

        @NonNull
        @Override
        public final UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_lesson, parent, false);
            return new UnitViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
            final int unitId = unitIds.get(position);

            holder.tagView.setText(unitSentenceCounts.get(position) + " 句");
            holder.contentView.setText(SentenceScrambleRepository.unitLabel(unitId));

            String progKey = StudyUtils.joinWithDot(selectedGrade, SentenceScrambleRepository.unitLabel(unitId));
            // Units with no stored mastery entry, or with a null key, are shown at level 0.
            MasteryTracker.MasteryLevel ml = progKey != null ? unitProgress.get(progKey) : null;
            int level = ml != null ? ml.level : 0;

            StudyUtils.bindMasteryCard(holder.itemView, holder.starsView, holder.contentView, level);
            holder.starsView.setVisibility(View.VISIBLE);

            // The adapter and the unit id are passed to the listener, rather than the position, so
            // the click refers to the real unit number.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, unitId, 14));
        }

        @Override
        public final int getItemCount() {
            return unitCount;
        }

        public final class UnitViewHolder extends RecyclerView.ViewHolder {
            public final TextView tagView;
            public final TextView contentView;
            public final TextView starsView;

            public UnitViewHolder(View itemView) {
                super(itemView);
                tagView = itemView.findViewById(R.id.tv_unit_tag);
                contentView = itemView.findViewById(R.id.tv_content);
                starsView = itemView.findViewById(R.id.tv_stars);
            }
        }
    }
}
