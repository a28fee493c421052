/*
 * Lists five subject rows, "ALL" plus four subjects, each with a count of favorites or of mistakes
 * depending on the "extra_mode" extra. The value "mistake" selects mistakes; any other value,
 * including a missing extra, selects favorites, and the title follows the same choice. onCreate
 * fills the rows and attaches SubjectAdapter, while onResume recounts every row through StudyUtils
 * and refreshes the list, so the numbers reflect changes made on screens opened from here. Row
 * taps go to MultiActionClickListener with mode 24 and the row's item.
 */
package com.melvovex.studybox.activity.collection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import app.listeners.MultiActionClickListener;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.ActivityUiHelper;

import app.stats.StudyUtils;

public class CollectionHomeActivity extends AppCompatActivity {
    /**
     * Raw "extra_mode" value; it can be null, which is treated as favorite mode.
     */
    public String mode;
    public SubjectAdapter subjectAdapter;
    /**
     * Rows in display order; SubjectAdapter reads this list directly for positions and size.
     */
    public final ArrayList subjects = new ArrayList();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_collection_home);
        this.mode = this.getIntent().getStringExtra("extra_mode");
        boolean isFav = !"mistake".equals(this.mode);
        String title = isFav ? "我的收藏" : "我的错题本";
        ActivityUiHelper.setTitleBar(this, title);
        // Each key is passed to StudyUtils as the subject filter, so it must match the keys used
        // when favorites and mistakes are stored, such as "ENGLISH" in WordLearnActivity.
        this.subjects.add(new SubjectItem("ALL", "全部"));
        this.subjects.add(new SubjectItem("YUWEN", "语文"));
        this.subjects.add(new SubjectItem("MATH", "数学"));
        this.subjects.add(new SubjectItem("ENGLISH", "英语"));
        this.subjects.add(new SubjectItem("POETRY", "诗词"));
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recycler_subjects);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.subjectAdapter = new SubjectAdapter();
        recyclerView.setAdapter(this.subjectAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean isFav = !"mistake".equals(this.mode);

        SubjectItem item;
        // The loop's update clause runs after each item is read, so every row's count is replaced
        // on each resume; before the first resume, counts are 0.
        for (Iterator iterator = this.subjects.iterator(); iterator.hasNext(); item.count = isFav ? StudyUtils.countFavorites(this, item.key) : StudyUtils.countMistakes(this, item.key)) {
            item = (SubjectItem) iterator.next();
        }

        // A full refresh, since any count may have changed.
        this.subjectAdapter.notifyDataSetChanged();
    }

    /**
     * One row: key goes to StudyUtils, title is displayed, and count is filled in onResume.
     */
    public static final class SubjectItem {
        public final String key;
        public final String title;
        public int count;

        public SubjectItem(String key, String title) {
            this.key = key;
            this.title = title;
        }
    }

    public final class SubjectAdapter extends RecyclerView.Adapter {
        public final CollectionHomeActivity activity = CollectionHomeActivity.this;

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_row, parent, false);
            return new SubjectViewHolder(row);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            SubjectViewHolder row = (SubjectViewHolder) holder;
            SubjectItem item = (SubjectItem) CollectionHomeActivity.this.subjects.get(pos);
            row.nameView.setText(item.title);
            row.countView.setText(String.valueOf(item.count));
            row.itemView.setOnClickListener(new MultiActionClickListener(24, this, item));
        }

        @Override
        public final int getItemCount() {
            return CollectionHomeActivity.this.subjects.size();
        }

        public final class SubjectViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameView;
            public final TextView countView;

            public SubjectViewHolder(@NonNull View view) {
                super(view);
                this.nameView = (TextView) view.findViewById(R.id.tv_subject_name);
                this.countView = (TextView) view.findViewById(R.id.tv_subject_count);
            }
        }
    }
}
