/*
 * Runs a ten-question idiom chaining quiz. Each question shows an idiom with its last character in
 * red and offers four candidates, the correct one drawn from idioms that start with that
 * character. startGame resets the counters and picks the first idiom. showQuestion then either
 * builds the next question or, once questionIndex reaches TOTAL, records the session and shows a
 * result dialog. showQuestion itself never advances questionIndex or replaces currentIdiom.
 * Delayed work is posted to mainHandler, which onDestroy clears.
 */
package com.melvovex.studybox.activity.yuwen;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.IdiomRepository;

import app.callback.IdiomChainRunnable;

import app.listeners.ActionClickListener;

import app.quiz2.SoundEffects;
import app.quiz2.StudyStats;

import app.stats.StudyUtils;

import app.ui.PaperResultDialog;

import app.util.ActivityUiHelper;
import app.util.ListRotator;

import java.util.ArrayList;

/**
 * An idiom chain game.
 * <p>
 * The child is shown a big idiom and picks, from four candidates, the idiom
 * that starts with the last character of the shown one.
 * <p>
 * 10 questions per session.
 */
public class IdiomChainActivity extends AppCompatActivity {

    /**
     * Questions per session. It sets the progress bar maximum and the finish threshold in
     * showQuestion, and it is the question count sent to the study records.
     */
    private static final int TOTAL = 10;

    // Views
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView bigIdiomText;
    public TextView pinyinText;
    public LinearLayout knowledgeLayout;
    public IdiomRepository.Idiom chainIdiom; // The word starting with the last char
    public TextView emojiText;
    public TextView meaningText;
    public Button[] optionButtons = new Button[4];
    /**
     * Full text of the candidate on the button with the same index, kept here because the button
     * label hides the first character.
     */
    public final String[] optionTexts = new String[4]; // 与按钮一一对应的完整候选词

    // Game state
    public IdiomRepository.Idiom currentIdiom;
    public int questionIndex = 0;
    public int score = 0;
    public int wrongCount = 0;

