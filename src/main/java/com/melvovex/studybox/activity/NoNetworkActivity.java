/*
 * Shows the no-network screen with a retry button and a settings link, handled by
 * NoNetworkClickListener with codes 0 and 1.
 */
package com.melvovex.studybox.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.listeners.NoNetworkClickListener;

// 无网络提示界面
public class NoNetworkActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);

        Button btnRetry = findViewById(R.id.btn_retry);
        TextView tvSettings = findViewById(R.id.tv_settings);

        // 重试联网
        btnRetry.setOnClickListener(new NoNetworkClickListener(this, 0));

        // Code 1 tells the shared listener that this click came from the settings link.
        tvSettings.setOnClickListener(new NoNetworkClickListener(this, 1));
    }

    /**
     * Only calls super, so back behaves as in any activity.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

}
