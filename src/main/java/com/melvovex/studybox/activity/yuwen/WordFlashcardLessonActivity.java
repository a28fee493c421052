/*
 * Lists the lessons of the current volume as a two-column grid. Each cell shows the lesson number
 * and word count, and a tap is handed to ScreenClickListener with the cell's position. The lesson
 * list is loaded once in onCreate from the same repository call WordFlashcardActivity.loadLesson
 * uses, so positions line up with its lesson indices. An empty volume still gets an adapter with
 * no items, plus a toast.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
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
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.WordGroup;

import java.util.ArrayList;

import app.callback.ScreenClickListener;

import app.util.ActivityUiHelper;

public class WordFlashcardLessonActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate; the adapter reads it by position and nothing refreshes it later.
     */
    public final ArrayList<WordGroup> units = new ArrayList<>();
    public int sectionIndex;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with another screen, so the mistake card below is hidden and the
        // list label is renamed.
        setContentView(R.layout.activity_english_word_quiz_unit); // 复用英语的单元网格布局
        ActivityUiHelper.setTitleBar(this, "词语自测卡");

        sectionIndex = HanziRepository.getCurrentVolume();
        units.addAll(HanziRepository.loadWordGroupsForPage(this, sectionIndex));

        TextView title = findViewById(R.id.tv_section_title);
        // Views looked up in the shared layout are null-checked before use, except the
        // RecyclerView.
        if (title != null) {
            title.setText(HanziRepository.gradeNames[sectionIndex]);
        }

        // 隐藏错题专区
        View cardMistake = findViewById(R.id.card_mistake);
        if (cardMistake != null) cardMistake.setVisibility(View.GONE);

        // 列表标题
        TextView pickTextbook = findViewById(R.id.tv_list_label);
        if (pickTextbook != null) pickTextbook.setText("选择课文");

        RecyclerView rv = findViewById(R.id.recycler_units);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        rv.setAdapter(new LessonAdapter());

        if (units.isEmpty()) {
            Toast.makeText(this, "本册还没有词语表数据", Toast.LENGTH_SHORT).show();
        }
    }

    public final class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonViewHolder> {
        public final WordFlashcardLessonActivity activity = WordFlashcardLessonActivity.this;

        @NonNull
        @Override
        public final LessonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_lesson, parent, false);
            return new LessonViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(@NonNull LessonViewHolder holder, int position) {
            WordGroup unit = units.get(position);
            holder.unitTag.setText(unit.words.size() + " 词");
            holder.content.setText("第" + unit.lesson + "课");
            // The position passed on is the index into units, which matches the lesson order
            // loadWordGroupsForPage returns for this volume.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 17));
        }

        @Override
        public final int getItemCount() {
            return units.size();
        }

        public final class LessonViewHolder extends RecyclerView.ViewHolder {
            public final TextView unitTag, content;
            public LessonViewHolder(View v) {
                super(v);
                unitTag = v.findViewById(R.id.tv_unit_tag);
                content = v.findViewById(R.id.tv_content);
            }
        }
    }
}
