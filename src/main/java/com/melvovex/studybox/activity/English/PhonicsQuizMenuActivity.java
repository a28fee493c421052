/*
 * Lists the phonics units as cards and opens the challenge screen for the one tapped. Each row
 * reads the "stars_<index>" and "passed_<index>" preferences that the challenge screen writes,
 * showing stars and unlocking a unit only when the one before it has been passed. onResume rebinds
 * every row, so stars and unlocks earned on the challenge screen appear on return.
 */
package com.melvovex.studybox.activity.English;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PhonicsRepository;

import app.quiz2.ProgressStore;
import app.stats.StudyUtils;
import app.util.ActivityUiHelper;

import java.util.List;

/**
 * 自然拼读 · 闯关菜单。
 * 上一单元通过后，下一单元解锁。
 */
public class PhonicsQuizMenuActivity extends AppCompatActivity {
    public static final int DEFAULT_ZERO = 0;

    public ProgressStore progressStore;
    public List<PhonicsRepository.PhonicsUnit> units;
    public UnitAdapter unitAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonics_quiz_menu);
        ActivityUiHelper.setTitleBar(this, "自然拼读 · 闯关");

        progressStore = new ProgressStore(this);
        // The unit list is built here independently, and the challenge screen rebuilds it from the
        // same source. Row positions therefore line up with the "unit_index" the challenge screen
        // looks up.
        units = PhonicsRepository.buildUnits();

        RecyclerView recyclerView = findViewById(R.id.recycler_units);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        unitAdapter = new UnitAdapter(units);
        recyclerView.setAdapter(unitAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebinds all rows so preference values written while the challenge screen was open are
        // shown.
        if (unitAdapter != null) unitAdapter.notifyDataSetChanged();
    }

    public final class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {
        public final PhonicsQuizMenuActivity activity = PhonicsQuizMenuActivity.this;

        public final List<PhonicsRepository.PhonicsUnit> units;

        public UnitAdapter(List<PhonicsRepository.PhonicsUnit> units) {
            this.units = units;
        }

        @NonNull
        @Override
        public final UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_phonics_unit, parent, false);
            return new UnitViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
            PhonicsRepository.PhonicsUnit unit = units.get(position);
            // A unit with no stored result shows zero stars.
            int stars = progressStore.prefs.getInt("stars_" + position, 0);
            // 第一单元默认解锁，其余需上一单元通过
            boolean unlocked = position <= 0
                    || progressStore.prefs.getBoolean("passed_" + (position - 1), false);

            holder.titleText.setText(unit.unitName);
            holder.rangeText.setText(unit.letterList.size() + " 个字母 · 字母本音与拼读音");
            holder.starsText.setText(StudyUtils.starText(stars));

            if (unlocked) {
                holder.itemView.setBackgroundResource(R.drawable.bg_poetry_menu_card);
                holder.titleText.setTextColor(Color.parseColor("#2E2A24"));
                holder.lockIcon.setVisibility(View.GONE);
                holder.actionsLayout.setVisibility(View.VISIBLE);

                holder.quizButton.setEnabled(true);
                // The bound position becomes the "unit_index" extra for the challenge screen.
                holder.quizButton.setOnClickListener(v -> startQuiz(position));
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bg_phonics_unit_locked);
                holder.titleText.setTextColor(Color.parseColor("#B8B0A0"));
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.actionsLayout.setVisibility(View.GONE);
                // Holders are recycled, so a locked row must clear any listener left from an
                // earlier unlocked binding.
                holder.quizButton.setOnClickListener(null);
            }
        }

        @Override
        public final int getItemCount() {
            return units.size();
        }

        public final class UnitViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText, rangeText, starsText, quizButton;
            public ImageView lockIcon;
            public View actionsLayout;

            public UnitViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tv_unit_name);
                rangeText = itemView.findViewById(R.id.tv_unit_range);
                starsText = itemView.findViewById(R.id.tv_stars);
                lockIcon = itemView.findViewById(R.id.iv_lock);
                actionsLayout = itemView.findViewById(R.id.ll_actions);
                quizButton = itemView.findViewById(R.id.btn_quiz);
            }
        }
    }

    private void startQuiz(int unitIndex) {
        Intent intent = new Intent(this, PhonicsQuizActivity.class);
        // The key must match the one PhonicsQuizActivity reads; that screen also clamps an
        // out-of-range index to 0.
        intent.putExtra("unit_index", unitIndex);
        startActivity(intent);
    }
}
