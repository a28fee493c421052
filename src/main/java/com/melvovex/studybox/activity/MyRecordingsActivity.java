/*
 * Lists five subject rows, an "ALL" row and four subjects, each with its recording count. onCreate
 * builds the fixed row list and attaches the adapter. onResume recounts every row from
 * RecordingStore and refreshes the whole list, so the counts follow recordings added or removed
 * elsewhere. Tapping a row hands its SubjectItem to a MultiActionClickListener with action code
 * 21.
 */
package com.melvovex.studybox.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import app.listeners.MultiActionClickListener;

import app.study.RecordingStore;

import app.util.ActivityUiHelper;

import java.util.ArrayList;

/**
 * 我的录音：按科目汇总录音数量。
 */
public class MyRecordingsActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;

    /**
     * code is the key passed to RecordingStore, label the text shown, and recordingCount a cached
     * count that stays 0 until onResume fills it.
     */
    public static final class SubjectItem {
        public final String code;
        public final String label;
        public int recordingCount;

        public SubjectItem(@NonNull String code, @NonNull String label) {
            this.code = code;
            this.label = label;
        }
    }

    public final ArrayList<SubjectItem> subjects = new ArrayList<>();

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_recordings);

        ActivityUiHelper.setTitleBar(this, "我的录音");

        // Insertion order here is display order, with the all-subjects row first.
        subjects.add(new SubjectItem("ALL", "全部"));
        subjects.add(new SubjectItem("YUWEN", "语文"));
        subjects.add(new SubjectItem("MATH", "数学"));
        subjects.add(new SubjectItem("ENGLISH", "英语"));
        subjects.add(new SubjectItem("POETRY", "诗词"));

        RecyclerView recyclerView =
                findViewById(R.id.recycler_recording_subjects);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        subjectAdapter = new SubjectAdapter();
        recyclerView.setAdapter(subjectAdapter);
    }

    public SubjectAdapter subjectAdapter;

    @Override
    public final void onResume() {
        super.onResume();
        // onCreate always runs before onResume, so subjectAdapter is already set when the list is
        // refreshed below.
        for (SubjectItem item : subjects) {
            int size;
            // Locking on the RecordingStore class object serializes this read with any other code
            // synchronized on it, including static synchronized methods of RecordingStore.
            synchronized (RecordingStore.class) {
                size = RecordingStore.filterRecordings(this, item.code).size();
            }
            item.recordingCount = size;
        }
        // Counts are changed in place on the existing items, so the whole list is rebound.
        subjectAdapter.notifyDataSetChanged();
    }

    /**
     * Reads subjects straight from the enclosing activity instead of keeping a copy, so it binds
     * the counts written in onResume.
     */
    public final class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {
        public final MyRecordingsActivity activity = MyRecordingsActivity.this;

        @Override
        public final int getItemCount() {
            return subjects.size();
        }

        @NonNull
        @Override
        public final SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_subject_row, parent, false);
            return new SubjectViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull SubjectViewHolder holder, int position) {
            SubjectItem item = subjects.get(position);
            holder.nameText.setText(item.label);
            holder.countText.setText(String.valueOf(item.recordingCount));
            // Recycled holders are rebound, so the listener is replaced on every bind to carry
            // this position's item.
            holder.itemView.setOnClickListener(new MultiActionClickListener(21, this, item));
        }

        public final class SubjectViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameText;
            public final TextView countText;

            public SubjectViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_subject_name);
                countText = itemView.findViewById(R.id.tv_subject_count);
            }
        }
    }

}