    public SoundEffects soundEffects;
    /**
     * Bound to the main looper so that posted runnables run on the UI thread, where views may be
     * touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idiom_chain);
        ActivityUiHelper.setTitleBar(this, "趣味成语接龙");

        soundEffects = new SoundEffects(this);
        // Loaded before startGame, which draws its idioms from the repository.
        IdiomRepository.loadIdioms(this);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(TOTAL);
        progressText = findViewById(R.id.tv_progress);
        bigIdiomText = findViewById(R.id.tv_idiom_big);
        pinyinText = findViewById(R.id.tv_pinyin);
        emojiText = findViewById(R.id.tv_emoji);
        meaningText = findViewById(R.id.tv_meaning);
        knowledgeLayout = findViewById(R.id.layout_knowledge);
        optionButtons[0] = findViewById(R.id.btn_opt_1);
        optionButtons[1] = findViewById(R.id.btn_opt_2);
        optionButtons[2] = findViewById(R.id.btn_opt_3);
        optionButtons[3] = findViewById(R.id.btn_opt_4);

        for (Button b : optionButtons) {
            b.setOnClickListener(new ActionClickListener(this, 27));
        }

        startGame();
    }

    public final void startGame() {
        questionIndex = 0;
        score = 0;
        wrongCount = 0;
        currentIdiom = IdiomRepository.randomChainIdiom();
        // With no first idiom the toast is shown and no question is built, so the buttons keep
        // their layout text.
        if (currentIdiom == null) {
            Toast.makeText(this, "词库加载失败，请检查数据！", Toast.LENGTH_SHORT).show();
            return;
        }
        showQuestion();
    }

    public final void showQuestion() {
        // The session is saved with TOTAL as the question count and score as the result, and the
        // win sound plays before the dialog opens.
        if (questionIndex >= TOTAL) {
            // 结算并记录学习数据
            StudyStats.recordToday(this);
            StudyUtils.recordStudySession(this, "YUWEN", "成语", null, TOTAL, score);

            soundEffects.playLevelWin();
            
            // 结算弹窗
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_poetry_chain);
            dialog.setTitle("接龙大师");
            dialog.setMessage("太厉害了，你成功接上了10个成语！知识又增加啦！");
            dialog.setPrimaryButton("再来一组", new IdiomChainRunnable(this, 2));
            dialog.setSecondaryButton("返回", new IdiomChainRunnable(this, 3));
            dialog.cancelable = false;
            dialog.show();
            return;
        }

        // 每次出新题，完全重置所有选项按钮的背景状态
        for (Button b : optionButtons) {
            b.setEnabled(true);
            b.setBackgroundTintList(null); // 清除任何残留的 ColorStateList
            b.setBackgroundResource(R.drawable.bg_option_card); // 恢复默认卡片背景
        }

        // Worked example: at questionIndex 0 the bar is empty and the label reads "1 / 10"; at 9
        // the bar shows 9 and the label "10 / 10".
        progressBar.setProgress(questionIndex);
        progressText.setText((questionIndex + 1) + " / " + TOTAL);

        // Show emoji, pinyin and meaning as learning aids
        emojiText.setText(currentIdiom.emoji);
        pinyinText.setText(currentIdiom.pinyin);
        meaningText.setText(currentIdiom.meaning);
        knowledgeLayout.setVisibility(View.VISIBLE);

        // Show current idiom with final char highlighted
        String current = currentIdiom.text;
        SpannableString spannable = new SpannableString(current);
        // The red span covers only the last UTF-16 unit, from length - 1 to length, so for 一马当先 it
        // colours 先.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#E53935")),
                current.length() - 1, current.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bigIdiomText.setText(spannable);

        // Build the question: next idiom must START with the current last char
        String lastChar = current.substring(current.length() - 1);

        // 1. 获取正确答案
        chainIdiom = IdiomRepository.randomIdiomStartingWith(lastChar);
        
        // 若词库中找不到以该字开头的成语，提示后重新开一局
        if (chainIdiom == null) {
            // A toast explains the dead end, and a runnable with code 0 is posted for 1500 ms
            // later. onDestroy removes it if the activity closes first.
            Toast.makeText(this, "哎呀，这个词太难啦，词库接不上了，我们换一局新游戏！", Toast.LENGTH_LONG).show();
            mainHandler.postDelayed(new IdiomChainRunnable(this, 0), 1500);
            return;
        }

        // 2. 构造候选词：正确答案 + 3个不以 lastChar 开头的干扰项
        ArrayList<String> finalOptions = new ArrayList<>();
        // The correct answer is added first, so before the reordering below it always sits at
        // index 0.
        finalOptions.add(chainIdiom.text); // 正确项

        // Each decoy is drawn up to 50 times, looking for an idiom that neither starts with
        // lastChar nor is already listed. The cap keeps a small repository from looping forever.
        while (finalOptions.size() < 4) {
            IdiomRepository.Idiom decoy;
            int safetyNet = 0;
            
            // 随机抽取不以 lastChar 开头、且尚未选用的成语，最多尝试50次
            do {
                decoy = IdiomRepository.idioms.get(IdiomRepository.random.nextInt(IdiomRepository.idioms.size()));
            } while (++safetyNet < 50 && (decoy.text.startsWith(lastChar) || finalOptions.contains(decoy.text)));

            // After the retries only duplicates are checked. A duplicate is replaced by
            // placeholder text ending in the current list size, for example 无中生有2 for the third
            // slot, so placeholders never repeat one another.
            if (!finalOptions.contains(decoy.text)) {
                finalOptions.add(decoy.text);
            } else {
                // 找不到可用的干扰项时，用占位文字兜底
                finalOptions.add("无中生有" + finalOptions.size());
            }
        }

        // 以题目为键调整候选项顺序
        String qKey = "idiom_chain#" + chainIdiom.text;
        // Reorders the list in place using a key built from the correct answer's text, so the
        // correct answer need not stay on the first button.
        ListRotator.rotateInPlace(qKey, finalOptions);

        // 3. 显示到按钮
        for (int i = 0; i < 4; i++) {
            String opt = finalOptions.get(i);
            optionTexts[i] = opt;
            // 在候选词选项中，隐藏首字，做成"来填空"的接龙游戏体验
            String displayOpt = (opt.length() > 1) ? ("[ ? ]" + opt.substring(1)) : opt;
            optionButtons[i].setText(displayOpt);
            optionButtons[i].setTextSize(22);
        }
    }

    @Override
    public final void onDestroy() {
        if (mainHandler != null) {
            // Drops every pending callback, including a delayed one posted on a dead end, so none
            // runs after the activity is gone.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (soundEffects != null) {
            soundEffects.release();
        }
        super.onDestroy();
    }
}
