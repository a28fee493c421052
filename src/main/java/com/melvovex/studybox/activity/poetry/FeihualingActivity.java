/*
 * Runs a keyword round of the poetry game 飞花令 as a four-choice quiz. onCreate loads the filtered
 * poems, falling back to the whole library, and builds a pool of common characters from them. It
 * then wires the four option buttons to one ActionClickListener and calls showNextQuestion. Each
 * question picks a keyword and a correct line that contains it. The keyword is masked in that
 * line, and up to three lines without the keyword are added as distractors, each with one of its
 * own characters masked. Once questionIndex reaches groupParams.getCount(), showResultDialog
 * records the session and offers the group's next action or a way back.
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
import app.poetry.callbacks.FeihualingRunnable;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FeihualingActivity extends AppCompatActivity {
    /**
     * Zero, assigned to correctCount and questionIndex in onCreate before the first question.
     */
    public static final int DEFAULT_VALUE;
    public PoetryGroupParams groupParams;
    public ProgressBar progressBar;
    public TextView tvKeyword;
    public TextView tvProgress;
    public SoundEffects soundEffects;
    /**
     * Option containers. Index i pairs with tvOpts[i], which holds that option's text.
     */
    public final View[] optionBtns = new View[4];
    public int correctCount = 0;
    public int questionIndex = 0;
    /**
     * Cleared to false each time a question is shown.
     */
    public boolean answered = false;
    public final Random random = new Random();
    /**
     * Bound to the main looper. onDestroy removes all of its pending callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ArrayList<PoetryItem> poems;
    public String keyword;
    public String answerLine;
    /**
     * Candidate keywords from PoetryRepository.extractCommonChars. showNextQuestion rebuilds the
     * pool whenever it is null or empty.
     */
    public ArrayList<String> keywordPool;
    public PoetryItem currentPoem;
    public final TextView[] tvOpts = new TextView[4];

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Sets up question number questionIndex, or shows the result dialog once the round is done.
     * Preset groups take the poem at questionIndex and derive its keyword. Free mode draws a
     * random keyword and then a random line that contains it.
     */
    public final void showNextQuestion() {
        int total = this.groupParams.getCount();
        // With getCount() = 10, indexes 0 to 9 are questions, and index 10 ends the round.
        if (questionIndex >= total) {
            showResultDialog();
            return;
        }
        answered = false;

        // 更新进度
        if (this.tvProgress != null) this.tvProgress.setText((this.questionIndex + 1) + " / " + total);
        // onCreate set the bar's maximum to getCount(), so the last question fills the bar.
        if (this.progressBar != null) this.progressBar.setProgress(this.questionIndex + 1);

        // 关键词池为空时重新生成
        if (keywordPool == null || keywordPool.isEmpty()) {
            keywordPool = PoetryRepository.extractCommonChars(poems);
        }

        // 有预设题目时按顺序出题，否则随机抽关键词
        boolean usePresetItems = groupParams.hasItems();

        if (usePresetItems) {
            // 从口袋中依次取出这局的题目
            currentPoem = groupParams.getItem(questionIndex);
            // A missing preset item ends the round early instead of leaving the screen blank.
            if (currentPoem == null) {
                showResultDialog();
                return;
            }

            // 从这首诗的所有文本行中，找一个字词池内的关键词
            String foundKw = null;
            String correctLine = null;
            List<PoetryLine> lines = currentPoem.lines;
            if (lines != null) {
                // Lines are scanned in poem order, and for each line the pool is tried in its own
                // order. The first hit fixes both the keyword and the answer. The match uses the
                // cleaned text, but the answer keeps the raw l.text so the option shows the
                // original punctuation.
                for (PoetryLine l : lines) {
                    String text = l.getCleanText();
                    if (text == null) continue;
                    for (String kw : keywordPool) {
                        if (text.contains(kw)) {
                            foundKw = kw;
                            correctLine = l.text;
                            break;
                        }
                    }
                    if (foundKw != null) break;
                }
            }

            // No pool keyword occurs in the poem. The first character of its first cleaned line
            // becomes the keyword, and the first line becomes the answer.
            if (foundKw == null) {
                // 兜底：取首句的首字
                if (currentPoem.lines != null && !currentPoem.lines.isEmpty()) {
                    String firstText = currentPoem.lines.get(0).getCleanText();
                    if (firstText != null && !firstText.isEmpty()) {
                        foundKw = String.valueOf(firstText.charAt(0));
                    } else {
                        // The first line's cleaned text is empty, so "月" is used as the keyword.
                        foundKw = "月";
                    }
                    correctLine = currentPoem.lines.get(0).text;
                } else {
                    foundKw = "月";
                    // The poem has no lines, so the answer is empty and its masked form stays
                    // empty.
                    correctLine = "";
                }
            }
            
            keyword = foundKw;
            answerLine = correctLine;
            String kwText = "令：【" + keyword + "】";
            tvKeyword.setText(kwText);
        } else {
            // 自由模式：从完整字词池中随机抽
            keyword = keywordPool.get(random.nextInt(keywordPool.size()));
            String kwText = "令：【" + keyword + "】";
            tvKeyword.setText(kwText);

            List<PoetryRepository.FeihualingMatch> matches = PoetryRepository.searchLines(keyword, poems);
            if (matches.isEmpty()) {
                // No poem line contains this keyword. The method calls itself again with the same
                // questionIndex so a new keyword is drawn.
                showNextQuestion();
                return;
            }
            PoetryRepository.FeihualingMatch match = matches.get(random.nextInt(matches.size()));
            currentPoem = match.poem;
            answerLine = match.line.text;
        }

        // 无论哪种模式，四个选项都从总古诗库中干扰
        List<String> distractors = new ArrayList<>();
        // Distractors are the raw lines of every poem whose cleaned text lacks the keyword. The
        // shuffle below then picks three at random.
        for (PoetryItem poem : poems) {
            List<PoetryLine> lines = poem.lines;
            if (lines == null) continue;
            for (PoetryLine l : lines) {
                if (!l.getCleanText().contains(keyword)) distractors.add(l.text);
            }
        }
        Collections.shuffle(distractors);

        // 四个选项：一条正确（把关键词替换为 [ ? ]）+ 三个干扰句（也填空）
        Map<String, String> optionToOriginal = new HashMap<>();
        List<String> opts = new ArrayList<>();
        // String.replace masks every occurrence. For example, "月落乌啼霜满天" with keyword "月" becomes
        // "[ ? ]落乌啼霜满天".
        String correctMasked = answerLine.replace(keyword, "[ ? ]");
        // Maps each displayed masked string back to its unmasked line. Identical masked strings
        // share one key, and the later original overwrites the earlier.
        optionToOriginal.put(correctMasked, answerLine);
        opts.add(correctMasked);

        // Adds at most three distractors. Fewer are added when fewer lines lack the keyword.
        for (int i = 0; i < 3 && i < distractors.size(); i++) {
            String d = distractors.get(i);
            String extractedKw = PoetryRepository.stripPunctuation(d);
            String maskedDistractor = d;
            if (extractedKw != null && extractedKw.length() > 0) {
                // Picks one random character from the distractor's punctuation-stripped text. All
                // of its occurrences in the raw line are masked, so a distractor looks like a
                // fill-in line too.
                String charToMask = String.valueOf(extractedKw.charAt(random.nextInt(extractedKw.length())));
                maskedDistractor = d.replace(charToMask, "[ ? ]");
            }
            optionToOriginal.put(maskedDistractor, d);
            opts.add(maskedDistractor);
        }
        // Shuffling moves the correct option away from the first slot.
        Collections.shuffle(opts);

        for (int i = 0; i < 4; i++) {
            // Slots beyond the number of options are hidden with GONE rather than left empty.
            if (i >= opts.size()) {
                optionBtns[i].setVisibility(View.GONE);
                continue;
            }
            optionBtns[i].setVisibility(View.VISIBLE);
            String t = opts.get(i);
            tvOpts[i].setText(t);
            // The tag carries the unmasked line for this option, looked up from the masked text
            // shown.
            optionBtns[i].setTag(optionToOriginal.get(t));
            optionBtns[i].setEnabled(true);
            optionBtns[i].setBackgroundResource(R.drawable.bg_poetry_option);
        }
    }

    /**
     * Records the finished session with getCount() and correctCount, plays the win sound, and
     * shows a result dialog that has cancelable set to false. The primary button's label and
     * action come from groupParams, given FeihualingRunnable mode 0. The secondary "返回" button
     * runs FeihualingRunnable mode 1.
     */
    public final void showResultDialog() {
        int total = this.groupParams.getCount();
        StudyUtils.recordStudySession(this, "POETRY", "飞花令", this.groupParams.groupTitle, total, this.correctCount);
        this.soundEffects.playLevelWin();
        PaperResultDialog dialog = new PaperResultDialog(this);
        dialog.setBadgeResource(R.drawable.ic_poetry_flower);
        dialog.setTitle("飞花令夺魁");
        dialog.setMessage("太厉害了！这一关 " + total + " 题全部完成，答对 " + this.correctCount + " 题。");
        dialog.setPrimaryButton(this.groupParams.getButtonLabel(), this.groupParams.resolveAction(this, new FeihualingRunnable(this, 0)));
        dialog.setSecondaryButton("返回", new FeihualingRunnable(this, 1));
        dialog.cancelable = false;
        dialog.show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_feihualing);
        ActivityUiHelper.setTitleBar(this, "飞花令");
        // Intent extras choose the poem set. Missing extras default to 0, 1, 0 and 0.
        int bookType = this.getIntent().getIntExtra("book_type", 0);
        int scopeType = this.getIntent().getIntExtra("scope_type", 1);
        int gradeFilter = this.getIntent().getIntExtra("grade_filter", 0);
        int difficultyFilter = this.getIntent().getIntExtra("difficulty_filter", 0);
        this.soundEffects = new SoundEffects(this);
        this.poems = PoetryRepository.filterPoems(this, bookType, scopeType, gradeFilter, difficultyFilter);
        // A filter that matches nothing falls back to every poem, so the keyword pool and
        // distractors have data.
        if (this.poems.isEmpty()) {
            this.poems = PoetryRepository.getAllPoems(this);
        }

        this.groupParams = PoetryGroupParams.fromIntent(this);
        // Built only after poems is final, so the pool matches the poems in use.
        this.keywordPool = PoetryRepository.extractCommonChars(this.poems);
        this.progressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
        ProgressBar bar = this.progressBar;
        if (bar != null) {
            bar.setMax(this.groupParams.getCount());
        }

        this.tvKeyword = (TextView)this.findViewById(R.id.tv_keyword);
        this.tvProgress = (TextView)this.findViewById(R.id.tv_progress);
        this.optionBtns[0] = this.findViewById(R.id.btn_opt_1);
        this.optionBtns[1] = this.findViewById(R.id.btn_opt_2);
        this.optionBtns[2] = this.findViewById(R.id.btn_opt_3);
        this.optionBtns[3] = this.findViewById(R.id.btn_opt_4);
        this.tvOpts[0] = (TextView)this.findViewById(R.id.tv_opt_1);
        this.tvOpts[1] = (TextView)this.findViewById(R.id.tv_opt_2);
        this.tvOpts[2] = (TextView)this.findViewById(R.id.tv_opt_3);
        this.tvOpts[3] = (TextView)this.findViewById(R.id.tv_opt_4);
        // All four buttons share listener code 16.
        for(View button : this.optionBtns) {
            button.setOnClickListener(new ActionClickListener(this, 16));
        }

        // Counters are reset, and showNextQuestion runs only after groupParams and every view have
        // been assigned, because it reads all of them.
        this.correctCount = DEFAULT_VALUE;
        this.questionIndex = DEFAULT_VALUE;
        this.showNextQuestion();
    }

    @Override
    public final void onDestroy() {
        // Dismisses this activity's toasts, drops pending handler posts and releases the sound
        // player before the superclass tears down.
        ToastHelper.dismissForActivity(this);
        handler.removeCallbacksAndMessages(null);
        SoundEffects effects = this.soundEffects;
        if (effects != null) {
            effects.release();
        }

        super.onDestroy();
    }
}
