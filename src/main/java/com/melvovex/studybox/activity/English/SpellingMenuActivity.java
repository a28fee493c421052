/*
 * Shows the units of the loaded book as a two-column grid for one spelling mode, each card with
 * its star level, plus a card showing how many mistake words that mode has. onCreate reads the
 * mode and book from the intent, loads the book and attaches the adapter. onResume reloads the
 * star map and the mistake count, both keyed by SpellingGameActivity.modeTitle(mode), so the menu
 * is up to date each time the screen returns to the front.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;
import android.text.TextUtils;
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

import app.listeners.ActionClickListener;

import app.click.ClickHandler;

import app.study.MasteryTracker;

import app.stats.StudyUtils;

import app.util.ActivityUiHelper;

import java.util.HashMap;

/** 单词拼写：本册单元概览 */
public class SpellingMenuActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX;
    public int bookType = 0;
    public int mode = 3;
    /**
     * Keyed by the full unit title, "Unit " prefix included.
     */
    public HashMap<String, MasteryTracker.MasteryLevel> starMap = new HashMap<>();
    public UnitAdapter unitAdapter;

    public TextView mistakeCountView;

    static {
        DEFAULT_INDEX = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spelling_menu);
        mode = getIntent().getIntExtra("extra_mode", 3);
        bookType = getIntent().getIntExtra("book_type", 1);
        String title = SpellingGameActivity.modeNames[mode];
        // An empty name, as for mode 0, falls back to the plain word-spelling title.
        if (TextUtils.isEmpty(title)) title = "单词拼写";
        ActivityUiHelper.setTitleBar(this, title);

        TextView sectionTitle = findViewById(R.id.tv_section_title);
        if (sectionTitle != null) sectionTitle.setText(title);

        WordRepository.loadBook(this, bookType);

        View card = findViewById(R.id.card_mistake);
        mistakeCountView = findViewById(R.id.tv_mistake_count);
        card.setOnClickListener(new ActionClickListener(this, 10));

        RecyclerView rv = findViewById(R.id.recycler_levels);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        unitAdapter = new UnitAdapter();
        rv.setAdapter(unitAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        starMap = MasteryTracker.getMasteryLevels(this, "ENGLISH", SpellingGameActivity.modeTitle(mode));
        // Rebinding every card picks up any stars earned since the last resume.
        if (unitAdapter != null) unitAdapter.notifyDataSetChanged();
        final int mistakeCount = StudyUtils.mistakeWords(this, SpellingGameActivity.modeTitle(mode)).size();
        // A count of zero shows as blank rather than "0".
        if (mistakeCountView != null) mistakeCountView.setText(mistakeCount > 0 ? String.valueOf(mistakeCount) : "");
    }

    public final class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {
        public final SpellingMenuActivity activity = SpellingMenuActivity.this;
        /**
         * Read once when the adapter is built, after onCreate has loaded the book.
         */
        public final int unitCount = WordRepository.getUnitCount();

        @NonNull @Override
        public UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spelling_unit, parent, false);
            return new UnitViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
            String unitTitle = WordRepository.getUnitTitle(position);
            // Only the display drops a leading "Unit ", e.g. "Unit 3" shows as "3"; the star
            // lookup below still uses the full title.
            if (unitTitle.startsWith("Unit ")) unitTitle = unitTitle.substring(5);
            holder.titleView.setText(unitTitle);
            MasteryTracker.MasteryLevel mastery = starMap.get(WordRepository.getUnitTitle(position));
            // A unit with no stored mastery shows zero stars.
            final int starCount = mastery == null ? 0 : mastery.level;
            StudyUtils.bindMasteryCard(holder.itemView, holder.starsView, holder.titleView, starCount);
            holder.starsView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new ClickHandler(this, position, 18));
        }

        @Override
        public int getItemCount() {
            return unitCount;
        }


        public final class UnitViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView starsView;

            public UnitViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_content);
                starsView = itemView.findViewById(R.id.tv_stars);
            }
        }
    }

}
