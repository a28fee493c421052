/*
 * Runs one level of sentence-pattern practice in one of seven modes picked by the launching
 * intent: multiple choice, listening, scene-based choice, word reordering, fill-in-the-blank and
 * category sorting. onCreate reads the extras, binds the views and calls loadQuestions, which
 * builds the full item list, the blank-word pool and the question queue, either from the level
 * pages or from the mistake store. renderQuestion draws queue[questionIndex] for the current mode,
 * or records the session and shows the result dialog once the queue is used up. The answer
 * handlers score the answer, show feedback and then advance questionIndex and call renderQuestion
 * again. renderQuestion writes the shared state (currentItem, correctIndex, correctAnswer,
 * answerTokens), and the handlers read it, with the answered flag blocking a second answer to the
 * same question.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.EnglishPhraseQuizRepository;
import com.melvovex.studybox.repository.EnglishPhraseRepository;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.click.ClickHandler;
import app.click.PhraseQuizClickListener;
import app.quiz2.SoundEffects;
import app.quiz2.SpeechManager;

import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;

import app.util.ActivityUiHelper;
import app.util.BlankTextFormatter;
import app.util.ToastHelper;
import app.util.ViewVisibilityHelper;

import app.ui.PaperResultDialog;

import app.stats.StudyUtils;

/**
 * 英语「常用句型」模块的 7 种训练模式执行器。
 *
 * 七种模式（由入口传入的 extra_mode 决定）：
 * <ul>
 *   <li>mode 0：看英文选中文（默认）</li>
 *   <li>mode 1：看中文选英文</li>
 *   <li>mode 2：听音选句</li>
 *   <li>mode 3：看情境选句</li>
 *   <li>mode 4：连词成句</li>
 *   <li>mode 5：句型填空</li>
 *   <li>mode 6：句型归类</li>
 * </ul>
 *
 * 出题来源：
 * <ul>
 *   <li>常规关卡：{@link EnglishPhraseQuizRepository#itemsForKey} + {@link EnglishPhraseQuizRepository#levelItems}。</li>
 *   <li>错题复习：{@link #mistakeMode} 从 {@link MistakeStore} 读取错例。</li>
 * </ul>
 *
 * mode 6（句型归类）忽略 groupKey，走 {@link EnglishPhraseQuizRepository#collectItems} 跨组汇总。
 * {@link #indexOfModeTitle(String)} 为模式名的逆向索引。
 */
public class EnglishPhraseQuizActivity extends AppCompatActivity {

    /** 七种模式的标题。 */
    public static final String[] MODE_TITLES = {
            "看英文选中文", "看中文选英文", "听音选句",
            "看情境选句", "连词成句", "句型填空", "句型归类"
    };
    /**
     * 把内部记录的「模式名」映射回模式下标。
     * 空标题、「句型训练」或无法识别的标题都返回 0。
     */
    public static int indexOfModeTitle(String title) {
        // Matches only the full labels built by modeLabel, not the bare titles: "句型训练 · 连词成句"
        // gives 4, but "连词成句" on its own falls through the loop and gives 0, as do null, "" and
        // the bare prefix.
        if (TextUtils.isEmpty(title)) {
            return 0;
        }
        if ("句型训练".equals(title)) {
            return 0;
        }
        for (int i = 0; i < MODE_TITLES.length; i++) {
            if (modeLabel(i).equals(title)) {
                return i;
            }
        }
        return 0;
    }

    /** 内部模式名（错题本与学习记录按它分桶）。 */
    public static String modeLabel(int mode) {
        // Out-of-range modes fall back to mode 0, so modeLabel(9) and modeLabel(-1) both give
        // "句型训练 · 看英文选中文". That keeps records under a known bucket, and indexOfModeTitle maps it
        // back to 0.
        int safe = (mode >= 0 && mode < MODE_TITLES.length) ? mode : 0;
        return "句型训练 · " + MODE_TITLES[safe];
    }

    /**
     * The view fields from here down are looked up once in onCreate from
     * activity_english_phrase_quiz and reused by every render and handler. They stay null until
     * onCreate has run.
     */
    public View rootView;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView scoreText;
    public TextView tipText;
    public TextView questionText;
    public TextView feedbackText;
    public View speakButton;
    public View stemCard;
    public View scrollBody;

    // 连词成句（mode=4）专用区域
    public View reorderArea;
    public TextView reorderHint;
    public TextView reorderTip;
    public TextView answerPlaceholder;
    public View reorderSpeakButton;
    public TextView reorderFeedback;

    // 中文辅助行 / 听音选句（mode=2）的大喇叭
    public View cnRow;
    public TextView stemCnText;
    public View listenButton;

    /**
     * The array order fixes the slot numbers, so button i is the slot that correctIndex and the
     * per-button listener index refer to.
     */
    public GridLayout optionGrid;
    public Button[] optionButtons;
    public FlexboxLayout answerWords;
    public FlexboxLayout bubbleWords;
    public Button backspaceButton;
    public Button confirmButton;

    /**
     * Both players are created in onCreate and released in onDestroy. Every sound call checks them
     * for null first.
     */
    public SoundEffects audioPlayer;
    public SpeechManager speechHelper;

    /**
     * Loaded once in onCreate. It feeds both allItems and findItemByEnglish, so a null result
     * leaves mistake lookups and distractor pools empty.
     */
    public List<EnglishPhraseRepository.Category> categories;

    // 当前关的题目，以及全库条目
    public ArrayList<EnglishPhraseRepository.Item> questionQueue = new ArrayList<>();
    /**
     * Rebuilt from scratch on every loadQuestions call. It is the distractor source for modes 0–3
     * and the last-resort queue when a level page comes back empty.
     */
    public ArrayList<EnglishPhraseRepository.Item> allItems = new ArrayList<>();

