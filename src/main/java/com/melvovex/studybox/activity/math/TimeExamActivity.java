/*
 * Runs a ten-question time quiz for one ClockTopic taken from the launching intent, showing either
 * a clock face or a text prompt above a grid of option buttons. onCreate binds the views and calls
 * showNextQuestion, which either builds a random TimeUtil.TimeQuestion, fills the question area
 * and rebuilds one button per choice, or, once currentIndex reaches totalQuestions, records the
 * session and shows a result dialog. Each button gets a ClickDispatcher that holds this activity,
 * so the question, currentIndex, correctCount and answerLocked fields are public state shared with
 * that listener; here the two counters are only read.
 */
package com.melvovex.studybox.activity.math;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import app.click.ClickDispatcher;
import app.quiz.ExamDialogListener;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.OptionButtonStyler;
import app.util.ToastHelper;
import app.util.TimeUtil;
import math.topic.ClockTopic;
import com.melvovex.studybox.view.ClockView;

import java.util.Arrays;
import java.util.Random;

public class TimeExamActivity extends AppCompatActivity {

    public TextView textQuestion;
    public TextView leftText;
    public TextView rightText;
    public ImageView ringView;
    public LinearLayout questionLayout;
    public ClockView clockView;
    public TextView progressText;
    public ProgressBar progressBar;
    public GridLayout optionsLayout;
    public SoundEffects soundEffects;

