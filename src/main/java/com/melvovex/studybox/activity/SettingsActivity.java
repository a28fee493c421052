/*
 * Backs the parent settings screen. onCreate binds the password field, creates a SimpleRecorder
 * and gives each of four controls a SettingsClickListener, with codes 0 to 3. onResume recounts
 * the saved pinyin entries and the filtered recording files every time the screen comes to the
 * front, and onDestroy stops the recorder.
 */
package com.melvovex.studybox.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.listeners.SettingsClickListener;

import java.io.File;

import app.quiz2.SimpleRecorder;
import app.quiz2.UserPinyinStore;

import app.util.ActivityUiHelper;

public class SettingsActivity extends AppCompatActivity {

    public static final int INITIAL_STATE;

    public EditText passwordInput;
    public SimpleRecorder recordingManager;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        ActivityUiHelper.setTitleBar(this, "家长设置");

        passwordInput = findViewById(R.id.et_new_password);
        // Created here and read by onResume and onDestroy, which both check it for null.
        recordingManager = new SimpleRecorder(this);

        findViewById(R.id.btn_save_pwd).setOnClickListener(new SettingsClickListener(this, 0));
        findViewById(R.id.btn_reset_pwd).setOnClickListener(new SettingsClickListener(this, 1));
        findViewById(R.id.card_pinyin).setOnClickListener(new SettingsClickListener(this, 2));
        findViewById(R.id.card_recording).setOnClickListener(new SettingsClickListener(this, 3));
    }

    /**
     * Refreshes the pinyin entry count and the recording count.
     */
    @Override
    public final void onResume() {
        super.onResume();

        TextView pinyinCountView = findViewById(R.id.tv_pinyin_count);
        if (pinyinCountView != null) {
            // Zero entries show an empty label rather than 0 条, while for example 5 entries show 5
            // 条.
            int entryCount = UserPinyinStore.loadUserPinyin(this).size();
            String countText = entryCount > 0 ? entryCount + " 条" : "";
            pinyinCountView.setText(countText);
        }

        TextView recordingCountView = findViewById(R.id.tv_recording_count);
        if (recordingCountView != null && recordingManager != null) {
            File recordingDirectory = recordingManager.getRecordingDir();
            // File.listFiles returns null when the directory is missing or can't be read, so the
            // count then stays 0, and only files accepted by RecordingFilter(0) are counted.
            java.io.File[] allFiles = recordingDirectory.listFiles(new app.quiz2.RecordingFilter(0));
            int filesCount = 0;
            if (allFiles != null) {
                filesCount = allFiles.length;
            }
            String countText = filesCount > 0 ? filesCount + " 个录音" : "";
            recordingCountView.setText(countText);
        }
    }

    /**
     * Stops the recorder before the activity is destroyed.
     */
    @Override
    public final void onDestroy() {
        if (recordingManager != null) {
            recordingManager.stopAll();
        }
        super.onDestroy();
    }

}
