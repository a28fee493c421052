/*
 * Drives the home screen: a greeting from the time of day and the saved nickname, the avatar, a
 * trial notice from the "StudyBoxAuth" preferences, and a study-streak line from StudyStats.
 * onCreate binds the views, fills them once and routes every card and icon click to a
 * MainClickListener that tells them apart by codes 0 to 8. onResume reloads the nickname and
 * avatar and recomputes the greeting, notice and streak, so changes made on other screens show on
 * return. Back must be pressed twice within two seconds to leave.
 */
package com.melvovex.studybox.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.subject.SubjectPagerActivity;

import app.listeners.MainClickListener;

import app.stats.StudyUtils;

import app.ui.AvatarProfile;

import java.util.Calendar;

import app.quiz2.StudyStats;

public class MainActivity extends AppCompatActivity {

    public ImageView avatarView;
    public TextView greetingView;
    public TextView authNoticeView;
    public TextView streakView;
    public String nickname = "小朋友";

    /**
     * Starting at 0 makes the gap to the first press far larger than two seconds, so the first
     * press always only shows the toast.
     */
    public long lastBackPressTime = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        avatarView = findViewById(R.id.iv_avatar);
        greetingView = findViewById(R.id.tv_greeting);
        authNoticeView = findViewById(R.id.tv_auth_notice);
        streakView = findViewById(R.id.tv_study_streak);

        // nickname must be loaded before updateGreeting, which reads this field rather than the
        // profile.
        nickname = AvatarProfile.getUserName(this);
        avatarView.setImageResource(AvatarProfile.getSavedAvatarRes(this));

        updateGreeting();
        updateAuthNotice();
        updateStreak();

        avatarView.setOnClickListener(new MainClickListener(this, 0));
        findViewById(R.id.btn_study_entry).setOnClickListener(new MainClickListener(this, 1));
        findViewById(R.id.iv_my_center).setOnClickListener(new MainClickListener(this, 2));

        findViewById(R.id.card_chinese).setOnClickListener(new MainClickListener(this, 3));// 语文
        findViewById(R.id.card_english).setOnClickListener(new MainClickListener(this, 4));// 英语
        findViewById(R.id.card_math).setOnClickListener(new MainClickListener(this, 5));// 数学
        findViewById(R.id.card_game).setOnClickListener(new MainClickListener(this, 6));// 游戏玩乐
        findViewById(R.id.card_poetry).setOnClickListener(new MainClickListener(this, 7));// 经典诗词

        findViewById(R.id.card_toolbox).setOnClickListener(new MainClickListener(this, 8));
    }

    // 按学科序号打开学科分页
    public final void openSubject(int subject) {
        android.content.Intent intent =
                new android.content.Intent(this, SubjectPagerActivity.class);
        // The subject number travels to the pager as the "start_index" extra.
        intent.putExtra("start_index", subject);
        startActivity(intent);
    }

    public final void updateAuthNotice() {
        if (authNoticeView == null) return;

        SharedPreferences sp = getSharedPreferences("StudyBoxAuth", Context.MODE_PRIVATE);
        // A missing auth_type reads as 0, the trial state, so the notice shows until another type
        // is stored; any nonzero type hides it.
        int authType = sp.getInt("auth_type", 0);
        String trialExpireTime = sp.getString("trial_expire_time", "");

        if (authType == 0) {
            authNoticeView.setVisibility(View.VISIBLE);
            // A result of zero or below selects the expiry text; anything above shows the
            // remaining-time text.
            long remaining = StudyUtils.millisUntil(trialExpireTime);
            if (remaining <= 0) {
                authNoticeView.setText("⚠️ 试用已到期，请开通会员");
            } else {
                authNoticeView.setText("🎁 试用剩余 " + StudyUtils.remainingTimeText(trialExpireTime));
            }
        } else {
            authNoticeView.setVisibility(View.GONE);
        }
    }

    public final void updateGreeting() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        String hello;
        // Hours 6–11 give the morning greeting, 12–17 the afternoon one, and all others, 18–23 and
        // 0–5, the evening one; at 05:30 the hour is 5, so the evening text is used.
        if (hour >= 6 && hour < 12) {
            hello = "早上好, " + nickname + " ☀️";
        } else if (hour >= 12 && hour < 18) {
            hello = "下午好, " + nickname + " 🌤️";
        } else {
            hello = "晚上好, " + nickname + " 🌙";
        }
        greetingView.setText(hello);
    }

    // 连续学习天数提示
    public final void updateStreak() {
        if (streakView == null) return;
        // Whether today's date key is among the study days decides between praise and a check-in
        // reminder; a zero streak with no study today gives the generic start text.
        boolean studiedToday = StudyStats.studyDays(this).contains(StudyStats.dateKey(0));
        int streak = StudyStats.currentStreak(this);
        if (studiedToday) {
            streakView.setText("太棒啦！已经坚持 " + streak + " 天");
        } else if (streak > 0) {
            streakView.setText("快来打卡，继续保持 " + streak + " 天");
        } else {
            streakView.setText("开启今天的学习之旅吧");
        }
    }

    @Override
    public final void onBackPressed() {
        // Exactly 2000 ms still counts as inside the window: a press at 10000 ms then 12000 ms
        // exits, while 12001 ms shows the toast again and restarts the window.
        long currentTime = System.currentTimeMillis();
        // 判断是否在 2 秒内连续点击了两次
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime; // 记录第一次点击的时间
        } else {
            // 2 秒内连续点击第二次，才真正执行返回键（退出应用）
            super.onBackPressed();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateAuthNotice();
        nickname = AvatarProfile.getUserName(this);
        avatarView.setImageResource(AvatarProfile.getSavedAvatarRes(this));
        updateGreeting();
        updateStreak();
    }
}
