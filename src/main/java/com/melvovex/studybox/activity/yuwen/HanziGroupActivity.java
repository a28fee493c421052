/*
 * Shows the hanzi challenge groups of the loaded volume as a three-column grid of tiles, each with
 * a star level, plus a mistake card and a write/read switch. onCreate must find the two switch
 * buttons before updateSubsetButtons styles them, and must load the volume before the adapter asks
 * for its page count. onResume reloads the mistake count and the mastery map, then rebinds every
 * tile. Each tile's level is the higher of its MasteryTracker level and a 0/1 completion flag from
 * GameLevelStore. That flag is looked up under a key built from getBookIndex, which depends on
 * subsetMode.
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

import app.callback.HanziGroupClickListener;
import app.callback.ScreenClickListener;
import app.quiz2.GameLevelStore;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;

/**
 * 生字闯关组选择页。
 *
 * 每组展示星级，可在「写」「读」两个子模式间切换。
 * 教材册切换入口在 onCreate 中隐藏。
 */
public class HanziGroupActivity extends AppCompatActivity {

    public static final int defaultGroup = 0;

    /**
     * Replaced on every onResume with the mastery levels for "生字大闯关", keyed by
     * StudyUtils.groupLabel(position).
     */
    public HashMap progressMap = new HashMap();

    public GroupAdapter groupAdapter;
    public RecyclerView groupList;
    public TextView writeButton;
    public TextView readButton;

    /** 子模式：0 表示选中「写」按钮 */
    public int subsetMode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi_group);

        ActivityUiHelper.setTitleBar(this, "生字闯关");

        findViewById(R.id.btn_switch_book).setVisibility(View.GONE);

        // 显示子模式切换
        findViewById(R.id.layout_subset).setVisibility(View.VISIBLE);
        // Both buttons are assigned here because updateSubsetButtons dereferences them right
        // after. Each click listener gets this activity and an integer tag.
        writeButton = (TextView) findViewById(R.id.btn_subset_write);
        readButton = (TextView) findViewById(R.id.btn_subset_read);
        writeButton.setOnClickListener(new HanziGroupClickListener(this, 1));
        readButton.setOnClickListener(new HanziGroupClickListener(this, 2));

        // 根据 subsetMode 设置按钮状态
        updateSubsetButtons();

        // 加载当前子模式对应的册
        HanziRepository.loadVolume(this, getBookIndex());

        // The card's enabled state and alpha are set in onResume from the current mistake count,
        // not here.
        findViewById(R.id.card_mistake).setOnClickListener(new HanziGroupClickListener(this, 0));

        groupList = (RecyclerView) findViewById(R.id.recycler_groups);
        // Three tiles per row; the adapter supplies one tile per page of the loaded volume.
        groupList.setLayoutManager(new GridLayoutManager(this, 3));
        groupAdapter = new GroupAdapter();
        groupList.setAdapter(groupAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        TextView countView = (TextView) findViewById(R.id.tv_mistake_count);
        // Counts distinct mistake items under "生字大闯关". At zero the count text is blank and the
        // card is dimmed to 0.8 alpha and disabled, so it cannot be tapped.
        int writeDistinct = MistakeStore.getDistinctItems(this, "生字大闯关").size();
        countView.setText(writeDistinct > 0 ? String.valueOf(writeDistinct) : "");
        View card = findViewById(R.id.card_mistake);
        if (writeDistinct == 0) {
            card.setAlpha(0.8f);
            card.setEnabled(false);
        } else {
            card.setAlpha(1f);
            card.setEnabled(true);
        }
        progressMap = MasteryTracker.getMasteryLevels(this, "YUWEN", "生字大闯关");
        if (groupAdapter != null) {
            // Rebinding makes every tile read the freshly replaced progressMap, so stars earned in
            // a quiz show up on return.
            groupAdapter.notifyDataSetChanged();
        }
    }

    public final int getBookIndex() {
        // Combines the current volume with subsetMode, so the write (0) and read modes can resolve
        // to different volume indexes.
        return HanziRepository.calcVolumeIndex(HanziRepository.getCurrentVolume(), subsetMode);
    }

    /** 根据 subsetMode 更新子模式按钮的选中状态 */
    public final void updateSubsetButtons() {
        boolean writeSelected = subsetMode == 0;
        // The two buttons always get opposite backgrounds and text colours, so exactly one looks
        // selected.
        writeButton.setBackgroundResource(writeSelected ? R.drawable.bg_subset_on : R.drawable.bg_subset_off);
        writeButton.setTextColor(writeSelected ? 0xFFFFFFFF : 0xFF8A7A55);
        readButton.setBackgroundResource(writeSelected ? R.drawable.bg_subset_off : R.drawable.bg_subset_on);
        readButton.setTextColor(writeSelected ? 0xFF8A7A55 : 0xFFFFFFFF);
    }

    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        public final HanziGroupActivity activity = HanziGroupActivity.this;

        @NonNull
        @Override
        public final GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tile_group, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            holder.titleView.setText("第 " + (position + 1) + " 组");

            // 进度取 MasteryTracker 与 GameLevelStore 两者中的较高值
            String bookType = "hanzi_book_" + getBookIndex() + "_";

            // A group with no entry in the map counts as level 0.
            MasteryTracker.MasteryLevel ml = (MasteryTracker.MasteryLevel) progressMap.get(StudyUtils.groupLabel(position));
            // GameLevelStore only contributes 1 or 0. For example, mastery 0 with the group marked
            // done gives level 1, and mastery 3 stays 3.
            int storeLevel = GameLevelStore.isLevelDone(holder.itemView.getContext(), position, bookType) ? 1 : 0;
            int level = Math.max(ml == null ? 0 : ml.level, storeLevel);
            StudyUtils.bindMasteryCard(holder.itemView, holder.starsView, holder.titleView, level);
            holder.starsView.setVisibility(View.VISIBLE);

            // The listener carries this adapter, the tapped position and tag 3.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 3));
        }

        @Override
        public final int getItemCount() {
            // Read live on each call, so the tile count follows whichever volume was last loaded.
            return HanziRepository.getPageCount();
        }

        public final class GroupViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView starsView;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_content);
                starsView = (TextView) itemView.findViewById(R.id.tv_stars);
            }
        }
    }
}
