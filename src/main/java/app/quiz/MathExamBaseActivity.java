/*
 * Runs a fixed-length multiple-choice math session; subclasses supply the questions, result text
 * and category. onCreate calls initViews, reads the question count, binds the views, wires four
 * option buttons and shows the first question. showNextQuestion serves both as the per-question
 * step and as the end check. Once score reaches questionCount it records the session, calls
 * onSessionEnd and shows a result dialog whose buttons run ExamActionRunnable. Callbacks posted to
 * handler are cleared on pause and on destroy.
 */
package app.quiz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;

import java.util.Arrays;
import java.util.List;

import app.click.ClickHandler;
import app.quiz2.ProblemGenerator;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.OptionButtonStyler;
import app.util.ToastHelper;

public abstract class MathExamBaseActivity extends AppCompatActivity {

    public TextView progressView;
    public TextView questionView;
    public ImageView figureView;
    public ProgressBar progressBar;

    public ProblemGenerator.Problem currentQuestion;

    public SoundEffects soundEffects;

    /**
     * Overwritten in onCreate by the clamped value of getQuestionCount.
     */
    public int questionCount = 10;
    public final Button[] optionButtons = new Button[4];

    /**
     * Number of questions already passed; it drives the progress bar, the "n / total" label and
     * the end check.
     */
    public int score = 0;
    public boolean answered = false;

    /**
     * How many option buttons are live for the current question, from 2 to 4.
     */
    public int optionCount = 4;

    public int correctCount = 0;
    public int wrongCount = 0;

    public final Handler handler = new Handler(Looper.getMainLooper());

    // ── 子类实现或覆盖 ──

    /** 加载一道题 */
    public abstract ProblemGenerator.Problem loadQuestion();

    /** onCreate 开始时调用，供子类初始化 */
    public abstract void initViews();

    /** 结果面板内容 */
    public abstract String getResultMessage();

    /** 题目数量，默认 10 */
    public int getQuestionCount() { return 10; }

    /** 返回结果记录的分类 ID */
    public abstract String getCategoryId();

    /** 标题（和 getCategoryId 一样） */
    public String getCategoryTitle() { return getCategoryId(); }

    /** 副标题 */
    public String getSubtitleText() { return ""; }

    // ── 通用生命周期 ──

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_math_exam);

        // Called before getQuestionCount and getCategoryId, so a subclass can prepare the state
        // those methods read.
        initViews();

        // Clamped so that a count of 0 or below still gives one question and a positive progress
        // maximum.
        questionCount = Math.max(1, getQuestionCount());
        ActivityUiHelper.setTitleBar(this, getCategoryId());

        questionView = this.findViewById(R.id.tv_question);
        progressView = this.findViewById(R.id.tv_progress);
        figureView = this.findViewById(R.id.iv_figure);
        progressBar = this.findViewById(R.id.progress_bar);
        progressBar.setMax(questionCount);

        View scratchFab = this.findViewById(R.id.fab_scratch);
        // The scratch button is hidden on this screen; the null check allows layouts that lack it.
        if (scratchFab != null) scratchFab.setVisibility(View.GONE);

        optionButtons[0] = this.findViewById(R.id.btn_opt_1);
        optionButtons[1] = this.findViewById(R.id.btn_opt_2);
        optionButtons[2] = this.findViewById(R.id.btn_opt_3);
        optionButtons[3] = this.findViewById(R.id.btn_opt_4);
        for (int i = 0; i < 4; i++) {
            // Each button gets its own index 0 to 3, matching its slot in optionButtons.
            optionButtons[i].setOnClickListener(new ClickHandler(this, i, 24));
        }

        soundEffects = new SoundEffects(this);
        // Called last because it uses every view bound above.
        showNextQuestion();
    }

    @Override
    public final void onDestroy() {
        ToastHelper.dismissForActivity(this);
        // A null token removes every pending callback and message, so nothing posted earlier runs
        // on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (soundEffects != null) soundEffects.release();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    // ── 通用呈现 ──

    public final void showNextQuestion() {
        // Example: with questionCount 10, the last question is shown at score 9 as "10 / 10"; once
        // score reaches 10 this branch ends the session instead.
        if (score >= questionCount) {
            StudyUtils.recordStudySession(this, "MATH", getCategoryId(),
                    null, questionCount, correctCount);
            // The session counts as perfect only when no wrong answer was counted.
            onSessionEnd(wrongCount == 0);
            if (soundEffects != null) soundEffects.playLevelWin();
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_math_calc);
            dialog.setTitle("太棒了");
            dialog.setMessage(getResultMessage());
            dialog.setPrimaryButton("再来一组", new ExamActionRunnable(this, 0));
            dialog.setSecondaryButton("返回", new ExamActionRunnable(this, 1));
            // Not cancelable, so the user must choose one of the two buttons: restart (code 0) or
            // leave (code 1).
            dialog.cancelable = false;
            dialog.show();
            return;
        }

        // Cleared for each new question so that answer handling accepts one tap again.
        answered = false;
        currentQuestion = loadQuestion();
        questionView.setText(currentQuestion.question);
        questionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, StudyUtils.fitTextSize(this, currentQuestion.question));

        String picName = currentQuestion.source;
        if (figureView != null) {
            // A null or empty name skips the lookup; getIdentifier returns 0 for an unknown name,
            // and both cases hide the figure.
            int picResId = (picName != null && !picName.isEmpty())
                    ? getResources().getIdentifier(picName, "drawable", getPackageName()) : 0;
            if (picResId != 0) {
                figureView.setImageResource(picResId);
                figureView.setVisibility(View.VISIBLE);
            } else {
                figureView.setVisibility(View.GONE);
            }
        }

        progressBar.setProgress(score);
        // Shown 1-based: at score 0 the label reads "1 / 10".
        StringBuilder prog = new StringBuilder().append(score + 1).append(" / ");
        progressView.setText(prog.append(questionCount).toString());

        List<String> opts = currentQuestion.choices;
        // With fewer than two choices, four "?" placeholders are shown so the user can still tap
        // an option.
        if (opts == null || opts.size() < 2) {
            opts = Arrays.asList("?", "?", "?", "?");
        }
        // Capped at the four buttons. Three choices show buttons 0 to 2 and hide button 3; six
        // choices show only the first four.
        int validOpts = Math.min(opts.size(), 4);
        this.optionCount = validOpts;

        for (int i = 0; i < 4; i++) {
            Button btn = optionButtons[i];
            if (i < validOpts) {
                btn.setVisibility(View.VISIBLE);
                btn.setEnabled(true);
                OptionButtonStyler.styleOptionButton(btn, opts.get(i));
            } else {
                // INVISIBLE rather than GONE keeps the grid layout stable; disabling the button
                // blocks taps on the hidden slot.
                btn.setVisibility(View.INVISIBLE);
                btn.setEnabled(false);
            }
        }
    }

    public final void styleButton(Button btn, int bgResId) {
        // The tint is cleared first, or it would color over the new background resource.
        btn.setBackgroundTintList(null);
        btn.setBackgroundResource(bgResId);
        btn.setTextColor(ContextCompat.getColor(this, R.color.ds_row_title));
    }

    /** 会话结束时回调，子类可在此记录错题等。参数为 wrongCount == 0 的结果 */
    public void onSessionEnd(boolean perfect) {}

}
