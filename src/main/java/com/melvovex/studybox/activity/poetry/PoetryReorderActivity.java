/*
 * Runs a round of line-ordering questions: each question shuffles the lines of one poem and the
 * learner taps lines to rebuild the poem's order. onCreate filters the poem pool from intent
 * extras, falling back to all poems, reads the round size from PoetryGroupParams and calls
 * showNextQuestion. showNextQuestion either ends the round with a result dialog or picks the next
 * poem, refills shuffledLines, empties selectedLines and calls renderLines, which redraws both
 * areas from those two lists. Candidate taps and the reset button are handed to listener objects
 * built with this activity.
 */
package com.melvovex.studybox.activity.poetry;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PoetryRepository;
import com.melvovex.studybox.repository.PoetryRepository.PoetryItem;
import com.melvovex.studybox.repository.PoetryRepository.PoetryLine;

import app.quiz2.SoundEffects;
import app.poetry.callbacks.PoetryGroupParams;
import app.poetry.callbacks.PoetryReorderRunnable;
import app.quiz.ActionClickListener;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * 篇章排序
 * 将被打乱的诗句按照诗词原文的顺序通过点选方式进行重新排序
 * 题库可按书目、范围、年级和难度筛选
 */
public class PoetryReorderActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * Truncates instead of rounding, e.g. 6 dp at density 2.75 gives 16 px, not 17.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public PoetryRepository.PoetryItem currentPoem;
    public ArrayList<PoetryLine> currentLines = new ArrayList<>();
    /**
     * Candidate lines in random order, drawn in the lower area.
     */
    public final ArrayList<PoetryLine> shuffledLines = new ArrayList<>();
    /**
     * Lines picked so far, in tap order, drawn numbered in the upper area.
     */
    public final ArrayList<PoetryLine> selectedLines = new ArrayList<>();

    public TextView progressText;
    public TextView poemInfoText;
    public LinearLayout candidatesLayout;
    public LinearLayout selectedLinesLayout;
    public ProgressBar progressBar;

    /**
     * Zero-based question number; the round ends once it reaches groupParams.getCount().
     */
    public int currentIndex = 0;
    public int correctCount = 0;
    public boolean answered = false;
    public final Random random = new Random();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ArrayList<PoetryRepository.PoetryItem> poems;
    public PoetryGroupParams groupParams;
    public SoundEffects soundEffects;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_reorder);
        ActivityUiHelper.setTitleBar(this, "诗句排序");

        soundEffects = new SoundEffects(this);

        // 获取入口选定参数
        int bookType = getIntent().getIntExtra("book_type", 0);
        // Scope defaults to 1 while the other filters default to 0.
        int scopeType = getIntent().getIntExtra("scope_type", 1);
        int gradeFilter = getIntent().getIntExtra("grade_filter", 0);
        int difficultyFilter = getIntent().getIntExtra("difficulty_filter", 0);

        // 筛选题库
        poems = PoetryRepository.filterPoems(this, bookType, scopeType, gradeFilter, difficultyFilter);

        // 如果筛选结果为空，兜底加载所有可用题库
        if (poems.isEmpty()) {
            // An empty filter result falls back to every poem, so a narrow filter still yields
            // questions.
            poems = PoetryRepository.getAllPoems(this);
        }

        // 读取本关的题量与出题设置
        groupParams = PoetryGroupParams.fromIntent(this);

        progressBar = findViewById(R.id.progress_bar);
        // Max is the round size and progress is set to the 1-based question number, so the last
        // question fills the bar.
        progressBar.setMax(groupParams.getCount());

        progressText = findViewById(R.id.tv_progress);
        poemInfoText = findViewById(R.id.tv_poem_info);
        selectedLinesLayout = findViewById(R.id.layout_selected_lines);
        candidatesLayout = findViewById(R.id.layout_candidates);

        View btnReset = findViewById(R.id.btn_reset);

        // Uses app.listeners.ActionClickListener, a different class from the app.quiz
        // ActionClickListener used for candidate lines.
        btnReset.setOnClickListener(new app.listeners.ActionClickListener(this, 20));

        // Both counters start at zero before the first question is built.
        currentIndex = 0;
        correctCount = 0;
        showNextQuestion();
    }

    public final void showNextQuestion() {
        int count = groupParams.getCount();
        // When every question has been used, records the session with the total and correct
        // counts, plays the win sound and shows the result dialog, then returns without building
        // another question.
        if (currentIndex >= count) {
            StudyUtils.recordStudySession(this, "POETRY", "篇章排序", groupParams.groupTitle, count, correctCount);
            soundEffects.playLevelWin();

            PaperResultDialog confirmDialog = new PaperResultDialog(this);
            confirmDialog.setBadgeResource(R.drawable.ic_poetry_flower);
            confirmDialog.setTitle("排序通关");
            confirmDialog.setMessage("太棒了！这一关 " + count + " 题全部完成，答对 " + correctCount + " 题。");
            // The primary action comes from groupParams given a runnable with code 0; the "返回"
            // button uses code 1.
            confirmDialog.setPrimaryButton(groupParams.getButtonLabel(), groupParams.resolveAction(this, new PoetryReorderRunnable(this, 0)));
            confirmDialog.setSecondaryButton("返回", new PoetryReorderRunnable(this, 1));
            confirmDialog.cancelable = false;
            confirmDialog.show();
            return;
        }

        int displayIdx = currentIndex + 1;
        progressText.setText(displayIdx + " / " + count);
        // E.g. index 2 in a 10-question round shows "3 / 10" with the bar at 3.
        progressBar.setProgress(displayIdx);
        answered = false;

        // With no poems at all, only the progress display is updated.
        if (poems.isEmpty()) return;
        
        PoetryItem nextItem = null;
        // A preset item for this index is used first; without a preset list, or with a null item,
        // a random poem is drawn.
        if (groupParams.hasItems()) {
            nextItem = groupParams.getItem(currentIndex);
        }
        currentPoem = nextItem;

        if (currentPoem == null) {
            // Redraws until a poem has at least two lines, since a single line has no order to
            // rebuild.
            do {
                currentPoem = poems.get(random.nextInt(poems.size()));
            } while (currentPoem.lines == null || currentPoem.lines.size() < 2);
        }

        // A fresh copy in the poem's order, kept apart from the shuffled candidates.
        currentLines = new ArrayList<>(currentPoem.lines);

        // 核心机制：打乱诗句顺序，供点选拼装
        shuffledLines.clear();
        shuffledLines.addAll(currentLines);
        // The shuffle can leave the original order in place; with two lines it does so half the
        // time.
        Collections.shuffle(shuffledLines);

        // 清空已排选列
        selectedLines.clear();

        // 更新题目信息
        poemInfoText.setText("《" + currentPoem.getDisplayName() + "》 " + currentPoem.author);

        // Draws the empty selection hint and all candidates for the new question.
        renderLines();
    }

    /**
     * 渲染已选择排序的诗句清单区与待选诗句区
     */
    public final void renderLines() {
        // 渲染用户已排选区
        selectedLinesLayout.removeAllViews();
        // An empty selection shows a hint instead of the numbered list.
        if (selectedLines.isEmpty()) {
            TextView hint = new TextView(this);
            hint.setText("请依次点击下方诗句进行排序");
            hint.setTextColor(0xFFA79E8C);
            hint.setTextSize(14f);
            hint.setTypeface(Typeface.SERIF);
            hint.setGravity(Gravity.CENTER);
            selectedLinesLayout.addView(hint);
        } else {
            for (int i = 0; i < selectedLines.size(); i++) {
                PoetryLine line = selectedLines.get(i);
                TextView item = new TextView(this);
                // Numbered from 1 in tap order, e.g. the second pick shows "2. " before its text.
                item.setText((i + 1) + ". " + line.text);
                item.setTextSize(18f);
                item.setTextColor(0xFF9A7B3E);
                item.setTypeface(Typeface.SERIF);
                item.setLetterSpacing(0.04f);
                // Padding here is in raw pixels, unlike the dp-converted candidate padding below.
                item.setPadding(8, 8, 8, 8);
                item.setGravity(Gravity.CENTER);
                selectedLinesLayout.addView(item);
            }
        }

        // 渲染候选诗句区
        candidatesLayout.removeAllViews();
        // Draws whatever shuffledLines holds at this moment, each as a full-width tappable row.
        for (int i = 0; i < shuffledLines.size(); i++) {
            PoetryLine line = shuffledLines.get(i);
            TextView item = new TextView(this);
            item.setText(line.text);
            item.setTextSize(18f);
            item.setTextColor(0xFF2E2A24);
            item.setTypeface(Typeface.SERIF);
            item.setLetterSpacing(0.06f);
            item.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            itemParams.setMargins(0, dpToPx(6), 0, dpToPx(6));
            item.setLayoutParams(itemParams);

            int paddingH = dpToPx(16);
            int paddingV = dpToPx(14);
            item.setPadding(paddingH, paddingV, paddingH, paddingV);
            item.setBackgroundResource(R.drawable.bg_poetry_option);
            item.setClickable(true);
            item.setFocusable(true);

            // Each listener gets its own PoetryLine object, so lines with equal text stay
            // distinct.
            item.setOnClickListener(new ActionClickListener(6, this, line));
            candidatesLayout.addView(item);
        }
    }

    @Override
    public final void onDestroy() {
        ToastHelper.dismissForActivity(this);
        // Drops pending handler posts so delayed work cannot run against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (soundEffects != null) {
            soundEffects.release();
        }
        super.onDestroy();
    }
}
