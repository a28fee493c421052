/*
 * Lists the ten-question units of one grammar group for the chosen quiz type, as a two-column
 * grid, and shows how many English mistakes are stored for that type. onCreate loads the group's
 * questions once and closes the screen when there are none. The adapter derives the unit count and
 * each unit's size from that list, and onResume refreshes the mistake count each time the screen
 * comes back.
 */
package com.melvovex.studybox.activity.English;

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
import com.melvovex.studybox.repository.EnglishGrammarRepository;

import app.listeners.ActionClickListener;

import app.click.ClickHandler;

import java.util.ArrayList;

import app.study.MistakeStore;

import app.util.ActivityUiHelper;

public class EnglishGrammarUnitActivity extends AppCompatActivity {

    public int quizType = 0;

    public String groupKey = "";

    public String groupTitle = "";

    public final ArrayList questions = new ArrayList();

    public TextView mistakeCountView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_english_phrase_quiz_unit);

        quizType = this.getIntent().getIntExtra("extra_quiz", 0);

        if (quizType < 0 || quizType >= 3) {
            quizType = 0;
        }

        groupKey = this.getIntent().getStringExtra("extra_group_key");
        // The heading comes from the group's card title and falls back to the default label when
        // that title is empty.
        groupTitle = EnglishGrammarRepository.cardTitle(this, groupKey);

        ActivityUiHelper.setTitleBar(this, EnglishGrammarRepository.questionTypeLabels[quizType]);
        // This is the same question collection that the quiz pages through by unit index, so the
        // unit numbers here line up with the pages there.
        questions.addAll(EnglishGrammarRepository.collectQuestions(this, quizType, groupKey));

        // When the screen closes early, mistakeCountView stays null, and the null check in
        // onResume relies on that.
        if (questions.isEmpty()) {
            Toast.makeText(this, "这个分组还没有这种题型哦", Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            TextView sectionTitle = this.findViewById(R.id.tv_section_title);
            if (sectionTitle != null) {
                sectionTitle.setText(TextUtils.isEmpty(groupTitle) ? "语法练习" : groupTitle);
            }
            TextView listLabel = this.findViewById(R.id.tv_list_label);
            if (listLabel != null) {
                listLabel.setText("选择关卡（每关 10 题）");
            }
            View mistakeCard = this.findViewById(R.id.card_mistake);
            mistakeCountView = this.findViewById(R.id.tv_mistake_count);
            mistakeCard.setOnClickListener(new ActionClickListener(this, 4));
            RecyclerView recyclerView = this.findViewById(R.id.recycler_units);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.setAdapter(new UnitAdapter());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The count is keyed by groupTitleForQuiz, so it covers every mistake of this quiz type,
        // not only those of this group.
        int count = MistakeStore.getMistakes(this, "ENGLISH", EnglishGrammarQuizActivity.groupTitleForQuiz(quizType)).size();

        if (mistakeCountView != null) {
            // A count of zero shows blank text rather than 0.
            mistakeCountView.setText(count > 0 ? String.valueOf(count) : "");
        }
    }

    public final class UnitAdapter extends RecyclerView.Adapter {
        public final EnglishGrammarUnitActivity activity = EnglishGrammarUnitActivity.this;

        public final int itemCount;

        public UnitAdapter() {
            // The unit count is computed once, at construction, by rounding up: 23 questions give
            // (23 + 9) / 10 = 3 units.
            this.itemCount = questions.size() <= 0 ? 0 : (questions.size() + 10 - 1) / 10;
        }

        @Override
        @NonNull
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phrase_unit, parent, false);
            return new UnitViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
            UnitViewHolder viewHolder = (UnitViewHolder) holder;
            viewHolder.titleView.setText("第 " + (index + 1) + " 组");
            // Each unit holds up to 10 questions
            ArrayList batch = new ArrayList();
            // Unit index 2 of 23 questions starts at 20 and ends at min(30, 23), so that unit
            // shows 3 questions.
            if (questions != null && index >= 0) {
                int start = index * 10;
                if (start < questions.size()) {
                    batch.addAll(questions.subList(start, Math.min(start + 10, questions.size())));
                }
            }
            int size = batch.size();
            ((UnitViewHolder) holder).subView.setText(size + " 题");
            viewHolder.itemView.setOnClickListener(new ClickHandler(this, index, 8));
        }

        @Override
        public final int getItemCount() {
            return itemCount;
        }

        public final class UnitViewHolder extends RecyclerView.ViewHolder {

            public final TextView titleView;

            public final TextView subView;

            public UnitViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_content);
                subView = itemView.findViewById(R.id.tv_sub);
            }
        }
    }
}
