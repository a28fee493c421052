/*
 * Runs a ten-questions-per-group multiple-choice drill in one of three modes chosen by the intent
 * extra: homophone fill-in, similar-shape fill-in, or polyphone reading choice. onCreate builds
 * the full list with buildQuestions, then narrows it to the one mistake-book question whose
 * sourceId matches focus_key, or to the slice for group_index, and finishes with a toast if
 * nothing is left. showNextQuestion shows questions[index] on four buttons; once index passes the
 * end it records the session and opens the result dialog. buildQuestions is static and shared with
 * the group screen, so both split questions into the same groups.
 */
package com.melvovex.studybox.activity.yuwen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.CharDiscriminationRepository;
import com.melvovex.studybox.repository.HanziRepository;

import app.click.ClickHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.quiz2.SoundEffects;

import app.study.MasteryTracker;

import app.util.ListRotator;
import app.util.ToastHelper;
import app.util.ButtonGridLayout;
import app.util.ActivityUiHelper;

import app.ui.PaperResultDialog;

import app.callback.CharDiscriminationRunnable;

import app.stats.StudyUtils;

/**
 * 看词选字通用刷题屏。
 * 一个屏三种玩法，靠 Intent 传入的 discrimination_mode 切：
 *   同音字组词填空 / 形近字辨析 / 多音字选读音。
 * 固定 10 题/组（group_index），也可从错题本回放单题（is_mistake + focus_key）。
 *
 * 三种题面映射（与 QuestionItem 字段对齐）：
 * - 同音：prompt=挖空词、answer=正确汉字、options=同音组全部汉字（rotate）、hint 为空。
 * - 形近：prompt=挖空词、answer=base、options=base+形近字（rotate）、hint=该组 hint。
 * - 多音：prompt=该读音的第一个词（无词时用字本身）、answer=该读音 pinyin、options=所有读音 pinyin、
 *   instruction = "「{char}」在这里读什么？"。
 */
public class CharDiscriminationActivity extends AppCompatActivity {

    /**
     * Intent extra holding the mode index; the group screen reads the same key by its literal
     * string.
     */
    private static final String EXTRA_MODE = "discrimination_mode";

    /**
     * The array order defines the mode numbers 0, 1 and 2 that buildQuestions switches on, and its
     * length is the valid range used to clamp modes.
     */
    public static final String[] MODE_NAMES = new String[]{
            "同音字",
            "形近字",
            "多音字"
    };

    public ProgressBar progressBar;
    public TextView progressText;
    public TextView questionTypeText;
    public TextView questionText;
    public TextView questionHintText;
    public TextView feedbackText;
    public GridLayout optionsGrid;
    public Button[] optionButtons;
    /**
     * Bound to the main looper, so posted steps run on the UI thread and can touch the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Always in 0..2 after onCreate, because out-of-range extras fall back to 0.
     */
    public int mode = 0;
    public final ArrayList<QuestionItem> questions = new ArrayList<>();

    /**
     * -1 (the default when no group_index is passed) means no ten-question slicing; 0 means
     * questions 0–9, 1 means 10–19, and so on.
     */
    public int groupIndex = -1;
    /**
     * Position of the question being shown; showNextQuestion treats index >= questions.size() as
     * the end of the round.
     */
    public int index = 0;
    public int correctCount = 0;
    /**
     * Reset to false for each new question; onPause only keeps a pending step while this is true.
     */
    public boolean answered = false;

    public SoundEffects soundEffects;
    /**
     * The delayed step currently queued on handler, if any; cleared when removed in onPause or
     * onDestroy.
     */
    public CharDiscriminationRunnable pendingRunnable;
    public QuestionItem currentQuestion;
    public boolean isMistakeMode = false;
    // A delayed step taken off the queue on pause, to be posted again on resume.
    private CharDiscriminationRunnable pausedRunnable;

    // 正确答案对应的选项按钮下标。
    public int correctIndex = 0;

