/*
 * Runs a multiple-choice and reordering quiz over English dialogue lines, in one of eleven
 * question modes that the launching intent fixes for the whole screen. onCreate reads the mode,
 * unit and review extras, binds the views and calls loadQuestions. loadQuestions fills exactly one
 * of lineList, pairList, tripleList or dialogueList, chosen by mode, either from a page of
 * filtered dialogues or from saved mistake keys. showQuestion renders the item at questionIndex,
 * places the correct answer in a slot derived from a hash of the question text, and shows a result
 * dialog once questionIndex reaches the question count. Taps on options, reorder bubbles and
 * dialog buttons go to listener, callback and runnable objects built with this activity and a
 * numeric action code.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.EnglishDialogueQuizRepository;
import com.melvovex.studybox.repository.EnglishDialogueRepository;

import app.click.ClickDispatcher;
import app.click.ClickHandler;
import app.click.DialogueQuizClickListener;
import app.click.DialogueQuizCallback;
import app.click.DialogueQuizRunnable;

import app.quiz2.SoundEffects;
import app.quiz2.SpeechManager;

import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;

import app.util.BlankTextFormatter;
import app.util.ActionClickListener;
import app.util.ViewVisibilityHelper;
import app.util.ActivityUiHelper;
import app.util.ToastHelper;

import app.ui.PaperResultDialog;

import app.stats.StudyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnglishDialogueQuizActivity extends AppCompatActivity {
    /**
     * The position of each short title is the mode number used by every numeric mode test below;
     * for example, 6 is reorder (对话排序) and 10 is the right/wrong ordering judgement (衔接判断).
     */
    public static final String[] modeTitles = new String[]{"单句理解 · 英→中", "单句理解 · 中→英", "单句理解 · 听→英", "单句理解 · 听→中", "对话单词填空", "上下文衔接", "对话排序", "对话归类", "缺上一句", "中间补全", "衔接判断"};

    /**
     * Single-line questions for modes 0 to 4 and 7. Each load fills only one of the four question
     * lists, and getQuestionCount picks which one by the same mode test.
     */
    public final ArrayList<EnglishDialogueQuizRepository.Line> lineList = new ArrayList<>();
    /**
     * Adjacent-line pairs for modes 5, 8 and 10, the modes for which isPairMode is true.
     */
    public final ArrayList<EnglishDialogueQuizRepository.LinePair> pairList = new ArrayList<>();
    /**
     * Previous, middle and next line triples for mode 9.
     */
    public final ArrayList<EnglishDialogueQuizRepository.LineTriple> tripleList = new ArrayList<>();
    /**
     * Whole dialogues for mode 6, where the learner reorders the turns.
     */
    public final ArrayList<EnglishDialogueRepository.Dialogue> dialogueList = new ArrayList<>();
    /**
     * Every line returned by collectLines. These are the distractor source for sentence and
     * translation options, whatever scope the questions themselves were drawn from.
     */
    public final ArrayList<EnglishDialogueQuizRepository.Line> allLines = new ArrayList<>();
    /**
     * Distinct scene names in first-seen order; these are the distractors for mode 7.
     */
    public final ArrayList<String> sceneNames = new ArrayList<>();
    /**
     * Distinct longest words of allLines, used as distractors for mode 4. This list is
     * deduplicated case-sensitively, and the option pool in showQuestion deduplicates again,
     * ignoring case.
     */
    public final ArrayList<String> wordCandidates = new ArrayList<>();
    public int mode = 0;
    public int unitIndex = 0;
    public int unitTotal = 0;
    /**
     * Scope passed to filterDialogues. In mistake review it is not used to pick questions.
     */
    public String groupKey;
    /**
     * Replaced in onCreate by the intent extra or a description of groupKey, and falls back to
     * this default only if both are empty.
     */
    public String groupTitle = "常见对话";
    /**
     * When true, questions come from mistake records instead of a dialogue page, no next-unit
     * button is offered, and the study session is recorded with a null group.
     */
    public boolean isMistakeReview = false;
    /**
     * When non-empty in mistake review, this single key replaces the whole list of recorded
     * mistake keys.
     */
    public String focusKey;
    public int questionIndex = 0;
    /**
     * Set once in loadQuestions from getQuestionCount. It is both the progress bar maximum and the
     * denominator of the "n / total" text.
     */
    public int questionTotal = 0;
    public int score = 0;
    public int correctCount = 0;
    /**
     * Cleared by showQuestion at the start of every question.
     */
    public boolean answered = false;
    /**
     * Recomputed only in mode 10. True means the two lines are shown in their real order, so "正确"
     * is the right answer.
     */
    public boolean answerCorrect = true;
    /**
     * Index into optionButtons of the correct answer: 0 or 1 in mode 10, 0 to 3 in the other
     * choice modes.
     */
    public int correctIndex = 0;

    /**
     * Text of the correct option: the prompt string in the choice modes, or "正确" or "错误" in mode
     * 10.
     */
    public String correctAnswer = "";

    public View quizRoot;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView scoreText;
    public TextView questionText;
    public TextView feedbackText;
    public View speakButton;
    public View stemCard;
    public View scrollBody;
    public GridLayout optionsLayout;
    public View stemTripleLayout;
    public View stemPairLayout;
    public View listenBigButton;
    public View cnRow;
    public TextView stemCnText;
    public TextView triplePrevText;
    public TextView tripleNextText;
    public TextView pairFirstText;
    public TextView pairSecondText;
    /**
     * The four option buttons in layout order. A button's position in this array is the index its
     * ClickHandler receives.
     */
    public Button[] optionButtons;

    /**
     * Current question state, set by showQuestion. Which of these fields hold values depends on
     * the mode: mode 6 uses only currentDialogue, and in mode 8 prevLine is the hidden answer
     * while currentLine is the shown later line.
     */
    public EnglishDialogueRepository.Dialogue currentDialogue;
    public EnglishDialogueQuizRepository.Line currentLine;
    public EnglishDialogueQuizRepository.Line nextLine;
    public EnglishDialogueQuizRepository.Line prevLine;
    public EnglishDialogueQuizRepository.LineTriple currentTriple;
    public View reorderScroll;
    public View reorderActions;
    public LinearLayout answerWordsContainer;
    public LinearLayout bubbleWordsContainer;
    public Button backspaceButton;
    public Button confirmButton;
    /**
     * The current dialogue's non-empty English turns in their original order, which is the
     * reference order for a reorder question.
     */
    public final ArrayList<String> turnTexts = new ArrayList<>();
    /**
     * Sentences picked so far in a reorder question, shown by renderAnswerWords. showQuestion
     * clears it for each new dialogue.
     */
    public final ArrayList<String> answerWords = new ArrayList<>();
    /**
     * The shuffled sentence buttons of the current reorder question, rebuilt for every dialogue.
     */
    public final ArrayList<Button> bubbleButtons = new ArrayList<>();
    public SoundEffects audioHelper;
    public SpeechManager speaker;

    /**
     * Joins the items as "1. a", "2. b" and so on, one per line with no trailing newline. An empty
     * list gives "".
     */
    public static String formatNumberedList(ArrayList<String> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            sb.append(i + 1).append(". ").append(items.get(i));
            if (i < items.size() - 1) sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Reverse of modeTitle: returns the mode whose full prefixed title equals the argument. For
     * example, "对话训练 · 对话排序" gives 6, while an empty title, the bare "对话训练" or any unknown title
     * gives 0.
     */
    public static int findModeIndex(String title) {
        if (TextUtils.isEmpty(title) || "对话训练".equals(title)) return 0;
        for (int i = 0; i < 11; i++) {
            if (modeTitle(i).equals(title)) return i;
        }
        return 0;
    }

    /**
     * Adds the "对话训练 · " prefix to the short title, and any value outside 0 to 10 falls back to
     * mode 0. The full string is passed as the mode argument to StudyUtils, MasteryTracker and
     * MistakeStore, so findModeIndex and those calls must stay in step with it.
     */
    public static String modeTitle(int value) {
        int i = (value < 0 || value >= 11) ? 0 : value;
        return "对话训练 · " + modeTitles[i];
    }

    /**
     * Maps a quiz mode to the group-mode argument for filterDialogues. Modes that map to the same
     * number draw from the same filtered set; 5, 8 and 10 all give 2, and modes 0 to 3 and unknown
     * values give 0.
     */
    public static int getQuizGroupMode(int dialogueMode) {
        switch (dialogueMode) {
            case 4:
                return 1;
            case 5:
            case 8:
            case 10:
                return 2;
            case 6:
                return 4;
            case 7:
                return 5;
            case 9:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_dialogue_quiz);
        this.isMistakeReview = getIntent().getBooleanExtra("is_mistake", false);
        this.focusKey = getIntent().getStringExtra("extra_focus");
        this.unitIndex = getIntent().getIntExtra("unit_index", 0);
        this.unitTotal = getIntent().getIntExtra("unit_total", 0);
        this.mode = getIntent().getIntExtra("extra_mode", 0);
        // An out-of-range mode falls back to 0, so modeTitles[mode] in the title bar and every
        // mode test see a value from 0 to 10.
        if (this.mode < 0 || this.mode >= 11) {
            this.mode = 0;
        }
        getIntent().getIntExtra("extra_group_mode", 0);
        this.groupKey = getIntent().getStringExtra("extra_group_key");
        this.groupTitle = getIntent().getStringExtra("extra_group_title");
        // getStringExtra can return null and overwrite the field's default, so the title is
        // resolved in steps: the extra first, then the repository's description of groupKey, then
        // "常见对话".
        if (TextUtils.isEmpty(this.groupTitle)) {
            this.groupTitle = EnglishDialogueQuizRepository.describeKey(this, this.groupKey);
        }
        if (TextUtils.isEmpty(this.groupTitle)) {
            this.groupTitle = "常见对话";
        }
        // The title bar shows the short title without the "对话训练 · " prefix that modeTitle adds.
        ActivityUiHelper.setTitleBar(this, modeTitles[this.mode]);
        this.audioHelper = new SoundEffects(this);
        this.speaker = new SpeechManager();
        this.quizRoot = findViewById(R.id.quiz_root);
        this.progressBar = findViewById(R.id.quiz_progress);
        this.progressText = findViewById(R.id.tv_progress);
        this.scoreText = findViewById(R.id.tv_score);
        this.questionText = findViewById(R.id.tv_question_text);
        this.feedbackText = findViewById(R.id.tv_quiz_feedback);
        this.speakButton = findViewById(R.id.btn_quiz_speak);
        this.stemCard = findViewById(R.id.card_stem);
        this.scrollBody = findViewById(R.id.scroll_body);
        this.optionsLayout = findViewById(R.id.layout_options);
        this.stemTripleLayout = findViewById(R.id.layout_stem_triple);
        this.stemPairLayout = findViewById(R.id.layout_stem_pair);
        this.triplePrevText = findViewById(R.id.tv_triple_prev);
        this.tripleNextText = findViewById(R.id.tv_triple_next);
        this.pairFirstText = findViewById(R.id.tv_pair_first);
        this.pairSecondText = findViewById(R.id.tv_pair_second);
        this.listenBigButton = findViewById(R.id.btn_listen_big);
        this.cnRow = findViewById(R.id.cn_row);
        this.stemCnText = findViewById(R.id.tv_stem_cn);
        this.optionButtons = new Button[]{findViewById(R.id.btn_dialogue_option_1), findViewById(R.id.btn_dialogue_option_2), findViewById(R.id.btn_dialogue_option_3), findViewById(R.id.btn_dialogue_option_4)};
        this.reorderScroll = findViewById(R.id.scroll_reorder);
        this.reorderActions = findViewById(R.id.layout_reorder_actions);
        this.answerWordsContainer = findViewById(R.id.container_answer_words);
        this.bubbleWordsContainer = findViewById(R.id.container_bubble_words);
        this.backspaceButton = findViewById(R.id.btn_reorder_backspace);
        this.confirmButton = findViewById(R.id.btn_reorder_confirm);
        int i = 0;
        while (true) {
            Button[] buttonArr = this.optionButtons;
            if (i >= buttonArr.length) {
                break;
            }
            int index = i;
            // Each handler receives its own button index (0 to 3) together with the action code 4.
            buttonArr[i].setOnClickListener(new ClickHandler(this, index, 4));
            i++;
        }
        // Sets the stem card's visibility once before any question exists. showQuestion applies it
        // again for each question except in reorder mode.
        refreshStemCard();
        // The backspace and confirm buttons share one listener class and are told apart by action
        // codes 0 and 1.
        this.backspaceButton.setOnClickListener(new DialogueQuizClickListener(this, 0));
        this.confirmButton.setOnClickListener(new DialogueQuizClickListener(this, 1));
        loadQuestions();
    }

    /**
     * The stem card and its speak button are shown only in modes 0, 5, 6, 7 and 8. Modes 1, 4, 9
     * and 10 and the listening modes 2 and 3 hide them.
     */
    public final void refreshStemCard() {
        boolean phraseMode = (this.mode == 1 || this.mode == 4 || this.mode == 9 || this.mode == 10);
        boolean shouldShow = !phraseMode && this.mode != 2 && this.mode != 3;
        ViewVisibilityHelper.setupVisibility(this.stemCard, this.speakButton, shouldShow, new DialogueQuizCallback(this, 1));
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel. For example, at density 2.75, 10
     * dp gives 27.5 + 0.5 = 28.0, which is 28 px.
     */
    public final int dpToPx(int dp) {
        return (int) ((((float) dp) * getResources().getDisplayMetrics().density) + 0.5f);
    }

    public final boolean isPairMode() {
        return this.mode == 5 || this.mode == 8 || this.mode == 10;
    }

    /**
     * Returns the size of whichever list loadQuestions filled for this mode: dialogues for 6,
     * triples for 9, pairs for 5, 8 and 10, single lines otherwise. It serves both as the question
     * total and as the end test in showQuestion.
     */
    public final int getQuestionCount() {
        if (this.mode == 6) {
            return this.dialogueList.size();
        }
        if (this.mode == 9) return tripleList.size();
        if (isPairMode()) return pairList.size();
        return lineList.size();
    }

    /**
     * Rebuilds the whole answer column on every call, so the numbering on screen always matches
     * each item's position in answerWords. An empty list simply clears the container.
     */
    public final void renderAnswerWords() {
        this.answerWordsContainer.removeAllViews();
        for (int i = 0; i < this.answerWords.size(); i++) {
            TextView word = new TextView(this);
            word.setText((i + 1) + ". " + this.answerWords.get(i));
            word.setTextSize(14.0f);
            word.setTextColor(-13751772);
            word.setBackgroundResource(R.drawable.bg_spell_slot_filled);
            word.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(8));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, dpToPx(6));
            word.setLayoutParams(params);
            this.answerWordsContainer.addView(word);
        }
    }


    /**
     * Seed text for the hash-based answer placement: the dialogue title in mode 6, otherwise the
     * current line's English, and "" when neither exists. Because it depends only on the text, the
     * same question always gets the same layout.
     */
    public final String getCurrentText() {
        if (this.mode == 6) {
            if (this.currentDialogue != null && this.currentDialogue.title != null) {
                return this.currentDialogue.title;
            }
            return "";
        } else if (this.currentLine != null) {
            return this.currentLine.en();
        } else {
            return "";
        }
    }

    /**
     * Styles and reveals the feedback view but does not set its text. showQuestion clears the text
     * and background at the start of each question.
     */
    public final void setFeedback(int backgroundRes, int color) {
        this.feedbackText.setBackgroundResource(backgroundRes);
        this.feedbackText.setTextColor(color);
        this.feedbackText.setVisibility(View.VISIBLE);
    }

    /**
     * Either shows the result dialog, when questionIndex has reached getQuestionCount, or renders
     * the question at questionIndex. Rendering runs in a fixed order: reset the shared views, pick
     * the current lines for the mode, build the stem, build the options, then auto-play audio in
     * the listening modes.
     */
    public final void showQuestion() {
        if (isFinishing()) return;
        if (this.questionIndex >= getQuestionCount()) {
            if (!isFinishing()) {
                String group = !this.isMistakeReview ? this.groupTitle : null;
                StudyUtils.recordStudySession(this, "ENGLISH", modeTitle(this.mode), group, this.questionTotal, this.correctCount);
                this.audioHelper.playLevelWin();
                // A next-unit button is offered only outside review and when a later unit exists.
                // For example, unitIndex 1 of unitTotal 3 gives 2 < 3, so it is offered; unitIndex
                // 2 gives 3 < 3, so it is not. A missing unit_total extra reads as 0 and never
                // offers it.
                boolean hasNextUnit = !this.isMistakeReview && this.unitTotal > 0 && this.unitIndex + 1 < this.unitTotal;
                PaperResultDialog dialog = new PaperResultDialog(this);
                dialog.setBadgeResource(R.drawable.ic_check_success);
                dialog.setTitle("对话闯关完成");
                dialog.setMessage("本次得分：" + this.score + " 分！");
                // The primary button runs action 4 when a next unit exists and action 5 otherwise.
                // Action 6 is added as a secondary button only alongside action 4, and action 7 is
                // always the tertiary button.
                dialog.setPrimaryButton(hasNextUnit ? "继续下一关" : "返回", new DialogueQuizRunnable(this, hasNextUnit ? 4 : 5));
                dialog.cancelable = false;
                if (hasNextUnit) {
                    dialog.setSecondaryButton("返回", new DialogueQuizRunnable(this, 6));
                }
                // The retry label reads "重做本关" in review, or when this mode and group already have
                // a mastery level of 3 or more; otherwise it invites a retry for three stars.
                dialog.setTertiaryButton(this.isMistakeReview || MasteryTracker.getMasteryLevel(this, "ENGLISH", modeTitle(this.mode), this.groupTitle).level >= 3 ? "重做本关" : "再试一次拿 ★★★", new DialogueQuizRunnable(this, 7));
                dialog.show();
            }
            return;
        }
        this.answered = false;
        this.feedbackText.setText("");
        this.feedbackText.setBackground(null);
        this.progressBar.setProgress(this.questionIndex);
        // The text is one-based and the bar zero-based. For example, questionIndex 0 of 8 shows "1
        // / 8" with the bar at 0.
        this.progressText.setText((this.questionIndex + 1) + " / " + this.questionTotal);
        boolean isReorder = this.mode == 6;
        // Reorder mode swaps the option scroll body for the reorder list and its backspace and
        // confirm actions.
        this.scrollBody.setVisibility(isReorder ? View.GONE : View.VISIBLE);
        this.reorderScroll.setVisibility(isReorder ? View.VISIBLE : View.GONE);
        this.reorderActions.setVisibility(isReorder ? View.VISIBLE : View.GONE);
        boolean isWordFillMode = this.mode == 4;
        // Mode 4 answers are single words (extractLongestWord), so they sit in two centred
        // columns, as do mode 10's two answers; other modes use one column of left-aligned sentences.
        this.optionsLayout.setColumnCount(isWordFillMode || this.mode == 10 ? 2 : 1);
        int optionGravity = isWordFillMode ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;
        // Resets all four buttons for every question, which also brings back the two buttons that
        // mode 10 hides.
        for (Button button : this.optionButtons) {
            button.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.bg_option_card);
            button.setTextColor(-12962774);
            button.setEnabled(true);
            button.setGravity(optionGravity);
        }
        if (isReorder) {
            // The line fields are cleared so that getCurrentText returns the dialogue title and
            // playStem has nothing to speak.
            this.currentDialogue = this.dialogueList.get(this.questionIndex);
            this.currentLine = null;
            this.nextLine = null;
            this.prevLine = null;
            this.currentTriple = null;
            this.questionText.setText("请按正确顺序排列下面的句子");
            ViewVisibilityHelper.setupVisibility(this.stemCard, this.speakButton, false, new DialogueQuizCallback(this, 0));
            this.confirmButton.setEnabled(true);
            this.backspaceButton.setEnabled(true);
            this.answerWords.clear();
            this.turnTexts.clear();
            this.answerWordsContainer.removeAllViews();
            this.bubbleWordsContainer.removeAllViews();
            this.bubbleButtons.clear();
            // Null or blank turns are skipped. turnTexts keeps the remaining turns in their
            // original order as the answer key.
            if (this.currentDialogue.turns != null) {
                for (EnglishDialogueRepository.Turn turn : this.currentDialogue.turns) {
                    if (turn != null && !TextUtils.isEmpty(turn.en)) {
                        this.turnTexts.add(turn.en);
                    }
                }
            }
            if (!this.turnTexts.isEmpty()) {
                ArrayList<String> shuffled = new ArrayList<>(this.turnTexts);
                // The shuffle is seeded from the title's hash, so a given dialogue always appears
                // in the same scrambled order. Random accepts any seed, including the negative
                // value Math.abs returns for Integer.MIN_VALUE.
                Collections.shuffle(shuffled, new Random(Math.abs(this.currentDialogue.title.hashCode())));
                for (String turn2 : shuffled) {
                    Button bubble = new Button(this);
                    bubble.setText(turn2);
                    bubble.setTextSize(14.0f);
                    bubble.setTextColor(-12962774);
                    bubble.setAllCaps(false);
                    bubble.setBackgroundResource(R.drawable.bg_option_card);
                    bubble.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    bubble.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params2.setMargins(0, 0, 0, dpToPx(8));
                    bubble.setLayoutParams(params2);
                    // Each bubble's handler gets its sentence text and its own button, with action
                    // code 1.
                    bubble.setOnClickListener(new ClickDispatcher(this, turn2, bubble, 1));
                    this.bubbleWordsContainer.addView(bubble);
                    this.bubbleButtons.add(bubble);
                }
            }
            // Returns early: a reorder question has no stem text and no option buttons, so the
            // stem and option code below must not run.
            return;
        }
        if (this.mode == 9) {
            this.currentTriple = this.tripleList.get(this.questionIndex);
            this.currentLine = this.currentTriple.mid;
            this.nextLine = this.currentTriple.next;
            this.prevLine = this.currentTriple.prev;
        } else if (this.mode == 8) {
            // The pair's earlier line goes into prevLine because it is the answer in mode 8, and
            // the later line is shown as the stem.
            EnglishDialogueQuizRepository.LinePair pair = this.pairList.get(this.questionIndex);
            this.prevLine = pair.cur;
            this.currentLine = pair.next;
            this.nextLine = null;
        } else if (this.mode == 10) {
            EnglishDialogueQuizRepository.LinePair pair2 = this.pairList.get(this.questionIndex);
            this.currentLine = pair2.cur;
            this.nextLine = pair2.next;
            this.prevLine = null;
            // The parity of the text hash decides whether the pair is shown in its real order. For
            // example, a hash of 13 gives floorMod 1, so answerCorrect is false, the lines are
            // shown swapped, and the right answer is 错误.
            this.answerCorrect = Math.floorMod(getCurrentText().hashCode(), 2) == 0;
        } else {
            this.prevLine = null;
            this.currentTriple = null;
            // Modes 8 and 10 are handled above, so among the pair modes only mode 5 reaches this
            // branch.
            if (isPairMode()) {
                EnglishDialogueQuizRepository.LinePair pair3 = this.pairList.get(this.questionIndex);
                this.currentLine = pair3.cur;
                this.nextLine = pair3.next;
            } else {
                this.currentLine = this.lineList.get(this.questionIndex);
                this.nextLine = null;
            }
        }
        int i2 = this.mode;
        // cn is the Chinese/prompt row, cnHint its fallback, stemText the main question text
        String cn = null;
        String cnHint = null;
        String stemText = null;
        // These flags pick the stem layout: the triple texts for mode 9, the ordered pair for mode
        // 10, or the large listen button for modes 2 and 3. Otherwise questionText carries the
        // stem.
        boolean nineChoice = false;
        boolean pairChoice = false;
        boolean listenChoice = false;
        // The stem is chosen per mode. Mode 1 shows the Chinese. Modes 2 and 3 show only a
        // listening instruction. Mode 4 shows the English with a word blanked. Modes 5, 7 and 8
        // show the English with a prompt row. Modes 9 and 10 fill their own layouts. Mode 0 shows
        // the English alone.
        if (i2 != 1) {
            if (i2 == 2 || i2 == 3) {
                listenChoice = true;
                cn = "请听录音，选出正确的一项";
            } else if (i2 != 4) {
                if (i2 == 5) {
                    stemText = this.currentLine.en();
                    cn = this.currentLine.cn();
                } else if (i2 != 7) {
                    if (i2 == 8) {
                        stemText = this.currentLine.en();
                        String dlgTitle = this.currentLine != null && !TextUtils.isEmpty(this.currentLine.dialogueTitle) ? this.currentLine.dialogueTitle : "对话";
                        cn = "选出它前面的一句 · " + dlgTitle;
                    } else if (i2 == 9) {
                        this.triplePrevText.setText(this.prevLine == null ? "" : this.prevLine.en());
                        this.tripleNextText.setText(this.nextLine == null ? "" : this.nextLine.en());
                        EnglishDialogueQuizRepository.Line mid = this.currentTriple == null ? null : this.currentTriple.mid;
                        String dlgTitle = mid != null && !TextUtils.isEmpty(mid.dialogueTitle) ? mid.dialogueTitle : "对话";
                        cn = "补全中间被挖掉的一句 · " + dlgTitle;
                        nineChoice = true;

                    } else if (i2 == 10) {
                        this.pairFirstText.setText("① " + ((this.answerCorrect ? this.currentLine : this.nextLine).en()));
                        this.pairSecondText.setText("② " + ((this.answerCorrect ? this.nextLine : this.currentLine).en()));
                        pairChoice = true;
                        cn = "这两句的衔接顺序对吗？";
                    } else {
                        stemText = this.currentLine.en();
                    }
                } else {
                    stemText = this.currentLine.en();
                    cn = "这句话最可能出现在什么场合？";
                }
            } else {
                String blanked = this.currentLine.en();
                String target = extractLongestWord(blanked);
                if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(blanked)) {
                    Matcher matcher = Pattern.compile("\\b" + Pattern.quote(target) + "\\b").matcher(blanked);
                    if (matcher.find()) {
                        blanked = blanked.substring(0, matcher.start()) + " ____ " + blanked.substring(matcher.end());
                    }
                }
                stemText = blanked;
                // The Chinese is only a fallback hint here; it reaches the prompt row because mode
                // 4 leaves cn empty.
                cnHint = this.currentLine.cn();

            }
        } else {
            stemText = this.currentLine.cn();
        }
        // A non-empty prompt set by the mode wins over the hint, and the row is hidden when both
        // are empty.
        if (TextUtils.isEmpty(cn)) {
            cn = cnHint;
        }
        if (TextUtils.isEmpty(cn)) {
            this.cnRow.setVisibility(View.GONE);
        } else {
            this.stemCnText.setText(cn);
            this.cnRow.setVisibility(View.VISIBLE);
        }
        this.stemTripleLayout.setVisibility(nineChoice ? View.VISIBLE : View.GONE);
        this.stemPairLayout.setVisibility(pairChoice ? View.VISIBLE : View.GONE);
        this.listenBigButton.setVisibility(listenChoice ? View.VISIBLE : View.GONE);
        // questionText is hidden whenever one of the special stem layouts is showing, and it is
        // filled only when it is visible.
        this.questionText.setVisibility((nineChoice || pairChoice || listenChoice) ? View.GONE : View.VISIBLE);
        if (listenChoice) {
            View bigBtn = this.listenBigButton;
            if (bigBtn != null) {
                // The listen button is wired again for every question, with callback code 2.
                bigBtn.setOnClickListener(new ActionClickListener(new DialogueQuizCallback(this, 2), 0));
            }
        }
        if (!nineChoice && !pairChoice && !listenChoice) {
            this.questionText.setText(this.mode == 4 ? BlankTextFormatter.highlightBlanks(stemText) : stemText);
        }
        // Runs after the stem is built, so the card's visibility follows the current mode.
        refreshStemCard();
        ArrayList<String> choices = new ArrayList<>();
        // Mode 10 uses only the first two buttons as fixed right/wrong choices and hides the other
        // two.
        if (this.mode == 10) {
            this.correctAnswer = this.answerCorrect ? "正确" : "错误";
            this.correctIndex = this.answerCorrect ? 0 : 1;
            this.optionsLayout.setColumnCount(2);
            for (int i3 = 0; i3 < this.optionButtons.length; i3++) {
                if (i3 < 2) {
                    this.optionButtons[i3].setGravity(Gravity.CENTER);
                    this.optionButtons[i3].setVisibility(View.VISIBLE);
                    this.optionButtons[i3].setEnabled(true);
                    this.optionButtons[i3].setBackgroundResource(R.drawable.bg_option_card);
                    this.optionButtons[i3].setTextColor(-12962774);
                    this.optionButtons[i3].setText(i3 == 0 ? "正确 ✔" : "错误 ✘");
                } else {
                    this.optionButtons[i3].setVisibility(View.GONE);
                }
            }
        } else {
            // In the choice modes, prompt becomes the correct answer text, and choices collects
            // distractor candidates before filtering.
            String prompt = "";
            if (this.mode == 0) {
                prompt = this.currentLine.cn();
                for (EnglishDialogueQuizRepository.Line line : this.allLines) {
                    choices.add(line.cn());
                }
            } else if (this.mode == 1 || this.mode == 2) {
                // The answer is the current line's English, and every line's English is a
                // candidate distractor.
                prompt = (this.mode == 5 ? this.nextLine : this.currentLine).en();
                for (EnglishDialogueQuizRepository.Line line2 : this.allLines) {
                    if (this.mode != 5 || !line2.en().equalsIgnoreCase(this.currentLine.en())) {
                        choices.add(line2.en());
                    }
                }
            } else if (this.mode == 3) {
                prompt = this.currentLine.cn();
                for (EnglishDialogueQuizRepository.Line line3 : this.allLines) {
                    choices.add(line3.cn());
                }
            } else if (this.mode == 5) {
                // The answer is the line that follows; the shown line's own English is excluded so
                // it is not offered as its own reply.
                prompt = this.nextLine.en();
                for (EnglishDialogueQuizRepository.Line line4 : this.allLines) {
                    if (!line4.en().equalsIgnoreCase(this.currentLine.en())) {
                        choices.add(line4.en());
                    }
                }
            } else if (this.mode == 7) {
                prompt = this.currentLine.sceneName;
                choices.addAll(this.sceneNames);
            } else if (this.mode == 8) {
                // The answer is the earlier line, and the shown later line is excluded from the
                // distractors.
                prompt = this.prevLine == null ? "" : this.prevLine.en();
                for (EnglishDialogueQuizRepository.Line line5 : this.allLines) {
                    if (this.currentLine == null || !line5.en().equalsIgnoreCase(this.currentLine.en())) {
                        choices.add(line5.en());
                    }
                }
            } else if (this.mode == 9) {
                // The answer is the removed middle line, and the two visible neighbours are
                // excluded from the distractors.
                prompt = this.currentTriple == null ? "" : this.currentTriple.mid.en();
                for (EnglishDialogueQuizRepository.Line line6 : this.allLines) {
                    if ((this.prevLine == null || !line6.en().equalsIgnoreCase(this.prevLine.en())) && (this.nextLine == null || !line6.en().equalsIgnoreCase(this.nextLine.en()))) {
                        choices.add(line6.en());
                    }
                }
            } else {
                // Reached by mode 4: the answer is the blanked longest word, and the distractors
                // are other lines' longest words.
                prompt = extractLongestWord(this.currentLine.en());
                choices.addAll(this.wordCandidates);
            }
            this.correctAnswer = prompt;
            // Builds a distractor pool that ignores case, drops empty strings and anything equal
            // to the answer, and keeps the first spelling seen. For example, choices "Hello",
            // "hello", "Hi" with prompt "Hi" give the pool ["Hello"].
            ArrayList<String> pool = new ArrayList<>();
            for (String item : choices) {
                if (!(TextUtils.isEmpty(item) || item.equalsIgnoreCase(prompt))) {
                    boolean exists = false;
                    Iterator<String> it = pool.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (it.next().equalsIgnoreCase(item)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        pool.add(item);
                    }
                }
            }
            // Correct slot and distractor order are derived from the question text so they stay stable
            this.correctIndex = Math.floorMod(getCurrentText().hashCode(), 4);
            ArrayList<String> wrongPool = new ArrayList<>();
            if (!pool.isEmpty()) {
                // floorMod keeps both indices non-negative for negative hashes: a hash of −7 gives
                // floorMod(−7, 4) = 1, where −7 % 4 would be −3. Distractors are taken cyclically
                // from start; for example, pool size 5 and start 3 give items 3, 4 and 0.
                int start = Math.floorMod(getCurrentText().hashCode(), pool.size());
                int i4 = 0;
                while (i4 < pool.size() && wrongPool.size() < 3) {
                    wrongPool.add(pool.get((start + i4) % pool.size()));
                    i4++;
                }
            }
            int wrongIndex = 0;
            // The correct slot gets the prompt, and the other slots take distractors in order.
            // When fewer than three distractors exist, the leftover slots show "—" and are
            // disabled. For example, a pool of 1 with correctIndex 2 gives a distractor, "—", the
            // answer, "—".
            for (int i5 = 0; i5 < 4; i5++) {
                this.optionButtons[i5].setEnabled(true);
                this.optionButtons[i5].setBackgroundResource(R.drawable.bg_option_card);
                this.optionButtons[i5].setTextColor(-12962774);
                if (i5 == this.correctIndex) {
                    this.optionButtons[i5].setText(prompt);
                } else if (wrongIndex < wrongPool.size()) {
                    this.optionButtons[i5].setText(wrongPool.get(wrongIndex));
                    wrongIndex++;
                } else {
                    this.optionButtons[i5].setText("—");
                    this.optionButtons[i5].setEnabled(false);
                }
            }
        }
        // The listening modes speak the line automatically, once the options are in place.
        if (this.mode == 2 || this.mode == 3) {
            playStem();
        }
    }

    /**
     * Speaks the current line's English with level argument 4. It does nothing when there is no
     * line (as in mode 6), when the text is empty, or when the speaker is null.
     */
    public final void playStem() {
        String text = this.currentLine == null ? null : this.currentLine.en();
        if (!TextUtils.isEmpty(text) && this.speaker != null) {
            this.speaker.speakEnglishWithLevel(text, 4, null);
        }
    }

    /**
     * Clears every list first, so a repeat call starts fresh. It then rebuilds the distractor
     * pools, fills the question list for this mode, resets the counters and shows the first
     * question, or shows a toast and finishes when there is nothing to ask.
     */
    public final void loadQuestions() {
        this.lineList.clear();
        this.pairList.clear();
        this.tripleList.clear();
        this.dialogueList.clear();
        this.allLines.clear();
        this.sceneNames.clear();
        this.wordCandidates.clear();
        this.allLines.addAll(EnglishDialogueQuizRepository.collectLines(this));
        ArrayList<String> sceneList = new ArrayList<>();
        // Scene names come from loadStandardDialogues, with null scenes, empty names and
        // duplicates skipped, in first-seen order.
        for (EnglishDialogueRepository.Scene scene : EnglishDialogueRepository.loadStandardDialogues(this)) {
            if (scene != null && !TextUtils.isEmpty(scene.name) && !sceneList.contains(scene.name)) {
                sceneList.add(scene.name);
            }
        }
        this.sceneNames.addAll(sceneList);
        for (EnglishDialogueQuizRepository.Line line : this.allLines) {
            String word = extractLongestWord(line.en());
            if (!TextUtils.isEmpty(word) && !this.wordCandidates.contains(word)) {
                this.wordCandidates.add(word);
            }
        }
        if (this.isMistakeReview) {
            ArrayList<String> keys = new ArrayList<>();
            // Mistake records are looked up by the full prefixed mode title, the same key the
            // study session uses.
            for (MistakeRecord record : MistakeStore.getMistakes(this, "ENGLISH", modeTitle(this.mode))) {
                if (record.item != null) {
                    keys.add(record.item);
                }
            }
            if (!TextUtils.isEmpty(this.focusKey)) {
                keys.clear();
                keys.add(this.focusKey);
            }
            for (String key : keys) {
                // In mode 6 each key is passed to findDialogue, and keys that match nothing are
                // dropped.
                if (this.mode == 6) {
                    EnglishDialogueRepository.Dialogue target = EnglishDialogueQuizRepository.findDialogue(this, key);
                    if (target != null) {
                        this.dialogueList.add(target);
                    }
                } else if (this.mode == 9) {
                    // Finds the first turn, across all scenes in loadAllDialogues, whose English
                    // equals the key ignoring case and which has non-empty turns on both sides.
                    // The loop runs i from 1 to size−2 so that prev and next stay in bounds. For
                    // turns A, B, C, key "b" matches at i = 1, while key "a" can never match.
                    EnglishDialogueQuizRepository.LineTriple foundTriple = null;
                    if (!TextUtils.isEmpty(key)) {
                        outer:
                        for (EnglishDialogueRepository.Scene dialogueScene : EnglishDialogueRepository.loadAllDialogues(this)) {
                            if (dialogueScene != null && dialogueScene.dialogues != null) {
                                for (EnglishDialogueRepository.Dialogue dialogueItem : dialogueScene.dialogues) {
                                    if (!(dialogueItem == null || dialogueItem.turns == null)) {
                                        int i = 1;
                                        while (i + 1 < dialogueItem.turns.size()) {
                                            EnglishDialogueRepository.Turn prevTurn = dialogueItem.turns.get(i - 1);
                                            EnglishDialogueRepository.Turn midTurn = dialogueItem.turns.get(i);
                                            EnglishDialogueRepository.Turn nextTurn = dialogueItem.turns.get(i + 1);
                                            if (midTurn == null || !key.equalsIgnoreCase(midTurn.en) || prevTurn == null || TextUtils.isEmpty(prevTurn.en) || nextTurn == null || TextUtils.isEmpty(nextTurn.en)) {
                                                i++;
                                            } else {
                                                foundTriple = new EnglishDialogueQuizRepository.LineTriple(new EnglishDialogueQuizRepository.Line(prevTurn, dialogueScene.name, dialogueItem.title, dialogueItem.grade), new EnglishDialogueQuizRepository.Line(midTurn, dialogueScene.name, dialogueItem.title, dialogueItem.grade), new EnglishDialogueQuizRepository.Line(nextTurn, dialogueScene.name, dialogueItem.title, dialogueItem.grade));
                                                break outer;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (foundTriple != null) {
                        this.tripleList.add(foundTriple);
                    }
                } else if (this.mode == 8) {
                    // The key is matched against the later turn, at i + 1, and the turn before it
                    // becomes the pair's first line, which is the answer in mode 8.
                    EnglishDialogueQuizRepository.LinePair foundPair = null;
                    if (!TextUtils.isEmpty(key)) {
                        outer2:
                        for (EnglishDialogueRepository.Scene dialogueScene2 : EnglishDialogueRepository.loadAllDialogues(this)) {
                            if (dialogueScene2 != null && dialogueScene2.dialogues != null) {
                                for (EnglishDialogueRepository.Dialogue dialogueItem2 : dialogueScene2.dialogues) {
                                    if (!(dialogueItem2 == null || dialogueItem2.turns == null)) {
                                        int i2 = 0;
                                        while (i2 + 1 < dialogueItem2.turns.size()) {
                                            EnglishDialogueRepository.Turn prev = dialogueItem2.turns.get(i2);
                                            EnglishDialogueRepository.Turn cur = dialogueItem2.turns.get(i2 + 1);
                                            if (cur == null || !key.equalsIgnoreCase(cur.en) || prev == null || TextUtils.isEmpty(prev.en)) {
                                                i2++;
                                            } else {
                                                foundPair = new EnglishDialogueQuizRepository.LinePair(new EnglishDialogueQuizRepository.Line(prev, dialogueScene2.name, dialogueItem2.title, dialogueItem2.grade), new EnglishDialogueQuizRepository.Line(cur, dialogueScene2.name, dialogueItem2.title, dialogueItem2.grade));
                                                break outer2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (foundPair != null) {
                        this.pairList.add(foundPair);
                    }
                } else if (isPairMode()) {
                    // In modes 5 and 10 the key is matched against the earlier turn, and the
                    // following turn must be non-empty, so a dialogue's last turn can never match.
                    EnglishDialogueQuizRepository.LinePair foundPair2 = null;
                    if (!TextUtils.isEmpty(key)) {
                        outer3:
                        for (EnglishDialogueRepository.Scene dialogueScene3 : EnglishDialogueRepository.loadAllDialogues(this)) {
                            if (dialogueScene3 != null && dialogueScene3.dialogues != null) {
                                for (EnglishDialogueRepository.Dialogue dialogueItem3 : dialogueScene3.dialogues) {
                                    if (!(dialogueItem3 == null || dialogueItem3.turns == null)) {
                                        int i3 = 0;
                                        while (i3 + 1 < dialogueItem3.turns.size()) {
                                            EnglishDialogueRepository.Turn cur2 = dialogueItem3.turns.get(i3);
                                            EnglishDialogueRepository.Turn next = dialogueItem3.turns.get(i3 + 1);
                                            if (cur2 == null || !key.equalsIgnoreCase(cur2.en) || next == null || TextUtils.isEmpty(next.en)) {
                                                i3++;
                                            } else {
                                                foundPair2 = new EnglishDialogueQuizRepository.LinePair(new EnglishDialogueQuizRepository.Line(cur2, dialogueScene3.name, dialogueItem3.title, dialogueItem3.grade), new EnglishDialogueQuizRepository.Line(next, dialogueScene3.name, dialogueItem3.title, dialogueItem3.grade));
                                                break outer3;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (foundPair2 != null) {
                        this.pairList.add(foundPair2);
                    }
                } else {
                    // In the single-line modes, each key selects the first line from collectLines
                    // whose English matches ignoring case. Keys that are not found anywhere are
                    // dropped, so the question count can be smaller than the number of records.
                    EnglishDialogueQuizRepository.Line foundLine = null;
                    if (!TextUtils.isEmpty(key)) {
                        Iterator<EnglishDialogueQuizRepository.Line> it = EnglishDialogueQuizRepository.collectLines(this).iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            EnglishDialogueQuizRepository.Line line8 = it.next();
                            if (key.equalsIgnoreCase(line8.en())) {
                                foundLine = line8;
                                break;
                            }
                        }
                    }
                    if (foundLine != null) {
                        this.lineList.add(foundLine);
                    }
                }
            }
        } else {
            String scope = this.groupKey;
            // Outside review, dialogues are filtered by the mode's group number and groupKey, and
            // pageOf then takes the page for unitIndex, with 3 passed as its size argument.
            List<EnglishDialogueRepository.Dialogue> selected = EnglishDialogueQuizRepository.filterDialogues(this, getQuizGroupMode(this.mode), scope);
            if (!selected.isEmpty()) {
                ArrayList<EnglishDialogueRepository.Dialogue> page = EnglishDialogueQuizRepository.pageOf(selected, this.unitIndex, 3);
                if (this.mode == 6) {
                    this.dialogueList.addAll(page);
                } else if (this.mode == 9) {
                    // The repeated-phrase set is passed to addLineTriples and addLinePairs, which
                    // build the triples and pairs from each paged dialogue.
                    Set<String> repeated = EnglishDialogueQuizRepository.getRepeatedPhrases(this);
                    ArrayList<EnglishDialogueQuizRepository.LineTriple> tl = new ArrayList<>();
                    for (EnglishDialogueRepository.Dialogue dialogue : page) {
                        EnglishDialogueQuizRepository.addLineTriples(dialogue, repeated, tl);
                    }
                    tripleList.addAll(tl);

                } else if (isPairMode()) {
                    Set<String> repeated = EnglishDialogueQuizRepository.getRepeatedPhrases(this);
                    ArrayList<EnglishDialogueQuizRepository.LinePair> pl = new ArrayList<>();
                    for (EnglishDialogueRepository.Dialogue dialogue : page) {
                        EnglishDialogueQuizRepository.addLinePairs(dialogue, repeated, pl);
                    }
                    pairList.addAll(pl);

                } else {
                    List<EnglishDialogueQuizRepository.Line> scoped;
                    // Mode 4 keeps only lines for which hasMultipleWords is true.
                    if (this.mode == 4) {
                        ArrayList<EnglishDialogueQuizRepository.Line> fillLines = new ArrayList<>();
                        for (EnglishDialogueQuizRepository.Line line : EnglishDialogueQuizRepository.flattenLines(page)) {
                            if (EnglishDialogueQuizRepository.hasMultipleWords(line.en())) {
                                fillLines.add(line);
                            }
                        }
                        scoped = fillLines;
                    } else if (this.mode == 7) {
                        // Mode 7 keeps multi-word lines whose normalized phrase is not in the
                        // repeated-phrase set.
                        Set<String> repeated = EnglishDialogueQuizRepository.getRepeatedPhrases(this);
                        ArrayList<EnglishDialogueQuizRepository.Line> whereLines = new ArrayList<>();
                        for (EnglishDialogueQuizRepository.Line line2 : EnglishDialogueQuizRepository.flattenLines(page)) {
                            if (EnglishDialogueQuizRepository.hasMultipleWords(line2.en()) && !repeated.contains(EnglishDialogueQuizRepository.normalizePhrase(line2.en()))) {
                                whereLines.add(line2);
                            }
                        }
                        scoped = whereLines;
                    } else {
                        scoped = EnglishDialogueQuizRepository.flattenLines(page);
                    }
                    lineList.addAll(scoped);
                }
            }
        }
        int totalQuestions = getQuestionCount();
        // With nothing to ask, the activity shows a toast, finishes and returns before the
        // counters or views are touched, so showQuestion never runs.
        if (totalQuestions == 0) {
            Toast.makeText(this, "这里还没有可练习的对话哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.questionIndex = 0;
        this.score = 0;
        this.correctCount = 0;
        // The total is fixed here for the whole run and sets the progress bar's maximum.
        this.questionTotal = totalQuestions;
        this.scoreText.setText("· 0 分");
        this.progressBar.setMax(this.questionTotal);
        showQuestion();
    }

    /**
     * Splits on whitespace, strips every character except ASCII letters and apostrophes, and keeps
     * the first strictly longest result. For example, "Nice to meet you!" gives "Nice", because
     * "meet" ties but is not longer. Empty input, or input with no letters, gives "".
     */
    public final String extractLongestWord(String phrase) {
        if (TextUtils.isEmpty(phrase)) {
            return "";
        }
        String best = "";
        for (String part : phrase.trim().split("\\s+")) {
            String word = part.replaceAll("[^A-Za-z']", "");
            if (!word.isEmpty() && word.length() > best.length()) {
                best = word;
            }
        }
        return best;
    }

    @Override
    public final void onDestroy() {
        if (this.quizRoot != null) {
            ToastHelper.dismiss(this.quizRoot);
        }
        if (this.audioHelper != null) {
            this.audioHelper.release();
        }
        if (this.speaker != null) {
            this.speaker.releasePlayer();
        }
        super.onDestroy();
    }

}
