/*
 * Runs a four-option word quiz over one volume's word groups in one of three modes: training
 * (words passed in the intent), single lesson, or whole volume. onCreate reads the mode and
 * question direction from the intent, wires the views and calls loadQuestions. loadQuestions
 * gathers the quiz words and a pool of distractors, rotates their order, fixes the round size and
 * calls showNextQuestion. showNextQuestion either renders the question at questionIndex with its
 * type, emoji and options, or, once past the last question, records the session and shows a result
 * dialog. A delayed step kept in pendingRunnable runs on the main-thread handler; onPause removes
 * it, onResume posts it again and cancelPending drops it.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.WordGroup;

import java.util.ArrayList;

import app.callback.ScreenClickListener;
import app.callback.WordQuizClickListener;
import app.callback.WordQuizRunnable;
import app.callback.TextExtractor;

import app.quiz2.SoundEffects;
import app.quiz2.SpeechController;

import app.util.ListRotator;
import app.util.ToastHelper;
import app.util.ActivityUiHelper;

import app.ui.PaperResultDialog;

import app.stats.StudyUtils;

/**
 * 词语选择题练习。
 * 负责加载词语列表、展示选择题、推进题号与 emoji、展示完成弹窗，以及语音 / 音效。
 *
 * <p>题型（按方向）：<br>
 *   direction=1 看词语选拼音；direction=2 看拼音选词语；direction=3 Emoji 猜词语；其他值按题号轮换。<br>
 *   lessonIndex = -1 = 整册模式；lessonIndex >= 0 = 单课模式。</p>
 */
public class WordQuizActivity extends AppCompatActivity {

    public TextView switchBookButton;
    public TextView scoreView;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView questionTypeView;
    public TextView questionTextView;
    public TextView emojiView;
    public View speakButton;
    public TextView feedbackView;
    public Button optionButton1;
    public Button optionButton2;
    public Button optionButton3;
    public Button[] optionButtons;

    /**
     * Bound to the main looper, so posted steps run on the UI thread and can touch the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** 当前选中的册索引 */
    public int bookIndex = 2;

    /** 出题词语 */
    public final ArrayList<WordGroup.WordEntry> lessonWords = new ArrayList<>();
    /** 干扰项候选池 */
    public final ArrayList<WordGroup.WordEntry> candidatePool = new ArrayList<>();

    /** 本轮题目 */
    public ArrayList<WordGroup.WordEntry> questions = new ArrayList<>();

    /** 特训模式：按传入的词语出题。 */
    public boolean trainingMode = false;

    public final ArrayList<String> trainingWords = new ArrayList<>();

    /** 当前选中的课索引（-1 = 整册模式）；传入 >= 0 表示单课模式。 */
    public int lessonIndex = -1;

    /** 出题方向（1=看词语选拼音，2=看拼音选词语，3=Emoji 猜词语，其他=按题号轮换），onCreate 里从 intent 读。 */
    public int direction = 0;
    /** 当前单课的课号标签，单课模式用于弹窗标题。 */
    public String lessonLabel = "";

