/*
 * Shows the payment failure screen. An optional message from the intent replaces the layout's
 * default text, and the retry and back controls each get a PayFailureClickListener bound to this
 * activity, told apart by codes 0 and 1.
 */
package com.melvovex.studybox.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.util.ActivityUiHelper;

public class PayFailureActivity extends AppCompatActivity {

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pay_failure);
        ActivityUiHelper.setTitleBar(this, "支付结果");

        TextView messageView = findViewById(R.id.tv_failure_message);
        Button retryButton = findViewById(R.id.btn_retry_pay);
        TextView backView = findViewById(R.id.btn_back);

        String message = getIntent().getStringExtra("extra_message");
        // An absent or empty extra leaves the layout's own text in place, and a layout without the
        // message view is tolerated.
        if (!TextUtils.isEmpty(message) && messageView != null) {
            messageView.setText(message);
        }

        retryButton.setOnClickListener(new app.listeners.PayFailureClickListener(this, 0));
        backView.setOnClickListener(new app.listeners.PayFailureClickListener(this, 1));
    }

}