    // 关卡信息
    public String groupKey;
    /**
     * Overwritten in onCreate by the extra, then by the repository title, then by this default. It
     * is both the session's unit label and the key passed to MasteryTracker.
     */
    public String groupTitle = "常用句型";

    // 状态

    public boolean answered = false;
    /**
     * Set only by renderQuestion from questionQueue.get(questionIndex). playCurrentAudio and
     * onOptionSelected return early while it is still null.
     */
    public EnglishPhraseRepository.Item currentItem;
    // 本次出题的训练模式（来自 extra_mode，默认 mode 0：看英文选中文）
    public int mode = 0;
    // 关卡页码（0-based）与总关数
    public int unitIndex = 0;
    /**
     * A value of 0, the default when the extra is missing, means the level count is unknown, so
     * the result dialog never offers a next level.
     */
    public int unitTotal = 0;
    // 选择题型：正确那个按钮的下标（0..3）
    public int correctIndex = 0;

    // 当前题下标、题数、得分与答对数
    public int questionIndex = 0;
    /**
     * Fixed at the queue size by loadQuestions. It serves both as the progress bar maximum and as
     * the question total passed to recordStudySession.
     */
    public int questionCount = 0;
    /**
     * Each correct answer adds 20 in onAnswerFinished, so a 5-question level tops out at 100.
     */
    public int score = 0;
    public int correctCount = 0;

    // 选择题型：正确答案文本
    public String correctAnswer = "";

    // 连词成句（mode=4）：正确答案词序、候选气泡按钮
    public ArrayList<String> answerTokens = new ArrayList<>();
    /**
     * Kept in step with the children of bubbleWords: each bubble is added to both on creation and
     * removed from both on click.
     */
    public final ArrayList<Button> bubbleButtons = new ArrayList<>();

    // 错题模式下只练的那一个句子（可为空）
    public String focusSentence;
    // 错题本模式（重做错题）
    public boolean mistakeMode = false;

