/*
 * Lists the units of one book as a two-column grid for one quiz mode, alongside a card with the
 * number of stored mistakes for that mode. onCreate loads the book named in the intent and builds
 * the list. onResume re-reads the mistake count and the per-unit mastery levels each time the
 * screen returns, then redraws the grid. Each card shows its unit title and stored level, and a
 * click passes the unit's position to ClickHandler.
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
import com.melvovex.studybox.repository.WordRepository;

import java.util.HashMap;

import app.click.ClickHandler;
import app.listeners.ActionClickListener;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;

public class EnglishWordQuizUnitActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE = 0;

    public int bookType = 0;
    public int mode = DEFAULT_MODE;
    public UnitAdapter unitAdapter;
    public View mistakeCard;
    public TextView mistakeCountText;
    /**
     * Keyed by the full unit title as getUnitTitle returns it, and replaced as a whole in
     * onResume.
     */
    public HashMap<String, MasteryTracker.MasteryLevel> progressByUnit = new HashMap<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_word_quiz_unit);

        mode = getIntent().getIntExtra("extra_mode", DEFAULT_MODE);
        bookType = getIntent().getIntExtra("book_type", 0);
        // Loaded before the adapter is built, because the adapter fixes unitCount from the loaded
        // book when it is created.
        WordRepository.loadBook(this, bookType);
        ActivityUiHelper.setTitleBar(this, "单词闯关");

        TextView heading = findViewById(R.id.tv_section_title);
        heading.setText(EnglishWordQuizActivity.MODE_TITLES[mode]);

        mistakeCard = findViewById(R.id.card_mistake);
        mistakeCountText = findViewById(R.id.tv_mistake_count);
        // The 6 is passed unchanged to ActionClickListener.
        mistakeCard.setOnClickListener(new ActionClickListener(this, 6));

        RecyclerView recyclerView = findViewById(R.id.recycler_units);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        unitAdapter = new UnitAdapter();
        recyclerView.setAdapter(unitAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Uses the same mode title string as the quiz screen, so counts and levels match what that
        // screen stored. Zero mistakes leaves the badge empty.
        int count = MistakeStore.getMistakes(this, "ENGLISH", EnglishWordQuizActivity.modeTitle(mode)).size();
        mistakeCountText.setText(count > 0 ? String.valueOf(count) : "");
        progressByUnit = MasteryTracker.getMasteryLevels(this, "ENGLISH", EnglishWordQuizActivity.modeTitle(mode));
        if (unitAdapter != null) {
            // Needed because progressByUnit is now a new map, and already bound cards keep their
            // old stars until rebound.
            unitAdapter.notifyDataSetChanged();
        }
    }

    // ── 关卡列表适配器 ─────────────────────────────────────────
    public final class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {
        public final EnglishWordQuizUnitActivity activity = EnglishWordQuizUnitActivity.this;
        /**
         * Read once when the adapter is created, so a later change of the loaded book does not
         * change the item count.
         */
        public final int unitCount = WordRepository.getUnitCount();

        @NonNull
        @Override
        public final UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_spelling_unit, parent, false);
            return new UnitViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
            String unitTitle = WordRepository.getUnitTitle(position);
            // "Unit 3" shows as "3", and titles without that prefix show unchanged; the mastery
            // lookup below still uses the full title.
            holder.titleText.setText(unitTitle.startsWith("Unit ") ? unitTitle.substring(5) : unitTitle);
            MasteryTracker.MasteryLevel ml = progressByUnit.get(unitTitle);
            // Units with no stored record show level 0.
            int level = ml == null ? 0 : ml.level;
            StudyUtils.bindMasteryCard(holder.itemView, holder.starsText, holder.titleText, level);
            // The listener is set on every bind because holders are reused for other positions;
            // the 14 is passed unchanged.
            holder.itemView.setOnClickListener(new ClickHandler(this, position, 14));
        }

        @Override
        public final int getItemCount() {
            return unitCount;
        }

        public final class UnitViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleText;
            public final TextView starsText;

            public UnitViewHolder(@NonNull View view) {
                super(view);
                titleText = view.findViewById(R.id.tv_content);
                starsText = view.findViewById(R.id.tv_stars);
            }
        }
    }
}
