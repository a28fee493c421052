/*
 * Runs a line-chain quiz. Each question shows one line of a poem with its title and author, and
 * the player picks the line that follows it from four options. onCreate loads the filtered poems,
 * falling back to the whole library, wires the four buttons to one ActionClickListener, resets the
 * counters and calls showNextQuestion. showNextQuestion either ends the round with a recorded
 * session and result dialog, or sets currentPoem, lineIndex and nextLine. It then fills the
 * buttons with the correct next line plus three shuffled distractors drawn from all loaded poems.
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
import app.listeners.ActionClickListener;
import app.poetry.callbacks.PoetryChainRunnable;
import app.poetry.callbacks.PoetryGroupParams;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ToastHelper;
import com.melvovex.studybox.repository.PoetryRepository;
import com.melvovex.studybox.repository.PoetryRepository.PoetryItem;
import com.melvovex.studybox.repository.PoetryRepository.PoetryLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class PoetryChainActivity extends AppCompatActivity {
    /**
     * Zero. Declared here, but the constructor and onCreate reset the counters with literal 0.
     */
    public static final int DEFAULT_VALUE;
    public PoetryGroupParams groupParams;
    public ProgressBar progressBar;
    public TextView infoView;
    public TextView progressView;
    public TextView lineView;
    public SoundEffects soundEffects;
    /**
     * Index of the shown line within currentPoem.lines. The answer is the line at lineIndex + 1.
     */
    public int lineIndex;
    public int questionIndex;
    public int correctCount;
    public boolean answered;
    public final Random random;
    public final Handler handler;

    public ArrayList<PoetryItem> poems;
    /**
     * Raw text of the correct next line. Distractors are filtered against this string.
     */
    public String nextLine;
    public PoetryItem currentPoem;
    /**
     * Option containers. Index i pairs with optionViews[i].
     */
    public final View[] optionBtns;
    public final TextView[] optionViews;

    static {
        DEFAULT_VALUE = 0;
    }

    public PoetryChainActivity() {
        this.answered = false;
        this.optionBtns = new View[4];
        this.optionViews = new TextView[4];
        this.lineIndex = 0;
        this.questionIndex = 0;
        this.correctCount = 0;
        this.random = new Random();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shows question questionIndex, or the result dialog when questionIndex has reached
     * getCount().
     */
    public final void showNextQuestion() {
        int total = this.groupParams.getCount();
        if (this.questionIndex >= total) {
            // Records the session and shows a result dialog with cancelable set to false. The
            // primary button's label and action come from groupParams with PoetryChainRunnable
            // mode 0. "返回" uses mode 1.
            StudyUtils.recordStudySession(this, "POETRY", "诗句接龙", this.groupParams.groupTitle, total, this.correctCount);
            this.soundEffects.playLevelWin();
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_poetry_flower);
            dialog.setTitle("接龙通关");
            dialog.setMessage("太棒了！这一关 " + total + " 题全部完成，答对 " + this.correctCount + " 题。");
            dialog.setPrimaryButton(this.groupParams.getButtonLabel(), this.groupParams.resolveAction(this, new PoetryChainRunnable(this, 0)));
            dialog.setSecondaryButton("返回", new PoetryChainRunnable(this, 1));
            dialog.cancelable = false;
            dialog.show();
        } else {
            // 1-based display. Index 0 of 8 shows "1 / 8".
            this.progressView.setText((this.questionIndex + 1) + " / " + total);
            this.progressBar.setProgress(this.questionIndex + 1);
            this.answered = false;
            // With no poems the progress updates but the option buttons keep their previous
            // contents.
            if (this.poems.isEmpty()) {
                return;
            }

            // Preset groups use the item at questionIndex. A null item, like free mode, falls
            // through to a random draw.
            if (this.groupParams.hasItems()) {
                this.currentPoem = this.groupParams.getItem(this.questionIndex);
            } else {
                this.currentPoem = null;
            }

            // 没有预设题目时，随机抽一首至少两句的诗
            if (this.currentPoem == null) {
                // Draws again until the poem has at least two lines, because a question needs a
                // line and its successor.
                do {
                    this.currentPoem = this.poems.get(this.random.nextInt(this.poems.size()));
                } while(this.currentPoem.lines == null || this.currentPoem.lines.size() < 2);
            }

            // nextInt(size - 1) returns 0 to size - 2, so lineIndex + 1 is always a valid index.
            // For a 4-line poem the shown line is index 0, 1 or 2.
            this.lineIndex = this.random.nextInt(this.currentPoem.lines.size() - 1);
            PoetryLine questionLine = this.currentPoem.lines.get(this.lineIndex);
            PoetryLine followingLine = this.currentPoem.lines.get(this.lineIndex + 1);
            this.lineView.setText(questionLine.text);
            this.infoView.setText("《" + this.currentPoem.getDisplayName() + "》 " + this.currentPoem.author);
            this.nextLine = followingLine.text;
            ArrayList options = new ArrayList();
            options.add(this.nextLine);
            ArrayList distractors = new ArrayList();
            Iterator poemIterator = this.poems.iterator();

            while(poemIterator.hasNext()) {
                PoetryItem poem = (PoetryItem)poemIterator.next();
                List lines = poem.lines;
                if (lines != null) {
                    Iterator lineIterator = lines.iterator();

                    while(lineIterator.hasNext()) {
                        PoetryLine line = (PoetryLine)lineIterator.next();
                        // Excludes only lines whose text equals the answer, wherever they appear,
                        // so an identical line from another poem is not offered as a wrong choice.
                        if (!line.text.equals(this.nextLine)) {
                            distractors.add(line.text);
                        }
                    }
                }
            }

            // Shuffling the full pool lets the first three entries below be a random pick.
            Collections.shuffle(distractors);

            for(int i = 0; i < 3 && i < distractors.size(); ++i) {
                options.add(distractors.get(i));
            }

            // Shuffling mixes the correct line in among the distractors.
            Collections.shuffle(options);

            // Fills all four slots and re-enables each button with the default option background.
            for(int i = 0; i < 4; ++i) {
                this.optionViews[i].setText((CharSequence)options.get(i));
                this.optionBtns[i].setEnabled(true);
                this.optionBtns[i].setBackgroundResource(R.drawable.bg_poetry_option);
            }

        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_poetry_chain);
        ActivityUiHelper.setTitleBar(this, "诗句接龙");
        this.soundEffects = new SoundEffects(this);
        // Intent extras choose the poem set. Missing extras default to 0, 1, 0 and 0.
        int bookType = this.getIntent().getIntExtra("book_type", 0);
        int scopeType = this.getIntent().getIntExtra("scope_type", 1);
        int gradeFilter = this.getIntent().getIntExtra("grade_filter", 0);
        int difficultyFilter = this.getIntent().getIntExtra("difficulty_filter", 0);
        this.poems = PoetryRepository.filterPoems(this, bookType, scopeType, gradeFilter, difficultyFilter);
        // A filter that matches nothing falls back to every poem.
        if (this.poems.isEmpty()) {
            this.poems = PoetryRepository.getAllPoems(this);
        }

        this.groupParams = PoetryGroupParams.fromIntent(this);
        this.progressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
        // The maximum equals the question count, matching the 1-based progress set per question.
        this.progressBar.setMax(this.groupParams.getCount());
        this.progressView = (TextView)this.findViewById(R.id.tv_progress);
        this.lineView = (TextView)this.findViewById(R.id.tv_question_line);
        this.infoView = (TextView)this.findViewById(R.id.tv_poem_info);
        this.optionBtns[0] = this.findViewById(R.id.btn_opt_1);
        this.optionBtns[1] = this.findViewById(R.id.btn_opt_2);
        this.optionBtns[2] = this.findViewById(R.id.btn_opt_3);
        this.optionBtns[3] = this.findViewById(R.id.btn_opt_4);
        this.optionViews[0] = (TextView)this.findViewById(R.id.tv_opt_1);
        this.optionViews[1] = (TextView)this.findViewById(R.id.tv_opt_2);
        this.optionViews[2] = (TextView)this.findViewById(R.id.tv_opt_3);
        this.optionViews[3] = (TextView)this.findViewById(R.id.tv_opt_4);
        for(View button : this.optionBtns) {
            // All four buttons share listener code 17.
            button.setOnClickListener(new ActionClickListener(this, 17));
        }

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
