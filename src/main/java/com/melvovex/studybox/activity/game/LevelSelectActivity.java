/*
 * Lists nine worlds of five levels each as a vertical list, building every level button in code
 * from a numbered or locked tile plus a row of earned star icons. Star counts come from
 * ProgressStore2, looked up by world and level numbers that start at 1. In the normal mode a level
 * unlocks only when the level before it has at least one star, carrying across world boundaries.
 * The IS_FREE_MODE intent extra unlocks every level. onResume rebinds all rows so stars won since
 * the screen was last shown appear, and each button's LevelClickListener is told whether its level
 * is unlocked.
 */
package com.melvovex.studybox.activity.game;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import app.listeners.ActionClickListener;
import app.game.LevelClickListener;
import app.quiz2.ProgressStore2;
import app.util.ActivityUiHelper;

public class LevelSelectActivity extends AppCompatActivity {

    public ProgressStore2 progressStore;
    public boolean freeMode = false;
    public RecyclerView levelList;

    public static final int DEFAULT_VALUE = 0;
    /**
     * The row count comes from this array's length, and row position p shows world p + 1.
     */
    public final String[] worldNames = {
        "🍎 第1世界：经典水果",
        "🥦 第2世界：健康蔬菜",
        "🍔 第3世界：拒绝垃圾食品",
        "🚗 第4世界：疯狂马路",
        "🐠 第5世界：海洋卫士",
        "⚽ 第6世界：运动健将",
        "🌦️ 第7世界：气象观测",
        "🎒 第8世界：专心学习",
        "👾 第9世界：外星人入侵"
    };
    public WorldAdapter worldAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_select);
        
        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);
        progressStore = new ProgressStore2(this);
        freeMode = getIntent().getBooleanExtra("IS_FREE_MODE", false);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(freeMode ? "🔓 自由选关 (全解锁)" : "🗺️ 闯关大冒险");

        View tvBack = findViewById(R.id.tv_back);
        tvBack.setOnClickListener(new ActionClickListener(this, 13));

        levelList = findViewById(R.id.rv_levels);
        levelList.setLayoutManager(new LinearLayoutManager(this));
        
        worldAdapter = new WorldAdapter();
        levelList.setAdapter(worldAdapter);
    }

    /**
     * Rebinds every row on return, so a level just cleared shows its stars and the next level
     * unlocks without recreating the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (worldAdapter != null) {
            worldAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts dp to pixels rounded to the nearest whole pixel: 3 dp at density 2.625 is 7.875,
     * plus 0.5 is 8.375, cast down to 8.
     */
    public int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public final class WorldAdapter extends RecyclerView.Adapter<WorldAdapter.WorldViewHolder> {
        
        @NonNull
        @Override
        public WorldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_world_row, parent, false);
            return new WorldViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull WorldViewHolder holder, int position) {
            int worldId = position + 1;
            holder.worldTitle.setText(worldNames[position]);
            // Recycled holders still hold the buttons of the world they showed before; without
            // clearing, each bind would add five more.
            holder.levelsContainer.removeAllViews();

            for (int i = 1; i <= 5; i++) {
                int level = i;
                LinearLayout btnLayout = new LinearLayout(LevelSelectActivity.this);
                btnLayout.setOrientation(LinearLayout.VERTICAL);
                btnLayout.setGravity(Gravity.CENTER);
                btnLayout.setPadding(dpToPx(3), dpToPx(6), dpToPx(3), dpToPx(6));

                // A level opens once the previous one (or the last level of the previous world) has stars
                boolean isUnlocked = true;
                // Examples: 1-1 is always open, 3-4 needs stars on 3-3, and 2-1 needs stars on
                // 1-5. The first-world check runs before the cross-world branch, so the lookup
                // never asks for world 0.
                if (!freeMode) {
                    isUnlocked = false;
                    if (worldId == 1 && level == 1) {
                        isUnlocked = true;
                    } else if (level > 1) {
                        if (progressStore.getStars(worldId, level - 1) > 0) isUnlocked = true;
                    } else {
                        if (progressStore.getStars(worldId - 1, 5) > 0) isUnlocked = true;
                    }
                }
                
                // Read for locked levels too, but only displayed when the level is unlocked.
                int stars = progressStore.getStars(worldId, level);

                FrameLayout frame = new FrameLayout(LevelSelectActivity.this);
                // The frame fills the button width at a fixed 44 dp height.
                LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(44));
                frame.setLayoutParams(frameParams);
                frame.setBackgroundResource(isUnlocked ? R.drawable.bg_fruit_level_unlocked : R.drawable.bg_fruit_level_locked);

                if (isUnlocked) {
                    TextView numText = new TextView(LevelSelectActivity.this);
                    numText.setText(worldId + "-" + level);
                    numText.setTextSize(15.0f);
                    numText.setTextColor(ContextCompat.getColor(LevelSelectActivity.this, R.color.ds_fruit_level_num));
                    numText.setTypeface(null, Typeface.BOLD);
                    numText.setGravity(Gravity.CENTER);
                    frame.addView(numText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                } else {
                    ImageView lockIcon = new ImageView(LevelSelectActivity.this);
                    lockIcon.setImageResource(R.drawable.ic_lock);
                    lockIcon.setColorFilter(ContextCompat.getColor(LevelSelectActivity.this, R.color.ds_fruit_lock));
                    FrameLayout.LayoutParams lockParams = new FrameLayout.LayoutParams(dpToPx(15), dpToPx(15));
                    lockParams.gravity = Gravity.CENTER;
                    lockIcon.setLayoutParams(lockParams);
                    frame.addView(lockIcon);
                }

                // The star row keeps a fixed 14 dp height even when it has no stars, so buttons
                // with and without stars line up.
                LinearLayout starRow = new LinearLayout(LevelSelectActivity.this);
                starRow.setOrientation(LinearLayout.HORIZONTAL);
                starRow.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams starRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(14));
                starRowParams.topMargin = dpToPx(4);
                starRow.setLayoutParams(starRowParams);

                if (isUnlocked && stars > 0) {
                    // One 12 dp icon per earned star; a count of 2 adds two icons.
                    for (int starIndex = 0; starIndex < stars; starIndex++) {
                        ImageView starIcon = new ImageView(LevelSelectActivity.this);
                        starIcon.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(12), dpToPx(12)));
                        starIcon.setImageResource(R.drawable.ic_star);
                        starIcon.setColorFilter(ContextCompat.getColor(LevelSelectActivity.this, R.color.ds_fruit_star));
                        starRow.addView(starIcon);
                    }
                }

                btnLayout.addView(frame);
                btnLayout.addView(starRow);

                // Locked buttons also get a listener; the unlock flag is handed to it rather than
                // the click being blocked here.
                btnLayout.setOnClickListener(new LevelClickListener(LevelSelectActivity.this, isUnlocked, worldId, level));

                // Width 0 with weight 1 splits the row equally among the five buttons.
                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                holder.levelsContainer.addView(btnLayout, btnParams);
            }
        }

        @Override
        public int getItemCount() {
            return worldNames.length;
        }

        public final class WorldViewHolder extends RecyclerView.ViewHolder {
            public TextView worldTitle;
            public LinearLayout levelsContainer;

            public WorldViewHolder(View itemView) {
                super(itemView);
                worldTitle = itemView.findViewById(R.id.tv_world_title);
                levelsContainer = itemView.findViewById(R.id.layout_levels_container);
            }
        }
    }
}
