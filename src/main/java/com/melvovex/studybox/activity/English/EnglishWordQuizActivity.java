/*
 * Runs a four-choice word quiz in one of four modes, over one unit of the loaded book or, in
 * mistake mode, over recorded mistakes or a single focus word. onCreate reads the intent, loads
 * the book and binds the views; loadQuestions then fills sourcePairs, the distractor pool and the
 * deduplicated question list, and calls showNextQuestion. Each question puts the right answer in a
 * slot picked from the word's hash and fills the other slots from buildOptions. After the last
 * question the session is recorded and a result dialog offers the next unit, going back, or a
 * retry. The mode title string ties this screen's stored records to the unit list screen.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.WordRepository;

import java.util.ArrayList;
import java.util.HashMap;

import app.click.ClickHandler;
import app.click.WordQuizCallback;
import app.click.WordQuizRunnable;
import app.quiz2.SoundEffects;
import app.quiz2.WordPlayer;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.ui.PaperResultDialog;
import app.util.ActionClickListener;
import app.util.ActivityUiHelper;
import app.util.ToastHelper;
import app.util.ViewVisibilityHelper;

/**
 * 单词闯关 Activity
 * 支持四种模式：看英文选中文、看中文选英文、看图选单词、听音选单词
 */
public class EnglishWordQuizActivity extends AppCompatActivity {

    // ── 模式标题 ───────────────────────────────────────────────
    public static final String[] MODE_TITLES = {
        "看英文选中文", "看中文选英文", "看图选单词", "听音选单词"
    };

    /**
     * An out-of-range mode falls back to 0, so modeTitle(7) gives "单词闯关 · 看英文选中文". This string is
     * the mode key for MistakeStore, MasteryTracker and recordStudySession, so renaming a title
     * changes which stored records match.
     */
    public static String modeTitle(int mode) {
        if (mode < 0 || mode >= MODE_TITLES.length) mode = 0;
        return "单词闯关 · " + MODE_TITLES[mode];
    }

    /**
     * Reverses modeTitle: the bare "单词闯关" also maps to 0, and null, empty or unknown text gives
     * -1. For example, "单词闯关 · 听音选单词" gives 3.
     */
    public static int indexOfMode(String modeTitle) {
        if (TextUtils.isEmpty(modeTitle)) return -1;
        if ("单词闯关".equals(modeTitle)) return 0;
        for (int i = 0; i < MODE_TITLES.length; i++) {
            if (modeTitle(i).equals(modeTitle)) return i;
        }
        return -1;
    }

    // ── 数据 ───────────────────────────────────────────────────
    public ArrayList<WordRepository.WordPair> sourcePairs = new ArrayList<>();
    public ArrayList<WordRepository.WordPair> pool = new ArrayList<>();
    public ArrayList<WordRepository.WordPair> questions = new ArrayList<>();

    public int mode = 0;
    public int unitIndex = 0;
    public int bookType = 0;
    public String focusWord;
    public boolean isMistakeMode = false;

    public int questionIndex = 0;
    public int questionCount = 0;
    public int score = 0;
    public int correctCount = 0;
    public boolean answered = false;
    public WordRepository.WordPair currentPair;

    // ── View ───────────────────────────────────────────────────
    public View rootView;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView scoreText;
    public TextView questionText;
    public TextView questionEmoji;
    public View listenButton;
    public TextView feedbackText;
    public View speakButton;
    public View stemCard;
    public Button[] optionButtons;

