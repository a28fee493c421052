/*
 * Runs an emoji-hint quiz over poems from PoetryRepository. onCreate reads the mode and filter
 * extras from the launching Intent, wires the four option buttons to click listeners and calls
 * loadQuestion for the first question. Each loadQuestion call does one of two things: it builds a
 * question from a preset or a random pick, filling answer, currentItem and the emoji box, or, once
 * questionIndex reaches the group count, it records the session and shows a result dialog.
 * loadQuestion only reads questionIndex, so whatever handles an answer must increment it before
 * calling loadQuestion again, or the same slot is rebuilt.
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

import app.poetry.callbacks.PoetryEmojiGuessRunnable;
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

/**
 * Emoji quiz with two modes. Mode 1 asks for the poem title and any other mode asks for a single
 * line. Each question offers four options, and a round lasts groupParams.getCount() questions.
 */
public class PoetryEmojiGuessActivity extends AppCompatActivity {

    public int guessMode = 1; // 1=猜古诗名, 其他=猜诗句
    public TextView progressText, modeTitle, emojiBox;
    public ProgressBar progressBar;
    public ArrayList<PoetryItem> poetryItems;
    public final View[] optionViews = new View[4];
    public final TextView[] optionTexts = new TextView[4];
    /**
     * Text of the correct option: a poem display name in mode 1, or a line's full text otherwise;
     * it stays empty until the first question is built.
     */
    public String answer = "";
    public PoetryItem currentItem;
    public PoetryGroupParams groupParams;