    /**
     * Topic from the "type" extra, possibly null: the title then uses the fallback text and
     * showNextQuestion uses READ_CLOCK.
     */
    public ClockTopic type;
    /**
     * The prompt text is stored in answer, while display holds the computed time or the
     * compareTimes result; choices holds the button labels.
     */
    public TimeUtil.TimeQuestion question;
    public int currentIndex = 0;
    /**
     * Sets both the progress bar maximum and the point at which showNextQuestion stops generating
     * and shows the result dialog.
     */
    public int totalQuestions = 10;
    public int correctCount = 0;
    /**
     * Reset to false for every new question; nothing in this class sets it to true.
     */
    public boolean answerLocked = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_exam);

        type = (ClockTopic) getIntent().getSerializableExtra("type");
        ActivityUiHelper.setTitleBar(this, type != null ? type.label : "时间练习");

        textQuestion = findViewById(R.id.tv_text_q);
        leftText = findViewById(R.id.tv_q_left);
        rightText = findViewById(R.id.tv_q_right);
        questionLayout = findViewById(R.id.ll_question);
        ringView = findViewById(R.id.iv_q_ring);
        clockView = findViewById(R.id.clock_view);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(totalQuestions);
        optionsLayout = findViewById(R.id.layout_options);
        // Created before showNextQuestion because the end-of-quiz path plays a sound through it.
        soundEffects = new SoundEffects(this);

        showNextQuestion();
    }

    /**
     * Converts dp to pixels with rounding, e.g. 10dp at density 2.75 gives 27.5, which rounds to
     * 28.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public final void showNextQuestion() {
        // currentIndex is never advanced in this method, so reaching this branch depends on code
        // elsewhere raising it to totalQuestions.
        if (currentIndex >= totalQuestions) {
            soundEffects.playLevelWin();
            StudyUtils.recordStudySession(this, "MATH", "时间小达人", null, totalQuestions, correctCount);

            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_math_time);
            dialog.setTitle("时间大师");
            dialog.setMessage("你已经是时间管理大师了！");
            dialog.setPrimaryButton("再来一组", new ExamDialogListener(this, 2));
            dialog.setSecondaryButton("返回", new ExamDialogListener(this, 3));
            dialog.cancelable = false;
            dialog.show();
            return;
        }

        ClockTopic topic = type != null ? type : ClockTopic.READ_CLOCK;
        Random random = TimeUtil.random;
        TimeUtil.TimeQuestion generated = new TimeUtil.TimeQuestion();
        // The branch is picked by enum ordinal, so reordering the ClockTopic constants changes
        // which kind of question each topic produces.
        int ordinal = topic.ordinal();
        if (ordinal == 0) {
            // Read the time from the clock face
            generated.question = "CLOCK";
            generated.hour = random.nextInt(12) + 1;
            // Hours run 1 to 12 and minutes are 0, 15, 30 or 45, so the clock shows only
            // quarter-hour times.
            generated.minute = random.nextInt(4) * 15;
            generated.display = TimeUtil.formatTime(generated.hour, generated.minute);
            generated.choices = TimeUtil.buildTimeChoices(generated.display, generated.hour, generated.minute);
        } else if (ordinal == 1) {
            // Compare two durations or times with >, < or =
            generated.question = "TEXT";
            int kind = random.nextInt(3);
            if (kind == 0) {
                int hours = random.nextInt(3) + 1;
                int extraMinutes = random.nextInt(6) * 10;
                int total = hours * 60 + extraMinutes;
                // other is total shifted by -30 to +30 in steps of 10; e.g. 2 hours 20 minutes
                // gives total 140, and a draw of 1 gives (1-3)*10+140 = 120, so the prompt reads
                // 2小时20分 ◯ 120分.
                int other = (random.nextInt(7) - 3) * 10 + total;
                if (other <= 0) {
                    other = total + 10;
                }
                generated.answer = hours + "小时" + (extraMinutes > 0 ? extraMinutes + "分" : "") + "  ◯  " + other + "分";
                generated.display = TimeUtil.compareTimes(total, other);
            } else if (kind == 1) {
                int leftHour = random.nextInt(12) + 1;
                int leftMinute = random.nextInt(4) * 15;
                int rightHour = random.nextInt(12) + 1;
                int rightMinute = random.nextInt(4) * 15;
                generated.answer = TimeUtil.formatTime(leftHour, leftMinute) + "  ◯  " + TimeUtil.formatTime(rightHour, rightMinute);
                // Times compare as minutes from 0 with hour 12 counted as 0, so 12:15 counts as 15
                // and is earlier than 1:00 at 60.
                generated.display = TimeUtil.compareTimes((leftHour % 12) * 60 + leftMinute, (rightHour % 12) * 60 + rightMinute);
            } else if (random.nextBoolean()) {
                int hours = random.nextInt(2) + 1;
                int total = hours * 60 + 30;
                // total is 90 or 150 minutes, and other is total minus 30, total, or total plus
                // 30; e.g. hours 1 with a draw of 0 compares 90 against 60.
                int other = (random.nextInt(3) - 1) * 30 + total;
                generated.answer = hours + "小时半  ◯  " + other + "分";
                generated.display = TimeUtil.compareTimes(total, other);
            } else {
                // other is 10, 15 or 20 minutes, compared against a quarter hour of 15, so each of
                // the three outcomes can come up.
                int other = random.nextInt(3) * 5 + 10;
                generated.answer = "1刻钟  ◯  " + other + "分";
                generated.display = TimeUtil.compareTimes(15, other);
            }
            // All comparison questions share the same three symbol buttons, whichever sub-kind was
            // drawn.
            generated.choices = Arrays.asList(new String[]{">", "<", "="});
        } else if (ordinal == 2) {
            // Time half an hour or an hour later or earlier
            generated.question = "TEXT";
            int hour = random.nextInt(12) + 1;
            int minute = 30;
            if (random.nextBoolean()) {
                minute = 0;
            }
            int kind = random.nextInt(3);
            if (kind == 0) {
                generated.answer = TimeUtil.formatTime(hour, minute) + " 过 30分 是？";
                minute += 30;
                // Carries into the hour: 3:30 plus 30 minutes gives minute 60, which becomes 4:00.
                if (minute >= 60) {
                    hour++;
                    minute -= 60;
                }
            } else if (kind == 1) {
                generated.answer = TimeUtil.formatTime(hour, minute) + " 过 1小时 是？";
                hour++;
            } else {
                generated.answer = TimeUtil.formatTime(hour, minute) + " 1小时前 是？";
                hour--;
            }
            // Wraps the hour back into 1..12: 12:00 plus an hour gives 13 and then 1, and 1:00 an
            // hour earlier gives 0 and then 12.
            if (hour > 12) {
                hour -= 12;
            }
            if (hour < 1) {
                hour += 12;
            }
            generated.display = TimeUtil.formatTime(hour, minute);
            // Choices are built from the wrapped result, so the formatted string and the raw hour
            // and minute agree.
            generated.choices = TimeUtil.buildTimeChoices(generated.display, hour, minute);
        }
        question = generated;
        answerLocked = false;

        // Clock questions hide the text prompt and redraw the clock; invalidate is needed because
        // hour and minute are written straight into the view's fields.
        if ("CLOCK".equals(question.question)) {
            textQuestion.setVisibility(android.view.View.GONE);
            clockView.setVisibility(android.view.View.VISIBLE);
            clockView.hour = question.hour;
            clockView.minute = question.minute;
            clockView.invalidate();
        } else {
            clockView.setVisibility(android.view.View.GONE);
            String ansText = question.answer != null ? question.answer : "";

            // Splits the prompt at the first ring character, trying '◯' and then '○'; every
            // comparison prompt above contains '◯', while the earlier/later prompts have none and
            // use single text mode.
            int sepIdx = ansText.indexOf('◯');
            if (sepIdx < 0) sepIdx = ansText.indexOf('○');

            if (sepIdx < 0) {
                // No separator → single text mode
                questionLayout.setVisibility(LinearLayout.GONE);
                textQuestion.setVisibility(TextView.VISIBLE);
                textQuestion.setText(ansText.trim());
                float fs = StudyUtils.fitTextSize(this, ansText);
                textQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs);
            } else {
                // Has separator → left X right with ring divider
                questionLayout.setVisibility(LinearLayout.VISIBLE);
                textQuestion.setVisibility(TextView.GONE);
                String leftStr = ansText.substring(0, sepIdx).trim();
                String rightStr = ansText.substring(sepIdx + 1).trim();
                leftText.setText(leftStr);
                rightText.setText(rightStr);
                // Hidden when nothing follows the separator, leaving only the left text beside the
                // ring.
                rightText.setVisibility(rightStr.isEmpty() ? TextView.GONE : TextView.VISIBLE);

                // 左右数字用同一大小
                float fs = StudyUtils.titleTextSize(leftStr + rightStr);
                leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs);
                rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs);

                // 分隔环比文字略小
                int ringSz = Math.round(fs * 0.84f);
                int ringH = Math.round(fs * 0.28f);
                LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) ringView.getLayoutParams();
                rp.width = dpToPx(ringSz); rp.height = dpToPx(ringSz);
                rp.setMarginStart(dpToPx(ringH)); rp.setMarginEnd(dpToPx(ringH));
                ringView.setLayoutParams(rp);
            }
        }

        // The bar shows how many questions are finished while the label counts from 1, so the
        // first question shows 0 on the bar and "1 / 10" as text.
        progressBar.setProgress(currentIndex);
        progressText.setText((currentIndex + 1) + " / " + totalQuestions);
        // Old buttons must be removed first, otherwise each question would append its choices
        // after the previous set.
        optionsLayout.removeAllViews();

        // Margin of 6dp and button height of 58dp, truncated by the int cast rather than rounded
        // as in dpToPx.
        int mE = (int) (6 * getResources().getDisplayMetrics().density);
        int eH = (int) (58 * getResources().getDisplayMetrics().density);

        for (String opt : question.choices) {
            Button btn = new Button(this);
            OptionButtonStyler.styleOptionButton(btn, opt);
            GridLayout.LayoutParams p = new GridLayout.LayoutParams();
            // Zero width with a column weight of 1 lets the grid split each row's width evenly
            // among its columns.
            p.width = 0;
            p.height = eH;
            p.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            p.setMargins(mE, mE, mE, mE);
            btn.setLayoutParams(p);
            // Each button gets its own listener carrying this activity, the option text and the
            // button itself.
            btn.setOnClickListener(new ClickDispatcher(this, opt, btn, 14));
            optionsLayout.addView(btn);
        }
    }

    @Override
    public final void onDestroy() {
        ToastHelper.dismissForActivity(this);

        // The null check skips release when no SoundEffects was ever assigned.
        if (soundEffects != null) soundEffects.release();
        super.onDestroy();
    }
}
