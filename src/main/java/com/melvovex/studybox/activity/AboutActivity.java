/*
 * Shows an about screen with the app's version name and wires each button, plus the ICP line, to a
 * shared click listener type that is told apart only by an integer code. copyToClipboard is a
 * public helper that puts labeled plain text on the system clipboard and confirms it with a toast.
 */
package com.melvovex.studybox.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.listeners.AboutClickListener;
import app.listeners.ActivityLongClickListener;

import app.util.ActivityUiHelper;
import app.util.AppInfo;

public class AboutActivity extends AppCompatActivity {
    public final void copyToClipboard(String label, String value) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // getSystemService can return null for the clipboard; then nothing is copied and no toast
        // is shown.
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(label, value));
        // The toast text is the label followed by a fixed suffix, so the label should name what
        // was copied.
        Toast.makeText(this, label + "已复制", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActivityUiHelper.setTitleBar(this, "关于我们");

        TextView versionView = findViewById(R.id.tv_about_version);
        versionView.setText("版本 " + AppInfo.getVersionName(this));

        // Each AboutClickListener gets this activity and a distinct code from 0 to 6; the code is
        // the only thing that differs between these listeners, so codes must stay unique per
        // button.
        findViewById(R.id.btn_copy_email).setOnClickListener(new AboutClickListener(this, 0));
        TextView tvAboutIcp = findViewById(R.id.tv_about_icp);
        tvAboutIcp.setOnClickListener(new AboutClickListener(this, 1));
        // Only the ICP line also takes a long press, handled by a separate listener type with code
        // 0.
        tvAboutIcp.setOnLongClickListener(new ActivityLongClickListener(this, 0));
        findViewById(R.id.btn_about_terms).setOnClickListener(new AboutClickListener(this, 2));
        findViewById(R.id.btn_about_privacy).setOnClickListener(new AboutClickListener(this, 3));
        findViewById(R.id.btn_about_credits).setOnClickListener(new AboutClickListener(this, 4));
        findViewById(R.id.btn_about_member_help).setOnClickListener(new AboutClickListener(this, 5));
        findViewById(R.id.btn_about_purchase_notice).setOnClickListener(new AboutClickListener(this, 6));
    }
}
