/*
 * Runs a guess-the-poem quiz. Clues about a poem are revealed one at a time, and the player picks
 * the poem's name from up to four options. onCreate loads the filtered poems, falling back to the
 * whole library, and wires the option buttons and the next-clue button to
 * PoetryClueGuessClickListener codes 0 and 1. It then calls showNextQuestion. showNextQuestion
 * chooses currentPoem, fills visibleClues, resets clueCount to 1, renders through showClues and
 * builds the name options. Preset groups derive the distractor choice and option order from the
 * poem id through ListRotator, while free mode shuffles.
 */
package com.melvovex.studybox.activity.poetry;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import app.poetry.callbacks.PoetryClueGuessClickListener;
import app.poetry.callbacks.PoetryClueGuessRunnable;
import app.poetry.callbacks.PoetryGroupParams;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ListRotator;
import app.util.ToastHelper;
import com.melvovex.studybox.repository.PoetryRepository;
import com.melvovex.studybox.repository.PoetryRepository.PoetryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class PoetryClueGuessActivity extends AppCompatActivity {
    /**
     * Zero. Declared here, but the constructor and onCreate reset the counters with literal 0.
     */
    public static final int DEFAULT_VALUE;
    public PoetryGroupParams groupParams;
    public ProgressBar progressBar;
    public TextView progressView;
    public SoundEffects soundEffects;
    public int questionIndex;
    public int correctCount;
    public boolean answered;
    public final Random random;
    public final Handler handler;

    public ArrayList<PoetryItem> poems;
    public PoetryItem currentPoem;
    /**
     * Every clue for the current question, in display order. clueCount says how many of them
     * showClues renders.
     */
    public ArrayList visibleClues;
    /**
     * Number of clues currently revealed. Reset to 1 for each question.
     */
    public int clueCount;
    /**
     * Display name of the correct poem. Options and distractors are compared by this text.
     */
    public String answerName;
    public final View[] optionBtns;
    public final TextView[] optionViews;
    public LinearLayout cluesLayout;
    /**
     * Button that PoetryClueGuessClickListener code 1 is attached to.
     */
    public TextView nextClueButton;

    static {
        DEFAULT_VALUE = 0;
    }

    public PoetryClueGuessActivity() {
        this.questionIndex = 0;
        this.correctCount = 0;
        this.answered = false;
        this.random = new Random();
        this.handler = new Handler(Looper.getMainLooper());
        this.visibleClues = new ArrayList();
        this.clueCount = 1;
        this.answerName = "";
        this.optionBtns = new View[4];
        this.optionViews = new TextView[4];
    }

    /**
     * Shows question questionIndex, or the result dialog when questionIndex has reached
     * getCount().
     */
    public final void showNextQuestion() {
        int total = this.groupParams.getCount();
        if (this.questionIndex >= total) {
            // Records the session and shows a result dialog with cancelable set to false. The
            // primary button's label and action come from groupParams with PoetryClueGuessRunnable
            // mode 0. "返回" uses mode 1.
            StudyUtils.recordStudySession(this, "POETRY", "线索猜诗", this.groupParams.groupTitle, total, this.correctCount);
            this.soundEffects.playLevelWin();
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_poetry_flower);
            dialog.setTitle("诗词侦探");
            dialog.setMessage("太棒了！这一关 " + total + " 题全部完成，答对 " + this.correctCount + " 题。");
            dialog.setPrimaryButton(this.groupParams.getButtonLabel(), this.groupParams.resolveAction(this, new PoetryClueGuessRunnable(this, 0)));
            dialog.setSecondaryButton("返回", new PoetryClueGuessRunnable(this, 1));
            dialog.cancelable = false;
            dialog.show();
        } else {
            // 1-based display. Index 0 of 5 shows "1 / 5".
            this.progressView.setText((this.questionIndex + 1) + " / " + total);
            this.progressBar.setProgress(this.questionIndex + 1);
            this.answered = false;
            // With no poems the progress updates but clues and options are left as they were.
            if (this.poems.isEmpty()) {
                return;
            }

            if (this.groupParams.hasItems()) {
                this.currentPoem = this.groupParams.getItem(this.questionIndex);
                // A missing preset item returns here, leaving the previous clues and options on
                // screen.
                if (this.currentPoem == null) {
                    return;
                }
            } else {
                // 优先抽有线索的诗
                ArrayList candidates = new ArrayList();
                Iterator poemIterator = this.poems.iterator();

                while(poemIterator.hasNext()) {
                    PoetryItem poem = (PoetryItem)poemIterator.next();
                    List clues = poem.clues;
                    if (clues != null && !clues.isEmpty()) {
                        candidates.add(poem);
                    }
                }

                // No loaded poem has clues, so any poem can be drawn, and its clues are generated
                // below.
                if (candidates.isEmpty()) {
                    candidates.addAll(this.poems);
                }

                this.currentPoem = (PoetryItem)candidates.get(this.random.nextInt(candidates.size()));
            }

            this.answerName = this.currentPoem.getDisplayName();
            this.visibleClues.clear();
            List clues = this.currentPoem.clues;
            if (clues != null && !clues.isEmpty()) {
                this.visibleClues.addAll(this.currentPoem.clues);
            } else {
                // Without stored clues, three generic clues are built from the poem's author,
                // dynasty and genre.
                this.visibleClues.add("这是一首非常著名的古典诗词。");
                this.visibleClues.add("作者是：" + this.currentPoem.author + " (" + this.currentPoem.dynasty + ")");
                this.visibleClues.add("体裁属于：" + this.currentPoem.genre);
            }

            // Only the first clue is shown at the start of each question.
            this.clueCount = 1;
            this.showClues();
            ArrayList otherNames = new ArrayList();
            Iterator nameIterator = this.poems.iterator();

            // Collects every other poem's display name. Poems sharing the answer's name are left
            // out so the correct answer appears only once, but repeats among the others are kept.
            while(nameIterator.hasNext()) {
                PoetryItem poem = (PoetryItem)nameIterator.next();
                if (!poem.getDisplayName().equals(this.answerName)) {
                    otherNames.add(poem.getDisplayName());
                }
            }
            Collections.shuffle(otherNames);
            ArrayList options = new ArrayList();
            options.add(this.answerName);
            // 预设题目时按诗的 id 固定干扰项和选项顺序
            if (this.groupParams.hasItems()) {
                // The key includes the poem id, with "#pool" here and "#order" below so the two
                // rotations use different keys.
                String poolKey = "poetry#clue#" + this.currentPoem.id + "#pool";
                // Clamped to at least 1 so hashIndex is never given a size of 0 when no other
                // names exist.
                int poolSize = Math.max(1, otherNames.size());
                int shift = ListRotator.hashIndex(poolSize, poolKey);
                Collections.rotate(otherNames, shift);
            }
            // Adds up to three other names; the fill loop below leaves unused buttons empty and
            // disabled when fewer than three other display names exist.
            for(int i = 0; i < 3 && i < otherNames.size(); ++i) {
                options.add(otherNames.get(i));
            }
            // Preset questions reorder the options with a rotation keyed on the poem id. Free mode
            // shuffles at random.
            if (this.groupParams.hasItems()) {
                ListRotator.rotateInPlace("poetry#clue#" + this.currentPoem.id + "#order", options);
            } else {
                Collections.shuffle(options);
            }

            for(int i = 0; i < 4; ++i) {
                boolean hasOption = i < options.size();
                this.optionViews[i].setText(hasOption ? (CharSequence)options.get(i) : "");
                this.optionBtns[i].setEnabled(hasOption);
                // Every slot gets the default option background again, clearing whatever the
                // previous question left.
                this.optionBtns[i].setBackgroundResource(R.drawable.bg_poetry_option);
            }

        }
    }

    /**
     * Rebuilds the clue list from scratch, removing the old views first, so it can run again
     * whenever clueCount changes. Labels are 1-based: with clueCount 2 it shows "线索 1" and "线索 2".
     * The first clue uses one text color and later clues another.
     */
    public final void showClues() {
        this.cluesLayout.removeAllViews();

        // Bounded by both clueCount and the list size, so a clueCount above the number of clues
        // shows each clue once.
        for(int i = 0; i < this.clueCount && i < this.visibleClues.size(); ++i) {
            TextView clueView = new TextView(this);
            clueView.setText("线索 " + (i + 1) + "：" + (String)this.visibleClues.get(i));
            clueView.setTextSize(15.0F);
            clueView.setTextColor(i == 0 ? -13751772 : -7700110);
            clueView.setTypeface(Typeface.SERIF);
            clueView.setLetterSpacing(0.04F);
            clueView.setLineSpacing(0.0F, 1.35F);
            // Padding values are in pixels.
            clueView.setPadding(0, 6, 0, 6);
            clueView.setGravity(Gravity.CENTER);
            this.cluesLayout.addView(clueView);
        }

    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_poetry_clue_guess);
        ActivityUiHelper.setTitleBar(this, "诗词侦探");
        this.soundEffects = new SoundEffects(this);
        int bookType = this.getIntent().getIntExtra("book_type", 0);
        int scopeType = this.getIntent().getIntExtra("scope_type", 1);
        int gradeFilter = this.getIntent().getIntExtra("grade_filter", 0);
        int difficultyFilter = this.getIntent().getIntExtra("difficulty_filter", 0);
        this.poems = PoetryRepository.filterPoems(this, bookType, scopeType, gradeFilter, difficultyFilter);
        if (this.poems.isEmpty()) {
            this.poems = PoetryRepository.getAllPoems(this);
        }

        this.groupParams = PoetryGroupParams.fromIntent(this);
        this.progressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
        this.progressBar.setMax(this.groupParams.getCount());
        this.progressView = (TextView)this.findViewById(R.id.tv_progress);
        this.cluesLayout = (LinearLayout)this.findViewById(R.id.layout_clues);
        this.nextClueButton = (TextView)this.findViewById(R.id.btn_next_clue);
        this.optionBtns[0] = this.findViewById(R.id.btn_opt_1);
        this.optionBtns[1] = this.findViewById(R.id.btn_opt_2);
        this.optionBtns[2] = this.findViewById(R.id.btn_opt_3);
        this.optionBtns[3] = this.findViewById(R.id.btn_opt_4);
        this.optionViews[0] = (TextView)this.findViewById(R.id.tv_opt_1);
        this.optionViews[1] = (TextView)this.findViewById(R.id.tv_opt_2);
        this.optionViews[2] = (TextView)this.findViewById(R.id.tv_opt_3);
        this.optionViews[3] = (TextView)this.findViewById(R.id.tv_opt_4);
        // All four option buttons share listener code 0. The next-clue button gets code 1.
        for(View button : this.optionBtns) {
            button.setOnClickListener(new PoetryClueGuessClickListener(this, 0));
        }

        this.nextClueButton.setOnClickListener(new PoetryClueGuessClickListener(this, 1));
        // Counters are reset before the first question, after every view and groupParams exist.
        this.questionIndex = 0;
        this.correctCount = 0;
        this.showNextQuestion();
    }

    @Override
    public final void onDestroy() {
        // Dismisses toasts, removes pending handler posts and releases sounds before the
        // superclass is destroyed.
        ToastHelper.dismissForActivity(this);
        handler.removeCallbacksAndMessages(null);
        SoundEffects effects = this.soundEffects;
        if (effects != null) {
            effects.release();
        }

        super.onDestroy();
    }
}
