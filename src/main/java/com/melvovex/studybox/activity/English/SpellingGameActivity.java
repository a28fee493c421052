/*
 * Runs a spelling quiz over a list of word pairs, taken from one unit of the loaded book, from the
 * mistake list for the current mode, or from a single focus word searched across books 0 to 23.
 * onCreate reads the intent extras, wires the views and sounds, and calls loadWords and then
 * showQuestion, which either builds the next question or shows the result dialog once the index
 * passes the end. Each question fills hiddenIndexes and hiddenMask from the mode, and posts the
 * slot row and the letter keyboard to be built after layout. typedLetters, hiddenIndexes,
 * slotLetterIndexes, slotViews and keyButtons are shared state that refreshSlots and
 * refreshKeyboard redraw from. The mode number 1, 2 or 3 selects the hiding rule, and modeTitle
 * turns it into the key used for records, stars and mistakes.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.WordRepository;
import com.melvovex.studybox.repository.WordRepository.WordPair;

import app.listeners.ResultActionListener;

import app.click.SpellingGameRunnable;
import app.click.SpellingGameClickListener;
import app.click.BoardLayoutRunnable;

import app.stats.StudyUtils;

import app.quiz2.SoundEffects;
import app.quiz2.WordPlayer;

import app.study.MasteryTracker;

import app.util.ToastHelper;
import app.util.ActionClickListener;
import app.util.ActivityUiHelper;

import app.ui.PaperResultDialog;

import app.callback.DeviceIdCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SpellingGameActivity extends AppCompatActivity {

    public ArrayList<WordPair> wordList;
    public int currentIndex = 0;
    public int score = 0;
    /**
     * Indexed directly by mode, so the empty entry at index 0 lets modes 1 to 3 map to
     * missing-letter fill-in, first-letter spelling and whole-word spelling.
     */
    public static final String[] modeNames = {"", "缺字母填空", "首字母拼写", "单词拼写"};

    public TextView progressView;
    public TextView hintView;
    public TextView meaningView;
    public TextView emojiView;
    public TextView hintButton;
    public View confirmButton;
    public View backspaceButton;
    public View speakerView;
    public View contentView;

    public LinearLayout answerSlotsLayout;
    public LinearLayout keyboardLayout;

    /**
     * Mode 1 hides one or two letters, mode 2 hides all but the first letter, and any other value
     * hides every letter.
     */
    public int mode = 3;

    public WordPair currentWord;

    /**
     * Positions in the letters-only word that the player must fill, in ascending order;
     * refreshSlots puts the i-th typed letter at the i-th entry here.
     */
    public final ArrayList<Integer> hiddenIndexes = new ArrayList<>();
    /**
     * Read by refreshSlots as a map from letter position to an index in slotViews; it is cleared
     * in showQuestion before the slot row is rebuilt.
     */
    public final ArrayList<Integer> slotLetterIndexes = new ArrayList<>();
    /**
     * Letters entered so far, in typing order; refreshSlots and refreshKeyboard both redraw from
     * this list.
     */
    public final ArrayList<Character> typedLetters = new ArrayList<>();
    /**
     * Keyboard buttons in display order; refreshKeyboard reads the first character of each
     * button's text as its letter.
     */
    public final ArrayList<Button> keyButtons = new ArrayList<>();
    /**
     * One flag per letter of the letters-only word, true where that letter is hidden.
     */
    public boolean[] hiddenMask;
    public boolean wrongAnswer = false;
    /**
     * Sized to the full lowercased word, spaces and punctuation included, so it can be longer than
     * hiddenMask.
     */
    public TextView[] slotViews;

    public SoundEffects soundEffects;
    public WordPlayer ttsHelper;

    // 错题本复习模式
    public boolean isMistakeMode = false;
    public int bookType = 0;
    public String focusWord = null;
    public int unitIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spelling_game);

        isMistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        focusWord = getIntent().getStringExtra("extra_focus_word");
        unitIndex = getIntent().getIntExtra("unit_index", 0);
        bookType = getIntent().getIntExtra("book_type", 0);

        mode = getIntent().getIntExtra("extra_mode", 3);
        // Clamps any value outside 1..3 to 3, so the modeNames lookup below stays in range.
        if (mode < 1 || mode >= 4) mode = 3;
        String title = modeNames[mode];
        if (isMistakeMode) title += "错题本";
        ActivityUiHelper.setTitleBar(this, title);

        // The book must be loaded before loadWords asks WordRepository for unit pairs.
        WordRepository.loadBook(this, bookType);
        progressView = findViewById(R.id.tv_progress);
        hintView = findViewById(R.id.tv_hint);
        meaningView = findViewById(R.id.tv_cn_meaning);
        emojiView = findViewById(R.id.tv_emoji);
        answerSlotsLayout = findViewById(R.id.layout_answer_slots);
        keyboardLayout = findViewById(R.id.layout_keyboard);
        hintButton = findViewById(R.id.btn_hint);
        confirmButton = findViewById(R.id.btn_confirm);
        backspaceButton = findViewById(R.id.btn_backspace);
        speakerView = findViewById(R.id.btn_speaker);
        contentView = findViewById(R.id.ll_con);

        confirmButton.setOnClickListener(new SpellingGameClickListener(this, 0));
        backspaceButton.setOnClickListener(new SpellingGameClickListener(this, 1));
        DeviceIdCallback speakCallback = new DeviceIdCallback(this, 5);
        if (contentView != null) contentView.setOnClickListener(new ActionClickListener(speakCallback, 1));
        if (speakerView != null) speakerView.setOnClickListener(new ActionClickListener(speakCallback, 2));
        hintButton.setOnClickListener(new SpellingGameClickListener(this, 2));

        soundEffects = new SoundEffects(this);
        ttsHelper = new WordPlayer();

        // loadWords has already called finish when it returns false, so no question is built for
        // an empty list.
        if (!loadWords(unitIndex)) return;
        showQuestion();
    }

    @Override
    public void onDestroy() {
        ToastHelper.dismissForActivity(this);
        if (soundEffects != null) soundEffects.release();
        if (ttsHelper != null) ttsHelper.release();
        super.onDestroy();
    }

    public final int dpToPx(int value) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5, truncated to
        // 28.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5F);
    }

    /** 加载单元或错题本的单词 */
    public final boolean loadWords(int unit) {
        // Returns false after showing a toast and finishing the activity when no words are found;
        // otherwise wordList is filled and currentIndex is left as it is.
        if (isMistakeMode) {
            wordList = new ArrayList<>();
            if (!TextUtils.isEmpty(focusWord)) {
                String target = focusWord;
                WordPair targetWord = null;
                // WordRepository holds one loaded book at a time, so the book from the intent is
                // reloaded after the search and later unit titles and counts come from it again.
                int originalBook = getIntent().getIntExtra("book_type", 0);
                // 逐册查找指定单词，找完后恢复原来的册
                for (int book = 0; book < 24 && targetWord == null; book++) {
                    WordRepository.loadBook(this, book);
                    for (WordPair p : WordRepository.getPairs()) {
                        if (p != null && target.equals(p.en)) {
                            targetWord = p;
                            break;
                        }
                    }
                }
                WordRepository.loadBook(this, originalBook);
                if (targetWord != null) wordList.add(targetWord);
            } else {
                ArrayList<WordPair> found = new ArrayList<>();
                // Mistakes are stored per mode, keyed by the same title string that modeTitle
                // gives.
                ArrayList<String> words = StudyUtils.mistakeWords(this, modeTitle(mode));
                if (!words.isEmpty()) {
                    int originalBook = getIntent().getIntExtra("book_type", 0);
                    HashMap<String, WordPair> hits = new HashMap<>();
                    // Scanning ends early once every word has a hit; if words holds duplicates the
                    // hit count can never reach its size, so all 24 books are scanned.
                    for (int book = 0; book < 24 && hits.size() < words.size(); book++) {
                        WordRepository.loadBook(this, book);
                        for (WordPair p : WordRepository.getPairs()) {
                            // The first book that has a word wins, since later matches are
                            // ignored.
                            if (p != null && p.en != null && words.contains(p.en) && !hits.containsKey(p.en)) {
                                hits.put(p.en, p);
                            }
                        }
                    }
                    WordRepository.loadBook(this, originalBook);
                    // Keeps the order of the mistake list and drops words that no book contains.
                    for (String w : words) {
                        WordPair p = hits.get(w);
                        if (p != null) found.add(p);
                    }
                }
                wordList.addAll(found);
            }
            if (wordList.isEmpty()) {
                Toast.makeText(this, "还没有可复习的错题哦", Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
        } else {
            // Copied into a new list, so changes to wordList do not reach the repository's list.
            wordList = new ArrayList<>(WordRepository.getPairsForUnit(unit));
            if (wordList.isEmpty()) {
                Toast.makeText(this, "本单元没有单词数据", Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
        }
        return true;
    }

    public final void showQuestion() {
        // Once the index passes the last word the round is over: the session is recorded and the
        // result dialog replaces the next question.
        if (currentIndex >= wordList.size()) {
            // Mistake review has no unit, so null is recorded instead of a unit title.
            String finishedUnit = isMistakeMode ? null : WordRepository.getUnitTitle(unitIndex);
            int roundTotal = wordList == null ? 0 : wordList.size();
            StudyUtils.recordStudySession(this, "ENGLISH", modeTitle(mode), finishedUnit,
                    roundTotal, score);
            soundEffects.playLevelWin();

            int totalUnits = WordRepository.getUnitCount();
            // With 5 units, index 3 gives 4 < 5 and offers the next unit, while index 4 does not;
            // mistake mode never offers one.
            boolean hasNextUnit = !isMistakeMode && totalUnits > 0 && unitIndex + 1 < totalUnits;

            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_english_keyboard);
            dialog.setTitle(modeNames[mode] + "完成");
            dialog.setMessage(StudyUtils.withStarLine("你的拼写能力太棒了！", score, roundTotal));
            // The primary button reads continue to next unit when there is one, otherwise back.
            dialog.setPrimaryButton(hasNextUnit ? "继续下一单元" : "返回",
                    hasNextUnit ? new SpellingGameRunnable(this, 0) : new SpellingGameRunnable(this, 1));
            dialog.cancelable = false;
            if (hasNextUnit) dialog.setSecondaryButton("返回", new SpellingGameRunnable(this, 2));
            // In mistake mode the short-circuit skips the mastery lookup and always shows the redo
            // label; otherwise fewer than 3 stars offers a retry for three stars.
            boolean masteredThreeStars = isMistakeMode
                    || MasteryTracker.getMasteryLevel(this, "ENGLISH", modeTitle(mode),
                    WordRepository.getUnitTitle(unitIndex)).level >= 3;
            dialog.setTertiaryButton(masteredThreeStars ? "重做本单元" : "再试一次拿 ★★★", new SpellingGameRunnable(this, 3));
            dialog.show();
            return;
        }

        currentWord = wordList.get(currentIndex);
        // Per-question state is reset here so letters and the wrong flag from the previous word do
        // not carry over.
        typedLetters.clear();
        wrongAnswer = false;
        hintView.setVisibility(View.INVISIBLE);
        // The answer text is set now but stays hidden until something makes the view visible.
        hintView.setText(currentWord.en);
        hintButton.setVisibility(View.INVISIBLE);
        if (confirmButton != null) confirmButton.setEnabled(true);
        if (backspaceButton != null) backspaceButton.setEnabled(true);
        // A word with no Chinese meaning shows a prompt to spell it by listening instead.
        meaningView.setText(TextUtils.isEmpty(currentWord.cn) ? "（听发音拼写）" : currentWord.cn);
        progressView.setText((currentIndex + 1) + " / " + wordList.size());
        emojiView.setText(currentWord.icon == null ? "" : currentWord.icon);

        if (currentWord != null && ttsHelper != null) ttsHelper.speak(currentWord.en);

        // Hiding works on letters only, e.g. "ice cream" becomes "icecream" with 8 positions.
        String letters = keepLettersOnly(currentWord.en);
        int len = letters.length();
        hiddenMask = new boolean[len];
        hiddenIndexes.clear();

        if (mode == 2) {
            hiddenMask[0] = false;
            for (int i = 1; i < len; i++) {
                hiddenMask[i] = true;
                hiddenIndexes.add(Integer.valueOf(i));
            }
        } else if (mode == 1) {
            // Words of up to 4 letters get one hole and longer ones get two, placed by the word's
            // hash so a word gets the same holes each time. With seed 100 and length 6, hole1 =
            // 100 % 6 = 4 and hole2 = (16 + 1) % 6 = 5. If both land on the same position, the
            // second one moves one step right, wrapping around.
            int holeCount = len <= 4 ? 1 : 2;
            int seed = Math.abs(currentWord.en.toLowerCase().hashCode());
            int hole1 = seed % len;
            int hole2 = -1;
            if (holeCount == 2) {
                hole2 = (seed / len + 1) % len;
                if (hole2 == hole1) hole2 = (hole1 + 1) % len;
            }
            for (int i = 0; i < len; i++) {
                boolean hidden = i == hole1 || i == hole2;
                hiddenMask[i] = hidden;
                if (hidden) hiddenIndexes.add(Integer.valueOf(i));
            }
        } else {
            for (int i = 0; i < len; i++) {
                hiddenMask[i] = true;
                hiddenIndexes.add(Integer.valueOf(i));
            }
        }

        answerSlotsLayout.removeAllViews();
        slotLetterIndexes.clear();
        String lowerEn = currentWord.en.toLowerCase();
        int rowLength = lowerEn.length();
        slotViews = new TextView[rowLength];
        final String answerText = lowerEn;
        // The slot row is built after layout and spans the full lowercased word, while the hidden
        // positions count letters only.
        answerSlotsLayout.post(new BoardLayoutRunnable(this, rowLength, answerText, 0));
        keyboardLayout.removeAllViews();
        keyButtons.clear();

        ArrayList<Character> choices = new ArrayList<>();
        String targetWord = keepLettersOnly(currentWord.en).toLowerCase();
        // In mode 1 the keys are the hidden letters plus up to four filler letters, each skipped
        // if it is already a key. With seed 100 the fillers are 103 % 26 = 25 'z', 110 % 26 = 6
        // 'g', 117 % 26 = 13 'n' and 124 % 26 = 20 'u'.
        if (mode == 1) {
            for (Integer hiddenIndex : hiddenIndexes) {
                if (hiddenIndex < targetWord.length()) choices.add(Character.valueOf(targetWord.charAt(hiddenIndex)));
            }
            int seed = Math.abs(currentWord.en.toLowerCase().hashCode());
            for (int i = 0; i < 4; i++) {
                char extra = (char) ('a' + ((seed + i * 7 + 3) % 26));
                if (!choices.contains(Character.valueOf(extra))) choices.add(Character.valueOf(extra));
            }
        } else if (mode == 2) {
            // In mode 2 the keys are every letter after the first; words of 3 letters or fewer
            // also get one filler letter, which can repeat a real letter.
            for (int i = 1; i < targetWord.length(); i++) choices.add(Character.valueOf(targetWord.charAt(i)));
            if (targetWord.length() <= 3) {
                int seed = Math.abs(currentWord.en.toLowerCase().hashCode());
                choices.add(Character.valueOf((char) ('a' + ((seed + 5) % 26))));
            }
        } else {
            // In mode 3 every letter, repeats included, becomes a key.
            for (char c : targetWord.toCharArray()) choices.add(Character.valueOf(c));
        }
        Collections.shuffle(choices);
        // The keyboard is built after layout and only when there is at least one letter.
        if (!choices.isEmpty()) {
            final ArrayList<Character> letterCandidates = choices;
            keyboardLayout.post(new ResultActionListener(8, SpellingGameActivity.this, letterCandidates));
        }
    }

    /** 刷新字母键盘的显示/隐藏状态：用掉的字母对应的键盘按钮隐藏 */
    public final void refreshKeyboard() {
        // 构建一份当前键盘字母列表
        ArrayList<Character> keyLetters = new ArrayList<>();
        // Each typed letter uses up the first unused button with the same letter, so repeated
        // letters are handled: with keys l, e, l and typed l, only the first l is hidden.
        for (Button button : keyButtons) keyLetters.add(Character.valueOf(button.getText().charAt(0)));

        // 标记键盘按钮是否已被用过
        boolean[] usedKey = new boolean[keyLetters.size()];
        for (Character typed : typedLetters) {
            char ch = typed.charValue();
            for (int i = 0; i < keyLetters.size(); i++) {
                if (!usedKey[i] && keyLetters.get(i).charValue() == ch) {
                    usedKey[i] = true;
                    break;
                }
            }
        }
        // 同步按钮显示
        for (int i = 0; i < keyButtons.size(); i++) {
            keyButtons.get(i).setVisibility(usedKey[i] ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** 刷新空格显示：按填字顺序，把已填字母填到对应空格里 */
    public final void refreshSlots() {
        // Fills the hidden positions in order from typedLetters and blanks the rest. In mode 2 for
        // "cat", hidden is [1, 2], so typing 'a' fills position 1 and leaves position 2 empty.
        // Positions not yet in slotLetterIndexes are skipped.
        for (int i = 0; i < hiddenIndexes.size(); i++) {
            int idx = hiddenIndexes.get(i).intValue();
            if (idx >= slotLetterIndexes.size()) continue;
            int slot = slotLetterIndexes.get(idx).intValue();
            TextView sv = slotViews == null ? null : slotViews[slot];
            if (sv != null) {
                sv.setText(i < typedLetters.size() ? String.valueOf(typedLetters.get(i)) : "");
            }
        }
    }

    /** 统一的模式名（学习记录、星级和错题本都用这一串作键） */
    public static String modeTitle(int m) {
        // These strings are the keys for study records, stars and mistakes, so changing one loses
        // stored data for that mode and also breaks modeFromTitle.
        if (m == 1) return "单词拼写 · 缺字母填空";
        if (m == 2) return "单词拼写 · 首字母拼写";
        return "单词拼写";
    }

    public static String keepLettersOnly(String s) {
        StringBuilder sb = new StringBuilder();
        // Character.isLetter drops spaces, hyphens and apostrophes, so "T-shirt" becomes "Tshirt".
        for (char c : s.toCharArray()) if (Character.isLetter(c)) sb.append(c);
        return sb.toString();
    }

    public static int modeFromTitle(String unitTitle) {
        // Inverse of modeTitle; an empty or unknown title falls back to mode 3.
        if (TextUtils.isEmpty(unitTitle)) return 3;
        if ("单词拼写 · 缺字母填空".equals(unitTitle)) return 1;
        if ("单词拼写 · 首字母拼写".equals(unitTitle)) return 2;
        return 3;
    }

}
