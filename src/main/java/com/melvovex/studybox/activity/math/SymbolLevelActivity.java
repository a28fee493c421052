/*
 * Shows every `ComparisonTopic` as a tile in a two-column grid. It reuses the game-group layout
 * with its mistake card hidden. The inner adapter binds each topic's label and attaches an
 * `ActionClickListener` that is given code 2, the adapter itself and the bound topic.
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

import app.quiz.ActionClickListener;
import math.topic.ComparisonTopic;
import app.util.ActivityUiHelper;

public class SymbolLevelActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_group);

        // 1. 初始化标题栏
        ActivityUiHelper.setTitleBar(this, "符号达人");

        // 2. 隐藏错题卡片
        findViewById(R.id.card_mistake).setVisibility(View.GONE);

        // 3. 初始化 RecyclerView
        RecyclerView recyclerView = findViewById(R.id.recycler_groups);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new SymbolLevelAdapter());
    }

    /**
     * 内部适配器：以两列网格列出全部符号题型
     */
    public final class SymbolLevelAdapter extends RecyclerView.Adapter<SymbolLevelAdapter.SymbolTileHolder> {

        public final SymbolLevelActivity activity = SymbolLevelActivity.this;

        /**
         * Taken from `values()` once per adapter, so the item count and positions follow the
         * enum's declaration order.
         */
        public ComparisonTopic[] types = ComparisonTopic.values();

        @NonNull @Override
        public SymbolTileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tile, parent, false);
            return new SymbolTileHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SymbolTileHolder holder, int position) {
            ComparisonTopic type = types[position];
            holder.label.setText(type.label);

            // The background is set on every bind, so each tile has the white button look whatever
            // it showed before recycling.
            holder.label.setBackgroundResource(R.drawable.bg_white_button);

            // The listener receives the adapter, not the activity, together with the topic at this
            // position.
            holder.itemView.setOnClickListener(new ActionClickListener(2, this, type));
        }

        @Override
        public int getItemCount() { return types.length; }

        public final class SymbolTileHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public SymbolTileHolder(@NonNull View itemView) {
                super(itemView);
                // Requires `item_tile` to contain a `TextView` with id `tv_content`.
                label = itemView.findViewById(R.id.tv_content);
            }
        }
    }
}
