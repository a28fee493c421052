/*
 * Shows the current volume's word groups as a two-column grid of lesson cards, each with a star
 * count read from the mastery store, plus a card that shows how many mistakes are recorded. The
 * quiz direction comes from the launching intent and picks both the title bar text and, through
 * getDirectionTitle, the key under which mastery levels and mistakes are read. onCreate loads the
 * groups once and builds the adapter. onResume reloads the mastery map and mistake count and
 * redraws the grid, so anything saved while another screen was on top shows when this one resumes.
 * Tapping a card hands its position to a ScreenClickListener.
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
import java.util.HashMap;

import app.callback.ScreenClickListener;
import app.callback.ActivityActionListener;

import app.study.MasteryTracker;
import app.study.MistakeStore;

import app.util.ActivityUiHelper;

import app.stats.StudyUtils;

/**
 * 词语过关测试页。
 */
public class WordQuizLessonActivity extends AppCompatActivity {

    // 1 = 看词语选拼音, 2 = 看拼音选词语, 3 = Emoji猜词语, 其他 = 单元词语过关测(默认)
    public static final int DIRECTION_WORD_TO_PINYIN = 1;
    public static final int DIRECTION_PINYIN_TO_WORD = 2;
    public static final int DIRECTION_EMOJI_PINYIN = 3;

    /**
     * Used when the intent carries no extra_direction, or when there is no intent at all.
     */
    public static final int DEFAULT_DIRECTION = 0;
    /**
     * Set once in onCreate and then read by getDirectionTitle on every resume, so changing it
     * later would switch the store keys without reloading the groups.
     */
    public int direction = DEFAULT_DIRECTION;

    /**
     * Current volume from HanziRepository; it also indexes gradeNames for the section heading.
     */
    public int sectionIndex;
    /**
     * Filled once in onCreate; list order is grid order, and onBindViewHolder looks a card up by
     * its adapter position.
     */
    public final ArrayList<WordGroup> groups = new ArrayList<>();
    /**
     * Replaced as a whole on each onResume; its keys have the form "第N课", matching the key built
     * in onBindViewHolder.
     */
    public HashMap<String, MasteryTracker.MasteryLevel> progressMap = new HashMap<>();

    public UnitAdapter adapter;
    public View cardMistake;
    public TextView mistakeCount;

    // ================== 生命周期 ==================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_word_quiz_unit);

        if (getIntent() != null) direction = getIntent().getIntExtra("extra_direction", DEFAULT_DIRECTION);

        String title;
        // For the default case the title bar shows "词语过关测验", while getDirectionTitle returns
        // "单元词语过关测" as the store key, so the two strings can't be unified without changing which
        // saved records are read.
        switch (direction) {
            case DIRECTION_EMOJI_PINYIN:
                title = "Emoji猜词语";
                break;
            case DIRECTION_PINYIN_TO_WORD:
                title = "看拼音选词语";
                break;
            case DIRECTION_WORD_TO_PINYIN:
                title = "看词语选拼音";
                break;
            default:
                title = "词语过关测验";
                break;
        }
        ActivityUiHelper.setTitleBar(this, title);

        sectionIndex = HanziRepository.getCurrentVolume();

        // Loaded only here, so groups added to the repository while this screen is alive don't
        // appear until it is recreated.
        groups.addAll(HanziRepository.loadWordGroupsForPage(this, sectionIndex));

        // 标题文案
        TextView sectionTitle = findViewById(R.id.tv_section_title);
        TextView listLabel = findViewById(R.id.tv_list_label);
        if (sectionTitle != null) sectionTitle.setText(HanziRepository.gradeNames[sectionIndex]);
        if (listLabel != null) listLabel.setText("选择课文");

        cardMistake = findViewById(R.id.card_mistake);
        mistakeCount = findViewById(R.id.tv_mistake_count);
        if (cardMistake != null)
            cardMistake.setOnClickListener(new ActivityActionListener(this, 7));

        // 单元网格
        RecyclerView rv = findViewById(R.id.recycler_units);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new UnitAdapter();
        rv.setAdapter(adapter);

        // With no groups the grid stays empty and only a short toast is shown; the screen remains
        // open.
        if (groups.isEmpty()) {
            Toast.makeText(this, "本册还没有词语表数据", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The map is replaced before notifyDataSetChanged so that every rebind reads the fresh
        // levels.
        progressMap = MasteryTracker.getMasteryLevels(this, "YUWEN", getDirectionTitle());
        if (adapter != null) adapter.notifyDataSetChanged();
        if (mistakeCount != null) {
            int n = MistakeStore.getMistakes(this, "YUWEN", getDirectionTitle()).size();
            // A count of zero leaves the badge blank instead of showing "0".
            mistakeCount.setText(n > 0 ? String.valueOf(n) : "");
        }
    }

    /**
     * Returns the direction string passed to MasteryTracker and MistakeStore; altering any of
     * these texts detaches the screen from records saved under the old text.
     */
    public final String getDirectionTitle() {
        switch (direction) {
            case DIRECTION_EMOJI_PINYIN: return "Emoji猜词语";
            case DIRECTION_PINYIN_TO_WORD: return "看拼音选词语";
            case DIRECTION_WORD_TO_PINYIN: return "看词语选拼音";
            default: return "单元词语过关测";
        }
    }

    // ================== Adapter ==================

    public final class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {
        public final WordQuizLessonActivity activity = WordQuizLessonActivity.this;

        @Override
        @NonNull
        public final UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_lesson, parent, false);
            return new UnitViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
            WordGroup group = groups.get(position);

            // The tag is cleared on each bind because holders are reused and this screen leaves
            // the tag empty.
            holder.tagView.setText("");
            holder.contentView.setText("第" + group.lesson + "课");

            // For lesson 3 the key is "第3课"; a lesson with no stored level gets 0 stars.
            String key = "第" + group.lesson + "课";
            MasteryTracker.MasteryLevel ml = progressMap.get(key);
            int starCount = ml != null ? ml.level : 0;
            StudyUtils.bindMasteryCard(holder.itemView, holder.starsView, holder.contentView, starCount);
            holder.starsView.setVisibility(View.VISIBLE);

            // A new listener is made on each bind so that it carries this holder's current
            // position, together with the code 20.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 20));
        }

        @Override
        public final int getItemCount() {
            return groups.size();
        }

        public final class UnitViewHolder extends RecyclerView.ViewHolder {
            public final TextView tagView;
            public final TextView contentView;
            public final TextView starsView;

            public UnitViewHolder(@NonNull View itemView) {
                super(itemView);
                tagView = itemView.findViewById(R.id.tv_unit_tag);
                contentView = itemView.findViewById(R.id.tv_content);
                starsView = itemView.findViewById(R.id.tv_stars);
            }

        }
    }
}
