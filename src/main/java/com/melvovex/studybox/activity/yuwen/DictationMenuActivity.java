/*
 * Shows the dictation groups of the current volume as a three-column grid with a star level on
 * each tile, plus tabs for the writing and reading subsets and a mistake-book card. The volume
 * index combines the repository's current volume with subsetType and is used both to preload the
 * volume and to build the done-flag key. onResume refreshes the mistake count and reloads starMap
 * before notifying the adapter, and each tile shows the higher of its mastery level and its done
 * flag.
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

import java.util.HashMap;

import app.callback.DictationMenuClickListener;
import app.callback.ScreenClickListener;
import app.quiz2.GameLevelStore;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;

/**
 * 拼音听写分组入口。3列网格，显示星星进度。
 */
public class DictationMenuActivity extends AppCompatActivity {

    public RecyclerView groupList;
    public TextView writeTab, readTab;
    /**
     * Replaced on each resume; keyed by StudyUtils.groupLabel(position), the unit key the game
     * records mastery under.
     */
    public HashMap<String, MasteryTracker.MasteryLevel> starMap = new HashMap<>();

    /** 0=写字子集，其他=认读子集 */
    public int subsetType = 0;

    /**
     * Recomputed on every call, so it follows subsetType and whatever volume the repository
     * reports at that moment.
     */
    public final int currentBookType() {
        return HanziRepository.calcVolumeIndex(HanziRepository.getCurrentVolume(), subsetType);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi_group);

        ActivityUiHelper.setTitleBar(this, "拼音听写");
        findViewById(R.id.btn_switch_book).setVisibility(View.GONE);

        // 写字/认读子集切换
        findViewById(R.id.layout_subset).setVisibility(View.VISIBLE);
        writeTab = findViewById(R.id.btn_subset_write);
        readTab = findViewById(R.id.btn_subset_read);
        writeTab.setOnClickListener(new DictationMenuClickListener(this, 1));
        readTab.setOnClickListener(new DictationMenuClickListener(this, 2));
        // Needs writeTab and readTab assigned just above.
        updateSubsetTabs();

        // 预加载当前册
        HanziRepository.loadVolume(this, currentBookType());

        // 听写错题本入口
        findViewById(R.id.card_mistake).setOnClickListener(new DictationMenuClickListener(this, 0));

        groupList = findViewById(R.id.recycler_groups);
        groupList.setLayoutManager(new GridLayoutManager(this, 3));
        groupAdapter = new GroupAdapter();
        groupList.setAdapter(groupAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // 刷新错题本计数
        TextView mistakeCount = findViewById(R.id.tv_mistake_count);
        // Counts distinct items under the same "拼音听写" tag the game reads its mistake questions
        // from; zero dims and disables the card.
        int size = MistakeStore.getDistinctItems(this, "拼音听写").size();
        mistakeCount.setText(size > 0 ? String.valueOf(size) : "");
        // 根据状态同步样式
        View mistakeCard = findViewById(R.id.card_mistake);
        if (size == 0) { mistakeCard.setAlpha(0.8f); mistakeCard.setEnabled(false); }
        else { mistakeCard.setAlpha(1f); mistakeCard.setEnabled(true); }

        // 刷新星星
        starMap = MasteryTracker.getMasteryLevels(this, "YUWEN", "拼音听写");
        // The adapter is set in onCreate, which runs before the first onResume, so it is normally
        // already present here.
        if (groupAdapter != null) groupAdapter.notifyDataSetChanged();
    }

    public final void updateSubsetTabs() {
        boolean isWrite = (subsetType == 0);
        // Exactly one tab gets the on background and white text; the other gets the off background
        // and brown-grey text.
        writeTab.setBackgroundResource(isWrite ? R.drawable.bg_subset_on : R.drawable.bg_subset_off);
        writeTab.setTextColor(isWrite ? 0xFFFFFFFF : 0xFF8A7A55);
        readTab.setBackgroundResource(isWrite ? R.drawable.bg_subset_off : R.drawable.bg_subset_on);
        readTab.setTextColor(isWrite ? 0xFF8A7A55 : 0xFFFFFFFF);
    }

    // ============================================================
    // Group Adapter
    // ============================================================

    public GroupAdapter groupAdapter;

    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        public final DictationMenuActivity activity = DictationMenuActivity.this;

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tile_group, parent, false);
            return new GroupViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            // Positions are 0-based and titles 1-based: position 0 shows "第 1 组".
            holder.titleView.setText("第 " + (position + 1) + " 组");

            // 本组听写已通关时等级至少为 1
            String dictBook = "dictation_book_" + currentBookType() + "_";
            // Uses the same "dictation_book_<book>_" prefix the game passes to markLevelDone, so a
            // finished group counts as at least level 1.
            int doneStars = GameLevelStore.isLevelDone(holder.itemView.getContext(), position, dictBook) ? 1 : 0;

            // Keyed by groupLabel(position), the same unitKey the game uses for mastery.
            MasteryTracker.MasteryLevel ml = starMap.get(StudyUtils.groupLabel(position));
            int writingStars = ml == null ? 0 : ml.level;
            // No record and not done gives 0; done with mastery 0 gives 1; mastery 2 stays 2
            // whether or not the group is done.
            int level = Math.max(writingStars, doneStars);
            StudyUtils.bindMasteryCard(holder.itemView, holder.starsView, holder.titleView, level);
            holder.starsView.setVisibility(View.VISIBLE);

            // The listener gets the adapter, the tile position and code 2.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 2));
        }

        /**
         * Tile count comes from HanziRepository.getPageCount(), so it reflects whichever volume
         * the repository holds when the grid lays out.
         */
        @Override
        public int getItemCount() { return HanziRepository.getPageCount(); }

        public final class GroupViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView, starsView;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_content);
                starsView = itemView.findViewById(R.id.tv_stars);
            }
        }
    }
}
