/*
 * Runs one round of pinyin dictation: the child sees a character's pinyin and its words with that
 * character blanked, hears the words spoken, writes on a pad, and the answer is then judged right
 * or wrong. Questions come either from one group page of the loaded volume or, in mistake mode,
 * from stored mistake ids matched against every volume. showQuestion renders
 * questions.get(currentIndex) or, once currentIndex reaches the list size, records the session and
 * shows the result dialog. onJudged updates counts, stars and the mistake store, then posts code 4
 * to a DictationGameRunnable 800 ms later; clicks and dialog buttons go to callback objects built
 * with this activity and a numeric code.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.view.HandWriteView;
import com.melvovex.studybox.view.TianZiGeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import app.callback.DictationGameClickListener;
import app.callback.DictationGameRunnable;
import app.click.ActivityTouchListener;
import app.listeners.ActivityLongClickListener;
import app.listeners.RecordComparator;
import app.quiz2.GameLevelStore;
import app.quiz2.SoundEffects;
import app.quiz2.SpeechManager;
import app.quiz2.StarStore;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;

public class DictationGameActivity extends AppCompatActivity {

    public TextView pinyinHint, wordsHint, starCount, progressText;
    public TianZiGeView templateView;
    public HandWriteView writeView;
    public LinearLayout writeActions;   // 清空 | 提交
    public LinearLayout judgeActions;   // 对 | 错
    public Button submitButton;         // 提交按钮
    public Button judgeCorrectButton, judgeWrongButton;
    public View showHintButton;
    public ProgressBar progressBar;
    public SpeechManager speech;
    public SoundEffects feedbackPlayer;

    /**
     * Loaded once in onCreate; the activity finishes before showQuestion if it ends up null or
     * empty.
     */
    public ArrayList<HanziRepository.HanziChar> questions;
    /**
     * Index of the question on screen; when it equals questions.size() the round is over.
     */
    public int currentIndex = 0;
    public int correctCount = 0;
    public int wrongCount = 0;
    /**
     * Chooses the question source, whether a wrong answer adds a mistake or a right one resolves
     * it, and whether group progress is saved.
     */
    public boolean isMistakeMode = false;

    public HanziRepository.HanziChar currentChar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation_game);

        // group_index and book_type default to 0 and are read again from the intent in
        // showQuestion.
        isMistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        int bookType = getIntent().getIntExtra("book_type", 0);
        int groupIndex = getIntent().getIntExtra("group_index", 0);

        // 设置顶部标题栏（返回按钮 + 标题）
        ActivityUiHelper.setTitleBar(this, isMistakeMode? "听写错题本" : "拼音写字");

        speech = new SpeechManager();
        feedbackPlayer = new SoundEffects(this);

        pinyinHint = findViewById(R.id.tv_pinyin_hint);
        wordsHint = findViewById(R.id.tv_words_hint);
        starCount = findViewById(R.id.tv_star_count);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        showHintButton = findViewById(R.id.btn_show_hint);
        templateView = findViewById(R.id.view_template);
        writeView = findViewById(R.id.view_write);
        writeActions = findViewById(R.id.layout_write_actions);
        judgeActions = findViewById(R.id.layout_judge_actions);
        submitButton = findViewById(R.id.btn_submit);
        judgeCorrectButton = findViewById(R.id.btn_judge_correct);
        judgeWrongButton = findViewById(R.id.btn_judge_wrong);

        // Alpha 0x80 draws the template in half-transparent grey.
        templateView.setTextColor(0x80888888);

        findViewById(R.id.btn_clear).setOnClickListener(new DictationGameClickListener(this, 0));
        submitButton.setOnClickListener(new DictationGameClickListener(this, 1));
        judgeCorrectButton.setOnClickListener(new DictationGameClickListener(this, 2));
        judgeWrongButton.setOnClickListener(new DictationGameClickListener(this, 3));
        pinyinHint.setOnClickListener(new DictationGameClickListener(this, 4));
        showHintButton.setOnClickListener(new DictationGameClickListener(this, 5));

        // The pinyin hint carries click, touch and long-click handlers at the same time.
        pinyinHint.setOnTouchListener(new ActivityTouchListener(this, 2));
        pinyinHint.setOnLongClickListener(new ActivityLongClickListener(this, 3));

        // 加载当前册的汉字
        HanziRepository.loadVolume(this, bookType);

        // 加载数据逻辑
        if (isMistakeMode) {
            questions = new ArrayList<>();
            // Items are ids stored as strings; a non-numeric one makes Integer.parseInt throw.
            HashSet<String> items = MistakeStore.getDistinctItems(this, "拼音听写");
            // 错题模式需要从所有册中查找汉字
            ArrayList<HanziRepository.HanziChar> allChars = new ArrayList<>();
            String[] volumes = HanziRepository.volumeAssetPaths;
            // Only the first 23 entries of volumeAssetPaths are read.
            for (int i = 0; i < 23; i++) {
                allChars.addAll(HanziRepository.loadHanziChars(this, volumes[i]));
            }
            // Each id is matched by a linear scan and the first character with that id is taken;
            // ids with no match are dropped, so the list can end up empty.
            for (String itemStr : items) {
                int targetId = Integer.parseInt(itemStr);
                for (HanziRepository.HanziChar c : allChars) {
                    if (c.id == targetId) { questions.add(c); break; }
                }
            }
            if (questions.isEmpty()) {
                Toast.makeText(this, "太棒了，没有错题！", Toast.LENGTH_SHORT).show();
                finish();
                // The return stops onCreate here, since finish does not end the method itself.
                return;
            }
            Collections.sort(questions, new RecordComparator(4));
        } else {
            questions = HanziRepository.getPage(groupIndex);
        }

        // Catches a null or empty page in normal mode; mistake mode already returned above when
        // empty.
        if (questions == null || questions.isEmpty()) {
            Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        updateStars();
        showQuestion();
    }

    public final void showQuestion() {
        if (currentIndex >= questions.size()) {
            // 本组完成 → 弹出结果卡
            int total = correctCount + wrongCount;
            // A null unitKey in mistake mode keeps the session out of any group and forces hasNext
            // to false.
            String unitKey = isMistakeMode ? null : StudyUtils.groupLabel(getIntent().getIntExtra("group_index", 0));
            // total is correct plus wrong, the number of judgments made this round.
            StudyUtils.recordStudySession(this, "YUWEN", "拼音听写",
                    unitKey, total, correctCount);
            feedbackPlayer.playLevelWin();
            if (!isMistakeMode) {
                // The prefix "dictation_book_<book>_" has the same format the group menu reads
                // with isLevelDone to give a finished group at least one star.
                GameLevelStore.markLevelDone(this,
                        getIntent().getIntExtra("group_index", 0),
                        "dictation_book_" + getIntent().getIntExtra("book_type", 0) + "_");
            }
            String headline = isMistakeMode ? "错题都消灭啦！" : "本组听写完成！";
            // Looks at the page after this one: finishing group 2 checks getPage(3); the null test
            // short-circuits, so mistake mode never queries a page.
            boolean hasNext = unitKey != null && !HanziRepository.getPage(getIntent().getIntExtra("group_index", 0) + 1).isEmpty();
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_check_success);
            dialog.setTitle("挑战成功");
            dialog.setMessage(StudyUtils.withStarLine(headline, correctCount, total));
            dialog.setPrimaryButton(hasNext? "继续下一组" : "返回", hasNext? new DictationGameRunnable(this, 0) : new DictationGameRunnable(this, 1));
            // The dialog cannot be dismissed without choosing one of its buttons.
            dialog.cancelable = false;
            if (hasNext) dialog.setSecondaryButton("返回", new DictationGameRunnable(this, 2));
            // Mastery level 3 or more, or mistake mode, shows "重做本组"; a lower level invites a
            // retry for three stars.
            int unitLevel = unitKey == null ? 0 : MasteryTracker.getMasteryLevel(this, "YUWEN", "拼音听写", unitKey).level;
            String retryLabel = unitKey == null || unitLevel >= 3 ? "重做本组" : "再试一次拿 ★★★";
            dialog.setTertiaryButton(retryLabel, new DictationGameRunnable(this, 3));
            dialog.show();
            return;
        }

        currentChar = questions.get(currentIndex);

        // The bar counts questions already done while the text is 1-based: the first of ten shows
        // 0 on the bar and "1 / 10".
        if (progressBar != null) { progressBar.setMax(questions.size()); progressBar.setProgress(currentIndex); }
        if (progressText != null) progressText.setText((currentIndex + 1) + " / " + questions.size());

        writeView.clear();
        // The template stays empty so the answer is hidden until a hint is asked for.
        templateView.setHanzi("");
        // 恢复初始状态：清空 | 提交
        writeActions.setVisibility(View.VISIBLE);
        judgeActions.setVisibility(View.GONE);
        showHintButton.setVisibility(View.VISIBLE);

        String existingPinyin = currentChar.pinyin;
        pinyinHint.setText(existingPinyin);

        // Every occurrence of the character in the words is replaced, so for text "大" and words
        // "大小" the hint reads "( )小".
        String displayWords = currentChar.words.replace(currentChar.text, "( )");
        wordsHint.setText(displayWords);

        // The full words are spoken, including the hidden character.
        if (currentChar != null && speech != null) speech.speakChinese(currentChar.words);
    }

    public final void updateStars() {
        starCount.setText("" + StarStore.getStarCount(this));
    }

    /**
     * A right answer adds 2 stars and, in mistake mode, resolves the record; a wrong one is stored
     * only outside mistake mode, so a missed mistake keeps its existing record. The 800 ms delay
     * leaves time for the feedback sound before the follow-up runs.
     */
    public final void onJudged(boolean correct) {
        if (correct) {
            feedbackPlayer.playMatchSuccess();
            correctCount++;
            StarStore.addStars(this, 2);
            updateStars();
            if (isMistakeMode) MistakeStore.resolveMistake(this, "YUWEN", "拼音听写", String.valueOf(currentChar.id));
        } else {
            feedbackPlayer.playMatchFail();
            wrongCount++;
            if (!isMistakeMode) {
                MistakeStore.addMistake(this, new MistakeRecord("YUWEN", "拼音听写", String.valueOf(currentChar.id), currentChar.text));
            }
        }
        new Handler().postDelayed(new DictationGameRunnable(this, 4), 800);
    }

    @Override
    public final void onDestroy() {
        // Speech and sound players are released before the superclass teardown.
        if (speech != null) speech.releasePlayer();
        if (feedbackPlayer != null) feedbackPlayer.release();
        super.onDestroy();
    }
}
