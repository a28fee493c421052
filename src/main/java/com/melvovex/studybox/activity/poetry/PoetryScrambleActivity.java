/*
 * Runs a round of character-unscramble questions: each question takes one line of a poem, mixes
 * its characters with two extra characters from a fixed bank, and the learner taps tiles to fill
 * the answer slots in order. onCreate filters the poem pool from intent extras with a fallback to
 * all poems, reads the round size from PoetryGroupParams, wires the clear and backspace buttons
 * and starts with showNextQuestion. showNextQuestion either ends the round with a result dialog or
 * sets targetText and candidateChars and calls renderTiles. renderTiles redraws the slot grid from
 * answerSlots and the tile grid from candidateChars, so after any change to those lists it has to
 * be called again.
 */
package com.melvovex.studybox.activity.poetry;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PoetryRepository;
import com.melvovex.studybox.repository.PoetryRepository.PoetryItem;
import com.melvovex.studybox.repository.PoetryRepository.PoetryLine;

import app.quiz2.SoundEffects;
import app.poetry.callbacks.PoetryGroupParams;
import app.poetry.callbacks.PoetryScrambleClickListener;
import app.poetry.callbacks.PoetryScrambleRunnable;
import app.click.PoetryLetterListener;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 乱字组诗句
 * 随机选取一句诗，把其中的字与两个干扰字一起打乱，点选字符还原诗句。
 */
