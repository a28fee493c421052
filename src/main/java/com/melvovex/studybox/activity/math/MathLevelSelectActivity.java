/*
 * Presents arithmetic drill levels as a two-column grid of tiles, one for each ArithmeticTopic in
 * a fixed list, plus a mistake card whose badge shows how many problem records are stored.
 * onCreate shows the card and builds the grid, while onResume reloads the count each time the
 * screen returns, since records may have changed elsewhere. Each tile passes its topic and the
 * adapter to a shared click listener.
 */
package com.melvovex.studybox.activity.math;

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

import app.listeners.ActionClickListener;
import app.listeners.MultiActionClickListener;
import app.quiz2.ProblemStore;
import math.topic.ArithmeticTopic;
import app.util.ActivityUiHelper;

// 口算特训：关卡网格 + 错题重做入口（复用 game_group 布局）。
public class MathLevelSelectActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG =  0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_group);
        ActivityUiHelper.setTitleBar(this, "口算特训");

        // Made visible explicitly so this screen shows the mistake entry whatever the shared
        // layout's default is.
        View card = findViewById(R.id.card_mistake);
        card.setVisibility(View.VISIBLE);
        card.setOnClickListener(new ActionClickListener(this, 15 ));

        RecyclerView rv = findViewById(R.id.recycler_groups);
        // Two tiles per row.
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        rv.setAdapter(new LevelAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is left blank rather than showing 0 when no records exist; three records show
        // "3".
        TextView count = findViewById(R.id.tv_mistake_count);
        int n = ProblemStore.loadRecords(this).size();
        count.setText(n > 0 ? String.valueOf(n) : "");
    }

    public final class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelHolder> {

        /**
         * Direct reference to the enclosing activity, reachable through the adapter handed to each
         * tile listener.
         */
        public final MathLevelSelectActivity activity = MathLevelSelectActivity.this;

        /**
         * Array order is tile order on the grid, left to right then down; getItemCount and
         * onBindViewHolder both index this array, so a new level needs only a new entry.
         */
        public ArithmeticTopic[] levelTypes = {
                ArithmeticTopic.ADD_10,           // 10以内加法
                ArithmeticTopic.SUB_10,           // 10以内减法
                ArithmeticTopic.MAKE_TEN_BASIC,   // 凑十法基础
                ArithmeticTopic.BREAK_TEN_BASIC,  // 破十法基础
                ArithmeticTopic.ADD_20,           // 20以内加法
                ArithmeticTopic.SUB_20,           // 20以内减法
                ArithmeticTopic.MAKE_TEN_ADV,     // 凑十法进阶
                ArithmeticTopic.BREAK_TEN_ADV,    // 破十法进阶
                ArithmeticTopic.ADD_100,          // 100以内加法
                ArithmeticTopic.SUB_100,          // 100以内减法
                ArithmeticTopic.FILL_BLANK,       // 填空模式
                ArithmeticTopic.MIXED,            // 混合口算
                ArithmeticTopic.MIXED_ADVANCED,   // 混合口算进阶
                ArithmeticTopic.SERIES,
        };

        @Override
        public int getItemCount() {
            return levelTypes.length;
        }

        public final class LevelHolder extends RecyclerView.ViewHolder {
            public TextView labelView;
            public LevelHolder(View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.tv_content);
            }
        }

        @NonNull
        @Override
        public LevelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LevelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tile, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LevelHolder holder, int position) {
            ArithmeticTopic type = levelTypes[position];
            // Each tile shows the topic label on the white button background, and its click
            // listener receives this adapter and the topic.
            holder.labelView.setText(type.label);
            holder.labelView.setBackgroundResource(R.drawable.bg_white_button);
            holder.itemView.setOnClickListener(new MultiActionClickListener(29, this, type));
        }

    }
}
