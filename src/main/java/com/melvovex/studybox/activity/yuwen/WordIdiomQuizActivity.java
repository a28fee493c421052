/*
 * Builds and runs a four-option multiple-choice quiz over Chinese words, near/opposite word pairs
 * and idioms, with the mode, unit and mistake focus chosen by intent extras. onCreate filters
 * entries from IdiomRepository or SpecialWordRepository into a list of QuizQuestion objects, or
 * uses buildPairQuestions in the pair modes, and buildOptions fills each question's distractors
 * from other entries in the same pool. showQuestion renders the question at index, or the result
 * dialog once index passes the end. onOptionSelected marks the answer and queues pendingAction on
 * mainHandler to advance after 480 ms, and the lifecycle methods hold back or cancel that queued
 * advance. From the result dialog, openNextUnit relaunches this activity for the next group or
 * level, and restartRound replays the same list.
 */
package com.melvovex.studybox.activity.yuwen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.IdiomRepository;
import com.melvovex.studybox.repository.SpecialWordRepository;

import java.util.ArrayList;
import java.util.List;

import app.callback.ScreenClickListener;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ButtonGridLayout;
import app.util.ListRotator;
import app.util.ToastHelper;

/**
 * 语文词语与成语选择题练习。
 * - 汉字词语：看词选义、看义选词、近反义词、选近义词、选反义词
 * - 成语：看义选成语、看成语选义、emoji 猜成语
 */