    /**
     * The extras must be read and the views bound before the final loadQuestions call, because
     * loading reads mode, groupKey, unitIndex and mistakeMode and then renders into the views
     * straight away.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_phrase_quiz);

        // In mistake mode the level extras are still read, but loadQuestions ignores groupKey and
        // unitIndex, and the session is recorded without a unit label.
        mistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        // 聚焦句子（可为空）
        focusSentence = getIntent().getStringExtra("extra_focus_sentence");

        // 关卡信息
        groupTitle = getIntent().getStringExtra("extra_group_title");
        groupKey = getIntent().getStringExtra("extra_group_key");
        unitIndex = getIntent().getIntExtra("unit_index", 0);
        unitTotal = getIntent().getIntExtra("unit_total", 0);

        // The title is resolved in two steps: first the repository title for groupKey, then, if
        // that is also empty, the fixed default.
        if (TextUtils.isEmpty(groupTitle)) {
            groupTitle = EnglishPhraseQuizRepository.titleOf(this, groupKey);
        }
        if (TextUtils.isEmpty(groupTitle)) {
            groupTitle = "常用句型";
        }

        // 解析训练模式（0..6）；缺省/越界回落到 mode 0：看英文选中文
        int requested = getIntent().getIntExtra("extra_mode", 0);
        // A missing or invalid extra_mode such as 9 or -1 becomes mode 0. Keeping mode inside 0..6
        // lets MODE_TITLES[mode] below never go out of bounds.
        mode = (requested >= 0 && requested < MODE_TITLES.length) ? requested : 0;

        // 顶部标题栏标题与所选模式一致
        ActivityUiHelper.setTitleBar(this, MODE_TITLES[mode]);

        // Must be loaded before loadQuestions, which flattens these categories into allItems.
        categories = EnglishPhraseRepository.loadCategories(this);

        audioPlayer = new SoundEffects(this);
        speechHelper = new SpeechManager();

        rootView = findViewById(R.id.quiz_root);

        progressBar = findViewById(R.id.quiz_progress);
        progressText = findViewById(R.id.tv_progress);
        scoreText = findViewById(R.id.tv_score);
        tipText = findViewById(R.id.tv_question_tip);
        questionText = findViewById(R.id.tv_question_text);
        feedbackText = findViewById(R.id.tv_quiz_feedback);
        speakButton = findViewById(R.id.btn_quiz_speak);
        stemCard = findViewById(R.id.card_stem);
        scrollBody = findViewById(R.id.scroll_body);

        reorderArea = findViewById(R.id.layout_reorder_area);
        reorderHint = findViewById(R.id.tv_reorder_hint);
        reorderTip = findViewById(R.id.tv_reorder_tip);
        answerPlaceholder = findViewById(R.id.tv_answer_placeholder);
        reorderSpeakButton = findViewById(R.id.btn_reorder_speak);
        reorderFeedback = findViewById(R.id.tv_reorder_feedback);

        cnRow = findViewById(R.id.cn_row);
        stemCnText = findViewById(R.id.tv_stem_cn);
        listenButton = findViewById(R.id.btn_listen_big);

        optionGrid = findViewById(R.id.layout_four_options);
        optionButtons = new Button[]{
                findViewById(R.id.btn_phrase_option_1),
                findViewById(R.id.btn_phrase_option_2),
                findViewById(R.id.btn_phrase_option_3),
                findViewById(R.id.btn_phrase_option_4)
        };

        answerWords = findViewById(R.id.container_answer_words);
        bubbleWords = findViewById(R.id.container_bubble_words);
        backspaceButton = findViewById(R.id.btn_reorder_backspace);
        confirmButton = findViewById(R.id.btn_reorder_confirm);

        // 四个选项按钮点击
        for (int i = 0; i < optionButtons.length; i++) {
            // Button i reports slot i to ClickHandler 11, which judges it and records a wrong
            // answer in MistakeStore.
            optionButtons[i].setOnClickListener(new ClickHandler(this, i, 11));
        }

        // 题干发声按钮：仅看英文选中文 / 句型归类时显示
        boolean showSpeak = ((mode == 0) || (mode == 2) || (mode == 6)) && (mode != 2);
        // The condition works out to true only for modes 0 and 6, because the trailing "mode != 2"
        // cancels the mode 2 term. renderQuestion repeats the same call for every question.
        ViewVisibilityHelper.setupVisibility(
                stemCard, speakButton, showSpeak, () -> playCurrentAudio());

        // 连词成句操作区
        backspaceButton.setOnClickListener(v -> onBackspace());
        // The confirm button goes to PhraseQuizClickListener with argument 1, while backspace
        // stays inside this class.
        confirmButton.setOnClickListener(new PhraseQuizClickListener(this, 1));

        // Loading comes last so that the views, categories and players are all ready when the
        // first question renders.
        loadQuestions();
    }

    public final void loadQuestions() {
        // Fresh lists are made because this also runs again from the result dialog, for the next
        // level or a retry, and old entries must not carry over.
        questionQueue = new ArrayList<>();
        allItems = new ArrayList<>();

        // 全库条目（选择题型的干扰项来源）
        if (categories != null) {
            for (EnglishPhraseRepository.Category c : categories) {
                if (c == null) continue;
                for (EnglishPhraseRepository.Row r : c.flatten()) {
                    if (r != null && r.item != null && !TextUtils.isEmpty(r.item.en)) {
                        allItems.add(r.item);
                    }
                }
            }
        }
        // 从句型例句里抽取可选词汇，作为句型填空（mode=5）的干扰词池
        vocabulary.clear();
        // Each item adds its longest word once, compared without case. For example "Nice to meet
        // you!" adds "Nice", and a later "nice" from another sentence is skipped.
        for (EnglishPhraseRepository.Item it : allItems) {
            String w = longestWord(it == null ? null : it.en);
            if (!TextUtils.isEmpty(w) && !containsIgnoreCase(w, vocabulary)) {
                vocabulary.add(w);
            }
        }

        // Mistake review takes no level pages. It asks only this mode's bucket, or the single
        // focus sentence when one was passed in.
        if (mistakeMode) {
            // 错题复习：只考本模式做错过的句子
            if (!TextUtils.isEmpty(focusSentence)) {
                // 只练聚焦的那一个句子
                EnglishPhraseRepository.Item it = findItemByEnglish(focusSentence);
                if (it != null) {
                    questionQueue.add(it);
                }
            } else {
                ArrayList<EnglishPhraseRepository.Item> found = new ArrayList<>();
                ArrayList<String> miss = new ArrayList<>();
                // Records are read from the bucket named by modeLabel(mode), so mistakes made in
                // one mode are replayed only in that mode.
                for (MistakeRecord r : MistakeStore.getMistakes(this, "ENGLISH", modeLabel(mode))) {
                    String en = r.item;
                    if (en != null) miss.add(en);
                }
                if (!miss.isEmpty()) {
                    for (String en : miss) {
                        EnglishPhraseRepository.Item it = findItemByEnglish(en);
                        if (it != null) found.add(it);
                    }
                }
                // Each record whose text still matches a library item adds one question, so a
                // sentence stored twice is asked twice. Records that no longer match are dropped.
                questionQueue.addAll(found);
            }
        } else {
            // 常规关卡：题库按关分页（句型归类跨组汇总）
            ArrayList<EnglishPhraseRepository.Item> pool = (mode == 6)
                    ? EnglishPhraseQuizRepository.collectItems(this)
                    : EnglishPhraseQuizRepository.itemsForKey(this, groupKey);
            // Mode 6 pages through the items gathered across all groups, while every other mode
            // pages through groupKey's items. unitIndex picks the page.
            ArrayList<EnglishPhraseRepository.Item> page =
                    EnglishPhraseQuizRepository.levelItems(pool, unitIndex);
            questionQueue.addAll(page);
            // When the page is empty, the whole library is used instead, so a normal level is
            // never left without questions while allItems has entries.
            if (questionQueue.isEmpty()) {
                // 题库为空时兜底用全库条目
                questionQueue.addAll(allItems);
            }
        }

        // Reached mainly in mistake mode when nothing matched, or when the library is empty. The
        // return is needed because the counters and progress views below must not be set up for an
        // activity that is finishing.
        if (questionQueue.isEmpty()) {
            android.widget.Toast.makeText(this, "这里还没有可练习的句型哦", android.widget.Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Resetting here makes a retry or next level start from question 1 at 0 points. Without it
        // the first render would go straight to the result branch.
        questionIndex = 0;
        score = 0;
        correctCount = 0;
        questionCount = questionQueue.size();
        scoreText.setText("· 0 分");
        // 进度条上限 = 题数
        progressBar.setMax(questionCount);
        renderQuestion();
    }

    public final void renderQuestion() {
        // Renders can arrive late through the advance callback after the activity has started
        // finishing, so they are dropped here.
        if (isFinishing()) return;

        // The end of the queue doubles as the end of the level, because questionIndex is only ever
        // advanced by the answer callback.
        if (questionIndex >= questionQueue.size()) {
            if (isFinishing()) return;
            // 答完本关：记录成绩（错题模式不带关卡名）并弹出结果
            final String unitLabel = mistakeMode ? null : groupTitle;
            // Recorded once per completed pass: questionCount is the whole queue and correctCount
            // counts the first-try correct answers.
            StudyUtils.recordStudySession(this, "ENGLISH", modeLabel(mode), unitLabel, questionCount, correctCount);
            if (audioPlayer != null) audioPlayer.playLevelWin();

            // A next level is offered only in normal mode and only when another page exists. With
            // unitIndex 1 and unitTotal 3, 2 < 3 offers it; with unitIndex 2, 3 < 3 does not.
            boolean manualNext = !mistakeMode && unitTotal > 0 && unitIndex + 1 < unitTotal;
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_check_success);
            dialog.setTitle("句型闯关完成");
            dialog.setMessage("本次得分：" + score + " 分！");
            // The next-level action bumps unitIndex before reloading, so loadQuestions fetches the
            // following page and resets the score.
            dialog.setPrimaryButton(manualNext ? "继续下一关" : "返回", manualNext
                    ? () -> { unitIndex++; loadQuestions(); }
                    : () -> finish());
            // The dialog is made non-cancelable, so the level can only be left through one of its
            // buttons.
            dialog.cancelable = false;
            if (manualNext) {
                dialog.setSecondaryButton("返回", () -> finish());
            }
            // Only the button wording depends on this; both labels rerun loadQuestions on the same
            // page. Mistake mode always uses the plain "redo" label, and otherwise the label
            // changes once mastery reaches level 3.
            boolean retryBest = mistakeMode
                    || MasteryTracker.getMasteryLevel(this, "ENGLISH",
                    modeLabel(mode), groupTitle).level >= 3;
            dialog.setTertiaryButton(retryBest ? "重做本关" : "再试一次拿 ★★★",
                    () -> loadQuestions());
            dialog.show();
            return;
        }

        // 新一题：重置答题状态
        answered = false;
        // Feedback from the previous question is cleared in both the choice area and the reorder
        // area.
        feedbackText.setText("");
        feedbackText.setBackground(null);
        reorderFeedback.setText("");
        reorderFeedback.setVisibility(View.GONE);
        reorderFeedback.setBackground(null);
        // The bar shows how many questions are answered while the text shows the current one:
        // question 3 of 5 shows progress 2 and "3 / 5".
        progressBar.setProgress(questionIndex);
        progressText.setText((questionIndex + 1) + " / " + questionCount);

        // Safe because the end-of-queue case returned above, so questionIndex is within the queue
        // here.
        currentItem = questionQueue.get(questionIndex);

        // 分区显示：mode=4（连词成句）独占题干，用 reorderArea 替换 scrollBody；其余 6 种显示四选一
        boolean isReorderMode = (mode == 4);
        // Mode 4 swaps the whole scroll body for the reorder area; every other mode shows the stem
        // and the four options.
        scrollBody.setVisibility(isReorderMode ? View.GONE : View.VISIBLE);
        reorderArea.setVisibility(isReorderMode ? View.VISIBLE : View.GONE);

        // 切换布局：句型填空（mode=5）用 2×2 网格，其它用单列 GridLayout
        boolean isFill = (mode == 5);
        // Fill-in options are single words, so they sit centered in a 2×2 grid. Sentence options
        // use one left-aligned column.
        optionGrid.setColumnCount(isFill ? 2 : 1);
        int gravity = isFill ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL);
        for (Button b : optionButtons) {
            b.setVisibility(View.VISIBLE);
            b.setGravity(gravity);
        }

        // 统一隐藏可选元素，再按模式开启（提示 / 中文 / 大喇叭）
        cnRow.setVisibility(View.GONE);
        // The optional rows are hidden and the question text shown each time, so a branch below
        // only has to turn on what its mode needs.
        listenButton.setVisibility(View.GONE);
        questionText.setVisibility(View.VISIBLE);

        // This branch sets only the stem. Options are filled later by the matching branch after
        // the showSpeak step.
        if (mode == 6) {
            // 句型归类：展示英文句子，四个按钮为场合分类
            tipText.setVisibility(View.VISIBLE);
            tipText.setText("这句话通常用在什么场合？");
            questionText.setText(currentItem.en);
        } else if (mode == 3) {
            // 看情境选句：提示 tip + 中文意思，选对应的英文句子
            tipText.setVisibility(View.VISIBLE);
            // An empty tip still shows a bare label rather than hiding the row.
            tipText.setText(TextUtils.isEmpty(currentItem.tip)
                    ? "用法/提示：" : "提示：" + currentItem.tip);
            questionText.setText(currentItem.cn);
        } else if (mode == 1) {
            // 看中文选英文：题目是中文，四个选项是英文
            tipText.setVisibility(View.GONE);
            questionText.setText(currentItem.cn);
        } else if (mode == 2) {
            // 听音选句：显示大喇叭，不显示英文
            tipText.setVisibility(View.VISIBLE);
            tipText.setText("请听录音选择正确的句子：");
            // The text is hidden so the learner must rely on the audio, and the big speaker
            // replays playCurrentAudio.
            questionText.setVisibility(View.GONE);
            listenButton.setVisibility(View.VISIBLE);
            Runnable listenAction = () -> playCurrentAudio();
            if (listenButton != null) {
                listenButton.setOnClickListener(v -> listenAction.run());
            }
        } else if (mode == 4) {
            // 连词成句：展示中文意思 + 提示，不显示四选一题干
            tipText.setVisibility(View.GONE);
            // The reorder area shows the Chinese meaning, plus the tip only when the item has one.
            reorderHint.setText(currentItem.cn);
            if (TextUtils.isEmpty(currentItem.tip)) {
                reorderTip.setVisibility(View.GONE);
            } else {
                reorderTip.setVisibility(View.VISIBLE);
                reorderTip.setText(currentItem.tip);
            }
            // 连词成句：不显示底部发声按钮
            reorderSpeakButton.setVisibility(View.GONE);
        } else if (mode == 5) {
            // 句型填空：例句抠掉最长词做「____」+ 中文辅助意思；四选一展示候选词
            tipText.setVisibility(View.GONE);
            String en = currentItem.en;
            String longest = longestWord(en);
            // The longest word is blanked at its first whole-word match. "How are you doing?"
            // becomes "How are you  ____ ?". If the regex finds no match, the sentence is shown
            // unchanged.
            if (!TextUtils.isEmpty(longest) && !TextUtils.isEmpty(en)) {
                Matcher m = Pattern
                        .compile("\\b" + Pattern.quote(longest) + "\\b")
                        .matcher(en);
                // Only the first occurrence is replaced, so a repeated longest word stays visible
                // elsewhere in the sentence.
                if (m.find()) en = en.substring(0, m.start()) + " ____ " + en.substring(m.end());
            }
            // 把 ____ 高亮显示
            questionText.setText(BlankTextFormatter.highlightBlanks(en));
            String cn = currentItem.cn;
            if (TextUtils.isEmpty(cn)) {
                cnRow.setVisibility(View.GONE);
            } else {
                stemCnText.setText(cn);
                cnRow.setVisibility(View.VISIBLE);
            }
        } else {
            // 看英文选中文（mode=0）：题目是英文，四个选项是中文
            tipText.setVisibility(View.GONE);
            questionText.setText(currentItem.en);
        }

        // 题干卡片与发声按钮的显示
        boolean showSpeak = ((mode == 0) || (mode == 2) || (mode == 6)) && (mode != 2);
        ViewVisibilityHelper.setupVisibility(
                stemCard, speakButton, showSpeak, () -> playCurrentAudio());

        // Every piece of reorder state is rebuilt per question. Stale chips, tokens or disabled
        // buttons from the last question would otherwise carry over.
        if (isReorderMode) {
            // 重置连词成句状态
            confirmButton.setEnabled(true);
            backspaceButton.setEnabled(true);
            selectedTokens.clear();
            answerWords.removeAllViews();
            bubbleWords.removeAllViews();
            bubbleButtons.clear();
            answerPlaceholder.setVisibility(View.VISIBLE);
            reorderFeedback.setVisibility(View.GONE);
            reorderFeedback.setBackground(null);

            // 把 en 按空格拆成 token
            String en = currentItem.en.trim();
            // Punctuation stays attached to its token, so "Thank you!" gives "Thank" and "you!",
            // and the answer check must match those exact tokens.
            String[] split = en.split("\\s+");
            answerTokens = new ArrayList<>();
            for (String s : split) {
                if (!TextUtils.isEmpty(s)) answerTokens.add(s);
            }
            // 用 en 的 hash 做 seed 打乱，保证每次打开顺序一致
            ArrayList<String> shuffled = new ArrayList<>(answerTokens);
            // Seeding from the sentence's hash gives the same shuffle every time the same sentence
            // appears. It may also leave the words in their original order.
            int seed = Math.abs(currentItem.en.hashCode());
            Collections.shuffle(shuffled, new Random(seed));

            // 批量创建气泡按钮
            for (String word : shuffled) {
                // One bubble is made per token, including repeated words. Each click handler
                // captures its own word and button.
                Button btn = new Button(this);
                btn.setText(word);
                btn.setTextSize(17f);
                btn.setTextColor(0xFF3A342A);
                btn.setAllCaps(false);
                btn.setBackgroundResource(R.drawable.bg_word_chip);
                btn.setPadding(dpToPx(16), 0, dpToPx(16), 0);
                btn.setMinimumWidth(0);
                btn.setMinWidth(0);
                btn.setMinHeight(0);
                btn.setStateListAnimator(null);
                FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(48));
                lp.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
                btn.setLayoutParams(lp);
                // The click passes its own button so that exactly this bubble leaves the bubble
                // area.
                btn.setOnClickListener(v -> onBubbleClicked(word, btn));
                bubbleWords.addView(btn);
                bubbleButtons.add(btn);
            }
        } else if (mode == 5) {
            // 句型填空：最长词作正确答案；干扰三个取自全库词池（去重、不等于正确答案）；固定槽位 correctIndex = hash&0x3
            correctAnswer = longestWord(currentItem.en);
            // Candidates are the library's longest words minus the correct one, compared without
            // case, so no distractor can read the same as the answer.
            ArrayList<String> pool = new ArrayList<>();
            for (String w : vocabulary) {
                if (!TextUtils.isEmpty(w) && !w.equalsIgnoreCase(correctAnswer)
                        && !containsIgnoreCase(w, pool)) {
                    pool.add(w);
                }
            }
            // floorMod keeps the slot in 0..3 even for negative hashes; a hash of -7 puts the
            // answer in slot 1.
            correctIndex = Math.floorMod(currentItem.en.hashCode(), 4);

            ArrayList<String> distractors = new ArrayList<>();
            if (!pool.isEmpty()) {
                // Up to three distractors are taken in a row from a hash-chosen start, wrapping
                // around. With pool size 5 and start 3, it picks indices 3, 4 and 0.
                int start = Math.floorMod(currentItem.en.hashCode(), pool.size());
                for (int i = 0; i < pool.size() && distractors.size() < 3; i++) {
                    distractors.add(pool.get((start + i) % pool.size()));
                }
            }

            // The answer goes in its slot, the distractors fill the other slots in order, and any
            // slot left over shows "—" and is disabled.
            int idx = 0;
            for (int i = 0; i < 4; i++) {
                optionButtons[i].setEnabled(true);
                optionButtons[i].setBackgroundResource(R.drawable.bg_option_card);
                optionButtons[i].setTextColor(0xFF3A342A);
                if (i == correctIndex) {
                    optionButtons[i].setText(correctAnswer);
                } else if (idx < distractors.size()) {
                    optionButtons[i].setText(distractors.get(idx));
                    idx++;
                } else {
                    optionButtons[i].setText("—");
                    optionButtons[i].setEnabled(false);
                }
            }
        } else if (mode == 6) {
            // 句型归类：正确答案是该句型所属组名；干扰三个是其它句型组名；固定槽位 correctIndex = hash&0x3
            String category = null;
            // The category comes from the first classify entry whose sentence matches without
            // case.
            if (!TextUtils.isEmpty(currentItem.en)) {
                for (EnglishPhraseQuizRepository.ClassifyEntry ce :
                        EnglishPhraseQuizRepository.buildClassifyEntries(this)) {
                    if (currentItem.en.equalsIgnoreCase(ce.item.en)) {
                        category = ce.category;
                        break;
                    }
                }
            }
            // An item with no matching entry is treated as belonging to this fixed category.
            if (TextUtils.isEmpty(category)) {
                category = "问候与介绍";
            }
            correctAnswer = category;
            // The same seed sets both the distractor start and the answer slot, so the layout
            // repeats for the same sentence.
            int seed = Math.abs(currentItem.en.hashCode());
            // 干扰项取自其它主题组名，排除与正确答案同组的组名
            ArrayList<String> distractors = new ArrayList<>();
            List<String> sameGroup = null;
            // The topic group holding the answer is found so that its sibling names are not
            // offered as wrong choices.
            for (String[] g : EnglishPhraseQuizRepository.topicGroups) {
                for (String n : g) {
                    if (n.equals(correctAnswer)) {
                        sameGroup = Arrays.asList(g);
                        break;
                    }
                }
                if (sameGroup != null) break;
            }
            // A category in no topic group excludes only itself.
            if (sameGroup == null) sameGroup = Collections.singletonList(correctAnswer != null ? correctAnswer : "");
            ArrayList<String> pool = new ArrayList<>();
            // Names from other groups form the pool. The same three-in-a-row rotation as mode 5
            // then picks the distractors.
            for (String n : EnglishPhraseQuizRepository.topicNames) {
                if (!n.equals(correctAnswer) && !sameGroup.contains(n)) pool.add(n);
            }
            if (!pool.isEmpty()) {
                int start = Math.floorMod(seed, pool.size());
                for (int i = 0; i < pool.size() && distractors.size() < 3; i++) {
                    distractors.add(pool.get((start + i) % pool.size()));
                }
            }
            // Slot choice works as in mode 5; the options loop below fills the remaining slots and
            // placeholders the same way.
            correctIndex = Math.floorMod(seed, 4);
            int idx = 0;
            for (int i = 0; i < 4; i++) {
                optionButtons[i].setEnabled(true);
                optionButtons[i].setBackgroundResource(R.drawable.bg_option_card);
                optionButtons[i].setTextColor(0xFF3A342A);
                if (i == correctIndex) {
                    optionButtons[i].setText(correctAnswer);
                } else if (idx < distractors.size()) {
                    optionButtons[i].setText(distractors.get(idx));
                    idx++;
                } else {
                    // 固定 4 选项：不足三个干扰时占位留空禁用，不打乱正确项槽位
                    optionButtons[i].setText("—");
                    optionButtons[i].setEnabled(false);
                }
            }
        } else {
            // 选择题型（mode=0/1/2/3）：生成四个选项
            // mode=0：正确答案为中文；mode=1/2/3：正确答案为英文句
            String correct = (mode == 0) ? currentItem.cn : currentItem.en;
            // Mode 0 asks for the Chinese meaning; modes 1, 2 and 3 all ask for the English
            // sentence.
            correctAnswer = correct;

            // 从全库取 3 个不同的干扰项（与正确答案不相等）
            ArrayList<String> pool = new ArrayList<>();
            // Texts matching the answer without case, and repeats, are skipped. Because of this,
            // the text comparison in onOptionSelected can only match the answer's own slot.
            for (EnglishPhraseRepository.Item it : allItems) {
                if (it == null) continue;
                String text = (mode == 0) ? it.cn : it.en;
                if (!TextUtils.isEmpty(text) && !text.equalsIgnoreCase(correct) && !containsIgnoreCase(text, pool)) {
                    pool.add(text);
                }
            }

            ArrayList<String> distractors = new ArrayList<>();
            if (!pool.isEmpty()) {
                // This is the start offset for the wrap-around pick of up to three distractors,
                // computed the same way as in modes 5 and 6.
                int seed = Math.floorMod(currentItem.en.hashCode(), pool.size());
                for (int i = 0; i < pool.size() && distractors.size() < 3; i++) {
                    distractors.add(pool.get((seed + i) % pool.size()));
                }
            }

            // 正确答案固定槽位 correctIndex = hash&0x3
            correctIndex = Math.floorMod(currentItem.en.hashCode(), 4);

            // Slot filling follows the same rules as the other modes, so a tiny library yields
            // disabled "—" slots instead of a shuffled answer.
            int idx = 0;
            for (int i = 0; i < 4; i++) {
                optionButtons[i].setEnabled(true);
                optionButtons[i].setBackgroundResource(R.drawable.bg_option_card);
                optionButtons[i].setTextColor(0xFF3A342A);
                if (i == correctIndex) {
                    optionButtons[i].setText(correctAnswer);
                } else if (idx < distractors.size()) {
                    optionButtons[i].setText(distractors.get(idx));
                    idx++;
                } else {
                    // 固定 4 选项：不足三个干扰时占位留空禁用，不打乱正确项槽位
                    optionButtons[i].setText("—");
                    optionButtons[i].setEnabled(false);
                }
            }
        }

        // 看英文选中文 / 听音选句 / 句型归类：出题时自动播音
        if (mode == 0 || mode == 2 || mode == 6) {
            // Auto-play fires only for modes 0, 2 and 6, the same set that playCurrentAudio
            // accepts.
            playCurrentAudio();
        }
    }

    private void onOptionSelected(int index) {
        // The answered flag blocks a second answer while the advance callback is still pending.
        if (answered || currentItem == null) return;

        boolean correct;
        // Modes 5 and 6 judge by slot; the others judge by exact button text against
        // correctAnswer.
        if (mode == 5 || mode == 6) {
            correct = (index == correctIndex);
        } else {
            String selected = optionButtons[index].getText().toString();
            correct = selected.equals(correctAnswer);
        }

        // The flag is set before any UI work so that quick repeat taps return at the guard.
        answered = true;

        // UI 反馈
        springTapFeedback(optionButtons[index]);
        // All four buttons are disabled until the next render turns them back on.
        for (Button b : optionButtons) b.setEnabled(false);

        if (correct) {
            // 点中的答案按钮原地变绿
            optionButtons[index].setBackgroundResource(R.drawable.bg_option_card_correct);
            optionButtons[index].setTextColor(0xFF2E7D32);
        } else {
            // 点中的错误按钮变红
            optionButtons[index].setBackgroundResource(R.drawable.bg_option_card_wrong);
            optionButtons[index].setTextColor(0xFFD32F2F);
            // 无论用户选哪个错误选项，都高亮展示正确答案
            for (Button b : optionButtons) {
                // The true answer is found by its text, which works for every mode because the
                // answer's own slot always shows correctAnswer.
                if (b != optionButtons[index] && b.getText().toString().equals(correctAnswer)) {
                    b.setBackgroundResource(R.drawable.bg_option_card_correct);
                    b.setTextColor(0xFF2E7D32);
                    break;
                }
            }
        }
        // Scoring and advancing are shared with onReorderCheck through onAnswerFinished.
        onAnswerFinished(correct);
    }

    /**
     * 统一答题收尾：计分 + 展示反馈，再进入下一题。
     * 四选一 / 连词成句共用。
     */
    private void onAnswerFinished(boolean correct) {
        // A correct answer adds 20 points and one to correctCount, while a wrong one changes no
        // counter. In both cases the ToastHelper callback clears answered, moves questionIndex on
        // by one and calls renderQuestion, which is the only way the level advances.
        if (correct) {
            score += 20;
            correctCount++;
            scoreText.setText("· " + score + " 分");
            if (audioPlayer != null) audioPlayer.playMatchSuccess();
            feedbackText.setText("✅ 答对啦！太聪明啦~");
            feedbackText.setBackgroundResource(R.drawable.bg_feedback_correct);
        } else {
            if (audioPlayer != null) audioPlayer.playMatchFail();
            // Word and category answers are shown plain, while sentence answers are wrapped in 「」.
            String answerHint = (mode == 5 || mode == 6)
                    ? ("正确答案是 " + correctAnswer)
                    : ("正确答案是「" + correctAnswer + "」");
            feedbackText.setText("❌ 答错啦，" + answerHint);
            feedbackText.setBackgroundResource(R.drawable.bg_feedback_wrong);
        }
        // 展示反馈后进入下一题
        ToastHelper.show(rootView, 1000L, false,
                () -> { answered = false; questionIndex++; renderQuestion(); });
    }

