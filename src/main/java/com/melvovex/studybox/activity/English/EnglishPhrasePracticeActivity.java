/*
 * Menu of seven practice types for one phrase group. It reads the group mode and key from its
 * intent, where an empty or missing key becomes an empty string. Each button opens the unit screen
 * with its own mode value plus the unchanged group mode and key.
 */
package com.melvovex.studybox.activity.English;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.util.ActivityUiHelper;

public class EnglishPhrasePracticeActivity extends AppCompatActivity {

    public static final String EXTRA_GROUP_MODE = "extra_group_mode";
    public static final String EXTRA_GROUP_KEY  = "extra_group_key";

    public int mode = 0;
    public String groupKey = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_phrase_practice);
        ActivityUiHelper.setTitleBar(this, "句型专项练习");

        Intent intent = getIntent();
        mode = intent.getIntExtra(EXTRA_GROUP_MODE, 0);
        groupKey = intent.getStringExtra(EXTRA_GROUP_KEY);
        if (TextUtils.isEmpty(groupKey)) groupKey = "";

        // Button i opens mode value i; the two arrays must stay the same length and order.
        int[] modeValues = {0, 1, 2, 3, 4, 5, 6};
        int[] btnIds = {
                R.id.btn_mode_0, R.id.btn_mode_1, R.id.btn_mode_2, R.id.btn_mode_3,
                R.id.btn_mode_4, R.id.btn_mode_5, R.id.btn_mode_6
        };
        for (int i = 0; i < btnIds.length; i++) {
            final int pickedMode = modeValues[i];
            // The lambda reads mode and groupKey when tapped, after onCreate has filled them.
            findViewById(btnIds[i]).setOnClickListener(v -> {
                Intent quiz = new Intent(this, EnglishPhraseQuizUnitActivity.class);
                quiz.putExtra(EnglishPhraseQuizUnitActivity.EXTRA_MODE, pickedMode);
                quiz.putExtra(EXTRA_GROUP_MODE, mode);
                quiz.putExtra(EXTRA_GROUP_KEY, groupKey);
                startActivity(quiz);
            });
        }
    }
}
