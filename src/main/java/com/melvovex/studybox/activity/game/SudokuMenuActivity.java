/*
 * Shows a single-column menu of three Sudoku sizes. onCreate sets the layout and title, then gives
 * a RecyclerView a one-span GridLayoutManager and a LevelAdapter. The adapter reads parallel
 * arrays by row position to fill each inflated row, tints its icon and attaches a ClickHandler
 * that receives the adapter, the position and the code 23.
 */
package com.melvovex.studybox.activity.game;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import app.click.ClickHandler;
import app.util.ActivityUiHelper;

public class SudokuMenuActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sudoku_menu);
        ActivityUiHelper.setTitleBar(this, "趣味数独");

        RecyclerView recycler = findViewById(R.id.recycler_groups);
        // A span count of 1 makes the grid lay rows out as one vertical column.
        recycler.setLayoutManager(new GridLayoutManager(this,1));
        recycler.setAdapter(new LevelAdapter());
    }


    public final class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {
        /**
         * Public reference to the enclosing activity, reachable from anything that is handed this
         * adapter.
         */
        public final SudokuMenuActivity activity = SudokuMenuActivity.this;
        /**
         * The length of sizes sets the row count, so titles, desc, tags and colors must each have
         * at least as many entries, or onBindViewHolder throws ArrayIndexOutOfBoundsException.
         * Index 2 across all arrays describes the same level: size 9, its title, its tag and the
         * third colour.
         */
        public int[] sizes = {4,6,9};
        public String[] titles = {"4 × 4 迷你数独","6 × 6 进阶数独","9 × 9 标准数独"};
        public String[] desc = {"入门首选 · 轻松简单","难度适中 · 挑战脑力","经典玩法 · 逻辑巅峰"};
        public String[] tags = {"入门","进阶","标准"};
        /**
         * ARGB values with alpha 0xFF, so each tint is fully opaque.
         */
        public int[] colors = {0xFF4E8A63,0xFF2F88A0,0xFFB08A3E};

        @NonNull
        @Override
        public final LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sudoku_level, parent, false);
            return new LevelViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {
            holder.tvTitle.setText(titles[position]);
            holder.tvDesc.setText(desc[position]);
            holder.tvTag.setText(tags[position]);

            // Recycled rows are retinted on every bind, so a reused view never keeps another row's
            // colour.
            holder.icon.setBackgroundTintList(ColorStateList.valueOf(colors[position]));

            // A fresh listener is set on each bind so that a recycled view carries its current
            // position, not the one it was first bound with.
            holder.itemView.setOnClickListener(new ClickHandler(this, position, 23));
        }

        @Override
        public final int getItemCount() {
            // Returns 3 with the arrays as declared.
            return sizes.length;
        }

        public final class LevelViewHolder extends RecyclerView.ViewHolder{
            public ImageView icon;
            public TextView tvTitle, tvDesc, tvTag;

            public LevelViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.tv_level_icon);
                tvTitle = itemView.findViewById(R.id.tv_level_title);
                tvDesc = itemView.findViewById(R.id.tv_level_desc);
                tvTag = itemView.findViewById(R.id.tv_level_tag);
            }
        }
    }
}