    // ===== 当前句子语音播报 =====
    public final void playCurrentAudio() {
        // Audio is limited to the modes whose prompt is the English sentence itself.
        boolean available = (mode == 0) || (mode == 2) || (mode == 6);
        if (!available) return;
        // The guard returns quietly when there is no item, no English text or no speech manager.
        if (currentItem == null || TextUtils.isEmpty(currentItem.en) || speechHelper == null) return;
        speechHelper.speakEnglishWithLevel(currentItem.en, 4, null);
    }

    // ===== 题库条目查找 =====

    /** 按英文句子在全部句型分类中反查条目（错题只存了句子文本）。 */
    public final EnglishPhraseRepository.Item findItemByEnglish(String en) {
        // Returns the first item whose English matches without case, scanning categories in order.
        // It gives null for empty input or before categories load.
        if (TextUtils.isEmpty(en) || categories == null) return null;
        for (EnglishPhraseRepository.Category c : categories) {
            if (c == null) continue;
            for (EnglishPhraseRepository.Row r : c.flatten()) {
                if (r == null || r.item == null) continue;
                if (en.equalsIgnoreCase(r.item.en)) return r.item;
            }
        }
        return null;
    }

    // ===== 句型填空（mode=5）：最长词抠空 + 全库词池 =====

    /** 全库可选词汇（句型例句里抽出的最长词），在 {@link #loadQuestions()} 里构建。 */
    public final ArrayList<String> vocabulary = new ArrayList<>();

