/*
 * Runs a one-character fill-in-the-blank quiz. onCreate reads filter extras, loads poems, wires
 * the four option buttons and calls loadQuestion. Each loadQuestion call picks a poem, preset from
 * groupParams or random, blanks one character of a random line and offers the missing character
 * plus three distinct distractors. After the last question it instead records the session and
 * shows a non-cancelable result dialog. The expected line and character are left in answerLine and
 * blankChar, and questionIndex must be advanced outside loadQuestion before each further call.
 */
package com.melvovex.studybox.activity.poetry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PoetryRepository;
import com.melvovex.studybox.repository.PoetryRepository.PoetryItem;
import com.melvovex.studybox.repository.PoetryRepository.PoetryLine;

import app.poetry.callbacks.PoetryFillBlankRunnable;
import app.poetry.callbacks.PoetryGroupParams;
import app.listeners.ActionClickListener;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PoetryFillBlankActivity extends AppCompatActivity {

    public TextView progressText, poemInfo, blankLine;
    public ProgressBar progressBar;
    public ArrayList<PoetryItem> poems;
    public final View[] optionViews = new View[4];
    public final TextView[] optionTexts = new TextView[4];
    /**
     * Raw text of the chosen line, while the displayed version is built from the line's clean
     * text.
     */
    public String answerLine;
    /**
     * The character removed from the clean text; it is also the one correct option.
     */
    public char blankChar;
    public PoetryItem currentPoem;
    public PoetryGroupParams groupParams;

    public int questionIndex = 0;
    public int correctCount = 0;
    public boolean answered = false;
    public final Random random = new Random();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SoundEffects soundPlayer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_fill_blank);
        ActivityUiHelper.setTitleBar(this, "诗句填空");
        soundPlayer = new SoundEffects(this);

        int bookType = getIntent().getIntExtra("book_type", 0);
        int scope = getIntent().getIntExtra("scope_type", 1);
        int grade = getIntent().getIntExtra("grade_filter", 0);
        int diff = getIntent().getIntExtra("difficulty_filter", 0);
        poems = PoetryRepository.filterPoems(this, bookType, scope, grade, diff);
        // A filter that matches nothing falls back to every poem.
        if (poems.isEmpty()) poems = PoetryRepository.getAllPoems(this);

        groupParams = PoetryGroupParams.fromIntent(this);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(groupParams.getCount());
        progressText = findViewById(R.id.tv_progress);
        poemInfo = findViewById(R.id.tv_poem_info);
        blankLine = findViewById(R.id.tv_blank_line);
        optionViews[0] = findViewById(R.id.btn_opt_1); optionViews[1] = findViewById(R.id.btn_opt_2);
        optionViews[2] = findViewById(R.id.btn_opt_3); optionViews[3] = findViewById(R.id.btn_opt_4);
        optionTexts[0] = findViewById(R.id.tv_opt_1); optionTexts[1] = findViewById(R.id.tv_opt_2);
        optionTexts[2] = findViewById(R.id.tv_opt_3); optionTexts[3] = findViewById(R.id.tv_opt_4);
        for (View v : optionViews) v.setOnClickListener(new ActionClickListener(this, 19));

        questionIndex = 0; correctCount = 0;
        loadQuestion();
    }

    public final void loadQuestion() {
        int total = groupParams.getCount();
        if (questionIndex >= total) {
            int totalQuestions = groupParams.getCount();
            StudyUtils.recordStudySession(this, "POETRY", "挖空填字", groupParams.groupTitle, totalQuestions, correctCount);
            soundPlayer.playLevelWin();
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_poetry_flower);
            dialog.setTitle("填空通关");
            dialog.setMessage("太棒了！这一关 " + totalQuestions + " 题全部完成，答对 " + correctCount + " 题。");
            
            dialog.setPrimaryButton(groupParams.getButtonLabel(), groupParams.resolveAction(this, new PoetryFillBlankRunnable(this, 0)));
            dialog.setSecondaryButton("返回", new PoetryFillBlankRunnable(this, 1));
            dialog.cancelable = false;
            dialog.show();
            return;
        }
        progressText.setText((questionIndex + 1) + " / " + total);
        progressBar.setProgress(questionIndex + 1);
        answered = false;

        if (poems.isEmpty()) return;

        // Presets are consulted only when groupParams reports it has items; a null preset still
        // falls back to a random poem.
        currentPoem = groupParams.hasItems() ? groupParams.getItem(questionIndex) : null;
        if (currentPoem == null) {
            // Random picks repeat until a poem with at least one line turns up.
            do {
                currentPoem = poems.get(random.nextInt(poems.size()));
            } while (currentPoem.lines == null || currentPoem.lines.isEmpty());
        }

        PoetryLine line = currentPoem.lines.get(random.nextInt(currentPoem.lines.size()));
        String cleanText = line.getCleanText();
        // A line with fewer than two clean characters is rejected by calling loadQuestion again
        // for the same index, which redraws the line and, without a preset, the poem; the progress
        // text is simply rewritten.
        if (cleanText == null || cleanText.length() < 2) {
            loadQuestion();
            return;
        }
        answerLine = line.text;
        // Example: for a clean text of length 5 and blankIdx 2, the display is characters 0 and 1,
        // the " [ ? ] " marker, then characters 3 and 4.
        int blankIdx = random.nextInt(cleanText.length());
        blankChar = cleanText.charAt(blankIdx);
        String display = cleanText.substring(0, blankIdx) + " [ ? ] " + cleanText.substring(blankIdx + 1);
        blankLine.setText(display);
        poemInfo.setText("《" + currentPoem.getDisplayName() + "》 " + currentPoem.author);

        ArrayList<String> options = new ArrayList<>();
        options.add(String.valueOf(blankChar));
        // Distractors are single characters drawn from this fixed string; contains rejects repeats
        // and the correct character, so the loop ends with four distinct options, and characters
        // listed twice are just likelier picks.
        String pool = "天地日月风花雪月山水江河天地云雨明月故乡春风草木情";
        while (options.size() < 4) {
            String fake = String.valueOf(pool.charAt(random.nextInt(pool.length())));
            if (!options.contains(fake)) options.add(fake);
        }
        Collections.shuffle(options);
        // Exactly four options exist here, so every button is enabled and reset to the plain
        // background; visibility is left unchanged.
        for (int i = 0; i < 4; i++) {
            optionTexts[i].setText(options.get(i));
            optionViews[i].setEnabled(true);
            optionViews[i].setBackgroundResource(R.drawable.bg_poetry_option);
        }
    }

    @Override
    public final void onDestroy() { ToastHelper.dismissForActivity(this); handler.removeCallbacksAndMessages(null); if (soundPlayer != null) soundPlayer.release(); super.onDestroy(); }
}
