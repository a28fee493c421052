/*
 * Splits the current grade's fill-in-the-blank sentence bank into levels of ten and shows them as
 * a two-column grid of level cards, each labelled with its sentence count and its star count from
 * the mastery store. The grade is derived from the current volume in onCreate before the adapter
 * is built, because the adapter's constructor reads it to fix the level count. When the bank for
 * that grade is empty, a placeholder message is added next to the grid. onResume reloads mastery
 * levels and the mistake count under the direction "选词填空" and redraws the grid.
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
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.WordSentenceRepository;

import java.util.ArrayList;
import java.util.HashMap;

import app.callback.ScreenClickListener;
import app.callback.ActivityActionListener;

import app.study.MasteryTracker;
import app.study.MistakeStore;

import app.util.GradeMapper;
import app.util.ActivityUiHelper;

import app.stats.StudyUtils;

/**
 * 选词填空 — 分关页。
 *
 * 当前年级的选词填空题库按每关 10 题切片，显示为关卡网格。
 */
public class WordSentenceGroupActivity extends AppCompatActivity {

    public GroupAdapter adapter;
    public HashMap<String, MasteryTracker.MasteryLevel> progressMap = new HashMap<>();
    public TextView mistakeCount;

    /**
     * Starts empty and is set in onCreate before GroupAdapter is constructed; the constructor and
     * every bind read it.
     */
    public String grade = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_word_quiz_unit);
        ActivityUiHelper.setTitleBar(this, "选词填空");

        // Must stay above the adapter's creation, otherwise the level count would be computed for
        // an empty grade string.
        grade = GradeMapper.gradeOfVolume(HanziRepository.getCurrentVolume());

        // 标题与列表标签
        TextView sectionTitle = findViewById(R.id.tv_section_title);
        if (sectionTitle != null)
            sectionTitle.setText(HanziRepository.gradeNames[HanziRepository.getCurrentVolume()]);
        TextView listLabel = findViewById(R.id.tv_list_label);
        if (listLabel != null) listLabel.setText("选择关卡");

        View cardMistake = findViewById(R.id.card_mistake);
        mistakeCount = findViewById(R.id.tv_mistake_count);
        if (cardMistake != null)
            cardMistake.setOnClickListener(new ActivityActionListener(this, 8));

        RecyclerView rv = findViewById(R.id.recycler_units);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new GroupAdapter();
        rv.setAdapter(adapter);

        // 当前年级的题库空 → 显示占位提示
        ArrayList<WordSentenceRepository.Item> all = WordSentenceRepository.filterByGrade(this, grade);
        // Ceiling division: 23 sentences give (23 + 9) / 10 = 3 levels, 30 give 3, and an empty
        // bank gives 0; the adapter constructor repeats the same count.
        int total = all.isEmpty() ? 0 : (all.size() + 10 - 1) / 10;
        if (total == 0) {
            TextView tv = new TextView(this);
            tv.setText(grade + " 的选词填空题库建设中，敬请期待");
            tv.setTextColor(0xFF9A9184);
            tv.setTextSize(14);
            tv.setGravity(android.view.Gravity.CENTER);
            // Converts 36 dp to pixels with rounding: at density 2.0 that is 72.5, truncated to
            // 72.
            tv.setPadding(0, (int) (36 * getResources().getDisplayMetrics().density + 0.5f), 0, 0);
            ((ViewGroup) rv.getParent()).addView(tv);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        progressMap = MasteryTracker.getMasteryLevels(this, "YUWEN", "选词填空");
        if (adapter != null) adapter.notifyDataSetChanged();
        // Mastery is refreshed and the grid redrawn even when the mistake badge is absent; only
        // the count update is skipped.
        if (mistakeCount == null) return;
        int n = MistakeStore.getMistakes(this, "YUWEN", "选词填空").size();
        mistakeCount.setText(n > 0 ? String.valueOf(n) : "");
    }

    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        public final WordSentenceGroupActivity activity = WordSentenceGroupActivity.this;

        /**
         * Fixed when the adapter is built, so the grid keeps this size for the life of the
         * activity.
         */
        public final int groupCount;

        public GroupAdapter() {
            // 当前年级的总关数 = ceil(题数 / 10)
            ArrayList<WordSentenceRepository.Item> all = WordSentenceRepository.filterByGrade(WordSentenceGroupActivity.this, grade);
            int total = all.isEmpty() ? 0 : (all.size() + 10 - 1) / 10;
            this.groupCount = total;
        }

        @Override
        @NonNull
        public final GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_lesson, parent, false);
            return new GroupViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            // Asks getPage for this level on every bind and shows the real number of sentences
            // instead of assuming ten.
            int levelSize = WordSentenceRepository.getPage(WordSentenceGroupActivity.this, position, grade).size();
            holder.tagView.setText(levelSize + " 句");
            holder.contentView.setText(WordSentenceRepository.formatLevelLabel(position));

            // Built the same way as currentDirection in WordSentenceQuizActivity for a grade and
            // level, so stars saved by a level round land on this card; a null key skips the
            // lookup and shows 0 stars.
            String key = StudyUtils.joinWithDot(grade, WordSentenceRepository.formatLevelLabel(position));
            MasteryTracker.MasteryLevel ml = key == null ? null : progressMap.get(key);
            int starCount = ml != null ? ml.level : 0;
            StudyUtils.bindMasteryCard(holder.itemView, holder.starsView, holder.contentView, starCount);
            holder.starsView.setVisibility(View.VISIBLE);

            // Passes the level position and code 21 to the click listener.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 21));
        }

        @Override
        public final int getItemCount() {
            return groupCount;
        }

        public final class GroupViewHolder extends RecyclerView.ViewHolder {
            public final TextView tagView;
            public final TextView contentView;
            public final TextView starsView;

            public GroupViewHolder(View itemView) {
                super(itemView);
                tagView = itemView.findViewById(R.id.tv_unit_tag);
                contentView = itemView.findViewById(R.id.tv_content);
                starsView = itemView.findViewById(R.id.tv_stars);
            }

        }
    }
}