    public final boolean containsIgnoreCase(String s, List<String> list) {
        // A null entry in the list never matches; the comparison is case-insensitive.
        for (String x : list) if (x != null && x.equalsIgnoreCase(s)) return true;
        return false;
    }

    /** 英文按空格切词，去掉非字母字符后取最长词作正确答案。 */
    public final String longestWord(String en) {
        if (TextUtils.isEmpty(en)) return "";
        String best = "";
        for (String w : en.trim().split("\\s+")) {
            // Punctuation is removed so that "you!" counts as "you" for length and for the blank
            // regex.
            String c = w.replaceAll("[^A-Za-z']", "");
            if (!c.isEmpty() && c.length() > best.length()) best = c;
        }
        return best;
    }

    // ===== 连词成句：气泡词语点击 / 回删 / 检查（mode=4）=====

    /** 搭在答案栏的已选题词（有序）。 */
    public final ArrayList<String> selectedTokens = new ArrayList<>();

    /** 点一个词气泡：从气泡移除 → 加到答案栏末尾（不改词序）。已锁定则直接返回。 */
    private void onBubbleClicked(String word, Button btn) {
        // Once the question is answered, bubbles are locked.
        if (answered) return;
        // 从气泡区移除
        bubbleWords.removeView(btn);
        // The button is dropped from the list as well as from the view, so the two stay in step.
        bubbleButtons.remove(btn);
        // 加到答案栏末尾
        selectedTokens.add(word);
        // Chips are appended, so the order of taps is the order of the answer.
        appendAnswerChip(word);
        answerPlaceholder.setVisibility(View.GONE);
    }

