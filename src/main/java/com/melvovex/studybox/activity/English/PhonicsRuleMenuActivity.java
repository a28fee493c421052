/*
 * Shows the phonics rules from PhonicsRepository.buildRules as a vertical list, each row with the
 * rule's name and subtitle. A row tap is handled by a MultiActionClickListener built from the
 * adapter and the row's holder, rather than by code in this class. The list is built once in
 * onCreate, and the adapter keeps a reference to that same list.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PhonicsRepository;

import app.listeners.MultiActionClickListener;
import app.util.ActivityUiHelper;

import java.util.List;

/**
 * 拼读规则学习菜单。
 */
public class PhonicsRuleMenuActivity extends AppCompatActivity {
    public static final int DEFAULT_ZERO = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonics_rule_menu);
        ActivityUiHelper.setTitleBar(this, "拼读规则");

        List<PhonicsRepository.PhonicsRule> rules = PhonicsRepository.buildRules();
        RecyclerView recyclerView = findViewById(R.id.recycler_rules);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds this list for the activity's lifetime; nothing refreshes it later.
        recyclerView.setAdapter(new RuleAdapter(rules));
    }

    public final class RuleAdapter extends RecyclerView.Adapter<RuleAdapter.RuleViewHolder> {
        public final PhonicsRuleMenuActivity activity = PhonicsRuleMenuActivity.this;

        public final List<PhonicsRepository.PhonicsRule> rules;

        public RuleAdapter(List<PhonicsRepository.PhonicsRule> rules) {
            this.rules = rules;
        }

        @NonNull
        @Override
        public final RuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_phonics_rule, parent, false);
            return new RuleViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull RuleViewHolder holder, int position) {
            PhonicsRepository.PhonicsRule rule = rules.get(position);
            holder.nameText.setText(rule.name);
            holder.subtitleText.setText(rule.subtitle);

            // The row's position is passed as rule_index to the blend screen.
            holder.itemView.setOnClickListener(new MultiActionClickListener(16, this, holder));
        }

        @Override
        public final int getItemCount() {
            // One row for each rule in the list.
            return rules.size();
        }

        public final class RuleViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText, subtitleText;

            public RuleViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_content);
                subtitleText = itemView.findViewById(R.id.tv_subtitle);
            }
        }
    }
}