public class WordIdiomQuizActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate and written again by openNextUnit, so both sides must use
     * the same names for a relaunch to keep its mode and unit.
     */
    private static final String EXTRA_MODE = "extra_mode";
    private static final String EXTRA_CATEGORY_ID = "extra_word_category_id";
    private static final String EXTRA_GROUP_LABEL = "extra_word_group_label";
    private static final String EXTRA_IDIOM_GROUP = "extra_idiom_group";
    private static final String EXTRA_PAIR_LEVEL = "extra_pair_level";

    // 0~1：汉字词语
    private static final int MODE_WORD_READ = 0;
    private static final int MODE_WORD_MEANING = 1;
    // 2：汉字词语（近反义词）
    private static final int MODE_WORD_PAIR_LEVEL = 2;
    // 3~5：成语
    private static final int MODE_IDIOM = 3;
    private static final int MODE_IDIOM_MEANING = 4;
    private static final int MODE_IDIOM_EMOJI = 5;
    // 6~7：汉字词语（选近义词 / 选反义词）
    private static final int MODE_PAIR_SYNONYM = 6;
    private static final int MODE_PAIR_ANTONYM = 7;

    /**
     * Indexed directly by mode, so its order must match the MODE_ constants 0 to 7; clampMode
     * keeps the index inside these eight entries.
     */
    public static final String[] modeTitles = {
            "看词选义",
            "看义选词",
            "近反义词",
            "看义选成语",
            "看成语选义",
            "emoji 猜成语",
            "选近义词",
            "选反义词",
    };

    /**
     * Runs the delayed advance after an answer on the UI thread, so showQuestion can touch views
     * directly.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Always a clamped value from 0 to 7 after onCreate; it selects the question source, the
     * prompt/answer fields and the option column count.
     */
    public int mode = MODE_WORD_READ;
    /**
     * When set, currentKey returns null, so no next-unit button is offered, and the question list
     * may be narrowed to the key passed in extra_focus_key.
     */
    public boolean mistakeMode = false;

    private final ArrayList<QuizQuestion> questions = new ArrayList<>();
    private String categoryId = null;
    private String groupLabel = null;
    /**
     * A value of -1 means all idioms from IdiomRepository.idioms; a value of 0 or more selects one
     * page through IdiomRepository.getPage.
     */
    public int idiomGroup = -1;
    /**
     * A value of -1 means every pair question; level n takes the slice of questions from n*10 up
     * to n*10+10.
     */
    public int pairLevel = -1;

    /**
     * Position in questions of the question on screen; a value equal to questions.size() makes
     * showQuestion show the result dialog instead.
     */
    public int index = 0;
    public int correctCount = 0;
    /**
     * Guards against a second answer to the same question until showQuestion resets it for the
     * next one.
     */
    public boolean answered = false;
    /**
     * Despite its name, holds the index of the option button whose text equals the correct answer,
     * so a wrong pick can also highlight the right one.
     */
    public int selectedIndex = 0;

    public ProgressBar progressBar;
    private TextView progressText;
    private TextView questionTypeView;
    private TextView questionText;
    private TextView questionEmojiView;
    private TextView questionHintView;
    public TextView feedbackView;
    private GridLayout optionGrid;
    public Button[] optionButtons;

    public QuizQuestion currentQuestion;
    /**
     * Non-null only between an answer and the advance that follows it; the lifecycle methods use
     * it to cancel or re-post that advance.
     */
    public Runnable pendingAction;
    public SoundEffects soundEffects;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi_word_quiz);

        // Unknown or out-of-range mode extras fall back to MODE_WORD_READ, for example 9 becomes
        // 0, so modeTitles[mode] below cannot go out of bounds.
        mode = clampMode(getIntent().getIntExtra(EXTRA_MODE, MODE_WORD_READ));
        mistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        categoryId = getIntent().getStringExtra(EXTRA_CATEGORY_ID);
        groupLabel = getIntent().getStringExtra(EXTRA_GROUP_LABEL);
        idiomGroup = getIntent().getIntExtra(EXTRA_IDIOM_GROUP, -1);
        pairLevel = getIntent().getIntExtra(EXTRA_PAIR_LEVEL, -1);
        ActivityUiHelper.setTitleBar(this, modeTitles[mode]);

        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        questionTypeView = findViewById(R.id.tv_question_type);
        questionText = findViewById(R.id.tv_question_text);
        questionEmojiView = findViewById(R.id.tv_question_emoji);
        questionHintView = findViewById(R.id.tv_question_hint);
        feedbackView = findViewById(R.id.tv_feedback);
        optionGrid = findViewById(R.id.grid_options);
        optionButtons = new Button[]{
                findViewById(R.id.btn_opt_1),
                findViewById(R.id.btn_opt_2),
                findViewById(R.id.btn_opt_3),
                findViewById(R.id.btn_opt_4)
        };
        // Each of the four buttons gets a listener built with its own option index, which later
        // matches the position in currentQuestion.options.
        for (int i = 0; i < optionButtons.length; i++) {
            final int optionIndex = i;
            optionButtons[i].setOnClickListener(new ScreenClickListener(this, optionIndex, 18));
        }

        questionTypeView.setText(modeTitles[mode]);
        soundEffects = new SoundEffects(this);
        // Ensures no leftover entries before the list is rebuilt from the repositories below.
        questions.clear();

        // Idiom modes draw from idiom data; every other mode draws from the special-word
        // categories.
        if (isIdiomMode(mode)) {
            ArrayList<IdiomRepository.Idiom> pool = new ArrayList<>();
            List<IdiomRepository.Idiom> sourceIdioms =
                    idiomGroup >= 0 ? IdiomRepository.getPage(idiomGroup) : IdiomRepository.idioms;
            for (IdiomRepository.Idiom item : sourceIdioms) {
                // Entries without text or meaning cannot form a prompt and an answer, and emoji
                // mode also needs an emoji, so they are left out of both questions and
                // distractors.
                if (item == null || isBlank(item.text) || isBlank(item.meaning)) {
                    continue;
                }
                if (mode == MODE_IDIOM_EMOJI && isBlank(item.emoji)) {
                    continue;
                }
                pool.add(item);
            }
            if (!pool.isEmpty()) {
                for (IdiomRepository.Idiom item : pool) {
                    QuizQuestion question = new QuizQuestion();
                    // The key stays stable for one idiom text, which fixes the option choice and
                    // order in buildOptions and lets mistake mode match it against
                    // extra_focus_key.
                    question.key = "idiom#" + item.text;
                    switch (mode) {
                        case MODE_IDIOM_MEANING:
                            question.prompt = item.text;
                            question.answer = item.meaning;
                            question.icon = item.emoji;
                            break;
                        case MODE_IDIOM_EMOJI:
                            question.icon = item.emoji;
                            question.hint = "看表情猜成语";
                            question.answer = item.text;
                            break;
                        case MODE_IDIOM:
                        default:
                            question.prompt = item.meaning;
                            question.answer = item.text;
                            question.icon = item.emoji;
                            break;
                    }
                    // The option strings must be the same kind as the answer: meanings in the
                    // look-at-idiom mode, idiom texts in the other two idiom modes.
                    String correctValue = mode == MODE_IDIOM_MEANING ? item.meaning : item.text;
                    ArrayList<String> wrongPool = new ArrayList<>();
                    // Distractors come from every other idiom in the pool; values equal to the
                    // correct one are dropped, so two idioms sharing a meaning never put the
                    // answer in twice.
                    for (IdiomRepository.Idiom other : pool) {
                        if (other == item) {
                            continue;
                        }
                        String value = mode == MODE_IDIOM_MEANING ? other.meaning : other.text;
                        if (!isBlank(value) && !value.equals(correctValue)) {
                            wrongPool.add(value);
                        }
                    }
                    question.options = buildOptions(correctValue, question.key, wrongPool);
                    // A question needs at least one distractor; with a pool of one idiom the
                    // options list holds only the answer and the question is skipped.
                    if (question.options.size() >= 2) {
                        questions.add(question);
                    }
                }
            }
        } else {
            // Collects usable items, narrowed to one category when categoryId is set and to one
            // group when groupLabel is set; blank filters mean all of them.
            ArrayList<SpecialWordRepository.Item> sourceItems = new ArrayList<>();
            for (SpecialWordRepository.Category category : SpecialWordRepository.loadCategories(this)) {
                if (category == null || category.groups == null) {
                    continue;
                }
                if (!isBlank(categoryId) && !categoryId.equals(category.id)) {
                    continue;
                }
                for (SpecialWordRepository.Group group : category.groups) {
                    if (group == null || group.items == null) {
                        continue;
                    }
                    if (!isBlank(groupLabel) && !groupLabel.equals(group.label)) {
                        continue;
                    }
                    for (SpecialWordRepository.Item item : group.items) {
                        // Items need both a word and a description, the same test collectGroups
                        // uses to decide whether a group counts as a unit.
                        if (item != null && !isBlank(item.word) && !isBlank(item.desc)) {
                            sourceItems.add(item);
                        }
                    }
                }
            }
            if (!sourceItems.isEmpty()) {
                // Pair modes build their questions from the pair-labelled groups through
                // buildPairQuestions and ignore sourceItems beyond requiring it to be non-empty.
                if (isPairMode(mode)) {
                    ArrayList<QuizQuestion> pairQuestions = buildPairQuestions(this, mode);
                    if (!pairQuestions.isEmpty()) {
                        if (pairLevel < 0) {
                            questions.addAll(pairQuestions);
                        } else {
                            // 每关 10 题
                            int start = pairLevel * 10;
                            if (start < pairQuestions.size()) {
                                int end = Math.min(start + 10, pairQuestions.size());
                                questions.addAll(pairQuestions.subList(start, end));
                            }
                        }
                    }
                } else {
                    for (SpecialWordRepository.Item item : sourceItems) {
                        QuizQuestion question = new QuizQuestion();
                        question.key = "word#" + item.word;
                        // Look-at-meaning mode shows the description and expects the word; the
                        // other word mode shows the word with its pinyin as a hint and expects the
                        // description.
                        if (mode == MODE_WORD_MEANING) {
                            question.prompt = item.desc;
                            question.answer = item.word;
                            question.icon = item.icon;
                        } else {
                            question.prompt = item.word;
                            question.hint = item.pinyin;
                            question.answer = item.desc;
                            question.icon = item.icon;
                        }
                        // The correct option value is chosen per mode to match the kind of values
                        // collected into wrongPool in the loop below.
                        String correctValue;
                        switch (mode) {
                            case MODE_WORD_MEANING:
                                correctValue = item.word;
                                break;
                            case MODE_WORD_PAIR_LEVEL:
                                correctValue = item.pair;
                                break;
                            case MODE_WORD_READ:
                            default:
                                correctValue = item.desc;
                                break;
                        }
                        ArrayList<String> wrongPool = new ArrayList<>();
                        for (SpecialWordRepository.Item other : sourceItems) {
                            if (other == item) {
                                continue;
                            }
                            String value;
                            switch (mode) {
                                case MODE_WORD_MEANING:
                                    value = other.word;
                                    break;
                                case MODE_WORD_PAIR_LEVEL:
                                    value = other.pair;
                                    break;
                                case MODE_WORD_READ:
                                default:
                                    value = other.desc;
                                    break;
                            }
                            if (!isBlank(value) && !value.equals(correctValue)) {
                                wrongPool.add(value);
                            }
                        }
                        // Same rule as for idioms: at least one distractor is required, so a group
                        // whose items all share one value yields no question.
                        question.options = buildOptions(correctValue, question.key, wrongPool);
                        if (question.options.size() >= 2) {
                            questions.add(question);
                        }
                    }
                }
            }
        }

        // In mistake mode with a focus key, the round is cut down to the questions whose key
        // matches it; no match leaves the list empty.
        String focusKey = getIntent().getStringExtra("extra_focus_key");
        if (mistakeMode && !TextUtils.isEmpty(focusKey)) {
            ArrayList<QuizQuestion> focusQuestions = new ArrayList<>();
            for (QuizQuestion question : questions) {
                if (focusKey.equals(question.key)) {
                    focusQuestions.add(question);
                }
            }
            questions.clear();
            questions.addAll(focusQuestions);
        }

        // Covers an empty source, a too-small pool, a level past the end and an unmatched focus
        // key alike: a short message, then the activity closes without showing anything.
        if (questions.isEmpty()) {
            Toast.makeText(this, "这里还没有可练习的内容哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The bar's maximum is the question count, and showQuestion sets its progress to the
        // current index.
        progressBar.setMax(questions.size());
        showQuestion();
    }

    /**
     * Collects items from groups whose label contains the synonym or antonym marker, depending on
     * mode (level mode accepts both), and makes one question per item plus a reversed question
     * when the data lacks the opposite direction.
     */
    public static ArrayList<QuizQuestion> buildPairQuestions(Context context, int mode) {
        ArrayList<QuizQuestion> result = new ArrayList<>();
        ArrayList<SpecialWordRepository.Item> pairItems = new ArrayList<>();
        for (SpecialWordRepository.Category category : SpecialWordRepository.loadCategories(context)) {
            if (category == null || category.groups == null) {
                continue;
            }
            for (SpecialWordRepository.Group group : category.groups) {
                if (group == null || group.items == null) {
                    continue;
                }
                // A null label is treated as empty, so that group never matches and its items are
                // skipped.
                String label = group.label == null ? "" : group.label;
                boolean matches;
                if (mode == MODE_PAIR_SYNONYM) {
                    matches = label.contains("近义");
                } else if (mode == MODE_PAIR_ANTONYM) {
                    matches = label.contains("反义");
                } else {
                    matches = label.contains("近义") || label.contains("反义");
                }
                if (!matches) {
                    continue;
                }
                for (SpecialWordRepository.Item item : group.items) {
                    if (item != null && !isBlank(item.word) && item.hasPair()) {
                        pairItems.add(item);
                    }
                }
            }
        }
        if (pairItems.isEmpty()) {
            return result;
        }
        // Builds a list of every distinct word and partner word, used as the shared distractor
        // source for all pair questions.
        ArrayList<String> allWords = new ArrayList<>();
        for (SpecialWordRepository.Item item : pairItems) {
            if (!allWords.contains(item.word)) {
                allWords.add(item.word);
            }
            if (!isBlank(item.pair) && !allWords.contains(item.pair)) {
                allWords.add(item.pair);
            }
        }
        for (SpecialWordRepository.Item item : pairItems) {
            QuizQuestion question = new QuizQuestion();
            question.key = "pair#" + item.word;
            question.prompt = item.word;
            question.answer = item.pair;
            question.icon = item.icon;
            // excludeWords removes both the prompt and its partner, so the prompt word itself can
            // never appear as a wrong option.
            ArrayList<String> wrongPool = excludeWords(item.word, item.pair, allWords);
            question.options = buildOptions(item.pair, question.key, wrongPool);
            // Pair questions need at least two distractors, three options in total, unlike the
            // two-option minimum used in onCreate.
            if (question.options.size() >= 3) {
                result.add(question);
            }
        }
        // 反向出题：仅当词库里没有对应的反向词对时补充
        for (SpecialWordRepository.Item item : pairItems) {
            if (isBlank(item.pair)) {
                continue;
            }
            boolean hasReverse = false;
            for (SpecialWordRepository.Item other : pairItems) {
                // A reverse already exists when another item has this item's pair as its word and
                // this item's word as its pair, for example item A→B together with item B→A.
                if (item.pair.equals(other.word) && item.word.equals(other.pair)) {
                    hasReverse = true;
                    break;
                }
            }
            if (!hasReverse) {
                QuizQuestion question = new QuizQuestion();
                // The "#r" suffix keeps the key of a reversed question distinct from a normal
                // question whose word happens to be item.pair.
                question.key = "pair#" + item.pair + "#r";
                question.prompt = item.pair;
                question.answer = item.word;
                question.icon = item.icon;
                ArrayList<String> wrongPool = excludeWords(item.pair, item.word, allWords);
                question.options = buildOptions(item.word, question.key, wrongPool);
                if (question.options.size() >= 3) {
                    result.add(question);
                }
            }
        }
        return result;
    }

    public void showQuestion() {
        // Past the last question: records the session, plays the win sound and shows a result
        // dialog that can only be closed through its buttons, since cancelable is false.
        if (index >= questions.size()) {
            StudyUtils.recordStudySession(this, "YUWEN", modeTitle(mode), currentKey(), questions.size(), correctCount);
            if (soundEffects != null) soundEffects.playLevelWin();
            String finishUnit = isPairMode(mode) ? "关" : "组";
            // A next unit is offered only when a unit key exists, so never in mistake mode, and
            // hasNextUnit finds more content after this unit.
            boolean hasNext = currentKey() != null && hasNextUnit();
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_check_success);
            dialog.setTitle("练习完成");
            dialog.setMessage(StudyUtils.withStarLine("本轮 " + questions.size() + " 题，答对 " + correctCount + " 题。", correctCount, questions.size()));
            dialog.setPrimaryButton(hasNext ? ("继续下一" + finishUnit) : "返回", hasNext
                    ? () -> openNextUnit()
                    : () -> finish());
            dialog.cancelable = false;
            if (hasNext) {
                dialog.setSecondaryButton("返回", () -> finish());
            }
            String rk = currentKey();
            // Without a key the repeat button is labelled plainly; with one, a mastery level below
            // 3 changes the label to invite another attempt for three stars.
            String repeatLabel = rk == null ? ("重做本" + finishUnit)
                    : MasteryTracker.getMasteryLevel(this, "YUWEN", modeTitle(mode), rk).level >= 3
                            ? ("重做本" + finishUnit)
                            : "再试一次拿 ★★★";
            dialog.setTertiaryButton(repeatLabel, () -> restartRound());
            dialog.show();
            return;
        }

        // Resets answer state and hides the feedback from the previous question before the new one
        // is drawn.
        answered = false;
        feedbackView.setVisibility(android.view.View.GONE);
        progressBar.setProgress(index);
        progressText.setText((index + 1) + " / " + questions.size());

        currentQuestion = questions.get(index);
        String promptText = null;
        String emojiText = null;
        // 题干展示样式：按是否有 emoji 及题干长度选择
        int questionType;
        if (!isBlank(currentQuestion.icon)) {
            questionType = 1;
            emojiText = currentQuestion.icon;
            if (!isBlank(currentQuestion.prompt)) {
                promptText = currentQuestion.prompt;
            }
        } else if (isBlank(currentQuestion.prompt)) {
            questionType = 2;
        } else {
            String trimmed = currentQuestion.prompt.trim();
            if (trimmed.length() <= 4) {
                questionType = 2;
            } else if (trimmed.length() <= 10) {
                questionType = 4;
            } else {
                questionType = 3;
            }
            promptText = currentQuestion.prompt;
        }
        StudyUtils.bindQuestionText(questionEmojiView, questionText, questionHintView,
                questionType, promptText, emojiText, currentQuestion.hint);

        // Finds which button will hold the correct answer; options beyond the question's count
        // leave their button showing a dash and disabled.
        selectedIndex = 0;
        for (int i = 0; i < optionButtons.length; i++) {
            Button button = optionButtons[i];
            // Clears any tint and restores the neutral card background, undoing the correct or
            // wrong colours left from the previous answer.
            button.setBackgroundTintList(null);
            button.setBackgroundResource(R.drawable.bg_option_card);
            if (i < currentQuestion.options.size()) {
                String optionText = currentQuestion.options.get(i);
                button.setText(optionText);
                button.setEnabled(true);
                if (currentQuestion.answer.equals(optionText)) {
                    selectedIndex = i;
                }
            } else {
                button.setText("—");
                button.setEnabled(false);
            }
        }

        // Only the look-at-word and look-at-idiom modes, whose options are meanings, use two
        // columns; the others use one column.
        boolean useTwoColumns = mode == MODE_WORD_READ
                || mode == MODE_IDIOM_MEANING;
        ButtonGridLayout.layoutButtons(optionGrid, optionButtons, useTwoColumns ? 2 : 1);
    }

    private void onOptionSelected(int which) {
        // Ignores repeat taps after an answer, taps with no question and taps on a placeholder
        // button past the option count.
        if (answered || currentQuestion == null || which >= currentQuestion.options.size()) {
            return;
        }
        answered = true;
        boolean correct = currentQuestion.answer.equals(currentQuestion.options.get(which));
        optionButtons[which].setBackgroundResource(correct
                ? R.drawable.bg_option_correct
                : R.drawable.bg_option_wrong);
        if (!correct) {
            // On a wrong pick the correct option is highlighted too, through the index found in
            // showQuestion.
            optionButtons[selectedIndex].setBackgroundResource(R.drawable.bg_option_correct);
        }
        // Disabling every button stops further picks during the 480 ms before the next question
        // appears.
        for (Button button : optionButtons) {
            button.setEnabled(false);
        }

        if (correct) {
            correctCount++;
            if (soundEffects != null) soundEffects.playMatchSuccess();
        } else {
            if (soundEffects != null) soundEffects.playMatchFail();
        }

        // The action clears itself before advancing, so onPause and onResume see no pending step
        // once it has run.
        pendingAction = () -> {
            pendingAction = null;
            index++;
            showQuestion();
        };
        mainHandler.postDelayed(pendingAction, 480);
    }

    /**
     * Relaunches this activity for the following unit and closes the current one; idiom and pair
     * modes simply step their number by one.
     */
    private void openNextUnit() {
        Intent intent = new Intent(this, WordIdiomQuizActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        if (isIdiomMode(mode)) {
            intent.putExtra(EXTRA_IDIOM_GROUP, idiomGroup + 1);
        } else if (isPairMode(mode)) {
            intent.putExtra(EXTRA_PAIR_LEVEL, pairLevel + 1);
        } else {
            ArrayList<SpecialWordRepository.Group> groups = new ArrayList<>();
            ArrayList<String> categoryIds = new ArrayList<>();
            collectGroups(groups, categoryIds);
            // In word mode the next group is the one after the current label in the list from
            // collectGroups; if the current label is not found, the new intent carries no category
            // or group and covers all items.
            int nextIndex = findGroupIndex(groups) + 1;
            if (nextIndex > 0 && nextIndex < groups.size()) {
                intent.putExtra(EXTRA_CATEGORY_ID, categoryIds.get(nextIndex));
                intent.putExtra(EXTRA_GROUP_LABEL, groups.get(nextIndex).label);
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * Replays the same question list from the first question with a zero score; the list itself is
     * not rebuilt.
     */
    private void restartRound() {
        index = 0;
        correctCount = 0;
        showQuestion();
    }

    /**
     * Names the current unit for study records and mastery lookup, or returns null in mistake mode
     * and when word mode has no group label.
     */
    private String currentKey() {
        if (mistakeMode) return null;
        if (isIdiomMode(mode)) return StudyUtils.groupLabel(idiomGroup);
        if (isPairMode(mode)) return StudyUtils.levelLabel(pairLevel);
        return !isBlank(groupLabel) ? groupLabel : null;
    }

    /**
     * Pair mode rebuilds all pair questions and checks that the next level's start lies inside
     * them, for example level 1 with 25 questions gives 20 < 25, so true.
     */
    private boolean hasNextUnit() {
        if (isPairMode(mode)) {
            int totalQuestions = buildPairQuestions(this, clampMode(mode)).size();
            return (pairLevel + 1) * 10 < totalQuestions;
        }
        if (isIdiomMode(mode)) {
            int nextIndex = idiomGroup + 1;
            if (nextIndex >= IdiomRepository.getPageCount()) {
                return false;
            }
            // The next idiom page counts only if it holds at least one idiom that would survive
            // the same filters onCreate applies for this mode.
            int validCount = 0;
            for (IdiomRepository.Idiom item : IdiomRepository.getPage(nextIndex)) {
                if (item != null && !isBlank(item.text) && !isBlank(item.meaning)) {
                    if (mode == MODE_IDIOM_EMOJI && isBlank(item.emoji)) {
                        continue;
                    }
                    validCount++;
                }
            }
            return validCount > 0;
        }

        // For word groups, true only when the current label is in the list and is not the last
        // entry.
        ArrayList<SpecialWordRepository.Group> groups = new ArrayList<>();
        collectGroups(groups, new ArrayList<>());
        int currentIndex = findGroupIndex(groups);
        return currentIndex >= 0 && currentIndex + 1 < groups.size();
    }

    /**
     * Fills two parallel lists, so that categoryIds.get(i) is the category id of groups.get(i),
     * keeping only groups with at least one item that has a word and a description.
     */
    public void collectGroups(ArrayList<SpecialWordRepository.Group> groups, ArrayList<String> categoryIds) {
        groups.clear();
        categoryIds.clear();
        for (SpecialWordRepository.Category category : SpecialWordRepository.loadCategories(this)) {
            if (category == null || category.groups == null) {
                continue;
            }
            for (SpecialWordRepository.Group group : category.groups) {
                if (group == null || group.items == null) {
                    continue;
                }
                int availableCount = 0;
                for (SpecialWordRepository.Item item : group.items) {
                    if (item != null && !isBlank(item.word) && !isBlank(item.desc)) {
                        availableCount++;
                    }
                }
                if (availableCount > 0) {
                    groups.add(group);
                    categoryIds.add(category.id);
                }
            }
        }
    }

    /**
     * Returns the first group whose label equals groupLabel, or -1 when there is no label or no
     * match; labels repeated across categories resolve to the first one.
     */
    public int findGroupIndex(ArrayList<SpecialWordRepository.Group> groups) {
        if (isBlank(groupLabel)) {
            return -1;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (groupLabel.equals(groups.get(i).label)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any value outside 0 to 7 maps to MODE_WORD_READ, so callers can pass raw intent values
     * safely into array indexing.
     */
    public static int clampMode(int mode) {
        if (mode < 0 || mode >= 8) {
            return MODE_WORD_READ;
        }
        return mode;
    }

    public static boolean isIdiomMode(int mode) {
        int m = clampMode(mode);
        return m == MODE_IDIOM || m == MODE_IDIOM_MEANING || m == MODE_IDIOM_EMOJI;
    }

    public static boolean isPairMode(int mode) {
        int m = clampMode(mode);
        return m == MODE_WORD_PAIR_LEVEL || m == MODE_PAIR_SYNONYM || m == MODE_PAIR_ANTONYM;
    }

    /**
     * Prefixes the mode title with the idiom or word section name, for example mode 5 gives "成语释义
     * · emoji 猜成语"; this string is used for study records and mastery lookups.
     */
    public static String modeTitle(int mode) {
        int m = clampMode(mode);
        return (isIdiomMode(m) ? "成语释义" : "词语辨析") + " · " + modeTitles[m];
    }

    /**
     * Whitespace-only strings count as blank, just like null and empty strings.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Returns the pool minus both given words with duplicates removed, keeping the pool's order.
     */
    public static ArrayList<String> excludeWords(String a, String b, ArrayList<String> pool) {
        ArrayList<String> result = new ArrayList<>();
        for (String item : pool) {
            if (!item.equals(a) && !item.equals(b) && !result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns the correct value followed by up to three distinct distractors, then reorders the
     * list by the key; with an empty wrongPool the result is just the answer.
     */
    public static ArrayList<String> buildOptions(String correct, String key, ArrayList<String> wrongPool) {
        ArrayList<String> options = new ArrayList<>();
        options.add(correct);
        if (wrongPool.isEmpty()) {
            return options;
        }
        int total = wrongPool.size();
        // No random source is used here: the start point and the final order both come from
        // ListRotator given the key, so a question's options depend only on its key and the pool.
        int start = ListRotator.hashIndex(total, key);
        // The stride spreads picks across the pool and is forced odd, for example 20 distractors
        // give 20/7 = 2, raised to 3; a start of 5 then picks indices 5, 8 and 11.
        int stride = Math.max(1, total / 7);
        if (stride % 2 == 0) {
            stride += 1;
        }
        for (int i = 0; i < total && options.size() < 4; i++) {
            String candidate = wrongPool.get((start + i * stride) % total);
            if (!options.contains(candidate)) {
                options.add(candidate);
            }
        }
        // A second, consecutive pass fills any remaining slots when the strided pass hit
        // duplicates or repeated indices.
        for (int i = 0; i < total && options.size() < 4; i++) {
            String candidate = wrongPool.get((start + i) % total);
            if (!options.contains(candidate)) {
                options.add(candidate);
            }
        }
        ListRotator.rotateInPlace(key + "#order", options);
        return options;
    }

    /**
     * One quiz item: key identifies it for option ordering and mistake focus, options holds the
     * answer among the choices, and answer is compared against option text by equality.
     */
    public static final class QuizQuestion {
        public String key;
        public String prompt;
        public String icon;
        public String hint;
        public String answer;
        public ArrayList<String> options;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // This holds back a queued advance so it does not run while the activity is paused.
        if (pendingAction != null) {
            mainHandler.removeCallbacks(pendingAction);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An advance held back by onPause is queued again.
        if (pendingAction != null) mainHandler.postDelayed(pendingAction, 480);
    }

    @Override
    public final void onDestroy() {
        // Cancels any queued advance so it cannot call showQuestion after destruction, then
        // dismisses toasts tied to this activity and releases the sound effects.
        if (pendingAction != null) {
            mainHandler.removeCallbacks(pendingAction);
            pendingAction = null;
        }
        ToastHelper.dismissForActivity(this);
        if (soundEffects != null) {
            soundEffects.release();
        }
        super.onDestroy();
    }
}