public class PoetryScrambleActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * Truncates instead of rounding, e.g. 46 dp at density 2.75 gives 126 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public PoetryRepository.PoetryItem currentPoem;
    /**
     * Cleaned text of the chosen line; its length sets the number of answer slots.
     */
    public String targetText = "";

    public TextView progressText;
    public TextView poemInfoText;
    public GridLayout answerSlotGrid;
    public GridLayout candidateGrid;
    public ProgressBar progressBar;

    /**
     * Characters placed so far, filling slots from the first one.
     */
    public final ArrayList<Character> answerSlots = new ArrayList<>();
    /**
     * Tiles on offer: every target character plus two extras, shuffled.
     */
    public ArrayList<Character> candidateChars = new ArrayList<>();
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
        setContentView(R.layout.activity_poetry_scramble);
        ActivityUiHelper.setTitleBar(this, "乱字组诗句");

        soundEffects = new SoundEffects(this);

        // 获取题库配置筛选参数
        int bookType = getIntent().getIntExtra("book_type", 0);
        int scopeType = getIntent().getIntExtra("scope_type", 1);
        int gradeFilter = getIntent().getIntExtra("grade_filter", 0);
        int difficultyFilter = getIntent().getIntExtra("difficulty_filter", 0);

        // Same filtering and all-poem fallback as the other poetry rounds.
        poems = PoetryRepository.filterPoems(this, bookType, scopeType, gradeFilter, difficultyFilter);
        if (poems.isEmpty()) {
            poems = PoetryRepository.getAllPoems(this);
        }

        groupParams = PoetryGroupParams.fromIntent(this);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(groupParams.getCount());

        progressText = findViewById(R.id.tv_progress);
        poemInfoText = findViewById(R.id.tv_poem_info);
        answerSlotGrid = findViewById(R.id.grid_answer_slot);
        candidateGrid = findViewById(R.id.grid_candidates);

        View btnClear = findViewById(R.id.btn_clear);
        View btnBack = findViewById(R.id.btn_backspace);

        // Clear and backspace share one listener class, told apart by code 0 and 1.
        btnClear.setOnClickListener(new PoetryScrambleClickListener(this, 0));

        btnBack.setOnClickListener(new PoetryScrambleClickListener(this, 1));

        currentIndex = 0;
        correctCount = 0;
        showNextQuestion();
    }

    public final void showNextQuestion() {
        int count = groupParams.getCount();
        // When every question has been used, records the session, plays the win sound and shows
        // the result dialog, then returns without building another question.
        if (currentIndex >= count) {
            StudyUtils.recordStudySession(this, "POETRY", "乱字组诗句", groupParams.groupTitle, count, correctCount);
            soundEffects.playLevelWin();
            
            PaperResultDialog confirmDialog = new PaperResultDialog(this);
            confirmDialog.setBadgeResource(R.drawable.ic_poetry_flower);
            confirmDialog.setTitle("组诗通关");
            confirmDialog.setMessage("太厉害了！这一关 " + count + " 题全部完成，答对 " + correctCount + " 题。");
            // The primary action comes from groupParams given a runnable with code 0; the "返回"
            // button uses code 1.
            confirmDialog.setPrimaryButton(groupParams.getButtonLabel(), groupParams.resolveAction(this, new PoetryScrambleRunnable(this, 0)));
            confirmDialog.setSecondaryButton("返回", new PoetryScrambleRunnable(this, 1));
            confirmDialog.cancelable = false;
            confirmDialog.show();
            return;
        }

        int displayIdx = currentIndex + 1;
        progressText.setText(displayIdx + " / " + count);
        progressBar.setProgress(displayIdx);
        answered = false;

        // With no poems at all, only the progress display is updated.
        if (poems.isEmpty()) return;
        
        PoetryItem nextItem = null;
        // A preset item for this index is used first; otherwise a random poem is drawn.
        if (groupParams.hasItems()) {
            nextItem = groupParams.getItem(currentIndex);
        }
        currentPoem = nextItem;

        if (currentPoem == null) {
            // Redraws until a poem has at least one line, because any single line can be asked.
            do {
                currentPoem = poems.get(random.nextInt(poems.size()));
            } while (currentPoem.lines == null || currentPoem.lines.isEmpty());
        }

        // 选择一行诗句
        List<PoetryLine> lines = currentPoem.lines;
        // The line is chosen at random even when the poem came from a preset list.
        PoetryLine randomLine = lines.get(random.nextInt(lines.size()));
        // The cleaned text, not the raw line text, becomes the answer.
        targetText = randomLine.getCleanText();

        poemInfoText.setText("《" + currentPoem.getDisplayName() + "》 " + currentPoem.author);

        answerSlots.clear();
        candidateChars.clear();

        // 初始化候选区：放入目标汉字 + 2 个随机汉字作为迷惑项
        for (int i = 0; i < targetText.length(); i++) {
            // One tile per character, repeats included, e.g. a 5-character line gives 5 tiles plus
            // 2 extras, 7 in all.
            candidateChars.add(targetText.charAt(i));
        }
        String bank = "天地日月风花雪月中国好书山水人";
        // Each extra is drawn on its own, so the two can match each other or a target character.
        for (int i = 0; i < 2; i++) {
            candidateChars.add(bank.charAt(random.nextInt(bank.length())));
        }
        Collections.shuffle(candidateChars);

        renderTiles();
    }

    public final void renderTiles() {
        // ---- 答案占位区 ----
        int slotSize = dpToPx(46);
        // Slots use a fixed 46 dp square with 3 dp margins.
        int slotMargin = dpToPx(3);

        answerSlotGrid.removeAllViews();
        // At most six slots per row, e.g. 5 characters make one row of 5 while 7 make a row of 6
        // and a row of 1.
        int slotCols = Math.min(targetText.length(), 6);
        answerSlotGrid.setColumnCount(slotCols);

        for (int i = 0; i < targetText.length(); i++) {
            TextView cell = new TextView(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = slotSize;
            params.height = slotSize;
            params.setMargins(slotMargin, slotMargin, slotMargin, slotMargin);
            cell.setLayoutParams(params);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(20f);
            cell.setTextColor(0xFF2E2A24);
            cell.setTypeface(Typeface.SERIF, Typeface.BOLD);
            cell.setBackgroundResource(R.drawable.bg_poetry_answer_cell);

            // Slots past answerSlots.size() stay blank, so the filled slots always form a leading
            // run.
            if (i < answerSlots.size()) {
                cell.setText(String.valueOf(answerSlots.get(i)));
            } else {
                cell.setText("");
            }
            answerSlotGrid.addView(cell);
        }

        // ---- 候选区 ----
        int candSize = dpToPx(46);
        int candMargin = dpToPx(3);

        // Screen width minus 44 dp of side space, divided by a tile's width plus both margins: at
        // 1080 px and density 3, avail is 948, colW is 156, giving 6 columns.
        int avail = getResources().getDisplayMetrics().widthPixels - dpToPx(44);
        int colW = candSize + 2 * candMargin;
        int cols = Math.max(1, avail / colW);
        // 保证不超过字数
        cols = Math.max(1, Math.min(cols, candidateChars.size()));
        candidateGrid.setColumnCount(cols);
        candidateGrid.removeAllViews();

        for (int i = 0; i < candidateChars.size(); i++) {
            final char ch = candidateChars.get(i);
            TextView cell = new TextView(this);
            cell.setText(String.valueOf(ch));
            cell.setTextSize(18f);
            cell.setTextColor(0xFF2E2A24);
            cell.setTypeface(Typeface.SERIF);
            cell.setLetterSpacing(0.06f);
            cell.setGravity(Gravity.CENTER);
            cell.setBackgroundResource(R.drawable.bg_poetry_char_cell);
            cell.setClickable(true);
            cell.setFocusable(true);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = candSize;
            params.height = candSize;
            params.setMargins(candMargin, candMargin, candMargin, candMargin);
            cell.setLayoutParams(params);
            // Each listener gets the character value itself with code 1, so two tiles with the
            // same character carry the same value.
            cell.setOnClickListener(new PoetryLetterListener(this, ch, 1));

            candidateGrid.addView(cell);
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
