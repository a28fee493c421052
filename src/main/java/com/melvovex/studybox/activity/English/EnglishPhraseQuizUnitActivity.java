/*
 * Lists the practice units for one phrase group, or for every category when the mode is 6. It
 * reads the mode and group from its intent, loads the phrases and finishes at once when there are
 * none. It then shows a section title, a mistake card and a two-column grid with one card per ten
 * phrases. The mistake count is read again in each onResume, so it reflects mistakes added
 * elsewhere while this screen was hidden.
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
import com.melvovex.studybox.repository.EnglishPhraseQuizRepository;
import com.melvovex.studybox.repository.EnglishPhraseRepository;

import java.util.ArrayList;

import app.click.ClickHandler;
import app.listeners.ActionClickListener;
import app.study.MistakeStore;

import app.util.ActivityUiHelper;

/**
 * Unit browser for one grouping of phrases.
 *
 * Shows the mistake entry, the section title and a grid of unit cards, one card per ten phrases.
 */
public class EnglishPhraseQuizUnitActivity extends AppCompatActivity {

    /**
     * Practice type 0 to 6, used both as an index into the title array and to pick the mistake
     * label.
     */
    public int mode = 0;
    public int groupMode = 0;
    public String groupKey = "";
    public String title = "";
    public ArrayList<EnglishPhraseRepository.Item> phrases = new ArrayList<>();

    public TextView mistakeCountView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_phrase_quiz_unit);

        Intent intent = getIntent();
        mode = intent.getIntExtra(EXTRA_MODE, 0);
        // Out-of-range values fall back to 0, so indexing MODE_TITLES later cannot go past its
        // seven entries, e.g. an extra of 9 becomes 0.
        if (mode < 0 || mode >= 7) mode = 0;
        groupMode = intent.getIntExtra(EXTRA_GROUP_MODE, 0);
        groupKey = intent.getStringExtra(EXTRA_GROUP_KEY);

        // Mode 6 practises phrases from every category.
        boolean allMode = mode == 6;
        title = allMode ? "全部分类"
                : EnglishPhraseQuizRepository.titleOf(this, groupKey);

        ActivityUiHelper.setTitleBar(this, EnglishPhraseQuizActivity.MODE_TITLES[mode]);

        // The list is built before any view setup, since an empty result ends the screen.
        phrases = allMode ? EnglishPhraseQuizRepository.collectItems(this)
                          : EnglishPhraseQuizRepository.itemsForKey(this, groupKey);
        // The return after finish stops the rest of onCreate from running on a screen that is
        // closing.
        if (phrases.isEmpty()) {
            Toast.makeText(this, "这个分组还没有句型哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TextView sectionTitle = findViewById(R.id.tv_section_title);
        if (sectionTitle != null) {
            sectionTitle.setText(TextUtils.isEmpty(title) ? "全部句型" : title);
        }
        TextView listLabel = findViewById(R.id.tv_list_label);
        if (listLabel != null) listLabel.setText("选择关卡");

        View mistakeCard = findViewById(R.id.card_mistake);
        mistakeCountView = findViewById(R.id.tv_mistake_count);
        // The mistake card's listener gets this activity and the code 5.
        mistakeCard.setOnClickListener(new ActionClickListener(this, 5));

        RecyclerView unitRecycler = findViewById(R.id.recycler_units);
        unitRecycler.setLayoutManager(new GridLayoutManager(this, GAP_COLUMN_COUNT));
        unitRecycler.setAdapter(new QuizUnitAdapter());
    }

    @Override
    public final void onResume() {
        super.onResume();
        String label = EnglishPhraseQuizActivity.modeLabel(mode);
        // Mistakes are stored per subject and per mode label, so each practice type keeps its own
        // count.
        int mistakeCount = MistakeStore.getMistakes(this, "ENGLISH", label).size();
        if (mistakeCountView != null) {
            // A count of zero shows as blank rather than "0".
            mistakeCountView.setText(mistakeCount > 0 ? String.valueOf(mistakeCount) : "");
        }
    }

    public final class QuizUnitAdapter
            extends RecyclerView.Adapter<QuizUnitAdapter.QuizUnitViewHolder> {
        public final EnglishPhraseQuizUnitActivity activity = EnglishPhraseQuizUnitActivity.this;
        // One card per ten phrases, rounding up.
        public final int groupCount;
        public QuizUnitAdapter() {
            int total = phrases.size();
            // Ceiling division by ten, e.g. 25 phrases gives (25 + 9) / 10 = 3 cards and 30 gives
            // 3; it is fixed when the adapter is built.
            groupCount = total <= 0 ? 0 : ((total + 10 - 1) / 10);
        }

        @NonNull
        @Override
        public QuizUnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_phrase_unit, parent, false);
            return new QuizUnitViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull QuizUnitViewHolder holder, int position) {
            // Cards are numbered from 1 for display while positions start at 0.
            holder.titleView.setText("第 " + (position + 1) + " 组");
            // The sentence count is the size of the repository's slice for this card index, so the
            // last card can show fewer than ten.
            int pageSize = EnglishPhraseQuizRepository.levelItems(phrases, position).size();
            holder.countView.setText(pageSize + " 句");
            // Each card's listener gets the adapter, its position and the code 12.
            holder.itemView.setOnClickListener(new ClickHandler(this, position, 12));
        }

        @Override
        public int getItemCount() {
            return groupCount;
        }

        public final class QuizUnitViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView countView;

            public QuizUnitViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_content);
                countView = itemView.findViewById(R.id.tv_sub);
            }
        }
    }

    public static final String EXTRA_MODE = "extra_mode";
    /**
     * These two key strings equal the ones the practice menu uses, so the group mode and key it
     * sends are read here.
     */
    public static final String EXTRA_GROUP_KEY = "extra_group_key";
    public static final String EXTRA_GROUP_MODE = "extra_group_mode";

    /** Grid column count for the unit list. */
    private static final int GAP_COLUMN_COUNT = 2;
}
