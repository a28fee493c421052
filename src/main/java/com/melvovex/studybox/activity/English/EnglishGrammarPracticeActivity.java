/*
 * Lets the user pick one of three grammar quiz kinds for a group and opens
 * EnglishGrammarUnitActivity for it. onCreate stores the intent's group key and attaches a
 * GrammarPracticeListener, numbered 0 to 2, to each mode button; startQuiz forwards a quiz number
 * and the stored key.
 */
package com.melvovex.studybox.activity.English;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.click.GrammarPracticeListener;

import app.util.ActivityUiHelper;

public class EnglishGrammarPracticeActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE = 0;

    public String groupKey = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_grammar_practice);
        ActivityUiHelper.setTitleBar(this, "语法专项练习");

        groupKey = getIntent().getStringExtra("extra_group_key");
        // A missing or empty extra becomes "", so groupKey is never null when passed on.
        if (TextUtils.isEmpty(groupKey)) {
            groupKey = "";
        }

        findViewById(R.id.btn_mode_0).setOnClickListener(new GrammarPracticeListener(this, 0));
        findViewById(R.id.btn_mode_1).setOnClickListener(new GrammarPracticeListener(this, 1));
        findViewById(R.id.btn_mode_2).setOnClickListener(new GrammarPracticeListener(this, 2));
    }

    /**
     * Passes the quiz number under extra_quiz and the group key unchanged.
     */
    public final void startQuiz(int quiz) {
        Intent intent = new Intent(this, EnglishGrammarUnitActivity.class);
        intent.putExtra("extra_quiz", quiz);
        intent.putExtra("extra_group_key", groupKey);
        startActivity(intent);
    }
}