    /**
     * Zero-based index of the current question; loadQuestion shows index + 1, so index 0 of a
     * 10-question group reads "1 / 10".
     */
    public int questionIndex = 0;
    public int correctCount = 0;
    /**
     * Reset to false by every loadQuestion call that builds a question.
     */
    public boolean answered = false;
    public final Random random = new Random();
    /**
     * Bound to the main looper so posted work runs on the UI thread; onDestroy clears its queue.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SoundEffects soundPlayer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_emoji_guess);
        guessMode = getIntent().getIntExtra("guess_mode", 1);
        ActivityUiHelper.setTitleBar(this, guessMode == 1 ? "Emoji 猜古诗" : "Emoji 猜诗句");
        soundPlayer = new SoundEffects(this);

        int bookType = getIntent().getIntExtra("book_type", 0);
        int scope = getIntent().getIntExtra("scope_type", 1);
        int grade = getIntent().getIntExtra("grade_filter", 0);
        int diff = getIntent().getIntExtra("difficulty_filter", 0);
        // The four filter values come straight from Intent extras; a filter that matches nothing
        // falls back to every poem instead of an empty pool.
        poetryItems = PoetryRepository.filterPoems(this, bookType, scope, grade, diff);
        if (poetryItems.isEmpty()) poetryItems = PoetryRepository.getAllPoems(this);

        // groupParams fixes the question count and may supply a preset poem per index; the
        // progress bar's maximum comes from the same count.
        groupParams = PoetryGroupParams.fromIntent(this);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(groupParams.getCount());
        progressText = findViewById(R.id.tv_progress);
        modeTitle = findViewById(R.id.tv_mode_title);
        emojiBox = findViewById(R.id.tv_emoji_box);
        modeTitle.setText(guessMode == 1 ? "请根据 Emoji 表情猜古诗名" : "请根据 Emoji 表情猜诗句");
        optionViews[0] = findViewById(R.id.btn_opt_1); optionViews[1] = findViewById(R.id.btn_opt_2);
        optionViews[2] = findViewById(R.id.btn_opt_3); optionViews[3] = findViewById(R.id.btn_opt_4);
        optionTexts[0] = findViewById(R.id.tv_opt_1); optionTexts[1] = findViewById(R.id.tv_opt_2);
        optionTexts[2] = findViewById(R.id.tv_opt_3); optionTexts[3] = findViewById(R.id.tv_opt_4);
        // Each of the four buttons gets its own listener, built with the same activity and code
        // 18.
        for (View v : optionViews) v.setOnClickListener(new ActionClickListener(this, 18));

        questionIndex = 0; correctCount = 0;
        loadQuestion();
    }

    public final void loadQuestion() {
        int total = groupParams.getCount();
        // The end test runs first, so calling this after the last question shows the result dialog
        // instead of a question; the primary button's action is routed through
        // groupParams.resolveAction, the secondary one is used as is.
        if (questionIndex >= total) {
            int totalQuestions = groupParams.getCount();
            StudyUtils.recordStudySession(this, "POETRY", guessMode == 1 ? "Emoji猜古诗" : "Emoji猜诗句", groupParams.groupTitle, totalQuestions, correctCount);
            soundPlayer.playLevelWin();
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_poetry_puzzle);
            dialog.setTitle("趣猜通关");
            dialog.setMessage("太棒了！这一关 " + totalQuestions + " 题全部完成，答对 " + correctCount + " 题。");
            
            dialog.setPrimaryButton(groupParams.getButtonLabel(), groupParams.resolveAction(this, new PoetryEmojiGuessRunnable(this, 0)));
            dialog.setSecondaryButton("返回", new PoetryEmojiGuessRunnable(this, 1));
            // Marking the dialog non-cancelable leaves its two buttons as the way out.
            dialog.cancelable = false;
            dialog.show();
            return;
        }
        progressText.setText((questionIndex + 1) + " / " + total);
        progressBar.setProgress(questionIndex + 1);
        answered = false;

        // With no poems the progress text still advances, but no question or options are built.
        if (poetryItems.isEmpty()) return;
        // A non-null preset for this index overrides the random pick in both modes.
        PoetryItem ci = groupParams.getItem(questionIndex);

        if (guessMode == 1) {
            if (ci != null) currentItem = ci;
            else {
                ArrayList<PoetryItem> pool = new ArrayList<>();
                // Random picks prefer poems that have emoji hints; only when none do is every poem
                // eligible, and such a poem then shows the fixed fallback emoji string.
                for (PoetryItem pi : poetryItems) if (pi.emoji_hints != null && !pi.emoji_hints.isEmpty()) pool.add(pi);
                if (pool.isEmpty()) pool.addAll(poetryItems);
                currentItem = pool.get(random.nextInt(pool.size()));
            }
            answer = currentItem.getDisplayName();
            StringBuilder emojis = new StringBuilder();
            if (currentItem.emoji_hints != null && !currentItem.emoji_hints.isEmpty()) {
                for (String emoji : currentItem.emoji_hints) emojis.append(emoji).append(" ");
            } else emojis.append("📜 🌙 🌊");
            emojiBox.setText(emojis.toString());
            ArrayList<String> wrong = new ArrayList<>();
            // Distractors are every other poem's display name, shuffled, with the first three
            // taken; with only two poems there is one distractor, so two options show and
            // showOptions hides the other two buttons.
            for (PoetryItem pi : poetryItems) if (!pi.getDisplayName().equals(answer)) wrong.add(pi.getDisplayName());
            Collections.shuffle(wrong);
            ArrayList<String> options = new ArrayList<>();
            options.add(answer);
            for (int i = 0; i < 3 && i < wrong.size(); i++) options.add(wrong.get(i));
            Collections.shuffle(options);
            showOptions(options);
        } else {
            PoetryLine targetLine = null;
            if (ci != null) {
                currentItem = ci;
                // A preset poem supplies one of its own lines at random, whether or not that line
                // has emoji hints.
                targetLine = ci.lines.get(random.nextInt(ci.lines.size()));
            } else {
                ArrayList<PoetryLine> allLines = new ArrayList<>();
                for (PoetryItem pi : poetryItems) {
                    if (pi.lines != null) {
                        for (PoetryLine pl : pi.lines) {
                            if (pl.emoji_hints != null && !pl.emoji_hints.isEmpty()) allLines.add(pl);
                        }
                    }
                }
                if (!allLines.isEmpty()) {
                    targetLine = allLines.get(random.nextInt(allLines.size()));
                    // The owning poem is found by scanning each poem's line list with contains, so
                    // currentItem becomes the first poem whose list holds the chosen line.
                    for (PoetryItem pi : poetryItems) {
                        if (pi.lines != null && pi.lines.contains(targetLine)) {
                            currentItem = pi;
                            break;
                        }
                    }
                } else {
                    // When no line anywhere has hints, a random poem and line are used, and the
                    // emoji box shows the fixed fallback pair.
                    currentItem = poetryItems.get(random.nextInt(poetryItems.size()));
                    targetLine = currentItem.lines.get(random.nextInt(currentItem.lines.size()));
                }
            }

            answer = targetLine.text;
            StringBuilder emojis = new StringBuilder();
            if (targetLine.emoji_hints != null && !targetLine.emoji_hints.isEmpty()) {
                for (String emoji : targetLine.emoji_hints) emojis.append(emoji).append(" ");
            } else emojis.append("❓ 🌟");
            emojiBox.setText(emojis.toString());
            ArrayList<String> allLines = new ArrayList<>();
            // Distractors may be lines from any poem, including the current one; only lines whose
            // text equals the answer are excluded.
            for (PoetryItem pi : poetryItems) if (pi.lines != null) for (PoetryLine pl : pi.lines) if (!pl.text.equals(answer)) allLines.add(pl.text);
            Collections.shuffle(allLines);
            ArrayList<String> options = new ArrayList<>();
            options.add(answer);
            for (int i = 0; i < 3 && i < allLines.size(); i++) options.add(allLines.get(i));
            Collections.shuffle(options);
            showOptions(options);
        }
    }

    /**
     * Fills up to four entries and hides any button without an option. It also re-enables the
     * buttons and resets the backgrounds left over from the last answer.
     */
    public final void showOptions(ArrayList<String> options) {
        for (int i = 0; i < 4; i++) {
            boolean has = i < options.size();
            optionTexts[i].setText(has ? options.get(i) : "");
            // INVISIBLE rather than GONE keeps the hidden buttons' space, so the shown buttons
            // keep their positions; disabling them also blocks clicks.
            optionViews[i].setVisibility(has ? View.VISIBLE : View.INVISIBLE);
            optionViews[i].setEnabled(has);
            optionViews[i].setBackgroundResource(R.drawable.bg_poetry_option);
        }
    }

    @Override
    public final void onDestroy() { ToastHelper.dismissForActivity(this); handler.removeCallbacksAndMessages(null); if (soundPlayer != null) soundPlayer.release(); super.onDestroy(); }
}
