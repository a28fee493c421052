/*
 * Lists the pinyin spelling groups of the current volume as a three-column grid of star-rated
 * cards, with a two-way subset toggle and a mistake-review card above it. subsetMode decides which
 * volume index getBookIndex resolves, and onCreate loads that volume before the adapter reads its
 * page count. Each onResume reloads the mistake count and the per-group mastery map, then rebinds
 * every card so the stars reflect the latest results.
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

import app.callback.PinyinSpellGroupClickListener;
import app.callback.ScreenClickListener;
import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;
import app.quiz2.GameLevelStore;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;

import java.util.Collection;
import java.util.HashMap;

public class PinyinSpellGroupActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Mastery per group, keyed by StudyUtils.groupLabel(position); each onResume replaces the
     * whole map and binding reads it.
     */
    public HashMap<String, MasteryTracker.MasteryLevel> groupStats = new HashMap<>();
    /**
     * 0 selects the write subset and any other value the read one; the value feeds both the button
     * highlight and getBookIndex.
     */
    public int subsetMode = 0;
    public TextView writeButton;
    public TextView readButton;

    public RecyclerView groupRecycler;
    public PinyinSpellGroupAdapter adapter;

    /**
     * Recomputed on every call, so a changed subsetMode also changes which level-done prefix the
     * adapter checks.
     */
    public final int getBookIndex() { return HanziRepository.calcVolumeIndex(HanziRepository.getCurrentVolume(), subsetMode); }

    /**
     * Exactly one of the two buttons shows the on background at a time, decided only by whether
     * subsetMode is 0.
     */
    public final void updateSubsetButtons() {
        boolean writeOn = subsetMode == 0;
        writeButton.setBackgroundResource(writeOn ? R.drawable.bg_subset_on : R.drawable.bg_subset_off);
        writeButton.setTextColor(writeOn ? 0xFFFFFFFF : 0xFF8A7A55);
        readButton.setBackgroundResource(writeOn ? R.drawable.bg_subset_off : R.drawable.bg_subset_on);
        readButton.setTextColor(writeOn ? 0xFF8A7A55 : 0xFFFFFFFF);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi_group);

        ActivityUiHelper.setTitleBar(this, "拼音字母拼写");
        findViewById(R.id.btn_switch_book).setVisibility(View.GONE);
        findViewById(R.id.layout_subset).setVisibility(View.VISIBLE);
        writeButton = findViewById(R.id.btn_subset_write);
        readButton = findViewById(R.id.btn_subset_read);
        // All three click targets share one listener class, told apart by the int code passed with
        // the activity.
        writeButton.setOnClickListener(new PinyinSpellGroupClickListener(this, 1));
        readButton.setOnClickListener(new PinyinSpellGroupClickListener(this, 2));
        updateSubsetButtons();
        // Must run before the adapter is created, since getItemCount reads the page count of the
        // loaded volume.
        HanziRepository.loadVolume(this, getBookIndex());

        findViewById(R.id.card_mistake).setOnClickListener(new PinyinSpellGroupClickListener(this, 0));

        groupRecycler = findViewById(R.id.recycler_groups);
        groupRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PinyinSpellGroupAdapter();
        groupRecycler.setAdapter(adapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 更新错题数
        TextView mistakeCount = findViewById(R.id.tv_mistake_count);
        Collection<?> mistakes = MistakeStore.getDistinctItems(this, "拼音字母拼写");
        int count = mistakes.size();
        mistakeCount.setText(count > 0 ? String.valueOf(count) : "");
        View card = findViewById(R.id.card_mistake);
        // With no mistakes the card is dimmed and disabled so it cannot be tapped, and the count
        // text stays blank instead of showing 0.
        if (count == 0) { card.setAlpha(0.6f); card.setEnabled(false); } else { card.setAlpha(1f); card.setEnabled(true); }

        // 刷新星级
        groupStats = MasteryTracker.getMasteryLevels(this, "YUWEN", "拼音字母拼写");
        // Guarded because the adapter is only assigned at the end of onCreate.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    // ==================== 适配器 ====================
    public final class PinyinSpellGroupAdapter extends RecyclerView.Adapter<PinyinSpellGroupAdapter.PinyinSpellViewHolder> {
        public final PinyinSpellGroupActivity activity = PinyinSpellGroupActivity.this;
        @Override
        @NonNull
        public final PinyinSpellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tile_group, parent, false);
            return new PinyinSpellViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(@NonNull PinyinSpellViewHolder holder, int position) {
            holder.titleView.setText("第 " + (position + 1) + " 组");

            int prefixKey = getBookIndex();
            // For example, book index 3 gives the prefix pinyin_spell_book_3_, so level-done flags
            // are kept apart per volume.
            String idPrefix = "pinyin_spell_book_" + prefixKey + "_";
            boolean cleared = GameLevelStore.isLevelDone(PinyinSpellGroupActivity.this, position, idPrefix);
            MasteryTracker.MasteryLevel ml = groupStats.get(StudyUtils.groupLabel(position));
            // A finished level guarantees at least one star without lowering a higher tracked
            // level: no record and done gives 1, level 2 and done gives 2, and no record and not
            // done gives 0.
            int stars = Math.max(ml == null ? 0 : ml.level, cleared ? 1 : 0);

            StudyUtils.bindMasteryCard(holder.itemView, holder.starsView, holder.titleView, stars);
            holder.starsView.setVisibility(View.VISIBLE);
            // The listener carries the group position and code 9.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 9));
        }

        @Override
        public final int getItemCount() { return HanziRepository.getPageCount(); }

        public final class PinyinSpellViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView starsView;
            public PinyinSpellViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_content);
                starsView = itemView.findViewById(R.id.tv_stars);
            }
        }
    }
}
