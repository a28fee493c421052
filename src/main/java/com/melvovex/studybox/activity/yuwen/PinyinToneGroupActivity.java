/*
 * Shows the tone-quiz groups of one volume as a two-column list of cards, each with the number of
 * characters it can quiz and its star level, plus a card that opens mistake review. The volume
 * comes from the book_type extra or else from the current volume. onCreate loads it before the
 * adapter captures its page count. onResume refreshes the mastery map and the mistake count, then
 * rebinds every card.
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

import app.callback.ActivityActionListener;
import app.callback.ScreenClickListener;
import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.HanziRepository.HanziChar;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;

import java.util.HashMap;
import java.util.List;

public class PinyinToneGroupActivity extends AppCompatActivity {
    public static final int DEFAULT_BOOK = 0;

    public HashMap<String, MasteryTracker.MasteryLevel> groupStats = new HashMap<>();
    public PinyinToneGroupAdapter adapter;
    public TextView mistakeCountView;
    public int bookType;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_word_quiz_unit);

        bookType = getIntent().getIntExtra("book_type", -1);
        // A missing or negative extra resolves the current volume with DEFAULT_BOOK as the subset.
        if (bookType < 0) bookType = HanziRepository.calcVolumeIndex(HanziRepository.getCurrentVolume(), DEFAULT_BOOK);
        HanziRepository.loadVolume(this, bookType);

        ActivityUiHelper.setTitleBar(this, "拼音标声调");
        TextView sectionTitle = findViewById(R.id.tv_section_title);
        if (sectionTitle != null) {
            // Indexes 0 to 22 are used directly, and any other value shows the short name at
            // DEFAULT_BOOK; for example, bookType 30 shows the name at index 0.
            String shortName = (bookType >= 0 && bookType < 23) ? HanziRepository.volumeShortNames[bookType] : HanziRepository.volumeShortNames[DEFAULT_BOOK];
            sectionTitle.setText(shortName);
        }
        TextView listLabel = findViewById(R.id.tv_list_label);
        if (listLabel != null) listLabel.setText("选择关卡");

        View mistakeCard = findViewById(R.id.card_mistake);
        mistakeCountView = findViewById(R.id.tv_mistake_count);
        if (mistakeCard != null) {
            // ActivityActionListener with code 2 handles taps on the mistake card.
            mistakeCard.setOnClickListener(new ActivityActionListener(this, 2));
        }

        RecyclerView unitRecycler = findViewById(R.id.recycler_units);
        unitRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new PinyinToneGroupAdapter();
        unitRecycler.setAdapter(adapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        groupStats = MasteryTracker.getMasteryLevels(this, "YUWEN", "拼音标声调");
        // Stars are refreshed before the null check below, so a layout without the count view
        // still gets updated cards.
        if (adapter != null) adapter.notifyDataSetChanged();
        if (mistakeCountView == null) return;
        List<MistakeRecord> mistakes = MistakeStore.getMistakes(this, "YUWEN", "拼音标声调");
        // Counts every record returned, with no resolved filter, unlike the loop on the quiz
        // screen that skips resolved records.
        int size = mistakes.size();
        // Zero leaves the text blank instead of showing 0.
        mistakeCountView.setText(size > 0 ? String.valueOf(size) : "");
    }

    public final class PinyinToneGroupAdapter extends RecyclerView.Adapter<PinyinToneGroupAdapter.PinyinToneGroupViewHolder> {
        public final PinyinToneGroupActivity activity = PinyinToneGroupActivity.this;
        /**
         * Captured once when the adapter is built, after loadVolume in onCreate, so the count does
         * not follow later volume changes.
         */
        public final int unitCount = HanziRepository.getPageCount();

        @Override
        @NonNull
        public final PinyinToneGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_lesson, parent, false);
            return new PinyinToneGroupViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(@NonNull PinyinToneGroupViewHolder holder, int position) {
            // 统计本组中可练声调的字数
            int toneCount = 0;
            // A character counts only when its pinyin is non-null and yields tone 1 to 4; for
            // example, a page of 8 with 2 untoned characters shows 6.
            for (HanziChar hc : HanziRepository.getPage(position)) {
                if (hc == null || hc.pinyin == null) continue;
                int t = StudyUtils.pinyinTone(hc.pinyin);
                if (t >= 1 && t <= 4) toneCount++;
            }
            holder.unitTagView.setText(toneCount + " 字可练");
            holder.contentView.setText("第 " + (position + 1) + " 组");

            MasteryTracker.MasteryLevel ml = groupStats.get(StudyUtils.groupLabel(position));
            // Unlike the spelling grid, stars here come only from the tracker, so a group with no
            // record shows 0.
            int stars = ml == null ? 0 : ml.level;
            StudyUtils.bindMasteryCard(holder.itemView, holder.starsView, holder.contentView, stars);
            holder.starsView.setVisibility(View.VISIBLE);

            // The listener carries the position and code 11.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 11));
        }

        @Override
        public final int getItemCount() {
            return unitCount;
        }

        public final class PinyinToneGroupViewHolder extends RecyclerView.ViewHolder {
            public final TextView unitTagView;
            public final TextView contentView;
            public final TextView starsView;

            public PinyinToneGroupViewHolder(View itemView) {
                super(itemView);
                unitTagView = itemView.findViewById(R.id.tv_unit_tag);
                contentView = itemView.findViewById(R.id.tv_content);
                starsView = itemView.findViewById(R.id.tv_stars);
            }
        }
    }
}