    public static String buildTitle(int mode) {
        // Out-of-range modes map to 0, so buildTitle(7) gives the homophone title. The result is
        // the key for study sessions, mastery levels and mistakes, and the group screen builds the
        // same key.
        int safe = (mode >= 0 && mode < MODE_NAMES.length) ? mode : 0;
        return "汉字辨析 · " + MODE_NAMES[safe];
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi_word_quiz);

        mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        // Clamped here so MODE_NAMES[mode] below and the buildQuestions switch can never index out
        // of range.
        if (mode < 0 || mode >= MODE_NAMES.length) mode = 0;
        isMistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        groupIndex = getIntent().getIntExtra("group_index", -1);

        ActivityUiHelper.setTitleBar(this, MODE_NAMES[mode]);

        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        questionTypeText = findViewById(R.id.tv_question_type);
        questionText = findViewById(R.id.tv_question_text);
        questionHintText = findViewById(R.id.tv_question_hint);
        feedbackText = findViewById(R.id.tv_feedback);
        optionsGrid = findViewById(R.id.grid_options);
        optionButtons = new Button[]{
                findViewById(R.id.btn_opt_1),
                findViewById(R.id.btn_opt_2),
                findViewById(R.id.btn_opt_3),
                findViewById(R.id.btn_opt_4),
        };
        for (int i = 0; i < optionButtons.length; i++) {
            // Each button's listener gets its own index i, which matches the positions compared
            // against correctIndex.
            optionButtons[i].setOnClickListener(new ClickHandler(this, i, 29));
        }

        questionTypeText.setText(MODE_NAMES[mode]);

