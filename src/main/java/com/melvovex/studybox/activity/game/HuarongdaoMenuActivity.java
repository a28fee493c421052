/*
 * Shows the puzzle's level menu as a two-column grid of five difficulty cards, one per board size,
 * reusing the sudoku menu and card layouts. The inner adapter keeps parallel arrays indexed by
 * list position. Binding fills each card from those arrays and attaches a ClickHandler built from
 * the adapter, the position and the code 20.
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

public class HuarongdaoMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sudoku_menu);
        ActivityUiHelper.setTitleBar(this, "数字华容道");

        RecyclerView recyclerView = findViewById(R.id.recycler_groups);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new HuarongdaoLevelAdapter());
    }

    /**
     * getItemCount uses gridSizes.length while binding indexes titles, descriptions, tags and
     * tintColors by the same position. All five arrays must therefore keep equal length and
     * matching order; index 3, for example, pairs size 6 with "6 × 6".
     */
    public final class HuarongdaoLevelAdapter extends RecyclerView.Adapter<HuarongdaoLevelAdapter.LevelViewHolder> {
        public final HuarongdaoMenuActivity activity = HuarongdaoMenuActivity.this;

        public final int[] gridSizes = {3, 4, 5, 6, 8};
        public final String[] titles = {"3 × 3", "4 × 4", "5 × 5", "6 × 6", "8 × 8"};
        public final String[] descriptions = {"萌新 · 适合入门", "经典 · 标准难度", "高手 · 脑力进阶", "大师 · 极限烧脑", "地狱 · 膜拜大神"};
        public final String[] tags = {"入门", "经典", "高手", "大师", "地狱"};
        /**
         * Opaque ARGB colors, with alpha 0xFF, applied as the icon's background tint.
         */
        public final int[] tintColors = {0xFF4E8A63, 0xFF2F88A0, 0xFFB08A3E, 0xFFC0503F, 0xFF7A3B3B};

        @NonNull
        @Override
        public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sudoku_level, parent, false);
            return new LevelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {
            holder.titleView.setText(titles[position]);
            holder.descView.setText(descriptions[position]);
            holder.tagView.setText(tags[position]);
            holder.icon.setBackgroundTintList(ColorStateList.valueOf(tintColors[position]));
            // A new listener on each bind carries this card's current position, so a recycled view
            // never keeps the position of the card it showed before.
            holder.itemView.setOnClickListener(new ClickHandler(this, position, 20));
        }

        @Override
        public int getItemCount() {
            return gridSizes.length;
        }

        public final class LevelViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView titleView;
            public TextView descView;
            public TextView tagView;

            public LevelViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.tv_level_icon);
                titleView = itemView.findViewById(R.id.tv_level_title);
                descView = itemView.findViewById(R.id.tv_level_desc);
                tagView = itemView.findViewById(R.id.tv_level_tag);
            }
        }
    }
}
