/*
 * Shows one letter-quiz mode as a two-column grid of groups, each of up to ten items. The mode
 * comes from the "extra_quiz" intent extra and is clamped to 0–2. Mode 2 counts its groups from
 * LetterQuizRepository facts, and the other modes count them from LetterRepository letter pairs. A
 * sequential/random order toggle is stored under "random_order" in the "english_letter_prefs"
 * preferences and restyled whenever it changes. The mistake count on the mistake card is re-read
 * from MistakeStore on every resume, so it reflects quizzes finished in between.
 */
package com.melvovex.studybox.activity.English;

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
import com.melvovex.studybox.repository.LetterQuizRepository;
import com.melvovex.studybox.repository.LetterRepository;

import app.click.ClickHandler;
import app.click.LetterQuizUnitClickListener;

import app.study.MistakeStore;

import app.util.ActivityUiHelper;

public class LetterQuizUnitActivity extends AppCompatActivity {
    public static final int DEFAULT_POSITION = 0;

    /**
     * Index into LetterQuizRepository.modeTitles and the key for the MistakeStore lookup. After
     * onCreate's clamp it is always 0, 1 or 2.
     */
    public int quizType = DEFAULT_POSITION;
    /**
     * Mirrors the stored "random_order" preference. It is loaded in onCreate and changed only
     * through setRandomOrder, which also saves it.
     */
    public boolean randomOrder = false;
    public View orderModeRow;
    public TextView seqButton, randomButton, mistakeCountView;

    /**
     * Mode 2 switches the labels, the group count and each group's item count from letters to
     * facts, and it hides the order row.
     */
    public final boolean isCommonMode() {
        return this.quizType == 2;
    }

    public final void setRandomOrder(boolean enabled) {
        // Returning when the value is unchanged avoids both a redundant preference write and a
        // restyle.
        if (this.randomOrder == enabled) return;
        this.randomOrder = enabled;
        // apply() writes the preference asynchronously, so the in-memory field is the value to
        // read afterwards.
        getSharedPreferences("english_letter_prefs", MODE_PRIVATE).edit().putBoolean("random_order", this.randomOrder).apply();
        // Both tabs are restyled from the one flag, so exactly one of them shows the selected
        // background. Each button is null-checked because onCreate only assigns them from
        // findViewById.
        TextView seq = this.seqButton;
        boolean sequential = !this.randomOrder;
        if (seq != null) {
            seq.setBackgroundResource(sequential ? R.drawable.bg_quiz_tab_selected : R.drawable.bg_quiz_tab_normal);
            seq.setTextColor(sequential ? -1 : -7701931);
        }
        TextView random = this.randomButton;
        boolean shuffled = this.randomOrder;
        if (random != null) {
            random.setBackgroundResource(shuffled ? R.drawable.bg_quiz_tab_selected : R.drawable.bg_quiz_tab_normal);
            random.setTextColor(shuffled ? -1 : -7701931);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_phrase_quiz_unit);

        this.quizType = getIntent().getIntExtra("extra_quiz", DEFAULT_POSITION);
        // A missing extra gives 0, and any other value outside 0–2 is reset to 0 before it indexes
        // modeTitles on the next line, where an out-of-range index would throw.
        if (this.quizType < 0 || this.quizType >= 3) this.quizType = DEFAULT_POSITION;

        ActivityUiHelper.setTitleBar(this, LetterQuizRepository.modeTitles[this.quizType]);

        TextView tv1 = (TextView) findViewById(R.id.tv_section_title);
        if (tv1 != null) {
            tv1.setText(isCommonMode() ? "字母常识" : "A - Z 字母");
        }

        TextView tv2 = (TextView) findViewById(R.id.tv_list_label);
        if (tv2 != null) {
            tv2.setText(isCommonMode() ? "选择关卡（每关 10 题）" : "选择关卡（每关 10 个字母）");
        }

        View mistakeCard = findViewById(R.id.card_mistake);
        mistakeCountView = findViewById(R.id.tv_mistake_count);
        mistakeCard.setOnClickListener(new LetterQuizUnitClickListener(this, DEFAULT_POSITION));

        // The saved order is read before the tabs are styled, so the first drawn state matches the
        // stored choice, which defaults to sequential.
        this.randomOrder = getSharedPreferences("english_letter_prefs", MODE_PRIVATE).getBoolean("random_order", false);
        this.orderModeRow = findViewById(R.id.row_order_mode);
        this.seqButton = findViewById(R.id.btn_order_seq);
        this.randomButton = findViewById(R.id.btn_order_random);
        // The toggle is wired and styled only when all three views exist in the layout. The row is
        // hidden in mode 2 and shown otherwise.
        if (this.orderModeRow != null && this.seqButton != null && this.randomButton != null) {
            this.orderModeRow.setVisibility(isCommonMode() ? View.GONE : View.VISIBLE);

            this.seqButton.setOnClickListener(new LetterQuizUnitClickListener(this, 1));
            this.randomButton.setOnClickListener(new LetterQuizUnitClickListener(this, 2));
            TextView seq = this.seqButton;
            boolean sequential = !this.randomOrder;
            if (seq != null) {
                seq.setBackgroundResource(sequential ? R.drawable.bg_quiz_tab_selected : R.drawable.bg_quiz_tab_normal);
                seq.setTextColor(sequential ? -1 : -7701931);
            }
            TextView random = this.randomButton;
            boolean shuffled = this.randomOrder;
            if (random != null) {
                random.setBackgroundResource(shuffled ? R.drawable.bg_quiz_tab_selected : R.drawable.bg_quiz_tab_normal);
                random.setTextColor(shuffled ? -1 : -7701931);
            }
        }
        RecyclerView recycler = findViewById(R.id.recycler_units);
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter computes its group count once, here at creation. Data that changes later is
        // not reflected until the activity is recreated.
        recycler.setAdapter(new GroupAdapter());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The count is taken in onResume rather than onCreate so that returning from a quiz
        // refreshes it. The mode title from LetterQuizActivity.quizModeTitle selects which mistake
        // list is read.
        int wrongCount = MistakeStore.getMistakes(this, "ENGLISH", LetterQuizActivity.quizModeTitle(this.quizType)).size();
        if (this.mistakeCountView != null) {
            // A zero count shows blank text instead of "0".
            this.mistakeCountView.setText(wrongCount > 0 ? String.valueOf(wrongCount) : "");
        }
    }

