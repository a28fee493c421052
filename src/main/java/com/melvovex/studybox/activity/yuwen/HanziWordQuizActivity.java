/*
 * Runs a four-option quiz over the hanzi of one volume in one of three modes: emoji to character,
 * character to word, or masked word to character. onCreate reads the intent extras, loads the
 * volume and keeps every quizable character in allChars as the distractor pool. It then fills
 * quizChars from a focused mistake, the unresolved mistakes, one group page or the whole pool.
 * showNextQuestion renders quizChars[index] with seeded distractors and a seeded answer position,
 * and once index passes the end it records the session and opens the result dialog. Option buttons
 * notify listeners built with the activity and the button index. A queued pendingAction on the
 * main-thread handler is withdrawn in onPause and onDestroy and posted again in onResume.
 */
package com.melvovex.studybox.activity.yuwen;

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
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.HanziRepository.HanziChar;

import java.util.ArrayList;

import app.callback.HanziWordQuizTask;
import app.callback.ScreenClickListener;
import app.callback.DeviceIdCallback;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ButtonGridLayout;
import app.util.ListRotator;
import app.util.ToastHelper;

/**
 * Word/hanzi quiz.
 * quizMode:
 *  0 = Emoji guess char
 *  1 = Read hanzi, choose word
 *  2 = Read word (target char masked), choose hanzi
 */
public class HanziWordQuizActivity extends AppCompatActivity {

    /**
     * The index matches quizMode; these strings label the title bar and, through titleForMode, key
     * mastery and mistake records.
     */
    public static final String[] modeTitles = {"Emoji猜生字", "看字选词", "看词选字"};

    /** 把词语中的目标字替换为（　）；若打码后只剩括号，返回原词。 */
    public static String maskWord(String word, String target) {
        if (android.text.TextUtils.isEmpty(word) || android.text.TextUtils.isEmpty(target)) return word;
        int idx = word.indexOf(target);
        if (idx < 0) return word; // 词中无该字，返回原词
        String masked = word.substring(0, idx) + "（　）" + word.substring(idx + target.length());
        // 打码后只剩括号时回退原词
        String stripped = masked.replace("（　）", "").trim();
        return stripped.isEmpty() ? word : masked;
    }

    /** 闯关记录与错题本使用的标题。 */
    public static String titleForMode(int mode) {
        // An out-of-range mode falls back to 0, so titleForMode(7) gives "识字闯关 · Emoji猜生字".
        int m = (mode < 0 || mode >= modeTitles.length) ? 0 : mode;
        return "识字闯关 · " + modeTitles[m];
    }

    /**
     * allChars holds every quizable character of the volume and serves as the distractor pool;
     * quizChars holds the questions in the order they are asked.
     */
    public final ArrayList<HanziChar> allChars = new ArrayList<>();
    public final ArrayList<HanziChar> quizChars = new ArrayList<>();

    public int quizMode = 0;
    /**
     * index is the current question's position in quizChars, and correctCount is the running score
     * shown in the result dialog.
     */
    public int index = 0;
    public int correctCount = 0;
    /**
     * answerLocked is cleared at the start of each question.
     */
    public boolean answerLocked = false;
    public boolean isMistakeMode = false;
    /**
     * A groupIndex of -1 means no group was passed; focusHanziId of -1 means no focused character.
     */
    public int groupIndex = -1;
    public int focusHanziId = -1;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public HanziWordQuizTask pendingAction;

    public SoundEffects soundEffects;
    public HanziChar currentChar;

    public ProgressBar progressBar;
    public TextView progressText;
    public TextView questionTypeText;
    public TextView questionEmojiText;
    public TextView questionText;
    public TextView questionHintText;
    public TextView feedbackText;
    public GridLayout optionsGrid;
    public Button[] optionButtons;

