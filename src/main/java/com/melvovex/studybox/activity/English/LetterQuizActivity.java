/*
 * Builds a list of letter questions for one of three modes, then steps through it and shows a
 * result dialog once the list is exhausted. onCreate reads the mode, mistake, focus-letter, random
 * and unit extras. It fills questions from stored mistakes, a single unit page or the full set,
 * and finishes at once if nothing results. startQuiz resets the counters and calls
 * showNextQuestion. That method either lays out the question at questionIndex or, past the end,
 * records the session and opens the dialog; it reads questionIndex but never advances it.
 */
package com.melvovex.studybox.activity.English;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.LetterQuizRepository;
import com.melvovex.studybox.repository.LetterRepository;

import app.click.ClickHandler;
import app.click.LetterQuizRunnable;

import app.callback.DeviceIdCallback;

import java.util.ArrayList;

import app.quiz2.SoundEffects;
import app.quiz2.WordPlayer;

import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;

import app.util.BlankTextFormatter;
import app.util.ActivityUiHelper;
import app.util.ToastHelper;
import app.util.ViewVisibilityHelper;

import app.ui.PaperResultDialog;

import app.stats.StudyUtils;

/**
 * 字母练习页：按模式出题（模式 0 听音选大写字母，模式 1 看大写选小写字母，模式 2 读题选答案），
 * 全部答完后记录成绩并弹出结算对话框。
 *
 * @see LetterQuizRepository
 */
