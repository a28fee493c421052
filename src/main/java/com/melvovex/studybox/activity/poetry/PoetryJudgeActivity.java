/*
 * Runs a true/false quiz: each question shows a poem line, either unchanged or with one character
 * swapped, and the player says whether it is the original. Poems come from the same filter extras
 * as the unit page, falling back to all poems, while PoetryGroupParams from the intent sets the
 * round length and may fix the poem for each question. answeredCount drives both progress and the
 * end of the round. A right answer may clear a stored mistake and moves on after one second via
 * the handler. A wrong one saves a mistake, reveals the original and moves on when the ToastHelper
 * callback runs. At the end the session is recorded and a result dialog is shown.
 */
package com.melvovex.studybox.activity.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PoetryRepository;

import app.poetry.callbacks.PoetryGroupParams;
import app.quiz2.PoetryRecords;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.Random;

public class PoetryJudgeActivity extends AppCompatActivity {

    private TextView poemInfoView, targetLineView;
    private TextView correctButton, wrongButton;
    private TextView progressText;
    private ProgressBar progressBar;
    private SoundEffects feedback;
    /**
     * Grows on every answer, right or wrong; correctCount grows only on right ones.
     */
    public int answeredCount = 0;
    public int correctCount = 0;
    /**
     * Set on the first tap of a question and cleared when the next one is shown, so extra taps
     * during the pause are ignored.
     */
    private boolean answerLocked = false;
    private ArrayList<PoetryRepository.PoetryItem> poems;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PoetryRepository.PoetryItem currentItem;
    private String currentLine;
    /**
     * Whether the displayed line is the unchanged original; an answer is right when the player's
     * choice equals it.
     */
    private boolean showsTrueLine;
    private PoetryGroupParams groupParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_judge);
        ActivityUiHelper.setTitleBar(this, "火眼金睛");
        feedback = new SoundEffects(this);

        Intent intent = getIntent();
        int bookType = intent.getIntExtra("book_type", 0);
        int scopeType = intent.getIntExtra("scope_type", 1);
        int gradeFilter = intent.getIntExtra("grade_filter", 0);
        int diffFilter = intent.getIntExtra("difficulty_filter", 0);
        poems = PoetryRepository.filterPoems(this, bookType, scopeType, gradeFilter, diffFilter);
        if (poems.isEmpty()) poems = PoetryRepository.getAllPoems(this);
        groupParams = PoetryGroupParams.fromIntent(this);
        progressBar = findViewById(R.id.progress_bar);
        // The bar's maximum is the round length, the same value showNextQuestion ends the round
        // on.
        progressBar.setMax(groupParams.getCount());
        progressText = findViewById(R.id.tv_progress);
        poemInfoView = findViewById(R.id.tv_poem_info);
        targetLineView = findViewById(R.id.tv_target_line);
        correctButton = findViewById(R.id.btn_correct);
        wrongButton = findViewById(R.id.btn_wrong);

        correctButton.setOnClickListener(v -> judgeAnswer(true));
        wrongButton.setOnClickListener(v -> judgeAnswer(false));

        answeredCount = 0;
        correctCount = 0;
        showNextQuestion();
    }

    public void showNextQuestion() {
        // At the target, the primary button's action comes from groupParams.resolveAction, given a
        // callback that resets both counters and starts over; the dialog is made non-cancelable so
        // one of its buttons must be used.
        int target = groupParams.getCount();
        if (answeredCount >= target) {
            StudyUtils.recordStudySession(this, "POETRY", "火眼金睛", groupParams.groupTitle, target, correctCount);
            feedback.playLevelWin();
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_poetry_flower);
            dialog.setTitle("火眼金睛");
            dialog.setMessage("太棒了！这一关 " + target + " 题全部完成，答对 " + correctCount + " 题。");
            dialog.setPrimaryButton(groupParams.getButtonLabel(), groupParams.resolveAction(
                    this, () -> {
                        answeredCount = 0;
                        correctCount = 0;
                        showNextQuestion();
                    }));
            dialog.setSecondaryButton("返回", () -> finish());
            dialog.cancelable = false;
            dialog.show();
            return;
        }

        // Shows the question about to be asked: after 3 of 10 answered, the text reads "4 / 10"
        // and the bar is at 4.
        String progressStr = (answeredCount + 1) + " / " + target;
        progressText.setText(progressStr);
        progressBar.setProgress(answeredCount + 1);
        answerLocked = false;
        correctButton.setEnabled(true);
        wrongButton.setEnabled(true);
        correctButton.setAlpha(1.0f);
        wrongButton.setAlpha(1.0f);

        // random.nextInt(0) would throw on an empty pool, so it stops here with the buttons
        // enabled and no new line.
        if (poems.isEmpty()) return;
        // With group items, question n uses item n; a null item or no items falls back to random
        // picks, redrawn until the poem has lines.
        currentItem = groupParams.hasItems() ? groupParams.getItem(answeredCount) : null;
        if (currentItem == null) {
            do {
                currentItem = poems.get(random.nextInt(poems.size()));
            } while (currentItem.lines == null || currentItem.lines.isEmpty());
        }

        PoetryRepository.PoetryLine line =
                currentItem.lines.get(random.nextInt(currentItem.lines.size()));
        currentLine = line.text;

        poemInfoView.setText("《" + currentItem.getDisplayName() + "》 " + currentItem.author);

        // A coin flip decides whether this question shows the original line or an altered one.
        showsTrueLine = random.nextBoolean();
        if (showsTrueLine) {
            targetLineView.setText(currentLine);
            return;
        }

        String cleanLine = line.getCleanText();
        // With no clean text there is nothing to alter, so the original is shown and the flag
        // forced to true so judging matches the screen.
        if (cleanLine == null || cleanLine.length() <= 0) {
            targetLineView.setText(currentLine);
            showsTrueLine = true;
            return;
        }

        // 随机替换句中一个字，生成错误的诗句
        int idx = random.nextInt(cleanLine.length());
        String left = cleanLine.substring(0, idx);
        char orig = cleanLine.charAt(idx);
        String right = cleanLine.substring(idx + 1);
        String raw = "天地日月风花雪月山水人云雨花草鸟虫江河石木";
        // The scan starts at a random candidate and wraps around until it meets a character
        // different from the original; e.g. if pick lands on the original character, the next
        // candidate is used, so the altered line always differs.
        int pick = random.nextInt(raw.length());
        char replacement = orig;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt((pick + i) % raw.length());
            if (c != orig) {
                replacement = c;
                break;
            }
        }
        // Reached only if every candidate equals the original character, which this candidate
        // string, holding several distinct characters, rules out.
        if (replacement == orig) replacement = orig == '甲' ? '乙' : '甲';
        String masked = left + replacement + right;
        // A line with marks inside it ("鹅，鹅，鹅，") does not contain its clean text; it shows the
        // altered clean text.
        targetLineView.setText(currentLine.contains(cleanLine) ? currentLine.replace(cleanLine, masked) : masked);
    }

    public void judgeAnswer(boolean selectedCorrect) {
        if (answerLocked) return;
        answerLocked = true;
        correctButton.setEnabled(false);
        wrongButton.setEnabled(false);

        // Example: an altered line (showsTrueLine false) judged with the wrong button
        // (selectedCorrect false) counts as right.
        boolean isCorrect = selectedCorrect == showsTrueLine;
        if (isCorrect) {
            feedback.playMatchSuccess();
            if (groupParams.hasItems() && currentItem != null) {
                // A correct answer clears a mistake record only for a fixed group item.
                PoetryRecords.deletePoetryRecord(this, currentItem.id);
            }
            answeredCount++;
            correctCount++;
            // The buttons stay disabled for this one-second delay; showNextQuestion enables them
            // again.
            handler.postDelayed(() -> showNextQuestion(), 1000);
        } else {
            feedback.playMatchFail();
            if (currentItem != null) {
                // The record stores the original line and the poem id under this game's name.
                PoetryRecords.savePoetryRecord(this, currentLine, currentItem.id, "火眼金睛");
            }
            // The chosen button is dimmed, the right one kept at full opacity, and the original
            // line replaces the shown one.
            TextView selectedView = selectedCorrect ? correctButton : wrongButton;
            TextView trueView = showsTrueLine ? correctButton : wrongButton;
            selectedView.setAlpha(0.35f);
            trueView.setAlpha(1.0f);
            targetLineView.setText(currentLine);
            Toast.makeText(this,
                    "回答错误！正确原句是：" + currentLine,
                    Toast.LENGTH_LONG).show();
            // A wrong answer still uses up a question; the next one appears when the helper's
            // callback runs, not on a timer.
            answeredCount++;
            ToastHelper.showForActivity(this, currentLine,
                    () -> showNextQuestion());
        }
    }

    @Override
    protected void onDestroy() {
        // Removing every pending handler message keeps a delayed showNextQuestion from running
        // after destruction; the sound player is released last.
        ToastHelper.dismissForActivity(this);
        handler.removeCallbacksAndMessages(null);
        if (feedback != null) feedback.release();
        super.onDestroy();
    }
}
