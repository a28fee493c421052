/*
 * Lists the groups (pages) of one hanzi volume for a single quiz mode as a two-column grid, each
 * tile showing its character count and star level. onCreate clamps the mode, resolves the volume
 * from the book_type extra or from the current volume with subset 0, and loads it before building
 * the adapter. The adapter fixes its item count when it is constructed. onResume replaces the
 * mastery map under the mode's title, rebinds the tiles and updates the mistake count. Tiles and
 * the mistake card notify listeners built with integer tags.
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

import app.callback.ScreenClickListener;
import app.listeners.ActionClickListener;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;

import java.util.HashMap;

public class HanziWordQuizGroupActivity extends AppCompatActivity {

    public static final int defaultGroup = 0;

    public HashMap progressMap = new HashMap();

    public int quizMode = 0;
    public int bookType;
    public UnitAdapter unitAdapter;
    public View mistakeCard;
    public TextView mistakeCountText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each optional view below is null-checked, so this screen still works if the layout lacks
        // it.
        setContentView(R.layout.activity_english_word_quiz_unit);

        quizMode = getIntent().getIntExtra("quiz_mode", 0);
        if (quizMode < 0 || quizMode >= HanziWordQuizActivity.modeTitles.length) quizMode = 0;

        bookType = getIntent().getIntExtra("book_type", -1);
        // Same fallback as the quiz screen: a negative or absent book_type selects the current
        // volume with subset 0.
        if (bookType < 0) bookType = HanziRepository.calcVolumeIndex(HanziRepository.getCurrentVolume(), 0);
        // Load the chosen volume.
        HanziRepository.loadVolume(this, bookType);

        ActivityUiHelper.setTitleBar(this, HanziWordQuizActivity.modeTitles[quizMode]);
        TextView sectionTitle = (TextView) findViewById(R.id.tv_section_title);
        if (sectionTitle != null) sectionTitle.setText(HanziWordQuizActivity.modeTitles[quizMode]);
        TextView listLabel = (TextView) findViewById(R.id.tv_list_label);
        if (listLabel != null) listLabel.setText("选择关卡");

        mistakeCard = findViewById(R.id.card_mistake);
        mistakeCountText = (TextView) findViewById(R.id.tv_mistake_count);
        if (mistakeCard != null) {
            // The card is not disabled when there are no mistakes; it only carries the listener
            // with tag 25.
            mistakeCard.setOnClickListener(new ActionClickListener(this, 25));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_units);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        unitAdapter = new UnitAdapter();
        recyclerView.setAdapter(unitAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Keys are StudyUtils.groupLabel(position) under titleForMode(quizMode), the same title
        // the quiz records sessions with.
        progressMap = MasteryTracker.getMasteryLevels(this, "YUWEN", HanziWordQuizActivity.titleForMode(quizMode));
        if (unitAdapter != null) unitAdapter.notifyDataSetChanged();
        if (mistakeCountText != null) {
            // Shows how many records MistakeStore returns for this mode's title, and a blank when
            // there are none.
            int distinctCount = MistakeStore.getMistakes(this, "YUWEN", HanziWordQuizActivity.titleForMode(quizMode)).size();
            mistakeCountText.setText(distinctCount > 0 ? String.valueOf(distinctCount) : "");
        }
    }

    public final class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {
        public final HanziWordQuizGroupActivity activity = HanziWordQuizGroupActivity.this;

        /**
         * Fixed when the adapter is constructed, so loading another volume later does not change
         * the tile count.
         */
        public final int unitCount = HanziRepository.getPageCount();

        @NonNull
        @Override
        public final UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_lesson, parent, false);
            return new UnitViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
            // This counts every character on the page; the quiz skips those not quizable in the
            // mode, so it may ask fewer questions.
            int count = HanziRepository.getPage(position).size();
            holder.unitTagView.setText(count + " 字");
            holder.titleView.setText("第 " + (position + 1) + " 组");

            String title = StudyUtils.groupLabel(position);
            MasteryTracker.MasteryLevel ml = (MasteryTracker.MasteryLevel) progressMap.get(title);
            // Stars come only from MasteryTracker, and a group missing from the map shows level 0.
            int level = ml == null ? 0 : ml.level;
            StudyUtils.bindMasteryCard(holder.itemView, holder.starsView, holder.titleView, level);
            holder.starsView.setVisibility(View.VISIBLE);

            // The listener carries this adapter, the tapped position and tag 5.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 5));
        }

        @Override
        public final int getItemCount() {
            return unitCount;
        }

        public final class UnitViewHolder extends RecyclerView.ViewHolder {

            public final TextView unitTagView;
            public final TextView titleView;
            public final TextView starsView;

            public UnitViewHolder(View itemView) {
                super(itemView);
                unitTagView = (TextView) itemView.findViewById(R.id.tv_unit_tag);
                titleView = (TextView) itemView.findViewById(R.id.tv_content);
                starsView = (TextView) itemView.findViewById(R.id.tv_stars);
            }
        }
    }
}