public class LetterQuizActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE = 0;

    public final ArrayList<LetterQuizRepository.Question> questions = new ArrayList<>();
    /**
     * After onCreate this is always 0, 1 or 2, because the extra passes through clampStage. It
     * indexes modeTitles and chooses the layout branches.
     */
    public int quizMode = 0;
    public boolean randomOrder = false;
    public boolean mistakeMode = false;
    /**
     * showNextQuestion treats any value at or past questions.size() as the end of the quiz.
     */
    public int questionIndex = 0;
    public int score = 0;
    public int correctCount = 0;
    public boolean answered = false;
    public SoundEffects soundEffects;
    public WordPlayer speaker;
    public TextView progressText, scoreText, hintText;
    public android.view.View quizRoot;
    public TextView bigLetterText, stemText, feedbackText;
    public View speakButton, stemCard;
    public Button[] optionButtons;
    public ProgressBar progressBar;
    /**
     * Holds the unit_index extra, or -1 when the quiz was not opened for a single unit.
     */
    public int unitIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_quiz);
        // An out-of-range extra falls back to mode 0; for example, both 5 and -1 become 0, which
        // keeps modeTitles[quizMode] in bounds.
        quizMode = clampStage(getIntent().getIntExtra("extra_quiz",
                DEFAULT_MODE));
        mistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        focusLetter = getIntent().getStringExtra("extra_focus_letter");
        randomOrder = getIntent().getBooleanExtra("extra_random", false);
        ActivityUiHelper.setTitleBar(this, LetterQuizRepository.modeTitles[quizMode]);
        soundEffects = new SoundEffects(this);
        speaker = new WordPlayer();

        quizRoot = findViewById(R.id.quiz_root);
        progressBar = findViewById(R.id.quiz_progress);
        progressText = findViewById(R.id.tv_progress);
        scoreText = findViewById(R.id.tv_score);
        hintText = findViewById(R.id.tv_question_hint);
        bigLetterText = findViewById(R.id.tv_question_big);
        stemText = findViewById(R.id.tv_question_text);
        feedbackText = findViewById(R.id.tv_quiz_feedback);
        speakButton = findViewById(R.id.btn_speak);
        stemCard = findViewById(R.id.card_stem);
        optionButtons = new Button[]{
                findViewById(R.id.btn_option_1),
                findViewById(R.id.btn_option_2),
                findViewById(R.id.btn_option_3),
                findViewById(R.id.btn_option_4)
        };
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setOnClickListener(new ClickHandler(this, i, 15));
        }

        ViewVisibilityHelper.setupVisibility(stemCard, speakButton, quizMode == 0, new DeviceIdCallback(this, 4));

        questions.clear();
        ArrayList<LetterRepository.LetterPair> pairs = LetterRepository.buildLetterPairs();
        int pageIndex = getIntent().getIntExtra("unit_index", -1);
        unitIndex = pageIndex;

        // Mistake mode takes either the one focus letter or every stored mistake for this mode's
        // title, then maps each string back to a question. Strings that match nothing are dropped
        // without notice.
        if (mistakeMode) {
            ArrayList<String> targets = new ArrayList<>();

            if (!TextUtils.isEmpty(focusLetter)) {
                targets.add(focusLetter);
            } else {
                for (MistakeRecord m : MistakeStore.getMistakes(this, "ENGLISH", quizModeTitle(quizMode))) {
                    if (m.item != null) targets.add(m.item);
                }
            }
            for (String t : targets) {
                // Mode 2 matches the string exactly against fact-question stems. The other modes
                // match it case-insensitively against uppercase letters, so a stored "a" finds the
                // pair whose upper is "A".
                if (quizMode == 2) {
                    LetterQuizRepository.Question factTarget = null;
                    if (!TextUtils.isEmpty(t)) {
                        // 在全部题目中找出题干相同的那道
                        ArrayList<LetterQuizRepository.Question> factPairs = LetterQuizRepository.buildFactQuestions(this);
                        for (LetterQuizRepository.Question q : factPairs) {
                            // The first fact question with that stem is taken, so a target listed
                            // twice adds the same question twice.
                            if (q.isFact() && t.equals(q.stem)) {
                                factTarget = q;
                                break;
                            }
                        }
                    }
                    if (factTarget != null) {
                        questions.add(factTarget);
                    }
                } else {
                    for (int i = 0; i < pairs.size(); i++) {
                        if (pairs.get(i).upper.equalsIgnoreCase(t)) {
                            LetterQuizRepository.Question q = LetterQuizRepository.buildLetterQuestion(quizMode, i);
                            if (q != null) questions.add(q);
                            break;
                        }
                    }
                }
            }
        } else if (quizMode == 2) {
            // pageIndex >= 0 loads one unit. Any negative value, including the default -1, loads
            // every fact question.
            if (pageIndex >= 0)
                questions.addAll(LetterQuizRepository.loadFactPage(this, pageIndex));
            else
                questions.addAll(LetterQuizRepository.buildFactQuestions(this));
        } else {
            if (pageIndex >= 0) {
                // The unit page returns pairs, and each one is located again in the full list by
                // uppercase letter to get the index buildLetterQuestion takes. Pairs not found
                // there are skipped.
                ArrayList<LetterRepository.LetterPair> subList = LetterQuizRepository.loadLetterPage(pageIndex, randomOrder);
                for (LetterRepository.LetterPair p : subList) {
                    int idx = -1;
                    ArrayList<LetterRepository.LetterPair> allPairs = LetterRepository.buildLetterPairs();
                    for (int i = 0; i < allPairs.size(); i++) {
                        if (allPairs.get(i).upper.equalsIgnoreCase(p.upper)) {
                            idx = i;
                            break;
                        }
                    }
                    if (idx >= 0) {
                        LetterQuizRepository.Question q = LetterQuizRepository.buildLetterQuestion(quizMode, idx);
                        if (q != null) questions.add(q);
                    }
                }
            } else {
                for (int i = 0; i < pairs.size(); i++) {
                    LetterQuizRepository.Question q = LetterQuizRepository.buildLetterQuestion(quizMode, i);
                    if (q != null) questions.add(q);
                }
            }
        }
        // The list can be empty when no mistakes are stored, no target matches or a page is empty.
        // In that case the activity closes instead of showing a blank question.
        if (questions.isEmpty()) {
            Toast.makeText(this, "这里还没有可练习的字母哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startQuiz();
    }

    /**
     * Letter or stem from the extra_focus_letter extra. When it is non-empty, mistake mode drills
     * only this one target.
     */
    public String focusLetter;
    public void startQuiz() {
        questionIndex = 0;
        score = 0;
        correctCount = 0;
        scoreText.setText("· 0 分");
        progressBar.setMax(questions.size());
        showNextQuestion();
    }

    public void showNextQuestion() {
        // A finishing activity returns here with nothing done, whether or not questions remain.
        // Otherwise an exhausted list leads to recording the session and showing the dialog.
        if (isFinishing() || questionIndex >= questions.size()) {
            if (isFinishing()) return;
            // Mistake mode passes null in place of the mode title, together with the full question
            // count and the correct count.
            StudyUtils.recordStudySession(
                    this, "ENGLISH", quizModeTitle(quizMode),
                    !mistakeMode ? LetterQuizRepository.modeTitles[quizMode] : null,
                    questions.size(), correctCount);
            soundEffects.playLevelWin();
            boolean isFactMode = quizMode == 2;
            int totalUnits = 0;
            // 每关 10 题，向上取整得到关卡数
            if (isFactMode) {
                int totalPages = LetterQuizRepository.loadFacts(this).size();
                // Ceiling division into units of 10: 26 items give (26 + 9) / 10 = 3 units, 20
                // give 2, and 0 gives 0.
                totalUnits = totalPages > 0 ? (totalPages + 10 - 1) / 10 : 0;
            } else {
                int totalPages = LetterRepository.buildLetterPairs().size();
                totalUnits = totalPages > 0 ? (totalPages + 10 - 1) / 10 : 0;
            }
            // The next unit is offered only outside mistake mode and only while another unit
            // exists. With 3 units, unitIndex 1 allows it and 2 does not. With unitIndex -1, 0 <
            // totalUnits holds, so it is offered whenever totalUnits is positive.
            boolean canNext = !mistakeMode && totalUnits > 0 && unitIndex + 1 < totalUnits;

            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_check_success);
            dialog.setTitle("字母练习完成");
            dialog.setMessage(new StringBuilder("本次得分：").append(score).append(" 分！").toString());
            // Code 0 sits behind the continue label and code 1 behind the back label. The
            // secondary back button, with code 2, is added only when canNext is true.
            dialog.setPrimaryButton(canNext ? "继续下一关" : "返回", canNext ? new LetterQuizRunnable(this, 0) : new LetterQuizRunnable(this, 1));
            dialog.cancelable = false;
            if (canNext) dialog.setSecondaryButton("返回", new LetterQuizRunnable(this, 2));

            // The replay label becomes a plain redo in mistake mode or at mastery level 3 and
            // above, and otherwise a prompt to earn three stars. Both versions use code 3.
            String sub = mistakeMode || MasteryTracker.getMasteryLevel(this, "ENGLISH", quizModeTitle(quizMode), LetterQuizRepository.modeTitles[quizMode]).level >= 3 ? "重做本关" : "再试一次拿 ★★★";
            dialog.setTertiaryButton(sub, new LetterQuizRunnable(this, 3));
            dialog.show();
            return;
        }
        answered = false;
        feedbackText.setText("");
        feedbackText.setBackground(null);
        // Progress counts the questions already passed, so on the first question the bar shows 0
        // while the text reads 1 / n.
        progressBar.setProgress(questionIndex);
        StringBuilder builder = new StringBuilder();
        builder.append(questionIndex + 1).append(" / ");
        progressText.setText(builder.append(questions.size()).toString());
        LetterQuizRepository.Question question = questions.get(questionIndex);
        boolean isListenQuestion = quizMode == 0;
        boolean isFactQuestion = quizMode == 2;
        // Mode 0 shows only the speak button, mode 1 only the big uppercase letter, and mode 2
        // only the highlighted stem text.
        speakButton.setVisibility(isListenQuestion ? View.VISIBLE : View.GONE);
        bigLetterText.setVisibility(isListenQuestion || isFactQuestion ? View.GONE : View.VISIBLE);
        stemText.setVisibility(isFactQuestion ? View.VISIBLE : View.GONE);
        ViewVisibilityHelper.setupVisibility(stemCard, speakButton, quizMode == 0, new DeviceIdCallback(this, 4));
        if (!isListenQuestion && !isFactQuestion)
            bigLetterText.setText(question.target.upper);
        if (isFactQuestion)
            stemText.setText(BlankTextFormatter.highlightBlanks(question.stem));
        hintText.setText(isListenQuestion ? "请听读音，选出对应的大写字母"
                : isFactQuestion ? "读一读，选出正确答案" : "请选出它的小写字母");
        // Buttons beyond the option count are hidden. The visible ones are re-enabled and reset to
        // the default background and text colour for every question.
        for (int i = 0; i < optionButtons.length; i++) {
            Button button = optionButtons[i];
            if (i < question.options.size()) {
                button.setVisibility(View.VISIBLE);
                button.setEnabled(true);
                button.setBackgroundResource(R.drawable.bg_option_card);
                button.setTextColor(0xFF3A342A);
                button.setText(question.options.get(i));
            } else {
                button.setVisibility(View.GONE);
            }
        }
        if (isListenQuestion) {
            speakQuestion();
        }
    }

    public void speakQuestion() {
        // Returns early when the index is past the end or there is no player. Empty speak text
        // plays nothing.
        if (questionIndex >= questions.size() || speaker == null) return;
        String text = questions.get(questionIndex).speakText();
        if (!TextUtils.isEmpty(text)) {
            speaker.speak(text);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any toast tied to quizRoot, then releases both sound objects before
        // super.onDestroy.
        if (quizRoot != null) {
            ToastHelper.dismiss(quizRoot);
        }
        if (soundEffects != null) {
            soundEffects.release();
        }
        if (speaker != null) {
            speaker.release();
        }
        super.onDestroy();
    }

    /**
     * Builds the title key used for mistake, mastery and session records. The stage is clamped
     * first, so any int is accepted.
     */
    public static String quizModeTitle(int stage) {
        return new StringBuilder("字母练习 · ").append(LetterQuizRepository.modeTitles[clampStage(stage)]).toString();
    }

    private static int clampStage(int stage) {
        if (stage < 0 || stage >= 3) return 0;
        return stage;
    }
}
