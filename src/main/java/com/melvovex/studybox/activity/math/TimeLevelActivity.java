/*
 * Lists every ClockTopic as a tile in a single-column RecyclerView, reusing the group-selection
 * layout with its mistake card hidden. Tapping a tile passes the adapter and that tile's topic to
 * an ActionClickListener, which handles what happens next.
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
import app.util.ActivityUiHelper;
import math.topic.ClockTopic;

public class TimeLevelActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_group);
        ActivityUiHelper.setTitleBar(this, "时间小达人");

        findViewById(R.id.card_mistake).setVisibility(View.GONE);

        RecyclerView recycler = findViewById(R.id.recycler_groups);
        // A span count of 1 turns the grid into a single vertical column of tiles.
        recycler.setLayoutManager(new GridLayoutManager(this, 1));
        recycler.setAdapter(new GroupAdapter());
    }

    /**
     * Adapter over all ClockTopic values in declaration order, where each position maps directly
     * to one topic.
     */
    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

        public final TimeLevelActivity activity = TimeLevelActivity.this;

        public ClockTopic[] groups = ClockTopic.values();
        @NonNull @Override
        public final GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tile, parent, false);
            return new GroupViewHolder(v);
        }
        @Override
        public final void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            ClockTopic topic = groups[position];
            holder.titleView.setText(topic.label);
            holder.titleView.setBackgroundResource(R.drawable.bg_white_button);
            // A new listener is set on every bind, so a recycled view always carries the topic now
            // at its position rather than the one it showed before.
            holder.itemView.setOnClickListener(new ActionClickListener(3, this, topic));
        }
        @Override public final int getItemCount() { return groups.length; }
        public final class GroupViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            /**
             * The tile's text view is looked up once, when the holder is created, and reused
             * across binds.
             */
            public GroupViewHolder(@NonNull View itemView) { super(itemView); titleView = itemView.findViewById(R.id.tv_content); }
        }
    }
}
