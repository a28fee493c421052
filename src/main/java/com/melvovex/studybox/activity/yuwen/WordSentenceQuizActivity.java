/*
 * Runs one fill-in-the-blank round: each sentence is shown with a two-character gap, an optional
 * emoji and up to four option buttons holding the answer word and distractors taken from the whole
 * sentence bank. onCreate picks the question list from the intent, either one focus word or the
 * unresolved mistake records in mistake mode, one level's page when extra_level is given, or else
 * every item, and finishes at once if the list is empty. showQuestion either renders the question
 * at questionIndex or, past the end, records the session and opens a result dialog. Option taps go
 * to ScreenClickListener with code 22 and dialog buttons to WordSentenceQuizRunnable; a delayed
 * step kept in pendingRunnable is removed on pause and destroy and posted again on resume.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.SpecialWordRepository;
import com.melvovex.studybox.repository.WordGroup;
import com.melvovex.studybox.repository.WordSentenceRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.callback.ScreenClickListener;
import app.callback.WordSentenceQuizRunnable;

import app.quiz2.SoundEffects;

import app.study.MasteryTracker;
import app.study.MistakeStore;
import app.study.MistakeRecord;

import app.util.ListRotator;
import app.util.ToastHelper;
import app.util.ActivityUiHelper;

import app.ui.UnderlineLabelSpan;
import app.ui.PaperResultDialog;

import app.stats.StudyUtils;

/**
 * 选词填空：给出填空句，从四个选项中选词补全。
 */
public class WordSentenceQuizActivity extends AppCompatActivity {

    public TextView progressText;
    public ProgressBar progressBar;
    public TextView gradeText;
    public TextView sentenceText;
    public TextView emojiText;
    public TextView hintText;
    public TextView feedbackText;
    public Button[] optionButtons;

    public final ArrayList<WordSentenceRepository.Item> questions = new ArrayList<>();
    /**
     * Index into questions; showQuestion treats a value equal to the list size as the end of the
     * round.
     */
    public int questionIndex = 0;
    public int correctCount = 0;
    /**
     * Reset to false each time a new question is shown.
     */
    public boolean answered = false;
    public boolean mistakeMode = false;
    // 分关支持：若传入 extra_grade/extra_level,进入分关模式
    public String grade = null;
    /**
     * -1 means no level; currentDirection then returns null, which turns off the next-level check
     * and the mastery lookup in the result dialog.
     */
    public int level = -1;

    public WordSentenceRepository.Item currentItem;

