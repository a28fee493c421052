/*
 * Lists the pinyin-to-hanzi groups of one volume as a three-column grid of tiles, each showing a
 * star level, together with a mistake card and two subset tabs. onCreate gets a volume from
 * getSubsetGroupCount and loads it, so the tile count and each tile's progress key follow that
 * volume. onResume reloads the mistake count and the mastery map and rebinds the grid, so a
 * finished exam's result shows on return. Tile, tab and mistake-card taps go to
 * ScreenClickListener and PinyinHanziGroupClickListener with fixed codes.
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
import app.callback.PinyinHanziGroupClickListener;
import app.callback.ScreenClickListener;
import app.quiz2.GameLevelStore;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;
import com.melvovex.studybox.repository.HanziRepository;

import java.util.HashMap;
import java.util.HashSet;

public class PinyinHanziGroupActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public GroupAdapter adapter;
    public TextView btnWriteToZi;
    public TextView btnReadToCi;
    /**
     * 0 highlights the write tab and any other value highlights the read tab; the value is also
     * passed to calcVolumeIndex.
     */
    public int subsetMode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi_group);

        ActivityUiHelper.setTitleBar(this, "拼音闯关");
        findViewById(R.id.btn_switch_book).setVisibility(View.GONE);

        View subsetRow = findViewById(R.id.layout_subset);
        subsetRow.setVisibility(View.VISIBLE);
        btnWriteToZi = findViewById(R.id.btn_subset_write);
        btnReadToCi = findViewById(R.id.btn_subset_read);

        btnWriteToZi.setOnClickListener(new PinyinHanziGroupClickListener(this, 1));
        btnReadToCi.setOnClickListener(new PinyinHanziGroupClickListener(this, 2));

        updateSubsetTabs();

        // The value from calcVolumeIndex selects the volume loaded here; each tile bind calls the
        // same method again to build its key.
        int volumeIndex = getSubsetGroupCount();
        HanziRepository.loadVolume(this, volumeIndex);
        
        // Mistake card taps go to code 0; the two tabs use codes 1 and 2.
        findViewById(R.id.card_mistake).setOnClickListener(new PinyinHanziGroupClickListener(this, 0));

        recyclerView = findViewById(R.id.recycler_groups);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Combines the repository's current volume with subsetMode, so loading and tile keys both
     * depend on those two values.
     */
    public final int getSubsetGroupCount() {
        int currentVolume = HanziRepository.getCurrentVolume();
        return HanziRepository.calcVolumeIndex(currentVolume, subsetMode);
    }

    public final void updateSubsetTabs() {
        boolean isWriteToZi = subsetMode == 0;
        btnWriteToZi.setBackgroundResource(isWriteToZi ? R.drawable.bg_subset_on : R.drawable.bg_subset_off);
        // The selected tab gets white text and the other gets 0xFF8A7A55, with the matching on/off
        // backgrounds.
        btnWriteToZi.setTextColor(isWriteToZi ? 0xFFFFFFFF : 0xFF8A7A55);
        btnReadToCi.setBackgroundResource(isWriteToZi ? R.drawable.bg_subset_off : R.drawable.bg_subset_on);
        btnReadToCi.setTextColor(isWriteToZi ? 0xFF8A7A55 : 0xFFFFFFFF);
    }

    /**
     * Raw map from group label to MasteryTracker.MasteryLevel, replaced on each onResume; entries
     * are cast when a tile binds.
     */
    public HashMap starsByGroup = new HashMap<>();

    @Override
    public final void onResume() {
        super.onResume();
        TextView tvMistakeCount = findViewById(R.id.tv_mistake_count);
        View cardMistake = findViewById(R.id.card_mistake);

        HashSet<String> mistakes = MistakeStore.getDistinctItems(this, "拼音选字");
        int count = mistakes.size();
        tvMistakeCount.setText(count > 0 ? String.valueOf(count) : "");

        // With no mistakes the card is dimmed to 60% and disabled, and the count shows blank
        // rather than "0".
        if (count == 0) {
            cardMistake.setAlpha(0.6f);
            cardMistake.setEnabled(false);
        } else {
            cardMistake.setAlpha(1.0f);
            cardMistake.setEnabled(true);
        }

        starsByGroup = MasteryTracker.getMasteryLevels(this, "YUWEN", "拼音选字");
        // Rebinding every tile picks up the refreshed star map and any new cleared marks.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupTileHolder> {
        public final PinyinHanziGroupActivity activity = PinyinHanziGroupActivity.this;

        @NonNull
        @Override
        public final GroupTileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            android.view.View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tile_group, parent, false);
            return new GroupTileHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull GroupTileHolder holder, int position) {
            // Titles are 1-based: position 0 shows "第 1 组".
            holder.tvTitle.setText("第 " + (position + 1) + " 组");

            String bookKey = "pinyin_hanzi_book_" + PinyinHanziGroupActivity.this.getSubsetGroupCount() + "_";
            boolean isManuallyCleared = GameLevelStore.isLevelDone(PinyinHanziGroupActivity.this, position, bookKey);

            MasteryTracker.MasteryLevel lv = (MasteryTracker.MasteryLevel)
                    starsByGroup.get(StudyUtils.groupLabel(position));

            // A tile shows the larger of the tracker's level and 1 when the group is marked
            // cleared. Tracker 0 and cleared gives 1, tracker 2 and cleared stays 2, and no entry
            // and not cleared gives 0.
            int trackerLevel = (lv == null) ? 0 : lv.level;
            int activeLevel = Math.max(trackerLevel, isManuallyCleared ? 1 : 0);

            StudyUtils.bindMasteryCard(holder.itemView, holder.tvStars, holder.tvTitle, activeLevel);
            holder.tvStars.setVisibility(android.view.View.VISIBLE);
            // Each tile hands its position to a ScreenClickListener with code 7.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 7));
        }

        @Override
        public final int getItemCount() {
            // The tile count comes from the volume loaded in onCreate.
            return HanziRepository.getPageCount();
        }

        public final class GroupTileHolder extends RecyclerView.ViewHolder {
            public TextView tvTitle;
            public TextView tvStars;
            public GroupTileHolder(android.view.View v) {
                super(v);
                tvTitle = v.findViewById(R.id.tv_content);
                tvStars = v.findViewById(R.id.tv_stars);
            }
        }
    }
}
