/*
 * Shows the units of one word book as a two-column grid for the "英语快刀手" game. The book comes from
 * the "book_type" extra (default 0) and is loaded before the adapter is created. Because the
 * adapter reads WordRepository's unit count once when it is built, it sees the loaded book. The
 * layout is a shared menu layout, so the mistake card is hidden and the section title is
 * relabelled, each only if that view exists. Cell taps are handled by a ClickHandler built from
 * the adapter and the cell position.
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

import app.click.ClickHandler;
import app.util.ActivityUiHelper;

public class SlasherMenuActivity extends AppCompatActivity {

    public int bookType = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spelling_menu);

        ActivityUiHelper.setTitleBar(this, "英语快刀手");

        bookType = getIntent().getIntExtra("book_type", 0);
        // Must run before the adapter is created; the adapter's unit count and titles come from
        // whichever book is loaded.
        WordRepository.loadBook(this, bookType);

        View cardMistake = findViewById(R.id.card_mistake);
        // The null check lets the screen work with layouts that have no mistake card.
        if (cardMistake != null) cardMistake.setVisibility(View.GONE);

        TextView tvSectionTitle = findViewById(R.id.tv_section_title);
        if (tvSectionTitle != null) tvSectionTitle.setText("选择单元");

        RecyclerView recyclerView = findViewById(R.id.recycler_levels);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new LevelAdapter());
    }

    public final class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {
        public final SlasherMenuActivity activity = SlasherMenuActivity.this;

        /**
         * Read once at construction, so the grid size stays fixed even if a different book is
         * loaded later.
         */
        public final int levelCount = WordRepository.getUnitCount();

        @NonNull
        @Override
        public final LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_spelling_unit, parent, false);
            return new LevelViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {
            String title = WordRepository.getUnitTitle(position);
            // Strips a leading "Unit " so a cell shows just the rest: "Unit 3" becomes "3", and
            // other titles stay as they are.
            holder.textView.setText(title.startsWith("Unit ") ? title.substring(5) : title);

            // A fresh handler is bound per position, so a recycled cell never keeps an earlier
            // unit's position.
            holder.itemView.setOnClickListener(new ClickHandler(this, position, 17));
        }

        @Override
        public final int getItemCount() {
            return levelCount;
        }

        public final class LevelViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;

            public LevelViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_content);
            }
        }
    }
}
