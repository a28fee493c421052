/*
 * Runs a ten-round quiz in which one character of a four-character idiom is blanked out and the
 * player picks it from eight candidate buttons. onCreate binds the views, loads the idiom store
 * and resets round and score, then calls showNextIdiom. showNextIdiom either builds the next round
 * or, once round reaches TOTAL_QUESTIONS, records the session and shows a result dialog. The
 * blanked position, the scan of distractor idioms and the button order are all derived from one
 * seed string built from the idiom text. The answer fields are public and are read by the click
 * listener attached to each button.
 */
package com.melvovex.studybox.activity.yuwen;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.IdiomRepository;

import app.listeners.ActionClickListener;

import app.stats.StudyUtils;

import app.quiz2.SoundEffects;
import app.quiz2.StudyStats;

import app.util.ListRotator;
import app.util.ActivityUiHelper;

import app.ui.PaperResultDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 成语填空挑战。
 *
 * <p>每一轮：从成语库抽一条 4 字成语，按成语文本 hash 把其中 1 个字挖空，给出 emoji + 释义作为提示，
 * 让孩子从 8 个候选字（含正确字）中选一个补回去。</p>
 */
public class IdiomFillActivity extends AppCompatActivity {

    /** 总共挑战 10 轮 */
    private static final int TOTAL_QUESTIONS = 10;

    /**
     * Hint views filled per round from the idiom's emoji and meaning.
     */
    public TextView progressText, emojiHint, meaningHint;
    // 4 个空方框 TextView（tv_box_0..3）
    public TextView[] charBoxes = new TextView[4];
    // 8 个候选字按钮（btn_char_0..7）
    public Button[] charButtons = new Button[8];
    public ProgressBar progressBar;
    /**
     * Main-thread handler; onDestroy clears everything queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    // 当前这一轮的成语（4 字）
    public IdiomRepository.Idiom currentIdiom;
    // 正确字在 4 个空格里的下标（0..3，hash 固定）
    public int answerIndex;
    // 正确字本身
    public String answerChar;

    /**
     * round counts finished rounds, so the dialog opens when it reaches TOTAL_QUESTIONS. Within
     * this class, both fields are only reset, here and by the dialog's replay button.
     */
    public int round = 0;
    public int score = 0;

