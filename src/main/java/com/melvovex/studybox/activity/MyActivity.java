/*
 * Fills the personal center screen: name and avatar from AvatarProfile, a membership status line
 * and purchase button built from the "StudyBoxAuth" preferences, and the app version. Status is
 * computed only in onCreate, so it reflects the stored values as of when the screen was created.
 * The profile row goes to a ClickDispatcher, given the name and avatar views and code 11. Every
 * other button goes to a MyActivityClickListener, told apart by codes 0 to 10.
 */
package com.melvovex.studybox.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.listeners.MyActivityClickListener;

import app.click.ClickDispatcher;

import app.stats.StudyUtils;

import app.ui.AvatarProfile;

import app.util.ActivityUiHelper;
import app.util.AppInfo;

// 个人中心

public class MyActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        ActivityUiHelper.setTitleBar(this, "个人中心");

        ImageView avatar = findViewById(R.id.iv_my_avatar);
        TextView name = findViewById(R.id.tv_my_name);
        TextView authStatus = findViewById(R.id.tv_auth_status_detail);
        Button btnRegister = findViewById(R.id.btn_go_register);
        TextView tvVersion = findViewById(R.id.tv_app_version);

        name.setText(AvatarProfile.getUserName(this));
        avatar.setImageResource(AvatarProfile.getSavedAvatarRes(this));

        findViewById(R.id.row_profile).setOnClickListener(new ClickDispatcher(this, name, avatar, 11));

        SharedPreferences sp = getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE);
        // A missing auth_type reads as 0, handled as the free trial; any other value is treated as
        // a paid plan.
        int authType = sp.getInt("auth_type", 0);
        String authExpireTime = sp.getString("auth_expire_time", "");
        String trialExpireTime = sp.getString("trial_expire_time", "");

        if (authType == 0) {
            // The trial counts as expired once the remaining time is zero or below; in both trial
            // cases the button offers membership.
            boolean isExpired = StudyUtils.millisUntil(trialExpireTime) <= 0;
            if (isExpired) {
                authStatus.setText("免费体验已到期");
            } else {
                String remaining = StudyUtils.remainingTimeText(trialExpireTime);
                authStatus.setText("免费体验中 · 剩余 " + remaining);
            }
            btnRegister.setText("开通会员");
            btnRegister.setVisibility(View.VISIBLE);
        } else {
            // Only the first ten characters of the stored expiry are shown; a missing value or one
            // shorter than ten characters gives an empty date instead of reaching substring.
            String expireDateStr = (TextUtils.isEmpty(authExpireTime) || authExpireTime.length() < 10) ? "" : authExpireTime.substring(0, 10);
            String planName = "会员";
            // Types 1, 2 and 3 get their own plan names; any other nonzero type keeps the generic
            // label.
            switch (authType) {
                case 1:
                    planName = "一年会员";
                    break;
                case 2:
                    planName = "两年会员";
                    break;
                case 3:
                    planName = "永久会员";
                    break;
            }
            // Type 3 gets a fixed unlimited-validity line with no date and no button; other plans
            // show the date and a renew label.
            if (authType == 3) {
                authStatus.setText("✨ 永久会员 · 永久有效");
                btnRegister.setVisibility(View.GONE);
            } else {
                authStatus.setText(planName + " · 有效期至 " + expireDateStr);
                btnRegister.setText("续费 / 延长会员");
                btnRegister.setVisibility(View.VISIBLE);
            }
        }

        // The listener is attached whatever the status, including when the button is hidden.
        btnRegister.setOnClickListener(new MyActivityClickListener(this, 2));
        findViewById(R.id.btn_to_settings).setOnClickListener(new MyActivityClickListener(this, 3));
        findViewById(R.id.btn_to_achievement).setOnClickListener(new MyActivityClickListener(this, 4));
        findViewById(R.id.btn_to_favorites).setOnClickListener(new MyActivityClickListener(this, 5));
        findViewById(R.id.btn_to_mistakes).setOnClickListener(new MyActivityClickListener(this, 6));
        findViewById(R.id.btn_to_progress).setOnClickListener(new MyActivityClickListener(this, 7));
        findViewById(R.id.btn_to_recordings).setOnClickListener(new MyActivityClickListener(this, 8));

        findViewById(R.id.btn_to_about).setOnClickListener(new MyActivityClickListener(this, 9));
        findViewById(R.id.btn_to_account).setOnClickListener(new MyActivityClickListener(this, 10));
        findViewById(R.id.btn_bind_device).setOnClickListener(new MyActivityClickListener(this, 0));
        findViewById(R.id.btn_check_update).setOnClickListener(new MyActivityClickListener(this, 1));

        tvVersion.setText("v" + AppInfo.getVersionName(this));
    }
}
