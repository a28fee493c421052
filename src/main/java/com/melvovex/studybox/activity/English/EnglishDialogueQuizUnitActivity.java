/*
 * Shows the levels of one English dialogue quiz mode as a two-column grid. onCreate reads the mode
 * and group key from the intent, loads the matching dialogues into units, and finishes at once
 * when none match. UnitAdapter then cuts units into pages of five dialogues for mode 6 and three
 * otherwise, with one grid cell per page. onResume re-reads the mistake count for the mode each
 * time the screen comes back to the front, so the badge picks up mistakes recorded while it was
 * hidden.
 */
package com.melvovex.studybox.activity.English;

import android.content.Intent;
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
import com.melvovex.studybox.repository.EnglishDialogueQuizRepository;

import app.click.ClickHandler;
import app.listeners.ActionClickListener;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;

import java.util.ArrayList;

public class EnglishDialogueQuizUnitActivity extends AppCompatActivity {

    public int mode = 0;
    public int groupMode = 0;
    public String groupKey = "";
    public String groupTitle = "";

    /**
     * Dialogues for the chosen mode and group, filled once in onCreate; the adapter and pageOf
     * page over this list by index.
     */
    public ArrayList units = new ArrayList<>();

    public TextView mistakeCountView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_phrase_quiz_unit);

        Intent intent = getIntent();
        mode = intent.getIntExtra("extra_mode", 0);
        // Clamp to 0..10 because mode indexes modeTitles below; any other value from the intent
        // falls back to mode 0.
        if (mode < 0 || mode >= 11) mode = 0;
        groupMode = intent.getIntExtra("extra_group_mode", 0);
        groupKey = intent.getStringExtra("extra_group_key");
        // 模式 7 覆盖全部情景，不按分组取标题
        groupTitle = (mode == 7)
                ? "全部情景"
                : EnglishDialogueQuizRepository.describeKey(this, groupKey);

        ActivityUiHelper.setTitleBar(this, EnglishDialogueQuizActivity.modeTitles[mode]);

        // The filter takes the group mode derived from mode through getQuizGroupMode, not the
        // extra_group_mode value read above.
        units = EnglishDialogueQuizRepository.filterDialogues(this, EnglishDialogueQuizActivity.getQuizGroupMode(mode), groupKey);
        // The return matters: finish() alone would let the rest of onCreate run and bind views for
        // an empty list. It also leaves mistakeCountView null, which onResume checks for.
        if (units.isEmpty()) {
            Toast.makeText(this, "这个分组还没有可练习的对话哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TextView sectionTitle = (TextView) findViewById(R.id.tv_section_title);
        if (sectionTitle != null) sectionTitle.setText(TextUtils.isEmpty(groupTitle) ? "全部对话" : groupTitle);
        TextView listLabel = (TextView) findViewById(R.id.tv_list_label);
        if (listLabel != null) {
            // This page size must match the one in UnitAdapter and onBindViewHolder, or the label
            // would disagree with the counts shown in the grid.
            int perPage = (mode == 6) ? 5 : 3;
            listLabel.setText("选择关卡（每关 " + perPage + " 段对话）");
        }

        View mistakeCard = findViewById(R.id.card_mistake);
        mistakeCountView = (TextView) findViewById(R.id.tv_mistake_count);
        mistakeCard.setOnClickListener(new ActionClickListener(this, 2));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_units);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new UnitAdapter());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A count of zero clears the badge text instead of showing 0.
        int count = MistakeStore.getMistakes(this, "ENGLISH", EnglishDialogueQuizActivity.modeTitle(mode)).size();
        if (mistakeCountView != null) mistakeCountView.setText(count > 0 ? String.valueOf(count) : "");
    }

    public final class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {
        public final EnglishDialogueQuizUnitActivity activity = EnglishDialogueQuizUnitActivity.this;
        /**
         * Fixed when the adapter is built, so later changes to units do not change getItemCount.
         */
        public final int rowCount;

        public UnitAdapter() {
            int total = units.size();
            // 模式 6 每关 5 段对话，其余每关 3 段
            int pageSize = mode == 6 ? 5 : 3; if (pageSize <= 0) pageSize = 3;
            // Ceiling division: 7 dialogues in pages of 3 give (7 + 2) / 3 = 3 levels holding 3, 3
            // and 1; in mode 6 the same 7 give (7 + 4) / 5 = 2 levels.
            int count = total <= 0 ? 0 : (total + pageSize - 1) / pageSize;
            this.rowCount = count;
        }

        @Override
        public final int getItemCount() {
            return rowCount;
        }

        @NonNull
        @Override
        public final UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phrase_unit, parent, false);
            return new UnitViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull UnitViewHolder holder, final int position) {
            holder.titleView.setText("第 " + (position + 1) + " 组");
            // The subtitle shows the size of the slice pageOf returns for this position, with the
            // same page size the constructor used, so a short last page shows its real count.
            int count = EnglishDialogueQuizRepository.pageOf(units, position, mode == 6 ? 5 : 3).size();
            holder.subView.setText(count + " 段");
            // A fresh listener is set on every bind because recycled holders move between
            // positions; it carries the 0-based level index, while the title shows it 1-based.
            holder.itemView.setOnClickListener(new ClickHandler(this, position, 5));
        }

        /**
         * Looks up the two labels once per inflated item, so binding only has to set text.
         */
        public final class UnitViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView subView;

            public UnitViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_content);
                subView = (TextView) itemView.findViewById(R.id.tv_sub);
            }
        }
    }
}
