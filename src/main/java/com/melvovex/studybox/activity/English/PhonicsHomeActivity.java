/*
 * Entry menu for phonics. It sets the title bar and wires four PhonicsHomeClickListener instances
 * to the hint switch and the learn, quiz and rules cards. The switch's label is read once, at
 * creation, from the "hint_enabled" value in ProgressStore's preferences.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.click.PhonicsHomeClickListener;

import app.quiz2.ProgressStore;

import app.util.ActivityUiHelper;

public class PhonicsHomeActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;

    public ProgressStore hintSettings;
    public TextView hintSwitch;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonics_home);
        ActivityUiHelper.setTitleBar(this, "自然拼读入门");

        this.hintSettings = new ProgressStore(this);
        this.hintSwitch = (TextView) findViewById(R.id.tv_hint_switch);
        this.hintSwitch.setOnClickListener(new PhonicsHomeClickListener(this, DEFAULT_INDEX));
        // A value that has never been saved counts as on, so a first run shows hints enabled.
        this.hintSwitch.setText(this.hintSettings.prefs.getBoolean("hint_enabled", true) ? "谐音提示：开" : "谐音提示：关");

        findViewById(R.id.card_learn).setOnClickListener(new PhonicsHomeClickListener(this, 1));
        findViewById(R.id.card_quiz).setOnClickListener(new PhonicsHomeClickListener(this, 2));
        findViewById(R.id.card_rules).setOnClickListener(new PhonicsHomeClickListener(this, 3));
    }
}
