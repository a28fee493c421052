/*
 * Lists the question groups for one drill mode as a two-column grid, one card per ten questions,
 * with a mistake-book card showing how many mistakes are stored. The group count comes from the
 * same static buildQuestions the drill uses, so each card position lines up with a group_index
 * there. onResume reloads mastery levels into progressMap and redraws the cards, so stars reflect
 * rounds finished since the screen was last shown. Mastery and mistake lookups use the same title
 * key as the drill screen.
 */
package com.melvovex.studybox.activity.yuwen;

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

import app.listeners.ActionClickListener;

import app.stats.StudyUtils;

import java.util.HashMap;

import app.callback.ScreenClickListener;

import app.study.MasteryTracker;
import app.study.MistakeStore;

import app.util.ActivityUiHelper;

/**
 * 看词选字分组页：按 discrimination_mode 选定玩法，
 * 列出该玩法每 10 题一组的题组（带等级星级）和错题入口。
 */
public class CharDiscriminationGroupActivity extends AppCompatActivity {
    /**
     * Fallback mode when the extra is missing or out of range, matching the drill screen's own
     * fallback of 0.
     */
    public static final int defaultMode = 0;

    public UnitAdapter adapter;
    public int mode = defaultMode;
    /**
     * Mastery levels keyed by group label, replaced on every onResume and read while cards are
     * bound.
     */
    public HashMap<String, MasteryTracker.MasteryLevel> progressMap = new HashMap<>();

    public TextView mistakeCountText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_word_quiz_unit);

        mode = getIntent().getIntExtra("discrimination_mode", defaultMode);
        if (mode < 0 || mode >= CharDiscriminationActivity.MODE_NAMES.length) mode = defaultMode;

        ActivityUiHelper.setTitleBar(this, CharDiscriminationActivity.MODE_NAMES[mode]);
        TextView sectionTitle = findViewById(R.id.tv_section_title);
        if (sectionTitle != null) sectionTitle.setText(CharDiscriminationActivity.MODE_NAMES[mode]);

        View mistakeCard = findViewById(R.id.card_mistake);
        mistakeCountText = findViewById(R.id.tv_mistake_count);
        if (mistakeCard != null) {
            mistakeCard.setOnClickListener(new ActionClickListener(this, 22));
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_units);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new UnitAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The lookup key must be the drill's buildTitle(mode), because that is the title the drill
        // records sessions under.
        progressMap = MasteryTracker.getMasteryLevels(this, "YUWEN", CharDiscriminationActivity.buildTitle(mode));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (mistakeCountText == null) return;
        int count = MistakeStore.getMistakes(
                this, "YUWEN", CharDiscriminationActivity.buildTitle(mode)).size();
        // A count of zero shows nothing rather than "0".
        mistakeCountText.setText(count > 0 ? String.valueOf(count) : "");
    }

    public final class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {
        public final CharDiscriminationGroupActivity activity = CharDiscriminationGroupActivity.this;
        public final int pageCount;

        public UnitAdapter() {
            int total = CharDiscriminationActivity.buildQuestions(CharDiscriminationGroupActivity.this, mode).size();
            // Ceiling division: 35 questions give 4 groups, 30 give 3, and 0 give none. It is
            // computed once, so the group count stays fixed while the screen lives.
            pageCount = (total + 10 - 1) / 10;
        }

        @Override
        public final int getItemCount() {
            return pageCount;
        }

        @Override
        public final void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
            int total = CharDiscriminationActivity.buildQuestions(CharDiscriminationGroupActivity.this, mode).size();
            int start = position * 10;
            // The count for the last group can be short: position 3 with 35 questions gives 5.
            int count = (start >= 0 && start < total) ? Math.min(10, total - start) : 0;
            holder.unitTag.setText(count + " " + "题");
            holder.contentText.setText("第 " + (position + 1) + " 组");
            // This key must match the groupLabel(groupIndex) the quiz screen records for the same
            // position.
            String key = StudyUtils.groupLabel(position);
            MasteryTracker.MasteryLevel lvl = progressMap.get(key);
            // Groups with no stored mastery are shown at level 0.
            int level = lvl != null ? lvl.level : 0;
            StudyUtils.bindMasteryCard(holder.itemView, holder.starsText,
                    holder.contentText, level);
            holder.starsText.setVisibility(View.VISIBLE);
            // The card position is passed on as the group index, so card n opens questions n*10 to
            // n*10+9.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 0));
        }

        @NonNull
        @Override
        public final UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_lesson, parent, false);
            return new UnitViewHolder(view);
        }

        public final class UnitViewHolder extends RecyclerView.ViewHolder {
            public final TextView unitTag;
            public final TextView contentText;
            public final TextView starsText;
            public UnitViewHolder(View itemView) {
                super(itemView);
                unitTag = itemView.findViewById(R.id.tv_unit_tag);
                contentText = itemView.findViewById(R.id.tv_content);
                starsText = itemView.findViewById(R.id.tv_stars);
            }
        }
    }
}