    /**
     * Index 0 of optionTexts is always the correct answer, and distractor texts follow without
     * duplicates.
     */
    public final ArrayList<String> optionTexts = new ArrayList<>();
    /** Answer values parallel to optionTexts. */
    public final ArrayList<String> optionAnswers = new ArrayList<>();
    /** Button position of the correct option. */
    public int correctOption = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi_word_quiz);

        // An invalid mode becomes 0 before anything indexes modeTitles.
        quizMode = getIntent().getIntExtra("quiz_mode", 0);
        if (quizMode < 0 || quizMode >= modeTitles.length) quizMode = 0;
        isMistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        focusHanziId = getIntent().getIntExtra("focus_hanzi_id", -1);
        groupIndex = getIntent().getIntExtra("group_index", -1);
        ActivityUiHelper.setTitleBar(this, modeTitles[quizMode]);

        // Load the volume passed in, or the current one.
        int passedBookType = getIntent().getIntExtra("book_type", -1);
        // A negative or absent book_type falls back to the current volume with subset 0.
        int targetVolumeIndex = passedBookType >= 0 ? passedBookType : HanziRepository.calcVolumeIndex(HanziRepository.getCurrentVolume(), 0);
        HanziRepository.loadVolume(this, targetVolumeIndex);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        questionTypeText = (TextView) findViewById(R.id.tv_question_type);
        questionEmojiText = (TextView) findViewById(R.id.tv_question_emoji);
        questionText = (TextView) findViewById(R.id.tv_question_text);
        questionHintText = (TextView) findViewById(R.id.tv_question_hint);
        feedbackText = (TextView) findViewById(R.id.tv_feedback);
        optionsGrid = (GridLayout) findViewById(R.id.grid_options);
        optionButtons = new Button[4];
        optionButtons[0] = (Button) findViewById(R.id.btn_opt_1);
        optionButtons[1] = (Button) findViewById(R.id.btn_opt_2);
        optionButtons[2] = (Button) findViewById(R.id.btn_opt_3);
        optionButtons[3] = (Button) findViewById(R.id.btn_opt_4);

        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setOnClickListener(new ScreenClickListener(this, i, 4));
        }

        questionTypeText.setText(modeTitles[quizMode]);

        // 音效
        soundEffects = new SoundEffects(this);

        quizChars.clear();
        // Works on a copy, or on an empty list when the repository list is null or empty.
        ArrayList<HanziChar> source = (HanziRepository.hanziList == null || HanziRepository.hanziList.isEmpty())
                ? new ArrayList<HanziChar>()
                : new ArrayList<>(HanziRepository.hanziList);

        for (HanziChar item : source) {
            if (item == null || !isQuizable(item)) continue;
            allChars.add(item);
        }

        // The focused id is tried first; unresolved mistakes saved under this mode's title are
        // used only when it gives no question.
        if (isMistakeMode) {
            if (focusHanziId > 0) {
                HanziChar item = HanziRepository.findHanziById(focusHanziId);
                if (item != null && isQuizable(item)) quizChars.add(item);
            }
            if (quizChars.isEmpty()) {
                for (MistakeRecord mistake : MistakeStore.getMistakes(this, "YUWEN", titleForMode(quizMode))) {
                    if (mistake == null || mistake.resolved) continue;
                    int mistakeId = -1;
                    // A non-numeric item stays at -1 and is skipped by the check below, as is any
                    // id of 0 or less.
                    try { mistakeId = Integer.parseInt(mistake.item); } catch (Exception ignored) {}
                    if (mistakeId <= 0) continue;
                    HanziChar item = HanziRepository.findHanziById(mistakeId);
                    if (item != null && isQuizable(item)) quizChars.add(item);
                }
            }
        } else if (groupIndex >= 0) {
            // Group mode applies the same quizable filter to one page, so a question count can be
            // smaller than the page size.
            for (HanziChar item : HanziRepository.getPage(groupIndex)) {
                if (item == null || !isQuizable(item)) continue;
                quizChars.add(item);
            }
        } else {
            quizChars.addAll(allChars);
        }

        // With no questions the activity ends; the return stops the progress setup and the first
        // question from running.
        if (quizChars.isEmpty()) {
            Toast.makeText(this, "这一册还没有可练习的内容哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The bar's maximum is the question count, and each question sets progress to index, so
        // the bar shows how many have been answered.
        progressBar.setMax(quizChars.size());
        index = 0;
        correctCount = 0;
        showNextQuestion();
    }

    /**
     * Mode 0 needs an emoji icon and a character. Modes 1 and 2 both need the character and its
     * words.
     */
    public final boolean isQuizable(HanziChar item) {
        if (item == null) return false;
        if (quizMode == 0) return !android.text.TextUtils.isEmpty(item.icon) && !android.text.TextUtils.isEmpty(item.text);
        if (quizMode == 1) return !android.text.TextUtils.isEmpty(item.text) && !android.text.TextUtils.isEmpty(item.words);
        return !android.text.TextUtils.isEmpty(item.words) && !android.text.TextUtils.isEmpty(item.text);
    }

    public final String getAnswerText(HanziChar item) {
        if (item == null) return "";
        // Mode 1 answers with the word list and the other modes with the character, with null
        // turned into "".
        return quizMode == 1 ? (item.words != null ? item.words : "") : (item.text != null ? item.text : "");
    }

    /** 按字与模式生成的选项排列 key。 */
    public final String getSeedKey(HanziChar item) {
        if (item == null) return "";
        // The key is fixed for a given character and mode, for example "hanzi#12#1". Characters
        // without a positive id get "".
        return item.id > 0 ? "hanzi#" + item.id + "#" + quizMode : "";
    }

    public final void showNextQuestion() {
        if (index >= quizChars.size()) {
            // Mistake runs are recorded with a null group label.
            StudyUtils.recordStudySession(this, "YUWEN", titleForMode(quizMode), isMistakeMode ? null : StudyUtils.groupLabel(groupIndex), quizChars.size(), correctCount);
            if (soundEffects != null) soundEffects.playLevelWin();
            // 下一组中有可练习的字时才提供「继续下一组」
            boolean hasNext = false;
            // "继续下一组" appears only outside mistake mode, when the next page exists and holds at
            // least one character that is quizable in this mode.
            if ((isMistakeMode ? null : StudyUtils.groupLabel(groupIndex)) != null
                    && (groupIndex + 1) < HanziRepository.getPageCount()) {
                for (HanziChar c : HanziRepository.getPage(groupIndex + 1)) {
                    if (isQuizable(c)) { hasNext = true; break; }
                }
            }
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_check_success);
            dialog.setTitle("练习完成");
            dialog.setMessage(StudyUtils.withStarLine("本轮 " + quizChars.size() + " 题，答对 " + correctCount + " 题。", correctCount, quizChars.size()));
            dialog.setPrimaryButton(hasNext ? "继续下一组" : "返回", hasNext
                    ? new HanziWordQuizTask(this, 0)
                    : new HanziWordQuizTask(this, 1));
            // The dialog cannot be cancelled, so it is closed only through one of its buttons;
            // each button carries its own integer task tag.
            dialog.cancelable = false;
            if (hasNext) {
                dialog.setSecondaryButton("返回", new HanziWordQuizTask(this, 2));
            }
            // 本组未满三星时提示再试一次
            String redoTitle = isMistakeMode ? null : StudyUtils.groupLabel(groupIndex);
            // Mastery is read after recordStudySession above. Mistake mode always gets "重做本组".
            String redoLabel = redoTitle != null
                    && MasteryTracker.getMasteryLevel(this, "YUWEN", titleForMode(quizMode), redoTitle).level < 3
                    ? "再试一次拿 ★★★" : "重做本组";
            dialog.setTertiaryButton(redoLabel, new HanziWordQuizTask(this, 3));
            dialog.show();
            return;
        }

        // Each question starts unlocked with the previous feedback hidden.
        answerLocked = false;
        feedbackText.setVisibility(View.GONE);
        progressBar.setProgress(index);
        // The counter is 1-based, so the first of 10 questions shows "1 / 10".
        progressText.setText((index + 1) + " / " + quizChars.size());

        currentChar = quizChars.get(index);

        StudyUtils.bindQuestionText(questionEmojiText, questionText, questionHintText, 1,
                quizMode == 0 ? null
                        : (quizMode == 1 ? currentChar.text : HanziWordQuizActivity.maskWord(currentChar.words, currentChar.text)),
                currentChar.icon,
                quizMode == 1 ? currentChar.pinyin : null);

        String correctAnswer = getAnswerText(currentChar);
        ArrayList<HanziChar> candidates = new ArrayList<>();
        for (HanziChar item : allChars) {
            // The pool leaves out the current character and any item whose answer text equals the
            // correct one. In mode 0 it also leaves out items with the same emoji, which would fit
            // the question equally well.
            if (item == null || item.id == currentChar.id) continue;
            if (quizMode == 0 && currentChar.icon != null && currentChar.icon.equals(item.icon)) continue;
            if (correctAnswer.equals(getAnswerText(item))) continue;
            candidates.add(item);
        }
        // 按 seed key 挑选干扰项
        ArrayList<HanziChar> others = ListRotator.pickAlternatives(candidates, null, getSeedKey(currentChar), new DeviceIdCallback(this, 12));

        optionTexts.clear();
        optionAnswers.clear();
        // optionAnswers always stores each option's character. In mode 1 that character is what
        // gets masked inside the option's word.
        optionTexts.add(correctAnswer);
        optionAnswers.add(currentChar.text == null ? "" : currentChar.text);
        for (HanziChar item : others) {
            String answer = getAnswerText(item);
            if (android.text.TextUtils.isEmpty(answer)) continue;
            // Empty answers and repeated texts are skipped, so optionTexts holds distinct,
            // non-empty choices.
            if (!optionTexts.contains(answer)) {
                optionTexts.add(answer);
                optionAnswers.add(item.text == null ? "" : item.text);
            }
        }

        // 先决定正确答案的位置，再按顺序填入干扰项；不足时留空。
        int optionCount = optionTexts.size();
        // The "#pos" suffix separates the position key from the distractor key while keeping both
        // fixed per character and mode.
        String positionSeedKey = getSeedKey(currentChar) + "#pos";
        correctOption = ListRotator.hashIndex(Math.max(1, optionCount), positionSeedKey);

        ArrayList<String> shownOptions = new ArrayList<>();
        ArrayList<String> shownAnswers = new ArrayList<>();
        int sourceIndex = 1;
        // The correct answer goes into its slot and distractors fill the other slots in order;
        // slots left over stay blank. For example, with three options and correctOption 1 the
        // buttons show distractor 1, the correct answer, distractor 2 and a blank.
        for (int i = 0; i < optionButtons.length; i++) {
            if (i == correctOption && correctOption < optionTexts.size()) {
                shownOptions.add(correctAnswer);
                shownAnswers.add(optionAnswers.get(0));
            } else if (sourceIndex < optionTexts.size()) {
                shownOptions.add(optionTexts.get(sourceIndex));
                shownAnswers.add(optionAnswers.get(sourceIndex));
                sourceIndex++;
            } else {
                shownOptions.add("");
                shownAnswers.add("");
            }
        }

        for (int i = 0; i < optionButtons.length; i++) {
            String option = shownOptions.get(i);
            // A blank slot shows "—" and is disabled below, so it cannot be chosen.
            if (android.text.TextUtils.isEmpty(option)) {
                optionButtons[i].setText("—");
            } else {
                // 选项是词语时把目标字打码
                optionButtons[i].setText(quizMode == 1 ? maskWord(option, shownAnswers.get(i)) : option);
            }
            // The same four buttons serve every question, so their tint, background and enabled
            // state are reset each time.
            optionButtons[i].setBackgroundTintList(null); // clear any tint
            optionButtons[i].setBackgroundResource(R.drawable.bg_option_card);
            optionButtons[i].setEnabled(!android.text.TextUtils.isEmpty(option));
        }
        ButtonGridLayout.layoutButtons(optionsGrid, optionButtons, 1);
    }

    @Override
    public final void onDestroy() {
        // Removing the queued step keeps it from running after the activity is gone; the sound
        // effects are released as well.
        if (pendingAction != null) {
            handler.removeCallbacks(pendingAction);
            pendingAction = null;
        }
        ToastHelper.dismissForActivity(this);
        if (soundEffects != null) soundEffects.release();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Also held back on pause, so no queued step runs while the screen is not visible.
        if (pendingAction != null) {
            // Only the callback is removed here; pendingAction itself is kept so onResume can post
            // it again.
            handler.removeCallbacks(pendingAction);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An advance held back by onPause is queued again.
        if (pendingAction != null) handler.postDelayed(pendingAction, 1000L);
    }
}