    public WordPlayer wordPlayer;
    public SoundEffects soundManager;
    /**
     * Index of the button that holds correctAnswer for the current question; showNextQuestion
     * rewrites both for each question.
     */
    public int correctOption = 0;
    public String correctAnswer = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_word_quiz);

        isMistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        focusWord = getIntent().getStringExtra("extra_focus_word");

        unitIndex = getIntent().getIntExtra("unit_index", 0);
        mode = getIntent().getIntExtra("extra_mode", 0);
        // Clamped so MODE_TITLES[mode] and every later mode test stay in range; for example,
        // extra_mode 9 becomes 0.
        if (mode < 0 || mode >= MODE_TITLES.length) mode = 0;

        bookType = getIntent().getIntExtra("book_type", 0);

        ActivityUiHelper.setTitleBar(this, MODE_TITLES[mode]);
        // The book must be loaded before loadQuestions, which reads both the unit's pairs and the
        // whole book from the repository.
        WordRepository.loadBook(this, bookType);
        wordPlayer = new WordPlayer();
        soundManager = new SoundEffects(this);

        rootView = findViewById(R.id.quiz_root);
        progressBar = findViewById(R.id.quiz_progress);
        progressText = findViewById(R.id.tv_progress);
        scoreText = findViewById(R.id.tv_score);
        questionText = findViewById(R.id.tv_question_text);
        questionEmoji = findViewById(R.id.tv_question_emoji);
        listenButton = findViewById(R.id.btn_listen_big);
        feedbackText = findViewById(R.id.tv_quiz_feedback);
        speakButton = findViewById(R.id.btn_quiz_speak);
        stemCard = findViewById(R.id.card_stem);

        optionButtons = new Button[]{
                findViewById(R.id.btn_option_1),
                findViewById(R.id.btn_option_2),
                findViewById(R.id.btn_option_3),
                findViewById(R.id.btn_option_4),
        };
        for (int i = 0; i < optionButtons.length; i++) {
            final int idx = i;
            // The fixed 13 is passed unchanged, together with each button's index 0 to 3.
            optionButtons[i].setOnClickListener(new ClickHandler(this, idx, 13));
        }

        // Uses the same mode test as the autoplay in showNextQuestion: modes 0, 2 and 3 play the
        // English word, and mode 1 does not.
        ViewVisibilityHelper.setupVisibility(stemCard, speakButton,
                mode == 0 || mode == 2 || mode == 3, new WordQuizCallback(this, 1));

        loadQuestions();
    }

    public final void loadQuestions() {
        sourcePairs = new ArrayList<>();
        pool = new ArrayList<>();
        // In mistake mode, a focus word, when present, is the only source; otherwise every
        // recorded mistake for this mode is used. The pool then comes from the current book.
        if (isMistakeMode) {
            if (!TextUtils.isEmpty(focusWord)) {
                WordRepository.WordPair focusPair = findPairByEnglishAcrossBooks(focusWord);
                if (focusPair != null) sourcePairs.add(focusPair);
            } else {
                sourcePairs.addAll(findMistakePairs());
            }
            // Both lookups reload the intent's book after scanning, so getPairs here reads that
            // book again.
            pool.addAll(WordRepository.getPairs());
        } else {
            sourcePairs.addAll(WordRepository.getPairsForUnit(unitIndex));
            pool.addAll(sourcePairs);
            pool.addAll(WordRepository.getPairs());
        }
        // The pool can hold the same pair several times. buildOptions drops repeated candidates
        // ignoring case, so repeats here never produce a duplicate option.
        pool.addAll(sourcePairs);
        questions = new ArrayList<>();
        ArrayList<String> seenEn = new ArrayList<>();
        for (WordRepository.WordPair pair : sourcePairs) {
            // Skips null pairs, pairs missing English or Chinese, pairs without an icon in mode 2,
            // and repeated English (exact case), keeping the first occurrence.
            if (pair == null || TextUtils.isEmpty(pair.en) || TextUtils.isEmpty(pair.cn)) continue;
            if (mode == 2 && TextUtils.isEmpty(pair.icon)) continue;
            if (seenEn.contains(pair.en)) continue;
            seenEn.add(pair.en);
            questions.add(pair);
        }
        // With nothing to ask, the return stops here so showNextQuestion never reads an empty
        // list.
        if (questions.isEmpty()) {
            Toast.makeText(this, "这里还没有可练习的单词哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        questionIndex = 0;
        score = 0;
        correctCount = 0;
        questionCount = questions.size();
        scoreText.setText("· 0 分");
        progressBar.setMax(questionCount);
        showNextQuestion();
    }

    public final void showNextQuestion() {
        if (isFinishing()) return;
        // Past the last question, the session is recorded and the result dialog is shown instead
        // of a new question.
        if (questionIndex >= questions.size()) {
            if (!isFinishing()) {
                // Mistake sessions are recorded with a null unit title.
                String unit = isMistakeMode ? null : WordRepository.getUnitTitle(unitIndex);
                StudyUtils.recordStudySession(this, "ENGLISH", modeTitle(mode), unit, questionCount, correctCount);
                if (soundManager != null) soundManager.playLevelWin();
                int totalUnits = WordRepository.getUnitCount();
                // A next unit exists only outside mistake mode: unitIndex 4 with 6 units gives 5 <
                // 6, true, while unitIndex 5 gives false.
                boolean hasNextUnit = !isMistakeMode && totalUnits > 0 && unitIndex + 1 < totalUnits;
                PaperResultDialog dialog = new PaperResultDialog(this);
                dialog.setBadgeResource(R.drawable.ic_check_success);
                dialog.setTitle("闯关完成");
                dialog.setMessage("本次得分：" + score + " 分！");
                dialog.setPrimaryButton(hasNextUnit ? "继续下一关" : "返回", hasNextUnit ? new WordQuizRunnable(this, 2) : new WordQuizRunnable(this, 3));
                // Not cancelable, so the dialog closes only through its buttons.
                dialog.cancelable = false;
                if (hasNextUnit) dialog.setSecondaryButton("返回", new WordQuizRunnable(this, 4));
                // Mastery is read for this mode and unit. Level 3 or higher, or mistake mode,
                // offers a plain redo; otherwise the button offers a retry aimed at three stars.
                String tertText = (isMistakeMode || MasteryTracker.getMasteryLevel(this, "ENGLISH", modeTitle(this.mode),
                        WordRepository.getUnitTitle(unitIndex)).level >= 3) ? "重做本关" : "再试一次拿 ★★★";
                dialog.setTertiaryButton(tertText, new WordQuizRunnable(this, 5));
                dialog.show();
            }
            return;
        }
        // The previous feedback and the answered flag are cleared before the new question is
        // drawn.
        answered = false;
        feedbackText.setText("");
        feedbackText.setBackground(null);
        progressBar.setProgress(questionIndex);
        progressText.setText((questionIndex + 1) + " / " + questionCount);
        currentPair = questions.get(questionIndex);
        // Mode 0 asks for the Chinese meaning; modes 1 to 3 ask for the English word.
        correctAnswer = (mode == 0) ? currentPair.cn : currentPair.en;
        boolean useImage = (mode == 2);
        questionEmoji.setVisibility(useImage ? View.VISIBLE : View.GONE);
        questionEmoji.setText(useImage ? currentPair.icon : "");
        boolean showText = (mode == 0 || mode == 1);
        questionText.setVisibility(showText ? View.VISIBLE : View.GONE);
        if (showText) {
            questionText.setText(mode == 0 ? currentPair.en : currentPair.cn);
        }
        boolean showListen = (mode == 3);
        listenButton.setVisibility(showListen ? View.VISIBLE : View.GONE);
        // The listen button's listener is set again for each question in mode 3.
        if (showListen && listenButton != null) {
            listenButton.setOnClickListener(new ActionClickListener(new WordQuizCallback(this, 0), 0));
        }
        ViewVisibilityHelper.setupVisibility(stemCard, speakButton, mode == 0 || mode == 2 || mode == 3, new WordQuizCallback(this, 1));
        ArrayList<String> options = buildOptions();
        // floorMod keeps the slot within 0..3 even for a negative hash; for example, hash -7 gives
        // 1. A given word lands in the same slot every time.
        correctOption = Math.floorMod(currentPair.en.hashCode(), optionButtons.length);
        int optionIndex = 0;
        for (int i = 0; i < optionButtons.length; i++) {
            // Every button is reset on each question, so a slot disabled for an earlier question
            // starts out enabled again.
            optionButtons[i].setEnabled(true);
            optionButtons[i].setBackgroundResource(R.drawable.bg_option_card);
            optionButtons[i].setTextColor(0xFF3A342A);
            if (i == correctOption) {
                optionButtons[i].setText(correctAnswer);
            } else if (optionIndex < options.size()) {
                optionButtons[i].setText(options.get(optionIndex++));
            } else {
                optionButtons[i].setText("—");
                optionButtons[i].setEnabled(false);
            }
        }
        if (mode == 0 || mode == 2 || mode == 3) {
            playCurrentWord();
        }
    }

    /**
     * Collects wrong answers from pool on the same side as correctAnswer, skipping empty text, the
     * answer itself and repeats, all compared ignoring case; in mode 2 only pairs with an icon
     * count. It then takes up to three consecutive entries, starting at the word's hash modulo the
     * count and wrapping around. For example, 10 distractors with start 8 give entries 8, 9 and 0.
     */
    private ArrayList<String> buildOptions() {
        ArrayList<String> distractors = new ArrayList<>();
        for (WordRepository.WordPair item : pool) {
            if (item == null) continue;
            if (mode == 2 && TextUtils.isEmpty(item.icon)) continue;
            String candidate = (mode == 0) ? item.cn : item.en;
            if (TextUtils.isEmpty(candidate) || candidate.equalsIgnoreCase(correctAnswer)) continue;
            boolean exists = false;
            for (String existing : distractors) {
                if (existing != null && existing.equalsIgnoreCase(candidate)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) distractors.add(candidate);
        }

        ArrayList<String> options = new ArrayList<>();
        if (!distractors.isEmpty()) {
            int start = Math.floorMod(currentPair.en.hashCode(), distractors.size());
            for (int i = 0; i < distractors.size() && options.size() < optionButtons.length - 1; i++) {
                options.add(distractors.get((start + i) % distractors.size()));
            }
        }
        return options;
    }

    public final void playCurrentWord() {
        // Speaks the English word in every mode that calls this.
        if (currentPair != null) wordPlayer.speak(currentPair.en);
    }

    /**
     * Maps this mode's mistake records to pairs, treating each record's item as an English word.
     * It loads books 0 to 23 in turn, stopping early once every wanted word is found, and the
     * first book holding a word wins. It then reloads the intent's book, because loadBook replaces
     * what the repository returns. The result follows record order, and items found in no book are
     * dropped.
     */
    private ArrayList<WordRepository.WordPair> findMistakePairs() {
        ArrayList<WordRepository.WordPair> result = new ArrayList<>();
        ArrayList<MistakeRecord> records = MistakeStore.getMistakes(this, "ENGLISH", modeTitle(mode));
        
        ArrayList<String> wantedEn = new ArrayList<>();
        for (MistakeRecord record : records) {
            if (record.item != null) wantedEn.add(record.item);
        }
        if (wantedEn.isEmpty()) return result;

        int savedBookType = getIntent().getIntExtra("book_type", 0);
        HashMap<String, WordRepository.WordPair> byEnglish = new HashMap<>();
        for (int i = 0; i < 24 && byEnglish.size() < wantedEn.size(); i++) {
            WordRepository.loadBook(this, i);
            for (WordRepository.WordPair pair : WordRepository.getPairs()) {
                if (pair != null && pair.en != null && wantedEn.contains(pair.en) && !byEnglish.containsKey(pair.en)) {
                    byEnglish.put(pair.en, pair);
                }
            }
        }
        WordRepository.loadBook(this, savedBookType);

        for (String en : wantedEn) {
            WordRepository.WordPair pair = byEnglish.get(en);
            if (pair != null) result.add(pair);
        }

        return result;
    }

    /**
     * Matches English exactly and case-sensitively, taking the first hit in the lowest-numbered of
     * books 0 to 23. The intent's book is reloaded before returning, whether or not a match was
     * found.
     */
    private WordRepository.WordPair findPairByEnglishAcrossBooks(String english) {
        if (TextUtils.isEmpty(english)) return null;
        int savedBookType = getIntent().getIntExtra("book_type", 0);
        WordRepository.WordPair found = null;
        for (int i = 0; i < 24; i++) {
            WordRepository.loadBook(this, i);
            for (WordRepository.WordPair pair : WordRepository.getPairs()) {
                if (pair != null && english.equals(pair.en)) {
                    found = pair;
                    break;
                }
            }
            if (found != null) break;
        }
        WordRepository.loadBook(this, savedBookType);
        return found;
    }

    @Override
    public final void onDestroy() {
        // Dismisses any toast tied to rootView before releasing both players and calling super.
        if (rootView != null) ToastHelper.dismiss(rootView);
        if (wordPlayer != null) wordPlayer.release();
        if (soundManager != null) soundManager.release();
        super.onDestroy();
    }
}
