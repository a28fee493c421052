/*
 * Entry page for the multiplication topics. It reuses the game-group layout, hides that layout's
 * mistake card, and lists five tiles in a single column. LevelAdapter keeps the tile titles and
 * their ArithmeticTopic values in two parallel arrays indexed by adapter position. Each tile's
 * click is given to a ClickHandler built with the adapter, that position and the number 26; the
 * adapter exposes the arrays and the outer activity as public fields.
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

import app.click.ClickHandler;

import app.util.ActivityUiHelper;

import math.topic.ArithmeticTopic;

/** 乘法口诀入口页 */
public class MultiLevelActivity extends AppCompatActivity {

    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_game_group);

        ActivityUiHelper.setTitleBar(this, "乘法口诀");

        // 隐藏顶部错题卡片
        findViewById (R.id.card_mistake).setVisibility (View.GONE);

        RecyclerView recycler = findViewById (R.id.recycler_groups);
        // A span count of 1 lays the grid out as one vertical column of tiles.
        recycler.setLayoutManager (new GridLayoutManager (this, 1));
        recycler.setAdapter (new LevelAdapter ());
    }

    public final class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.TileViewHolder> {

        public final MultiLevelActivity activity = MultiLevelActivity.this;

        /**
         * getItemCount counts only titles. The two arrays must keep the same length and order, or
         * a position would get no topic or the wrong topic.
         */
        public String[] titles = {"口诀记忆卡", "乘法特训", "填口诀", "乘法逆运算", "初识除法"};

        // 与 titles 一一对应；口诀记忆卡没有题型
        public ArithmeticTopic[] types = {null, ArithmeticTopic.MULTI_DRILL, ArithmeticTopic.MULTI_FILL, ArithmeticTopic.MULTI_REVERSE, ArithmeticTopic.DIVISION_BASIC};

        @Override
        public final int getItemCount () {
            return titles.length;
        }

        @NonNull
        @Override
        public final TileViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from (parent.getContext ()).inflate (R.layout.item_tile, parent, false);
            return new TileViewHolder (v);
        }

        @Override
        public final void onBindViewHolder (@NonNull TileViewHolder h, int pos) {
            h.label.setText (titles[pos]);
            // The background is set again on every bind, so a recycled view gets the same look as
            // a new one.
            h.label.setBackgroundResource (R.drawable.bg_white_button);

            // The position is captured when the view is bound and passed with the adapter, which
            // gives the handler access to titles[pos], types[pos] and the activity.
            h.itemView.setOnClickListener (new ClickHandler (this, pos, 26));
        }

        public final class TileViewHolder extends RecyclerView.ViewHolder {
            public TextView label;

            public TileViewHolder (View itemView) {
                super (itemView);
                label = itemView.findViewById (R.id.tv_content);
            }
        }
    }

}