        soundEffects = new SoundEffects(this);
        questions.clear();
        String focusQuestionId = getIntent().getStringExtra("focus_key");
        // The whole question bank for the mode is built first; the mistake or group filter below
        // then cuts it down.
        questions.addAll(buildQuestions(this, mode));
        // 从错题本回放进入时，只保留这一道错题，不按组截取。
        if (isMistakeMode && !TextUtils.isEmpty(focusQuestionId)) {
            ArrayList<QuestionItem> focused = new ArrayList<>();
            for (QuestionItem q : questions) {
                if (focusQuestionId.equals(q.sourceId)) focused.add(q);
            }
            questions.clear();
            questions.addAll(focused);
        } else if (groupIndex >= 0) {
            // Example with 35 questions: groupIndex 3 gives start 30 and end 35, a five-question
            // round; groupIndex 4 gives start 40, which is past the end, so the screen finishes.
            int start = groupIndex * 10;
            int end = Math.min(start + 10, questions.size());
            if (start >= questions.size() || start < 0) {
                Toast.makeText(this, "这一关没有可练的题哦", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            ArrayList<QuestionItem> subList = new ArrayList<>(questions.subList(start, end));
            questions.clear();
            questions.addAll(subList);
        }
        // Also catches a focus_key that matched no question, or a mode whose bank is empty.
        if (questions.isEmpty()) {
            Toast.makeText(this, "这里还没有可练习的内容哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The bar's maximum is the round size, and setProgress(index) in showNextQuestion fills it
        // as the round moves on.
        progressBar.setMax(questions.size());

        index = 0;
        correctCount = 0;
        showNextQuestion();
    }

    /**
     * Returns the hint with a leading newline so it can be appended under other text, or an empty
     * string when there is no hint; currentQuestion must already be set by showNextQuestion.
     */
    public final String getHintText() {
        if (TextUtils.isEmpty(currentQuestion.hint)) return "";
        return "\n" + currentQuestion.hint;
    }

    public final void showNextQuestion() {
        if (index >= questions.size()) {
            // 一组刷完，记一次学习轮次；错题本回放时不带组标题。
            String compGroupTitle = isMistakeMode ? null : StudyUtils.groupLabel(groupIndex);
            StudyUtils.recordStudySession(this, "YUWEN",
                    buildTitle(mode), compGroupTitle, questions.size(), correctCount);
            if (soundEffects != null) soundEffects.playLevelWin();
            // 是否还有下一组可以接着刷。
            boolean hasNext = false;
            if (compGroupTitle != null) {
                int nextStart = (groupIndex + 1) * 10;
                // The full list is rebuilt because questions now holds only this round. Example:
                // groupIndex 2 with 35 questions gives nextStart 30 < 35, so hasNext is true; with
                // exactly 30 questions, nextStart 30 is not < 30, so it is false.
                int totalQ = buildQuestions(this, mode).size();
                hasNext = (nextStart >= 0 && nextStart < totalQ
                        && Math.min(10, totalQ - nextStart) > 0);
            }
            PaperResultDialog resultDialog = new PaperResultDialog(this);
            resultDialog.setBadgeResource(R.drawable.ic_check_success);
            resultDialog.setTitle("练习完成");
            CharSequence aggSuffix = StudyUtils.withStarLine(
                    "本轮 " + questions.size() + " 题，答对 " + correctCount + " 题。", correctCount, questions.size());
            resultDialog.setMessage(aggSuffix);
            // With a next group, the primary button and step 0 continue and a secondary return
            // button is added; otherwise the primary button alone returns, using step 1.
            resultDialog.setPrimaryButton(hasNext ? "继续下一组" : "返回",
                    hasNext ? new CharDiscriminationRunnable(this, 0)
                            : new CharDiscriminationRunnable(this, 1));
            // The dialog can only be closed through its buttons, so one of the attached steps
            // always decides what happens next.
            resultDialog.cancelable = false;
            if (hasNext) {
                resultDialog.setSecondaryButton("返回",
                        new CharDiscriminationRunnable(this, 2));
            }
            // The three-star prompt appears only in group mode when the stored mastery level for
            // this group is below 3.
            String tertiaryLabel = (compGroupTitle == null
                    || MasteryTracker.getMasteryLevel(this, "YUWEN",
                        buildTitle(mode), compGroupTitle).level >= 3)
                    ? "重做本组" : "再试一次拿 ★★★";
            resultDialog.setTertiaryButton(tertiaryLabel,
                    new CharDiscriminationRunnable(this, 3));
            resultDialog.show();
            return;
        }
        answered = false;
        feedbackText.setVisibility(View.GONE);
        progressBar.setProgress(index);
        progressText.setText((index + 1) + " / " + questions.size());
        currentQuestion = questions.get(index);

        String prompt = currentQuestion.prompt == null ? "" : currentQuestion.prompt.trim();
        // Prompts of up to eight characters after trimming use style 2, and longer ones use style
        // 3.
        int promptStyle = prompt.length() <= 8 ? 2 : 3;
        StudyUtils.bindQuestionText(null, questionText, questionHintText,
                promptStyle, currentQuestion.prompt, null, currentQuestion.instruction);

        // correctIndex is reset for each question and ends up as the last shown button whose text
        // equals the answer.
        correctIndex = 0;
        for (int i = 0; i < optionButtons.length; i++) {
            Button btn = optionButtons[i];
            btn.setBackgroundTintList(null);
            btn.setBackgroundResource(R.drawable.bg_option_card);
            // Only the first four options can be shown. With fewer options, for example a
            // two-reading polyphone, the spare buttons show a dash and are disabled so they cannot
            // be chosen.
            if (i < currentQuestion.options.size()) {
                String option = currentQuestion.options.get(i);
                btn.setText(option);
                btn.setEnabled(true);
                if (currentQuestion.answer.equals(option)) correctIndex = i;
            } else {
                btn.setText("—"); // 选项不足时占位
                btn.setEnabled(false);
            }
        }
        ButtonGridLayout.layoutButtons(optionsGrid, optionButtons, 1);
    }

    @Override
    public final void onDestroy() {
        // Removing the queued step stops it from running against a destroyed activity.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        ToastHelper.dismissForActivity(this);
        if (soundEffects != null) soundEffects.release();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A step removed on pause is posted again in onResume if it had not run yet.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            // The step is kept only while an answered question is still in the round; otherwise it
            // is dropped and will not run after resume.
            if (answered && index < questions.size()) pausedRunnable = pendingRunnable;
            pendingRunnable = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pausedRunnable != null) {
            pendingRunnable = pausedRunnable;
            pausedRunnable = null;
            // The step is posted with no delay, so it runs as soon as the screen comes back
            // instead of waiting out the time left.
            handler.post(pendingRunnable);
        }
    }

    /**
     * One displayed question. sourceId identifies it for mistake replay, and options holds the
     * texts for the buttons, in order.
     */
    public static final class QuestionItem {
        public String sourceId;
        public String prompt;
        public String instruction;
        public String answer;
        public List<String> options;
        public String hint;
    }

    /**
     * 按玩法生成全部题目；分组页与刷题页共用，错题回放按 sourceId 定位。
     */
    public static ArrayList<QuestionItem> buildQuestions(Context context, int mode) {
        ArrayList<QuestionItem> out = new ArrayList<>();
        // A null context yields an empty list, which onCreate turns into the no-content toast and
        // finish.
        if (context == null) return out;
        if (mode < 0 || mode >= MODE_NAMES.length) mode = 0;
        switch (mode) {
            case 0:
                for (CharDiscriminationRepository.HomophoneGroup g : CharDiscriminationRepository.getHomophoneGroups(context)) {
                    ArrayList<CharDiscriminationRepository.BlankQuestion> blanks = new ArrayList<>();
                    // 收齐该组每个汉字的词和图标；任一字无词、挖空失败或重复、挖空后仍含答案，整组不出题。
                    homophoneGroup:
                    if (g != null && g.chars != null) {
                        ArrayList<String> words = new ArrayList<>();
                        ArrayList<String> icons = new ArrayList<>();
                        for (String c : g.chars) {
                            HanziRepository.HanziChar hChar = CharDiscriminationRepository.getHanzi(context, c);
                            String w = (hChar == null) ? null : hChar.words;
                            // Every character in the group needs a word containing it; one failure
                            // leaves blanks empty, so the whole group adds no questions.
                            if (CharDiscriminationRepository.isBlank(w)
                                    || w.indexOf(c) < 0) break homophoneGroup;
                            words.add(w);
                            icons.add(hChar.icon);
                        }
                        // Blanked prompts must be distinct within a group, or two answers would
                        // share the same question text.
                        HashSet<String> seenPrompts = new HashSet<>();
                        for (int i = 0; i < g.chars.size(); i++) {
                            String prompt = CharDiscriminationRepository.prepareFillBlank(words.get(i), g.chars.get(i));
                            if (prompt == null || !seenPrompts.add(prompt)) break homophoneGroup;
                            String answer = g.chars.get(i);
                            if (answer != null && prompt.contains(answer)) break homophoneGroup;
                        }
                        for (int i = 0; i < g.chars.size(); i++) {
                            String answer = g.chars.get(i);
                            CharDiscriminationRepository.BlankQuestion q = new CharDiscriminationRepository.BlankQuestion();
                            q.word = words.get(i);
                            q.icon = icons.get(i);
                            // This repeats the prepareFillBlank call already checked above with the same
                            // word and character.
                            q.prompt = CharDiscriminationRepository.prepareFillBlank(q.word, answer);
                            q.answer = answer;
                            // The id format "hp#<pinyin>#<char>" is what focus_key is matched
                            // against; the same id is also the key passed to ListRotator.
                            q.sourceId = "hp#" + g.pinyin + "#" + answer;
                            // The options are every character of the homophone group, so each
                            // question in a group offers the same set.
                            q.options = new ArrayList<>(ListRotator.rotate(q.sourceId, g.chars));
                            blanks.add(q);
                        }
                    }
                    for (CharDiscriminationRepository.BlankQuestion q : blanks) {
                        QuestionItem item = new QuestionItem();
                        item.sourceId = q.sourceId;
                        item.prompt = q.prompt;
                        item.instruction = "选出发这个音、意思对应的字";
                        item.answer = q.answer;
                        item.options = q.options;
                        item.hint = null;
                        out.add(item);
                    }
                }
                break;
            case 1:
                for (CharDiscriminationRepository.SimilarChar s : CharDiscriminationRepository.getSimilarChars(context)) {
                    ArrayList<CharDiscriminationRepository.BlankQuestion> blanks = new ArrayList<>();
                    similarGroup:
                    if (s != null && s.base != null) {
                        ArrayList<String> chars = new ArrayList<>();
                        chars.add(s.base);
                        if (s.similar != null) chars.addAll(s.similar);
                        ArrayList<String> words = new ArrayList<>();
                        ArrayList<String> icons = new ArrayList<>();
                        for (String c : chars) {
                            HanziRepository.HanziChar hChar = CharDiscriminationRepository.getHanzi(context, c);
                            // Similar characters may lack a word or icon here; only the base
                            // character's word is required below.
                            words.add(hChar == null ? null : hChar.words);
                            icons.add(hChar == null ? null : hChar.icon);
                        }
                        if (CharDiscriminationRepository.isBlank(words.get(0))
                                || words.get(0).indexOf(s.base) < 0) break similarGroup;
                        String prompt = CharDiscriminationRepository.prepareFillBlank(words.get(0), s.base);
                        if (prompt == null
                                || (s.base != null && prompt.contains(s.base))) break similarGroup;
                        // 形近字挖空后与本题题面相同则不出题。
                        for (int i = 1; i < chars.size(); i++) {
                            // Any similar character whose blanked word equals the base prompt
                            // cancels this entry's question.
                            if (prompt.equals(CharDiscriminationRepository.prepareFillBlank(words.get(i), chars.get(i)))) break similarGroup;
                        }
                        CharDiscriminationRepository.BlankQuestion q = new CharDiscriminationRepository.BlankQuestion();
                        q.word = words.get(0);
                        q.icon = icons.get(0);
                        q.prompt = prompt;
                        q.answer = s.base;
                        // Each similar-character entry yields at most one question, and its answer
                        // is always the base character.
                        q.sourceId = "sc#" + s.id + "#" + s.base;
                        q.options = new ArrayList<>(ListRotator.rotate(q.sourceId, chars));
                        blanks.add(q);
                    }
                    for (CharDiscriminationRepository.BlankQuestion q : blanks) {
                        // The hint is the entry's own hint text, shown under the prompt.
                        String sentence = s.hint;
                        QuestionItem item = new QuestionItem();
                        item.sourceId = q.sourceId;
                        item.prompt = q.prompt;
                        item.instruction = "选填正确的字";
                        item.answer = q.answer;
                        item.options = q.options;
                        item.hint = sentence;
                        out.add(item);
                    }
                }
                break;
            case 2:
                for (CharDiscriminationRepository.PolyphoneChar p : CharDiscriminationRepository.getPolyphoneChars(context)) {
                    // Characters with fewer than two readings are skipped, since a single option
                    // would leave nothing to choose.
                    if (p.readings == null || p.readings.size() < 2) continue;
                    // One question per reading. Example: a character with three readings gives
                    // three questions, each offering all three pinyin options with a different
                    // answer.
                    for (CharDiscriminationRepository.Reading r : p.readings) {
                        QuestionItem item = new QuestionItem();
                        item.sourceId = "pc#" + p.id + "#" + r.pinyin;
                        // The reading's first word is the prompt; with no words, the bare
                        // character is shown, and the instruction names the character either way.
                        item.prompt = (r.words != null && !r.words.isEmpty()) ? r.words.get(0) : p.char_;
                        item.instruction = "「" + p.char_ + "」在这里读什么？";
                        item.answer = r.pinyin;
                        ArrayList<String> pinyins = new ArrayList<>();
                        for (CharDiscriminationRepository.Reading rr : p.readings) pinyins.add(rr.pinyin);
                        item.options = new ArrayList<>(ListRotator.rotate(item.sourceId, pinyins));
                        out.add(item);
                    }
                }
                break;
        }
        return out;
    }
}