    /**
     * Indexes into questions; once it reaches questions.size() the next call to showNextQuestion
     * ends the round.
     */
    public int questionIndex = 0;
    /**
     * Stays at 10 until loadQuestions sets it to the real round size.
     */
    public int questionCount = 10;
    /**
     * Compared with 80 and 60 to choose the star rating, and divided by 10 when the session is
     * recorded.
     */
    public int score = 0;
    /**
     * Reset to false each time a new question is rendered.
     */
    public boolean answered = false;
    /**
     * Button index from 0 to 3 holding the right answer; it comes from the word key, not from a
     * random draw.
     */
    public int correctOption = 0;
    /**
     * Holds a word for emoji and pinyin-to-word questions, and a pinyin string for word-to-pinyin
     * questions.
     */
    public String correctAnswer = "";
    public WordGroup.WordEntry currentEntry;
    public WordQuizRunnable pendingRunnable;
    public SpeechController speakerHelper;
    public SoundEffects soundEffects;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_quiz);
        if (getIntent() != null) {
            // A non-empty list switches on training mode, and then the lesson index and direction
            // are never read, so they stay at -1 and 0.
            ArrayList<String> incoming = getIntent().getStringArrayListExtra("extra_training_words");
            if (incoming != null && !incoming.isEmpty()) {
                trainingMode = true;
                trainingWords.addAll(incoming);
            }
        }
        if (!trainingMode && getIntent() != null) {
            lessonIndex = getIntent().getIntExtra("extra_lesson_index", -1);
        }
        if (!trainingMode && getIntent() != null) {
            direction = getIntent().getIntExtra("extra_direction", 0);
        }
        // The title depends on trainingMode and direction, so it must be set after both are read.
        ActivityUiHelper.setTitleBar(this, getModeTitle());
        // The field's starting value only lasts until here, where it is replaced by the
        // repository's current volume.
        bookIndex = HanziRepository.getCurrentVolume();
        speakerHelper = new SpeechController(this);
        soundEffects = new SoundEffects(this);

        switchBookButton = findViewById(R.id.btn_switch_book);
        scoreView = findViewById(R.id.tv_score);
        progressBar = findViewById(R.id.quiz_progress);
        progressText = findViewById(R.id.tv_progress);
        questionTypeView = findViewById(R.id.tv_question_type);
        questionTextView = findViewById(R.id.tv_question_text);
        emojiView = findViewById(R.id.tv_question_emoji);
        speakButton = findViewById(R.id.btn_quiz_speak);
        feedbackView = findViewById(R.id.tv_quiz_feedback);
        optionButton1 = findViewById(R.id.btn_option_1);
        optionButton2 = findViewById(R.id.btn_option_2);
        optionButton3 = findViewById(R.id.btn_option_3);
        Button optionButton4 = findViewById(R.id.btn_option_4);
        // The fourth button is kept only in the array; the array order gives the indexes 0 to 3
        // that correctOption refers to.
        optionButtons = new Button[]{optionButton1, optionButton2, optionButton3, optionButton4};

        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setOnClickListener(new ScreenClickListener(this, i, 19));
        }
        speakButton.setOnClickListener(new WordQuizClickListener(this, 0));

        // 特训/单课模式均不允许切册，隐藏手动切册按钮
        if (trainingMode) {
            switchBookButton.setVisibility(View.GONE);
        } else if (lessonIndex >= 0) {
            switchBookButton.setVisibility(View.GONE);
        } else {
            switchBookButton.setOnClickListener(new WordQuizClickListener(this, 1));
        }

        // May call finish() when there are too few words, so nothing placed after this call can
        // count on a question being on screen.
        loadQuestions();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Holding back queued steps on pause keeps them from running while the screen is not
        // shown; onResume posts them again.
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
    }

    /**
     * The step is posted again with a full 1000 ms delay rather than whatever time was left when
     * the screen paused.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // An advance held back by onPause is queued again.
        if (pendingRunnable != null) handler.postDelayed(pendingRunnable, 1000L);
    }

    @Override
    public final void onDestroy() {
        ToastHelper.dismissForActivity(this);
        // Pending steps are removed before the activity goes away so that none runs against a
        // destroyed screen.
        cancelPending();
        super.onDestroy();
        if (speakerHelper != null) speakerHelper.release();
        if (soundEffects != null) soundEffects.release();
    }

    /** 加载出题词语和干扰项候选池，词语足够时开始第一题，否则提示并退出。 */
    public final void loadQuestions() {
        // Cancelling and clearing first lets a repeated call start fresh instead of adding to the
        // previous round.
        cancelPending();
        lessonWords.clear();
        candidatePool.clear();

        if (trainingMode) {
            // 特训模式：按传入词语去重，在词条池里找对应 WordEntry
            java.util.ArrayList<WordGroup.WordEntry> pool = new java.util.ArrayList<>();
            // The training pool is every entry of the current volume's word groups; groups with
            // null words are skipped.
            for (WordGroup g : HanziRepository.getWordGroups(this, bookIndex)) {
                if (g.words != null) pool.addAll(g.words);
            }
            java.util.ArrayList<String> trainWords = new java.util.ArrayList<>();
            for (String w : trainingWords) {
                // Empty and repeated training words are skipped, and each remaining word takes the
                // first pool entry with the same text; a word not found in the pool adds nothing.
                // For example, ["山", "山", ""] adds at most one entry.
                if (!TextUtils.isEmpty(w) && !trainWords.contains(w)) {
                    trainWords.add(w);
                    for (WordGroup.WordEntry e : pool) {
                        if (w.equals(e.word)) { lessonWords.add(e); break; }
                    }
                }
            }
            // The candidate pool is the training entries followed by every entry in the volume
            // pool.
            candidatePool.addAll(lessonWords);
            for (WordGroup.WordEntry e : pool) candidatePool.add(e);
        } else if (lessonIndex >= 0) {
            ArrayList<WordGroup> lessons = HanziRepository.loadWordGroupsForPage(this, bookIndex);

            // An out-of-range index leaves lessonWords empty and resets lessonIndex to -1, so the
            // check below finishes the activity with the whole-volume "too few words" message.
            if (lessonIndex < lessons.size()) {
                ArrayList<WordGroup> labelLessons = HanziRepository.loadWordGroupsForPage(this, bookIndex);
                if (lessonIndex >= 0 && lessonIndex < labelLessons.size()) {
                    // The label is built from the lesson number; lesson 5 gives "第5课", which is
                    // later used in the dialog title and the recorded session.
                    lessonLabel = "第" + labelLessons.get(lessonIndex).lesson + "课";
                } else {
                    lessonLabel = "";
                }
                lessonWords.addAll(lessons.get(lessonIndex).words);
                // Distractors come from every lesson on the page, not only the chosen one.
                for (WordGroup g : lessons) candidatePool.addAll(g.words);
            } else {
                lessonIndex = -1;
            }
        } else {
            // Whole-volume mode alone shows the switch button, labelled with the volume name taken
            // from gradeNames at bookIndex.
            switchBookButton.setText(HanziRepository.gradeNames[bookIndex] + " ▾");
            for (WordGroup g : HanziRepository.getWordGroups(this, bookIndex)) {
                if (g.words != null) lessonWords.addAll(g.words);
            }
            candidatePool.addAll(lessonWords);
        }

        // Emoji 题型只保留带图的词
        if (direction == 3) {
            // Only quiz words without an icon are dropped here; candidatePool keeps them.
            java.util.ArrayList<WordGroup.WordEntry> emojiList = new java.util.ArrayList<>();
            for (WordGroup.WordEntry e : lessonWords) {
                if (e != null && !TextUtils.isEmpty(e.icon)) emojiList.add(e);
            }
            lessonWords.clear();
            lessonWords.addAll(emojiList);
        }

        // 特训 / Emoji 模式有词即可；其他模式至少 4 个词；候选池都要够 4 个选项
        boolean enoughWords = !trainingMode && direction != 3
                ? lessonWords.size() >= 4 : !lessonWords.isEmpty();
        // Training and emoji rounds need at least one word, other rounds need four, and every mode
        // needs a pool of four candidates. A whole volume with 3 words finishes here, while
        // training with 1 word and a pool of 4 passes.
        if (!enoughWords || candidatePool.size() < 4) {
            Toast.makeText(this,
                    trainingMode ? "这里还没有可巩固的词语哦"
                            : direction == 3 ? (lessonIndex >= 0 ? "这一课没有带图的词语，换一种练习试试" : "本册没有带图的词语，换一种练习试试")
                            : (lessonIndex >= 0 ? "本课词语太少，无法生成关卡" : "本册词语太少，无法生成关卡"),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 轮换题目顺序，键区分册、课和特训模式
        String rotateKey = "words#" + bookIndex + "#" + lessonIndex + "#" + trainingMode;
        // The key combines volume, lesson and mode; for example, the whole of volume 2 outside
        // training gives "words#2#-1#false".
        ListRotator.rotateInPlace(rotateKey, lessonWords);

        // 每轮题目数：单课模式整课出题，其余模式最多 10 题
        questionCount = (lessonIndex >= 0) ? lessonWords.size() : Math.min(10, lessonWords.size());
        // questions is a separate list holding the first questionCount rotated words. A whole
        // volume of 25 words gives 10, and a lesson of 7 words gives all 7.
        questions = new ArrayList<>(lessonWords.subList(0, questionCount));
        questionIndex = 0;
        score = 0;
        scoreView.setText("· " + score + " 分");
        // The bar's maximum is the round size, and it is advanced once per question shown.
        progressBar.setMax(questionCount);
        showNextQuestion();
    }

    public final void showNextQuestion() {
        // Reaching the end records the session with questionCount (or the list size if that is 0)
        // as the count and score / 10, floored at 0, as the correct count; a score of 70 records 7
        // and earns 2 stars.
        if (questionIndex >= questions.size()) {
            // 记录本次测验成绩
            int trainingCount = questionCount > 0 ? questionCount : questions.size();
            // Training mode keeps direction 0, so its sessions are recorded under "单元词语过关测".
            String modeName = direction == 1 ? "看词语选拼音"
                : direction == 2 ? "看拼音选词语"
                : direction == 3 ? "Emoji猜词语" : "单元词语过关测";
            // 80 分以上 3 星，60 分以上 2 星，其余 1 星
            int earnedStars = score >= 80 ? 3 : score >= 60 ? 2 : 1;
            // 单课模式附带课号标签
            StudyUtils.recordStudySession(this, "YUWEN", modeName, lessonIndex >= 0 ? lessonLabel : null, trainingCount, Math.max(0, score / 10));
            // Only 3 stars gets the top rating line; 2 stars and 1 star produce the same second
            // line.
            String result = "本次得分：" + score + " 分！\n评级："
                    + (earnedStars == 3 ? "⭐⭐⭐ 词语小达人" : "⭐⭐ 继续加油哦");
            // The win sound plays for every finished round, whatever the score.
            if (soundEffects != null) soundEffects.playLevelWin();
            // The three dialogs differ only in title, button text and the runnable codes they pass
            // (2 and 3, 4 and 5, 6 and 7). They cannot be cancelled, so the player has to pick a
            // button.
            if (trainingMode) {
                PaperResultDialog dialog = new PaperResultDialog(this);
                dialog.setBadgeResource(R.drawable.ic_check_success);
                dialog.setTitle("特训完成");
                dialog.setMessage(result);
                dialog.setPrimaryButton("再来一遍", new WordQuizRunnable(this, 2));
                dialog.setSecondaryButton("返回", new WordQuizRunnable(this, 3));
                dialog.cancelable = false;
                dialog.show();
            } else if (lessonIndex >= 0) {
                PaperResultDialog dialog = new PaperResultDialog(this);
                dialog.setBadgeResource(R.drawable.ic_check_success);
                dialog.setTitle(lessonLabel + " · 完成");
                dialog.setMessage(result);
                dialog.setPrimaryButton("再来一遍", new WordQuizRunnable(this, 4));
                dialog.setSecondaryButton("返回", new WordQuizRunnable(this, 5));
                dialog.cancelable = false;
                dialog.show();
            } else {
                PaperResultDialog dialog = new PaperResultDialog(this);
                dialog.setBadgeResource(R.drawable.ic_check_success);
                dialog.setTitle("关卡完成");
                dialog.setMessage(result);
                dialog.setPrimaryButton("再来一组", new WordQuizRunnable(this, 6));
                dialog.setSecondaryButton("返回", new WordQuizRunnable(this, 7));
                dialog.cancelable = false;
                dialog.show();
            }
            // Returning here keeps the finished round from indexing past the end of questions.
            return;
        }

        answered = false;
        feedbackView.setText("");
        // The bar shows how many questions came before this one, while the text is 1-based: index
        // 0 shows "1 / 10".
        progressBar.setProgress(questionIndex);
        progressText.setText((questionIndex + 1) + " / " + questionCount);

        currentEntry = questions.get(questionIndex);
        // 决定题型：方向 1（看词语选拼音）、方向 2（看拼音选词语）、方向 3（Emoji 猜词语）固定题型；
        // 其他方向按题号轮换，带图词每三题一道 emoji 题。
        boolean hasIcon = !TextUtils.isEmpty(currentEntry.icon);
        boolean isEmoji = false;
        // In fixed directions, 1 gives only word-to-pinyin, 2 only pinyin-to-word and 3 only
        // emoji. Any other direction uses questionIndex: a word with an icon gets emoji at index
        // 2, pinyin at index 3 and word-to-pinyin at index 4. A word without an icon gets pinyin
        // on even indexes and word-to-pinyin on odd ones.
        int dir = direction;
        if (dir == 3) isEmoji = true;
        else if (dir != 2 && dir != 1) {
            int emojiRounds = hasIcon ? 3 : 2;
            isEmoji = (hasIcon && (questionIndex % emojiRounds == 2));
        }
        boolean isPinyinQuestion = false;
        if (!isEmoji && dir == 2) isPinyinQuestion = true;
        else if (!isEmoji && dir != 1 && (questionIndex % (hasIcon ? 3 : 2) == 0)) isPinyinQuestion = true;

        String emojiIcon = currentEntry.icon;
        // The emoji is shown whenever the entry has an icon, even on non-emoji questions; only its
        // size changes (96, 46 or 64).
        boolean showEmoji = !TextUtils.isEmpty(emojiIcon);
        // 有图时显示 emoji
        emojiView.setVisibility(showEmoji ? View.VISIBLE : View.GONE);
        if (showEmoji) emojiView.setText(emojiIcon);
        else emojiView.setText("");

        // 渲染题目
        if (isEmoji) {
            // The question text is hidden, so the picture alone carries the question and the word
            // is the answer.
            questionTypeView.setText("Emoji猜词语");
            emojiView.setTextSize(96f);
            questionTextView.setVisibility(View.GONE);
            correctAnswer = currentEntry.word;
        } else if (isPinyinQuestion) {
            questionTypeView.setText("看拼音选词语");
            emojiView.setTextSize(46f);
            questionTextView.setVisibility(View.VISIBLE);
            questionTextView.setText(currentEntry.pinyin);
            correctAnswer = currentEntry.word;
        } else {
            questionTypeView.setText("看词语选拼音");
            emojiView.setTextSize(64f);
            questionTextView.setVisibility(View.VISIBLE);
            questionTextView.setText(currentEntry.word);
            // The answer is pinyin, so the distractors below are shown as pinyin too.
            correctAnswer = currentEntry.pinyin;
        }

        // emoji 题只用带图且图不同的词作干扰项
        ArrayList<WordGroup.WordEntry> choicePool = candidatePool;
        // Distractors are limited to entries with a different icon, so no two options show the
        // same picture; if the filtered pool is too small, the spare buttons get the placeholder
        // text.
        if (isEmoji) {
            ArrayList<WordGroup.WordEntry> filtered = new ArrayList<>();
            for (WordGroup.WordEntry e : candidatePool) {
                if (e == null || TextUtils.isEmpty(e.icon)) continue;
                if (!e.icon.equals(currentEntry.icon)) filtered.add(e);
            }
            choicePool = filtered;
        }
        // 从候选池挑选干扰项，正确项位置由词条 key 决定
        ArrayList<WordGroup.WordEntry> pickedOptions = ListRotator.pickAlternatives(choicePool, currentEntry, buildWordKey(currentEntry), new TextExtractor(3));
        ArrayList<WordGroup.WordEntry> selected = new ArrayList<>(pickedOptions);
        // The slot depends only on the word key, so the same word lands on the same button each
        // time the key is the same.
        correctOption = ListRotator.hashIndex(4, buildWordKey(currentEntry));
        int altIdx = 0;
        // Each button is re-enabled and given its default background and text color for every new
        // question.
        for (int i = 0; i < 4; i++) {
            optionButtons[i].setEnabled(true);
            optionButtons[i].setBackgroundResource(R.drawable.bg_option_card);
            optionButtons[i].setTextColor(0xFF3A342A);
            // The right answer fills its slot; the other slots take the alternatives in order, and
            // "其他" fills whatever is left when fewer than three alternatives came back.
            if (i == correctOption) {
                optionButtons[i].setText(correctAnswer);
            } else if (altIdx < selected.size()) {
                WordGroup.WordEntry alt = selected.get(altIdx++);
                // emoji 题和看拼音选词语题的选项是词语，否则是拼音
                boolean showWordInOption = isEmoji || isPinyinQuestion;
                // The option type matches correctAnswer: words for emoji and pinyin-to-word
                // questions, pinyin otherwise.
                String optionText = showWordInOption ? alt.word : alt.pinyin;
                optionButtons[i].setText(optionText);
            } else {
                // 候选不足时用占位文字
                optionButtons[i].setText("其他");
            }
        }
    }

    public final String getModeTitle() {
        // Training mode takes precedence over any direction when choosing the title.
        if (trainingMode) return "词语巩固特训";
        if (direction == 1) return "看词语选拼音";
        if (direction == 2) return "看拼音选词语";
        if (direction == 3) return "Emoji猜词语";
        return "词语过关测验";
    }

    /** 词条的稳定 key。 */
    public static String buildWordKey(WordGroup.WordEntry entry) {
        // A null entry or word gives an empty key; otherwise the key is the word with a prefix, so
        // "山" gives "word#山".
        if (entry == null || entry.word == null) return "";
        return "word#" + entry.word;
    }

    public final void cancelPending() {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            // Clearing the field as well as the queue stops onResume from posting the step again.
            pendingRunnable = null;
        }
    }
}