    /** 在答案栏追加一个只读题词 chip，并记录 tag 便于回删定位。 */
    private void appendAnswerChip(String word) {
        // Answer chips are plain TextViews with no click listener; the only way to undo one is
        // backspace.
        TextView chip = new TextView(this);
        chip.setText(word);
        chip.setTextSize(16f);
        chip.setTextColor(0xFF35449A);
        chip.setGravity(Gravity.CENTER);
        chip.setBackgroundResource(R.drawable.bg_word_chip_filled);
        chip.setPadding(dpToPx(12), 0, dpToPx(12), 0);
        chip.setMinWidth(0);
        chip.setMinHeight(0);
        // The word is stored as the tag, but removal below goes by position.
        chip.setTag(word);
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(48));
        lp.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        chip.setLayoutParams(lp);
        answerWords.addView(chip);
    }

    /** 回删：移除答案栏最后一个词，回到候选气泡区；空时提示「没有可删的哦~」。 */
    private void onBackspace() {
        // Backspace does nothing once the answer is locked.
        if (answered) return;
        // An empty answer bar shows a hint instead of removing anything.
        if (selectedTokens.isEmpty()) {
            reorderFeedback.setText("没有可删的哦~");
            reorderFeedback.setVisibility(View.VISIBLE);
            reorderFeedback.setBackgroundResource(R.drawable.bg_feedback_hint);
            return;
        }
        // The last token and the last chip are removed together, relying on both being appended in
        // the same order.
        String word = selectedTokens.remove(selectedTokens.size() - 1);
        // 去掉答案栏最后一个 chip
        int lastIndex = answerWords.getChildCount() - 1;
        // The child-count check keeps removeViewAt from failing if the bar were somehow already
        // empty.
        if (lastIndex >= 0) {
            answerWords.removeViewAt(lastIndex);
        }
        // 词放回候选气泡区
        Button back = new Button(this);
        back.setText(word);
        back.setTextSize(17f);
        back.setTextColor(0xFF3A342A);
        back.setAllCaps(false);
        back.setBackgroundResource(R.drawable.bg_word_chip);
        back.setPadding(dpToPx(16), 0, dpToPx(16), 0);
        back.setMinimumWidth(0);
        back.setMinWidth(0);
        back.setMinHeight(0);
        back.setStateListAnimator(null);
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(48));
        lp.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        back.setLayoutParams(lp);
        back.setOnClickListener(v -> onBubbleClicked(word, back));
        bubbleWords.addView(back);
        bubbleButtons.add(back);
        // 答案栏空了补回占位
        if (selectedTokens.isEmpty()) answerPlaceholder.setVisibility(View.VISIBLE);
    }

    /**
     * 检查组装（词序比对）：combined=selectedTokens.join(" ")，与 answerTokens.join(" ")
     * 对比（含标点与大小写均精确比对）。answerTokens 为空时不判题。
     */
    private void onReorderCheck() {
        // An empty answerTokens means there is nothing to compare against, so it neither judges
        // nor locks.
        if (answered || answerTokens.isEmpty()) return;
        answered = true;
        confirmButton.setEnabled(false);
        backspaceButton.setEnabled(false);

        // Both lists are joined with single spaces and compared exactly. Tapping "you!" then
        // "Thank" gives "you! Thank" against "Thank you!", which is wrong. A missing word also
        // fails.
        String combined = TextUtils.join(" ", selectedTokens);
        String expected = TextUtils.join(" ", answerTokens);
        boolean correct = combined.equals(expected);

        if (correct) {
            if (audioPlayer != null) audioPlayer.playMatchSuccess();
            reorderFeedback.setText("✅ 答对啦！太聪明啦~");
            reorderFeedback.setBackgroundResource(R.drawable.bg_feedback_correct);
            reorderFeedback.setVisibility(View.VISIBLE);
        } else {
            if (audioPlayer != null) audioPlayer.playMatchFail();
            reorderFeedback.setText("❌ 正确句子是「" + expected + "」");
            reorderFeedback.setBackgroundResource(R.drawable.bg_feedback_wrong);
            reorderFeedback.setVisibility(View.VISIBLE);
        }
        onAnswerFinished(correct);
    }

    /** 弹性大小脉冲（按钮点击反馈）。 */
    private void springTapFeedback(View v) {
        // The button scales to 110% over 90 ms and then back to 100% over 120 ms through the end
        // action.
        if (v == null) return;
        v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(90)
                .withEndAction(() -> v.animate().scaleX(1f).scaleY(1f).setDuration(120).start())
                .start();
    }

    /** dp 转像素。 */
    public final int dpToPx(int dp) {
        // The 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public final void onDestroy() {
        // The pending advance tied to rootView is dismissed first, so renderQuestion is not called
        // on a torn-down activity; then both audio players are freed.
        if (rootView != null) ToastHelper.dismiss(rootView);
        if (audioPlayer != null) audioPlayer.release();
        if (speechHelper != null) speechHelper.releasePlayer();
        super.onDestroy();
    }
}
