/*
 * Runs a ten-question symbol quiz for one `ComparisonTopic`, taken from the intent's 'type' extra.
 * `onCreate` binds the views and calls `nextQuestion`. That method either ends the round by
 * recording it and showing a result dialog, or builds a `QuizCard` by topic ordinal, lays out the
 * prompt and adds one button per option. Answer buttons pass their option to `ClickDispatcher`.
 * `completed`, `correct`, `isAnswered` and `currentQuestion` are public fields; `nextQuestion`
 * resets `isAnswered` and reads `completed` and `correct` but never changes them.
 */
package com.melvovex.studybox.activity.math;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.click.ClickDispatcher;
import app.quiz2.SoundEffects;
import app.quiz.ExamStepCallback;
import app.stats.StudyUtils;
import math.topic.ComparisonTopic;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.OptionButtonStyler;
import app.util.QuizUtil;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class SymbolExamActivity extends AppCompatActivity {

    // --- UI 控件 ---
    public TextView tvPlain, tvProgress;
    public TextView tvLeft, tvRight;
    public ImageView ivRing;
    public LinearLayout llQuestion;
    public ProgressBar progressBar;
    public GridLayout layoutOptions;
    /**
     * Converts dp to pixels with rounding; for example, 20 dp at density 2.75 gives 55 px.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // --- 游戏数据 ---
    public int completed = 0, totalQuestions = 10, correct = 0;
    public ComparisonTopic type;
    public QuizUtil.QuizCard currentQuestion;
    public SoundEffects soundHelper;
    /**
     * Reset to false for every new question; nothing in this class sets it to true.
     */
    public boolean isAnswered = false;
    // =====================================================================================
    //  核心逻辑 (Core Logic)
    // =====================================================================================

    /** 加载并显示下一题 */
    public final void nextQuestion() {
        // The round ends once `completed` reaches `totalQuestions`. It returns before a new card
        // is built, so the last question stays under the dialog, which cannot be cancelled.
        if (completed >= totalQuestions) {
            soundHelper.playLevelWin();
            // Records the round under MATH with `totalQuestions` and `correct` passed as the last
            // two values.
            StudyUtils.recordStudySession(this, "MATH", "符号达人", null, totalQuestions, correct);

            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_math_symbol);
            dialog.setTitle("符号大师");
            dialog.setMessage("你简直是符号大师！");
            // Both dialog buttons use `ExamStepCallback` on this activity, told apart only by
            // codes 0 and 1.
            dialog.setPrimaryButton("再来一组", new ExamStepCallback(this, 0));
            dialog.setSecondaryButton("返回", new ExamStepCallback(this, 1));
            dialog.cancelable = false;
            dialog.show();
            return;
        }

        // 按题型序号生成题目
        QuizUtil.QuizCard question = new QuizUtil.QuizCard();
        // Cases follow the declaration order of `ComparisonTopic`, so reordering that enum changes
        // which generator each topic gets.
        switch (type.ordinal()) {
            case 0: {
                // 比较两个数的大小
                int left = QuizUtil.random.nextInt(20);
                int right = QuizUtil.random.nextInt(20);
                question.prompt = left + "  ◯  " + right;
                question.answer = left > right ? ">" : left < right ? "<" : "=";
                question.options = Arrays.asList(">", "<", "=");
                break;
            }
            case 1: {
                // 比较加法算式与一个数
                int first = QuizUtil.random.nextInt(10);
                int second = QuizUtil.random.nextInt(10);
                int sum = first + second;
                // `other` lies within sum-2..sum+2. For example, 4 + 5 with a draw of 0 gives 7,
                // so '9 ◯ 7' has the answer '>'.
                int other = QuizUtil.random.nextInt(5) - 2 + sum;
                question.prompt = first + " + " + second + "  ◯  " + other;
                question.answer = sum > other ? ">" : sum < other ? "<" : "=";
                question.options = Arrays.asList(">", "<", "=");
                break;
            }
            case 2: {
                // 判断奇数还是偶数
                int number = QuizUtil.random.nextInt(20) + 1;
                question.prompt = number + " 是？";
                question.answer = number % 2 == 0 ? "偶数" : "奇数";
                question.options = Arrays.asList("奇数", "偶数");
                break;
            }
            case 3: {
                // 填加号或减号
                int first = QuizUtil.random.nextInt(10) + 1;
                int second = QuizUtil.random.nextInt(10) + 1;
                if (QuizUtil.random.nextBoolean()) {
                    question.prompt = first + "  ◯  " + second + " = " + (first + second);
                    question.answer = "+";
                } else {
                    // Subtraction puts the larger number first so the result is never negative; 3
                    // and 8 become '8 ◯ 3 = 5'. Since both numbers are at least 1, the other
                    // symbol never fits as well.
                    int max = Math.max(first, second);
                    int min = Math.min(first, second);
                    question.prompt = max + "  ◯  " + min + " = " + (max - min);
                    question.answer = "-";
                }
                question.options = Arrays.asList("+", "-");
                break;
            }
            case 4: {
                // 判断减法算式是否正确
                int total = QuizUtil.random.nextInt(10) + 2;
                int subtrahend = QuizUtil.random.nextInt(total);
                int difference = total - subtrahend;
                boolean shownCorrect = QuizUtil.random.nextBoolean();
                question.prompt = total + " - " + subtrahend + " = "
                        + (shownCorrect ? difference : difference + (QuizUtil.random.nextBoolean() ? 1 : -1));
                question.answer = shownCorrect ? "√" : "×";
                question.options = Arrays.asList("√", "×");
                break;
            }
            case 5: {
                // 填乘号或除号
                // Factors of 1, or the pair 2 and 2, would let two offered symbols fit.
                int first = QuizUtil.random.nextInt(8) + 2;
                int second = QuizUtil.random.nextInt(8) + 2;
                if (first == 2 && second == 2) {
                    second = QuizUtil.random.nextInt(7) + 3;
                }
                // The division form divides the product by the first number; 3 and 4 give '12 ◯ 3
                // = 4'. + and - are offered as extra choices.
                if (QuizUtil.random.nextBoolean()) {
                    question.prompt = first + "  ◯  " + second + " = " + first * second;
                    question.answer = "×";
                } else {
                    question.prompt = first * second + "  ◯  " + first + " = " + second;
                    question.answer = "÷";
                }
                question.options = Arrays.asList("+", "-", "×", "÷");
                break;
            }
            case 6: {
                // 比较乘法算式与加法算式
                int first = QuizUtil.random.nextInt(5) + 1;
                int second = QuizUtil.random.nextInt(5) + 1;
                int product = first * second;
                // The product ranges over 1..25 and the sum over 0..23, so all three comparison
                // answers can occur.
                int addendA = QuizUtil.random.nextInt(15);
                int addendB = QuizUtil.random.nextInt(10);
                int sum = addendA + addendB;
                question.prompt = first + " × " + second + "  ◯  " + addendA + " + " + addendB;
                question.answer = product > sum ? ">" : product < sum ? "<" : "=";
                question.options = Arrays.asList(">", "<", "=");
                break;
            }
            case 7: {
                // 括号里最大能填几
                int addend = QuizUtil.random.nextInt(8) + 1;
                // `limit` is addend+1..addend+4, so the largest value keeping the sum below it is
                // limit-addend-1, in 0..3. For example, '5 + ( ) < 8' has the answer 2.
                int limit = QuizUtil.random.nextInt(4) + addend + 1;
                question.prompt = addend + " + ( ) < " + limit;
                int answerValue = limit - addend - 1;
                question.answer = String.valueOf(answerValue);
                ArrayList<String> candidates = new ArrayList<>();
                candidates.add(question.answer);
                // Neighbours are tried in this order and negatives are dropped. With an answer of
                // 0, -1 is skipped and 1, 2 and 3 complete the four options.
                int[] nearby = {answerValue + 1, answerValue - 1, answerValue + 2, answerValue + 3};
                for (int value : nearby) {
                    if (value >= 0) {
                        String text = String.valueOf(value);
                        if (!candidates.contains(text)) {
                            candidates.add(text);
                        }
                    }
                    if (candidates.size() == 4) {
                        break;
                    }
                }
                // 选项不足四个时从 10 开始补齐
                int fillValue = 10;
                while (candidates.size() < 4) {
                    String text = String.valueOf(fillValue++);
                    if (!candidates.contains(text)) {
                        candidates.add(text);
                    }
                }
                // `options` refers to the same list that is shuffled next, so the buttons show the
                // shuffled order.
                question.options = candidates;
                Collections.shuffle(candidates);
                break;
            }
            default:
                break;
        }
        currentQuestion = question;
        isAnswered = false;

        // A prompt with a circle is split around the ring image, and the hollow-circle character
        // is also accepted. Prompts from cases 2, 4 and 7 contain neither and go to the plain text
        // view.
        String promptText = currentQuestion.prompt == null ? "" : currentQuestion.prompt;
        int circleIndex = promptText.indexOf('◯');
        if (circleIndex < 0) {
            circleIndex = promptText.indexOf('○');
        }

        if (circleIndex < 0) {
            llQuestion.setVisibility(View.GONE);
            tvPlain.setVisibility(View.VISIBLE);
            tvPlain.setText(promptText.trim());
            tvPlain.setTextSize(TypedValue.COMPLEX_UNIT_SP, StudyUtils.fitTextSize(this, promptText));
        } else {
            llQuestion.setVisibility(View.VISIBLE);
            tvPlain.setVisibility(View.GONE);

            // For example, '7  ◯  12' becomes left '7' and right '12'.
            String leftText = promptText.substring(0, circleIndex).trim();
            String rightText = promptText.substring(circleIndex + 1).trim();
            tvLeft.setText(leftText);
            tvRight.setText(rightText);
            tvRight.setVisibility(rightText.isEmpty() ? View.GONE : View.VISIBLE);

            float textSize = StudyUtils.titleTextSize(leftText + rightText);
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // The ring and its margins scale with the text size; 40 sp gives a 34 dp ring with 12
            // dp margins on each side.
            int ringSizeDp = Math.round(textSize * 0.84f);
            int sideMarginDp = Math.round(textSize * 0.30f);
            LinearLayout.LayoutParams ringParams = (LinearLayout.LayoutParams) ivRing.getLayoutParams();
            ringParams.width = dp(ringSizeDp);
            ringParams.height = dp(ringSizeDp);
            ringParams.setMarginStart(dp(sideMarginDp));
            ringParams.setMarginEnd(dp(sideMarginDp));
            ivRing.setLayoutParams(ringParams);
        }

        // The bar shows finished questions, while the label counts the one on screen; `completed`
        // of 3 gives a bar at 3 and '4 / 10'.
        progressBar.setProgress(completed);
        tvProgress.setText((completed + 1) + " / " + totalQuestions);

        layoutOptions.removeAllViews();
        // These pixel sizes truncate instead of rounding as `dp()` does, so 6 dp at density 2.75
        // becomes 16 px.
        int margin = (int) (6 * getResources().getDisplayMetrics().density);
        int btnHeight = (int) (58 * getResources().getDisplayMetrics().density);

        for (String opt : currentQuestion.options) {
            Button btn = new Button(this);
            OptionButtonStyler.styleOptionButton(btn, opt);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0; // 0代表占据同列宽度的权重
            params.height = btnHeight;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f); // 关键：权重1
            params.setMargins(margin, margin, margin, margin);
            btn.setLayoutParams(params);

            // 选项点击交给 ClickDispatcher 处理
            btn.setOnClickListener(new ClickDispatcher(this, opt, btn, 13));
            layoutOptions.addView(btn);
        }
    }

    // =====================================================================================
    //  生命周期 (Lifecycle)
    // =====================================================================================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symbol_exam);

        // Falls back to `COMPARE_EXPR` when the extra is missing; the topic's label then becomes
        // the title.
        type = (ComparisonTopic) getIntent().getSerializableExtra("type");
        if (type == null) type = ComparisonTopic.COMPARE_EXPR;
        ActivityUiHelper.setTitleBar(this, type.label);

        // UI 初始化
        tvLeft = findViewById(R.id.tv_q_left);
        tvRight = findViewById(R.id.tv_q_right);
        tvPlain = findViewById(R.id.tv_q_plain);
        llQuestion = findViewById(R.id.ll_question);
        ivRing = findViewById(R.id.iv_q_ring);
        tvProgress = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        // The bar's maximum equals `totalQuestions`, the same scale as the `completed` count that
        // `nextQuestion` writes into it.
        progressBar.setMax(totalQuestions);
        layoutOptions = findViewById(R.id.layout_options);

        // 音效初始化
        soundHelper = new SoundEffects(this);

        // The first question is built only after every view and the sound helper exist, since
        // `nextQuestion` uses them all.
        nextQuestion();
    }

    @Override
    public final void onDestroy() {
        // Toasts tied to this activity are dismissed and sound resources released before the base
        // teardown runs.
        ToastHelper.dismissForActivity(this);
        if (soundHelper != null) {
            soundHelper.release();
        }
        super.onDestroy();
    }

}