    public SoundEffects soundEffects;
    /**
     * Stays set until cancelPending clears it, so onResume can post it again after a pause.
     */
    public WordSentenceQuizRunnable pendingRunnable;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds the answer first, then the distractors; correctPosition is the index at which the
     * answer is actually shown.
     */
    public final ArrayList<String> choices = new ArrayList<>();
    public int correctPosition = 0;
    public UnderlineLabelSpan highlightSpan;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_sentence_quiz);

        ActivityUiHelper.setTitleBar(this, "选词填空");
        mistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        grade = getIntent().getStringExtra("extra_grade");
        level = getIntent().getIntExtra("extra_level", -1);

        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        gradeText = findViewById(R.id.tv_grade);
        sentenceText = findViewById(R.id.tv_sentence);
        emojiText = findViewById(R.id.tv_sentence_emoji);
        hintText = findViewById(R.id.tv_hint);
        feedbackText = findViewById(R.id.tv_feedback);

        optionButtons = new Button[]{
                findViewById(R.id.btn_opt_1),
                findViewById(R.id.btn_opt_2),
                findViewById(R.id.btn_opt_3),
                findViewById(R.id.btn_opt_4),
        };
        for (int i = 0; i < optionButtons.length; i++) {
            final int idx = i;
            // Each button's listener gets that button's index, so a tap can be matched against the
            // displayed options.
            optionButtons[i].setOnClickListener(new ScreenClickListener(this, idx, 22));
        }

        soundEffects = new SoundEffects(this);

        questions.clear();
        // Loaded before the branch but used only by the fallback that takes the whole bank.
        List<WordSentenceRepository.Item> all = WordSentenceRepository.loadAll(this);
        if (mistakeMode) {
            // 单题复练：优先按 intent 里的 focusWord 单独拉这一题
            String focusWord = getIntent().getStringExtra("extra_focus_word");
            String module = "YUWEN";
            String direction = "选词填空";
            // When the focus word is found, the round contains exactly that one sentence.
            if (!android.text.TextUtils.isEmpty(focusWord)) {
                WordSentenceRepository.Item focus = WordSentenceRepository.findByWord(this, focusWord);
                if (focus != null) questions.add(focus);
            }
            // 没有 focus 或 focus 找不到时，按错题本未掌握的全部加入
            if (questions.isEmpty()) {
                ArrayList<MistakeRecord> records = MistakeStore.getMistakes(this, module, direction);
                for (MistakeRecord r : records) {
                    // Null and resolved records are skipped, and records whose word has no
                    // sentence in the bank are dropped.
                    if (r == null || r.resolved) continue;
                    WordSentenceRepository.Item item = WordSentenceRepository.findByWord(this, r.item);
                    if (item != null) questions.add(item);
                }
            }
        } else if (level >= 0) {
            // 关卡模式：按 WordSentenceRepository.getPage 取本关题目
            questions.addAll(WordSentenceRepository.getPage(this, level, grade));
        } else {
            // 兜底:全量
            questions.addAll(all);
        }

        boolean initialized = true;
        if (questions.isEmpty()) {
            Toast.makeText(this, "这里还没有可练习的句子哦", Toast.LENGTH_SHORT).show();
            // The return below keeps showQuestion from running on an empty list, which would
            // otherwise record a zero-question session and open the result dialog.
            finish();
            initialized = false;
        } else {
            // The bar's maximum is the question count, and setProgress(questionIndex) shows how
            // many questions are already done.
            progressBar.setMax(questions.size());
        }

        if (!initialized) return;

        questionIndex = 0;
        correctCount = 0;
        showQuestion();
    }

    @Override
    public final void onDestroy() {
        // Pending steps are removed first, so nothing scheduled runs against released sound
        // effects.
        cancelPending();
        ToastHelper.dismissForActivity(this);
        if (soundEffects != null) soundEffects.release();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pausing holds back any scheduled step, so no delayed advance fires while the screen is
        // hidden; onResume posts it again.
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An advance held back by onPause is queued again.
        if (pendingRunnable != null) handler.postDelayed(pendingRunnable, 1000L);
    }

    /**
     * Also clears the field, which stops onResume from posting the step again.
     */
    public final void cancelPending() {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    public final void showQuestion() {
        if (questionIndex >= questions.size()) {
            StudyUtils.recordStudySession(this, "YUWEN", "选词填空", currentDirection(), questions.size(), correctCount);
            if (soundEffects != null) soundEffects.playLevelWin();
            boolean hasNextLevel = false;
            String direction = currentDirection();
            // Null in mistake mode and in full-bank rounds, so those rounds never offer a next
            // level.
            if (direction != null) {
                int nextL = level + 1;
                // A next level exists when getPage returns any sentence for level + 1.
                hasNextLevel = !WordSentenceRepository.getPage(this, nextL, grade).isEmpty();
            }

            PaperResultDialog d = new PaperResultDialog(this);
            d.setBadgeResource(R.drawable.ic_check_success);
            d.setTitle("练习完成");
            d.setMessage(StudyUtils.withStarLine("本轮 " + questions.size() + " 题，答对 " + correctCount + " 题。", correctCount, questions.size()));
            // With a next level the primary button continues and a secondary "返回" is added;
            // without one the primary button is "返回" itself.
            d.setPrimaryButton(hasNextLevel ? "继续下一关" : "返回",
                    hasNextLevel ? new WordSentenceQuizRunnable(this, 0) : new WordSentenceQuizRunnable(this, 1));
            d.cancelable = false;
            if (hasNextLevel) {
                d.setSecondaryButton("返回", new WordSentenceQuizRunnable(this, 2));
            }
            String levelKey = currentDirection();
            // For example a stored level of 2 gives "再试一次拿 ★★★", while a stored 3, a mistake round
            // or a full-bank round gives "重做本关".
            boolean canImprove = levelKey != null
                    && MasteryTracker.getMasteryLevel(this, "YUWEN", "选词填空", levelKey).level < 3;
            d.setTertiaryButton(canImprove ? "再试一次拿 ★★★" : "重做本关", new WordSentenceQuizRunnable(this, 3));
            d.show();
            return;
        }

        answered = false;
        feedbackText.setVisibility(View.GONE);

        progressBar.setProgress(questionIndex);
        progressText.setText((questionIndex + 1) + " / " + questions.size());

        currentItem = questions.get(questionIndex);
        gradeText.setText(currentItem.grade + " " + "· 选词填空");
        // Draws the gap in the default ink with an empty label before the options are built.
        highlightWord(0, null);

        String word = currentItem.word;
        String emoji = currentItem.icon;
        // The emoji comes from the item itself, then from the volume word index, then from the
        // special-word index; each index is built lazily on first need.
        if (TextUtils.isEmpty(emoji)) {
            // Locking on the repository class means the shared index is built only once and
            // assigned under the lock when several threads reach it.
            synchronized (HanziRepository.class) {
                if (word != null && !word.trim().isEmpty()) {
                    if (HanziRepository.wordIconIndex == null) {
                        HashMap<String, String> index = new HashMap<>();
                        // 遍历各册词语组，收录带图的词
                        for (int volume = 0; volume < 12; volume++) {
                            for (WordGroup group : HanziRepository.getWordGroups(this, volume)) {
                                if (group.words == null) continue;
                                for (WordGroup.WordEntry e : group.words) {
                                    if (e.word != null && !TextUtils.isEmpty(e.icon)) index.put(e.word.trim(), e.icon);
                                }
                            }
                        }
                        HanziRepository.wordIconIndex = index;
                        Log.d("Hanzi", "词语 emoji 索引构建完成: " + index.size() + " 个");
                    }
                    emoji = HanziRepository.wordIconIndex.get(word.trim());
                } else {
                    emoji = null;
                }
            }
        }
        if (TextUtils.isEmpty(emoji)) {
            synchronized (SpecialWordRepository.class) {
                if (word != null && !word.trim().isEmpty()) {
                    if (SpecialWordRepository.index == null) {
                        HashMap<String, String> index = new HashMap<>();
                        for (SpecialWordRepository.Category category : SpecialWordRepository.loadCategories(this)) {
                            if (category == null || category.groups == null) continue;
                            for (SpecialWordRepository.Group group : category.groups) {
                                if (group == null || group.items == null) continue;
                                for (SpecialWordRepository.Item item : group.items) {
                                    if (item == null) continue;
                                    if (item.icon == null || item.icon.isEmpty()) continue;
                                    // Here the first icon seen wins, and each item's pair is
                                    // indexed under the same icon; these keys aren't trimmed while
                                    // the lookup below trims the word.
                                    if (item.word != null && !index.containsKey(item.word)) {
                                        index.put(item.word, item.icon);
                                    }
                                    if (item.pair != null && !item.pair.isEmpty() && !index.containsKey(item.pair)) {
                                        index.put(item.pair, item.icon);
                                    }
                                }
                            }
                        }
                        SpecialWordRepository.index = index;
                    }
                    emoji = SpecialWordRepository.index.get(word.trim());
                } else {
                    emoji = null;
                }
            }
        }
        if (emojiText != null) {
            if (TextUtils.isEmpty(emoji)) {
                emojiText.setVisibility(View.GONE);
            } else {
                emojiText.setText(emoji);
                emojiText.setVisibility(View.VISIBLE);
            }
        }
        // The hint is hidden on every question.
        if (hintText != null) hintText.setVisibility(View.GONE);

        int targetLen = word.length();
        ArrayList<String> sameLen = new ArrayList<>();
        ArrayList<String> diffLen = new ArrayList<>();
        // Distractors come from the whole bank, not just this level, excluding the current item
        // and any item with the same word.
        for (WordSentenceRepository.Item item : WordSentenceRepository.loadAll(this)) {
            if (item == currentItem) continue;
            if (word.equals(item.word)) continue;
            // Words are split by length so that distractors of the answer's length are preferred.
            if (item.word.length() == targetLen) sameLen.add(item.word);
            else diffLen.add(item.word);
        }

        // All seeds depend only on the answer word, and the "#2" suffix gives the second pool its
        // own starting point.
        String seed = "ws#" + word;
        ArrayList<String> pick = new ArrayList<>();
        pick.addAll(pickDistractors(sameLen, 3 - pick.size(), seed));
        // Only reached when the same-length pool held fewer than three distinct words; the two
        // pools can't share a word because their lengths differ.
        if (pick.size() < 3) {
            pick.addAll(pickDistractors(diffLen, 3 - pick.size(), seed + "#2"));
        }

        choices.clear();
        choices.add(word);
        choices.addAll(pick);
        String posSeed = seed + "#pos";
        // The guard keeps the bound at least 1.
        correctPosition = ListRotator.hashIndex(Math.max(1, choices.size()), posSeed);

        // Example: choices [w, a, b, c] with correctPosition 2 become [a, b, c] and then [a, b, w,
        // c].
        ArrayList<String> displayChoices = new ArrayList<>(choices);
        displayChoices.remove(word);
        int insertIdx = correctPosition;
        // Clamping keeps the insert index within the list's bounds.
        if (insertIdx > displayChoices.size()) insertIdx = displayChoices.size();
        displayChoices.add(insertIdx, word);

        // Buttons are reused across questions, so each one's background is reset before new text
        // is set.
        for (int i = 0; i < optionButtons.length; i++) {
            Button btn = optionButtons[i];
            btn.setBackgroundTintList(null);
            btn.setBackgroundResource(R.drawable.bg_option_card);
            if (i < displayChoices.size()) {
                btn.setText(displayChoices.get(i));
                btn.setEnabled(true);
            } else {
                btn.setText("—");
                btn.setEnabled(false);
            }
        }
    }

    public final String currentDirection() {
        // A null result means no level key, which is the case for mistake rounds and full-bank
        // rounds.
        if (mistakeMode) return null;
        if (level < 0) return null;
        return StudyUtils.joinWithDot(grade, WordSentenceRepository.formatLevelLabel(level));
    }

    /**
     * 在 corpus 里按种子挑 count 个不重复的干扰项。
     */
    public static ArrayList<String> pickDistractors(ArrayList<String> corpus, int count,
                                                    String seed) {
        ArrayList<String> out = new ArrayList<>();
        // An empty corpus or a count of zero or less yields an empty list.
        if (corpus.isEmpty() || count <= 0) return out;
        int n = corpus.size();
        int start = ListRotator.hashIndex(n, seed);
        // The step is about one seventh of the corpus and made odd: n = 20 gives 2, bumped to 3,
        // so from start 5 the walk visits 5, 8, 11, 14, 17, 0 and so on.
        int step = Math.max(1, n / 7);
        if (step % 2 == 0) step += 1;
        int filled = 0;
        for (int sp = 0; sp < n && filled < count; sp++) {
            int idx = (start + sp * step) % n;
            String c = corpus.get(idx);
            if (!out.contains(c)) { out.add(c); filled++; }
        }
        // An odd step can still share a factor with n (n = 21 gives step 3), so this linear pass
        // reaches every index that the first pass skipped.
        for (int k = 0; k < n && filled < count; k++) {
            int idx = (start + k) % n;
            String c = corpus.get(idx);
            if (!out.contains(c)) { out.add(c); filled++; }
        }
        // May hold fewer than count strings when the corpus has too few distinct words.
        return out;
    }

    public final void highlightWord(int labelColor, String label) {
        if (sentenceText == null) return;
        String before = currentItem.before();
        String preFill = before + "\u3000\u3000" + currentItem.after();
        // 没有标签时使用默认墨色
        int barColor = label == null ? 0xFF3A342A : labelColor;
        float density = getResources().getDisplayMetrics().density;
        highlightSpan = new UnderlineLabelSpan(density, barColor);
        String word = currentItem.word;
        highlightSpan.sample = word == null ? "" : word;
        highlightSpan.label = label != null ? label : "";
        highlightSpan.textColor = barColor;
        SpannableStringBuilder sb = new SpannableStringBuilder(preFill);
        int start = before.length();
        // The span covers exactly the two gap characters; in the example above that is [2, 4).
        sb.setSpan(highlightSpan, start, start + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sentenceText.setText(sb);
    }

}
