/*
 * Runs one English grammar quiz, over either one ten-question unit of a group or the questions
 * named by the English mistake records for the chosen quiz type. onCreate reads the intent extras,
 * builds the raw question list and turns it into preparedQuestions, which fixes each item's option
 * order and answer position. resetQuiz then calls showQuestion, which draws the entry at
 * currentIndex, or the result dialog once currentIndex reaches the end. currentIndex, score,
 * correctCount and answered are the state that is shared with the click handlers.
 */
package com.melvovex.studybox.activity.English;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.EnglishGrammarRepository;
import com.melvovex.studybox.repository.EnglishPhraseQuizRepository;

import app.click.ClickHandler;
import app.click.GrammarQuizRunnable;

import app.quiz2.SoundEffects;
import app.quiz2.SpeechManager;

import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;

import app.util.ActivityUiHelper;
import app.util.BlankTextFormatter;
import app.util.ToastHelper;
import app.util.ViewVisibilityHelper;

import app.stats.StudyUtils;

import app.ui.PaperResultDialog;

import app.callback.DeviceIdCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class EnglishGrammarQuizActivity extends AppCompatActivity {

    public View quizRoot;

    public ProgressBar progressBar;

    public TextView progressText;

    public TextView scoreText;

    public TextView questionCnText;

    public TextView questionText;

    public TextView feedbackText;

    public TextView filledText;

    public View cnRow;

    public View cnBar;

    public View stemCard;

    public View speakButton;

    public Button[] optionButtons;

    /**
     * Raw questions in load order, which may hold duplicates when two mistake targets match the
     * same stem.
     */
    public final ArrayList questions = new ArrayList();

    /**
     * One entry per raw question, in the same order; showQuestion and currentStem read it by
     * currentIndex, and its size is the progress maximum.
     */
    public final ArrayList preparedQuestions = new ArrayList();

    public int quizType = 0;

    public String groupKey;

    public String groupTitle = "语法练习";

    public boolean mistakeMode = false;

    public String focusKey;

    public int currentIndex = 0;

    public int score = 0;

    public int correctCount = 0;

    public SoundEffects soundEffects;

    public SpeechManager feedbackHelper;

    /**
     * Cleared by showQuestion each time a new question is drawn.
     */
    public boolean answered = false;

    public int unitIndex = 0;

    /**
     * Number of units in the group; zero leaves out the next-unit button at the end.
     */
    public int unitTotal = 0;

    /**
     * With showExplanation false, it writes the answer line from the shuffled options at
     * answerIndex. For a judge item whose correct flag is not TRUE and that has a non-empty right
     * text, it adds a corrected-writing line. It then appends the explanation, and trim drops the
     * trailing newline when the explanation is empty.
     */
    public static String buildFeedback(EnglishGrammarRepository.Prepared prepared, boolean showExplanation) {
        EnglishGrammarRepository.Question question = prepared.q;
        StringBuilder builder = new StringBuilder();

        if (!showExplanation) {
            if ("judge".equals(question.type)) {
                builder.append("正确答案是：").append(prepared.options.get(prepared.answerIndex));

                if (!Boolean.TRUE.equals(question.correct) && !TextUtils.isEmpty(question.right)) {
                    builder.append("\n正确写法：").append(question.right);
                }
            } else {
                builder.append("正确答案是：").append(prepared.options.get(prepared.answerIndex));
            }

            builder.append('\n');
        }

        if (!TextUtils.isEmpty(question.explain)) {
            builder.append(question.explain);
        }

        return builder.toString().trim();
    }

    /**
     * Out-of-range types fall back to 0. The result is the MistakeStore and study-statistics key,
     * and the unit screen builds the same key so that its mistake count matches.
     */
    public static String groupTitleForQuiz(int quizType) {
        if (quizType < 0 || quizType >= 3) {
            quizType = 0;
        }

        return "语法练习 · " + EnglishGrammarRepository.questionTypeLabels[quizType];
    }

    /**
     * Returns empty when currentIndex is out of range, so updateStemCard treats the screen as
     * having no stem before any question is prepared.
     */
    public final String currentStem() {
        if (currentIndex < 0 || currentIndex >= preparedQuestions.size()) {
            return "";
        }

        EnglishGrammarRepository.Question question = ((EnglishGrammarRepository.Prepared) preparedQuestions.get(currentIndex)).q;

        if (question == null) {
            return "";
        }

        // Only stem or passage count here; a sentence-only judge item has no speakable stem.
        String text = !TextUtils.isEmpty(question.stem) ? question.stem : question.passage;

        if (TextUtils.isEmpty(text)) {
            return "";
        }

        text = BlankTextFormatter.cleanText(text);

        // Cleaned text that matches chineseRunPattern counts as no stem, which hides the speak
        // button and uses the small top padding.
        if (text != null && !text.isEmpty() && BlankTextFormatter.chineseRunPattern.matcher(text).find()) {
            return "";
        }

        return text;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, so 2 dp at density 2.75 gives 5.5
     * + 0.5 = 6 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * this.getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_english_grammar_quiz);

        quizType = this.getIntent().getIntExtra("extra_quiz", 0);

        // The type indexes questionTypeLabels, so it is clamped to 0..2 before any lookup.
        if (quizType < 0 || quizType >= 3) {
            quizType = 0;
        }

        groupKey = this.getIntent().getStringExtra("extra_group_key");
        mistakeMode = this.getIntent().getBooleanExtra("is_mistake", false);
        focusKey = this.getIntent().getStringExtra("extra_focus");
        unitIndex = this.getIntent().getIntExtra("unit_index", 0);
        unitTotal = this.getIntent().getIntExtra("unit_total", 0);
        groupTitle = this.getIntent().getStringExtra("extra_group_title");

        // The title falls back first to the group's card title, then to the fixed default, so it
        // is never empty when it is later passed to mastery and statistics.
        if (TextUtils.isEmpty(groupTitle)) {
            groupTitle = EnglishGrammarRepository.cardTitle(this, groupKey);
        }

        if (TextUtils.isEmpty(groupTitle)) {
            groupTitle = "语法练习";
        }

        ActivityUiHelper.setTitleBar(this, EnglishGrammarRepository.questionTypeLabels[quizType]);
        soundEffects = new SoundEffects(this);
        feedbackHelper = new SpeechManager();
        quizRoot = this.findViewById(R.id.quiz_root);
        progressBar = this.findViewById(R.id.quiz_progress);
        progressText = this.findViewById(R.id.tv_progress);
        scoreText = this.findViewById(R.id.tv_score);
        questionCnText = this.findViewById(R.id.tv_question_cn);
        cnRow = this.findViewById(R.id.cn_row);
        cnBar = this.findViewById(R.id.cn_bar);
        questionText = this.findViewById(R.id.tv_question_text);
        feedbackText = this.findViewById(R.id.tv_quiz_feedback);
        filledText = this.findViewById(R.id.tv_filled);
        stemCard = this.findViewById(R.id.card_stem);
        speakButton = this.findViewById(R.id.btn_quiz_speak);
        optionButtons = new Button[]{this.findViewById(R.id.btn_option_1), this.findViewById(R.id.btn_option_2), this.findViewById(R.id.btn_option_3), this.findViewById(R.id.btn_option_4)};

        for (int index = 0; index < optionButtons.length; index++) {
            int option = index;
            optionButtons[index].setOnClickListener(new ClickHandler(this, option, 7));
        }

        // Runs before any question exists, so currentStem is empty: the compact padding is applied
        // and the speak button is set up as hidden.
        updateStemCard();
        questions.clear();
        preparedQuestions.clear();

        // A focus key drills that single item, and otherwise every stored mistake item for this
        // quiz type is used; records with a null item are skipped.
        if (mistakeMode) {
            ArrayList targets = new ArrayList();

            if (!TextUtils.isEmpty(focusKey)) {
                targets.add(focusKey);
            } else {
                for (MistakeRecord record : MistakeStore.getMistakes(this, "ENGLISH", groupTitleForQuiz(quizType))) {
                    if (record.item != null) {
                        targets.add(record.item);
                    }
                }
            }

            for (Object targetObject : targets) {
                String target = (String) targetObject;
                EnglishGrammarRepository.Question found = null;

                if (!TextUtils.isEmpty(target)) {
                    // Grammar points are reloaded for each target, the first stem, passage or
                    // sentence that matches ignoring case wins, and targets with no match are
                    // dropped.
                    for (EnglishGrammarRepository.GrammarPoint point : EnglishGrammarRepository.loadGrammarPoints(this)) {
                        if (point.questions == null) {
                            continue;
                        }

                        for (EnglishGrammarRepository.Question question : point.questions) {
                            String stem = !TextUtils.isEmpty(question.stem) ? question.stem : !TextUtils.isEmpty(question.passage) ? question.passage : question.sentence;

                            if (target.equalsIgnoreCase(stem)) {
                                found = question;
                                break;
                            }
                        }

                        if (found != null) {
                            break;
                        }
                    }
                }

                if (found != null) {
                    questions.add(found);
                }
            }
        } else {
            // The unit's page of 10, as EnglishGrammarUnitActivity counts them.
            questions.addAll(EnglishPhraseQuizRepository.levelItems(
                    EnglishGrammarRepository.collectQuestions(this, quizType, groupKey), unitIndex));
        }

        // When nothing matched or the unit page is empty, the activity closes without preparing
        // anything.
        if (questions.isEmpty()) {
            Toast.makeText(this, "这里还没有可练习的语法题哦", Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            for (EnglishGrammarRepository.Question question : (ArrayList<EnglishGrammarRepository.Question>) questions) {
                EnglishGrammarRepository.Prepared prepared;

                if (question == null) {
                    prepared = null;
                } else if ("judge".equals(question.type)) {
                    ArrayList<String> judgeOptions = new ArrayList<>();
                    judgeOptions.add("正确");
                    judgeOptions.add("错误");
                    prepared = new EnglishGrammarRepository.Prepared(question, judgeOptions, !Boolean.TRUE.equals(question.correct) ? 1 : 0, !TextUtils.isEmpty(question.sentence) ? question.sentence : "");
                } else {
                    List<String> sourceOptions = question.options == null ? new ArrayList<>() : new ArrayList<>(question.options);
                    int answer = question.answer;

                    // An out-of-range or unusable answer index is forced to 0, so answerIndex
                    // always points at a real option when options exist.
                    if (sourceOptions.isEmpty() || answer < 0 || answer >= sourceOptions.size()) {
                        answer = 0;
                    }

                    ArrayList<Integer> order = new ArrayList<>();

                    for (int position = 0; position < sourceOptions.size(); position++) {
                        order.add(position);
                    }

                    String seedText = !TextUtils.isEmpty(question.stem) ? question.stem : !TextUtils.isEmpty(question.passage) ? question.passage : question.sentence;

                    if (seedText == null) {
                        seedText = "";
                    }

                    // The seed string is the stem, passage or sentence plus "#" and the option
                    // count, and its hash is masked to an unsigned 32-bit value.
                    int optionCount = question.options == null ? 0 : question.options.size();
                    // Seeded from the question so the option order is the same on every run
                    Collections.shuffle(order, new Random((seedText + "#" + optionCount).hashCode() & 0xffffffffL));

                    ArrayList<String> shuffledOptions = new ArrayList<>();
                    int answerIndex = 0;

                    // answerIndex becomes the new position of the original answer: with order [2,
                    // 0, 3, 1] and answer 3, the answer ends up at position 2.
                    for (int position = 0; position < order.size(); position++) {
                        int sourceIndex = order.get(position);
                        shuffledOptions.add(sourceOptions.get(sourceIndex));

                        if (sourceIndex == answer) {
                            answerIndex = position;
                        }
                    }

                    // Unlike the seed, the prompt does not fall back to the sentence.
                    String prompt = !TextUtils.isEmpty(question.stem) ? question.stem : question.passage;
                    prepared = new EnglishGrammarRepository.Prepared(question, shuffledOptions, answerIndex, prompt != null ? prompt : "");
                }

                preparedQuestions.add(prepared);
            }

            // Starts the quiz only after every entry is prepared, because resetQuiz sets the
            // progress maximum from preparedQuestions.
            resetQuiz();
        }
    }

    @Override
    public final void onDestroy() {
        // Dismisses any toast tied to the root, frees the sound effects and stops speech, so that
        // nothing plays after the screen is gone.
        if (quizRoot != null) {
            ToastHelper.dismiss(quizRoot);
        }

        if (soundEffects != null) {
            soundEffects.release();
        }

        if (feedbackHelper != null) {
            feedbackHelper.stopAll();
            feedbackHelper = null;
        }

        super.onDestroy();
    }

    public final void showQuestion() {
        // Within range it draws question currentIndex; at the end it shows the result dialog, as
        // long as the activity is not already finishing.
        if (!isFinishing() && currentIndex < preparedQuestions.size()) {
            answered = false;
            feedbackText.setText("");
            feedbackText.setBackground(null);
            filledText.setVisibility(View.GONE);
            filledText.setText("");
            // The bar shows the number already done, so it is empty on the first question, while
            // the label is one-based: 1 / 10.
            progressBar.setProgress(currentIndex);
            progressText.setText((currentIndex + 1) + " / " + preparedQuestions.size());

            EnglishGrammarRepository.Prepared prepared = (EnglishGrammarRepository.Prepared) preparedQuestions.get(currentIndex);
            EnglishGrammarRepository.Question question = prepared.q;
            updateStemCard();

            if (TextUtils.isEmpty(question.cn)) {
                cnRow.setVisibility(View.GONE);
            } else {
                cnRow.setVisibility(View.VISIBLE);
                questionCnText.setText(question.cn);
            }

            cnBar.setVisibility(View.VISIBLE);
            questionCnText.setGravity(Gravity.START);
            questionCnText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            String questionCn = question.cn;
            String rawText = prepared.prompt;
            // The prompt is passed through cleanText only when a Chinese line exists; otherwise
            // the raw prompt is shown before blank highlighting.
            String displayText = TextUtils.isEmpty(rawText) ? "" : (TextUtils.isEmpty(questionCn) ? rawText : BlankTextFormatter.cleanText(rawText));
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) questionText.getLayoutParams();

            margins.setMarginEnd(0);
            questionText.setLayoutParams(margins);
            questionText.setPadding(0, 0, 0, 0);

            // Fill items use smaller, left-aligned normal text with looser lines; other items use
            // larger centred bold text.
            if (prepared.isFill()) {
                questionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0F);
                questionText.setTypeface(Typeface.SERIF, Typeface.NORMAL);
                questionText.setLineSpacing(dpToPx(2), 1.4F);
                questionText.setGravity(Gravity.START);
                questionText.setText(BlankTextFormatter.highlightBlanks(displayText));
            } else {
                questionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0F);
                questionText.setTypeface(Typeface.SERIF, Typeface.BOLD);
                questionText.setLineSpacing(dpToPx(6), 1.0F);
                questionText.setGravity(Gravity.CENTER);
                questionText.setText(BlankTextFormatter.highlightBlanks(displayText));
            }

            // Only the first four options can be shown; buttons past the option count are hidden,
            // and the rest are re-enabled and restyled from any earlier answer.
            for (int index = 0; index < optionButtons.length; index++) {
                Button option = optionButtons[index];

                if (index >= prepared.options.size()) {
                    option.setVisibility(View.GONE);
                } else {
                    option.setVisibility(View.VISIBLE);
                    option.setEnabled(true);
                    option.setBackgroundResource(R.drawable.bg_option_card);
                    option.setTextColor(0xFF3A342A);
                    option.setText(prepared.options.get(index));
                }
            }
        } else if (!this.isFinishing()) {
            // Records the finished session; in mistake mode the group title is passed as null, so
            // the session is not credited to the unit.
            StudyUtils.recordStudySession(this, "ENGLISH", groupTitleForQuiz(quizType), !mistakeMode ? groupTitle : null, preparedQuestions.size(), correctCount);

            soundEffects.playLevelWin();
            // A next unit exists only outside mistake mode when unitIndex + 1 < unitTotal: unit 2
            // of 3 gives 3 < 3, which is false, so only the back button is offered.
            boolean hasNextUnit = !mistakeMode && unitTotal > 0 && unitIndex + 1 < unitTotal;

            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_check_success);
            dialog.setTitle("语法练习完成");
            dialog.setMessage("本次得分：" + score + " 分！");
            dialog.setPrimaryButton(hasNextUnit ? "继续下一关" : "返回", hasNextUnit ? new GrammarQuizRunnable(this, 0) : new GrammarQuizRunnable(this, 1));
            dialog.cancelable = false;

            if (hasNextUnit) {
                dialog.setSecondaryButton("返回", new GrammarQuizRunnable(this, 2));
            }

            // The redo label depends on whether this is mistake mode or the group's mastery level
            // is at least 3.
            boolean canRedo = mistakeMode || MasteryTracker.getMasteryLevel(this, "ENGLISH", groupTitleForQuiz(quizType), groupTitle).level >= 3;
            dialog.setTertiaryButton(canRedo ? "重做本关" : "再试一次拿 ★★★", new GrammarQuizRunnable(this, 3));

            dialog.show();
        }
    }

    /**
     * Clears the position and both counters and sets the bar maximum to the prepared count before
     * the first question is drawn.
     */
    public final void resetQuiz() {
        currentIndex = 0;
        score = 0;
        correctCount = 0;
        scoreText.setText("· 0 分");
        progressBar.setMax(preparedQuestions.size());
        showQuestion();
    }

    public final void updateStemCard() {
        boolean hasStem = !TextUtils.isEmpty(currentStem());

        if (stemCard != null) {
            // A visible stem gets 46 dp of top padding, which leaves space for the speak button;
            // otherwise it gets 14 dp.
            stemCard.setPadding(stemCard.getPaddingLeft(), dpToPx(hasStem ? 46 : 14), stemCard.getPaddingRight(), stemCard.getPaddingBottom());
        }

        ViewVisibilityHelper.setupVisibility(stemCard, speakButton, hasStem, new DeviceIdCallback(this, 2));
    }
}