    /**
     * One cell per group of up to ten items. The group total is fixed in the constructor, while
     * each cell's item count is fetched when it is bound.
     */
    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        public final LetterQuizUnitActivity activity = LetterQuizUnitActivity.this;
        public final int pageCount;

        public final class GroupViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView subtitleView;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                this.titleView = itemView.findViewById(R.id.tv_content);
                this.subtitleView = itemView.findViewById(R.id.tv_sub);
            }
        }

        public GroupAdapter() {
            int total;
            // Ten items per group, rounded up
            if (isCommonMode()) {
                total = LetterQuizRepository.loadFacts(LetterQuizUnitActivity.this).size();
                // For example, 26 items give (26 + 9) / 10 = 3 groups, and an empty list gives 0
                // groups.
                this.pageCount = total > 0 ? ((total + 10) - 1) / 10 : DEFAULT_POSITION;
                // The early return keeps the letter-pair count from running in mode 2. It also
                // means pageCount is assigned exactly once on each path.
                return;
            }
            total = LetterRepository.buildLetterPairs().size();
            this.pageCount = total > 0 ? ((total + 10) - 1) / 10 : DEFAULT_POSITION;
        }

        @Override
        @NonNull
        public final GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phrase_unit, parent, false));
        }

        @Override
        public final void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            // Positions are 0-based, so position 0 is titled as group 1.
            holder.titleView.setText(new StringBuilder().append("第 ").append(position + 1).append(" 组").toString());
            // The size comes from the page itself, so a final partial group shows its real count.
            // For example, the third of three groups over 26 items shows 6.
            int itemCount = isCommonMode() ? LetterQuizRepository.loadFactPage(LetterQuizUnitActivity.this, position).size() : LetterQuizRepository.loadLetterPage(position, false).size();
            holder.subtitleView.setText((isCommonMode() ? new StringBuilder().append(itemCount).append(" 题") : new StringBuilder().append(itemCount).append(" 个字母")).toString());
            holder.itemView.setOnClickListener(new ClickHandler(this, position, 16));
        }

        @Override
        public final int getItemCount() {
            return this.pageCount;
        }
    }
}