    public SoundEffects soundEffects;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idiom_fill);
        ActivityUiHelper.setTitleBar(this, "成语填空挑战");

        soundEffects = new SoundEffects(this);
        IdiomRepository.loadIdioms(this);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(TOTAL_QUESTIONS);
        progressText = findViewById(R.id.tv_progress);
        emojiHint = findViewById(R.id.tv_emoji_hint);
        meaningHint = findViewById(R.id.tv_meaning_hint);

        charBoxes[0] = findViewById(R.id.tv_box_0);
        charBoxes[1] = findViewById(R.id.tv_box_1);
        charBoxes[2] = findViewById(R.id.tv_box_2);
        charBoxes[3] = findViewById(R.id.tv_box_3);

        charButtons[0] = findViewById(R.id.btn_char_0);
        charButtons[1] = findViewById(R.id.btn_char_1);
        charButtons[2] = findViewById(R.id.btn_char_2);
        charButtons[3] = findViewById(R.id.btn_char_3);
        charButtons[4] = findViewById(R.id.btn_char_4);
        charButtons[5] = findViewById(R.id.btn_char_5);
        charButtons[6] = findViewById(R.id.btn_char_6);
        charButtons[7] = findViewById(R.id.btn_char_7);
        for (Button b : charButtons) {
            // Each button gets its own ActionClickListener holding this activity and action code
            // 28, so all eight share one handling path.
            b.setOnClickListener(new ActionClickListener(this, 28));
        }

        round = 0;
        score = 0;
        showNextIdiom();
    }

    public final void showNextIdiom() {
        // End of a set: round equals TOTAL_QUESTIONS after ten rounds, so the stats call receives
        // the fixed 10 as the question count and score as the number correct.
        if (round >= TOTAL_QUESTIONS) {
            // 学习打卡 + 记录本组成绩（10 轮，score 为答对数）
            StudyStats.recordToday(this);
            StudyUtils.recordStudySession(this, "YUWEN", "成语", null, TOTAL_QUESTIONS, score);
            soundEffects.playLevelWin();
            PaperResultDialog d = new PaperResultDialog(this);
            d.setBadgeResource(R.drawable.ic_yuwen_paste);
            d.setTitle("填空大师");
            d.setMessage("你的词汇量太惊人了，完美补全了所有成语！");
            // Replay resets both counters before calling showNextIdiom again, so the next call
            // starts a new set instead of reopening this dialog.
            d.setPrimaryButton("再来一组", () -> { round = 0; score = 0; showNextIdiom(); });
            d.setSecondaryButton("返回", () -> finish());
            // Set before show(), so the dialog starts out non-cancelable.
            d.cancelable = false;
            d.show();
            return;
        }
        // 取一条 4 字成语（保险：万一库里有非 4 字条目，重抽一次）
        currentIdiom = IdiomRepository.randomChainIdiom();
        // At most one redraw: a second non-four-character or null result is used as it is.
        if (currentIdiom == null || currentIdiom.text.length() != 4) {
            currentIdiom = IdiomRepository.randomChainIdiom();
        }
        progressText.setText((round + 1) + " / " + TOTAL_QUESTIONS);
        // The bar shows finished rounds, while the text shows the current one: in the first round
        // the bar is at 0 and the text reads "1 / 10".
        progressBar.setProgress(round);
        emojiHint.setText(currentIdiom.emoji);
        meaningHint.setText(currentIdiom.meaning);

        // 决定挖哪个位置：按成语文本 hash 固定
        answerIndex = ListRotator.hashIndex(4, "idiom#" + currentIdiom.text);
        // The character under the blank, compared as a one-character String against the button
        // texts.
        answerChar = String.valueOf(currentIdiom.text.charAt(answerIndex));

        // 刷新 4 个空方框：被挖的位置显示 "?"（红色），其余显示原字（深灰）
        for (int i = 0; i < 4; i++) {
            TextView box = charBoxes[i];
            box.setBackgroundResource(R.drawable.bg_option_card);
            if (i == answerIndex) {
                box.setText("?");
                box.setTextColor(Color.parseColor("#E53935"));
            } else {
                box.setText(String.valueOf(currentIdiom.text.charAt(i)));
                box.setTextColor(Color.parseColor("#333333"));
            }
        }

        // 重置 8 个候选按钮的可点击状态与默认背景
        for (Button b : charButtons) {
            b.setEnabled(true);
            // Clearing the tint first keeps a colour from the previous round from overriding the
            // reset background.
            b.setBackgroundTintList(null);
            b.setBackgroundResource(R.drawable.bg_option_card);
        }

        // 构造候选字：1 个正确字 + 7 个干扰字。
        // 干扰字优先从"任意其他 4 字成语的字集合"里抽，让孩子不容易一眼排除。
        List<String> options = new ArrayList<>();
        // The correct character goes in first, so the uniqueness check below keeps every
        // distractor different from it.
        options.add(answerChar);
        String seed = "idiom#" + currentIdiom.text;
        List<IdiomRepository.Idiom> pool = IdiomRepository.idioms;
        // Math.max keeps the bound at least 1 when the store is empty. In that case the loop body
        // never runs, options holds only the answer and seven buttons show the placeholder.
        int start = ListRotator.hashIndex(Math.max(1, pool.size()), seed);
        // Walks the store from start and wraps with the modulo. For example, with 100 idioms and
        // start 37, it visits 37, 38, …, 99, 0, 1, … and stops as soon as eight options exist. The
        // current idiom can be visited too, so its visible characters may appear as choices.
        for (int i = 0; i < pool.size() && options.size() < 8; i++) {
            IdiomRepository.Idiom o = pool.get((start + i) % pool.size());
            if (o == null || o.text == null || o.text.length() != 4) continue;
            // 从这条成语的字里挑没出现过的字当候选
            for (int j = 0; j < 4 && options.size() < 8; j++) {
                // Characters are also read from a rotated position. With start 37, (37 + j) % 4
                // gives positions 1, 2, 3, 0, and any character already in options is skipped.
                String c = String.valueOf(o.text.charAt((start + j) % 4));
                if (!options.contains(c)) options.add(c);
            }
        }
        // 打乱正确字位置（由 hash 决定，每个成语稳定）
        ListRotator.rotateInPlace(seed, options);
        // 凑不满 8 个候选时，剩余按钮显示占位符
        for (int i = 0; i < 8; i++) {
            // Buttons are filled in list order after the rotation; any slot past the number of
            // gathered options shows "—".
            charButtons[i].setText(i < options.size() ? options.get(i) : "—");
        }
    }

    @Override
    public final void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (soundEffects != null) {
            soundEffects.release();
        }
        super.onDestroy();
    }
}
