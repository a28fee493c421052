/*
 * Runs one group of up to ten pinyin blending questions, each showing initial + final = ? with
 * four answer buttons. onCreate binds the views, then loadSyllables fills allSyllables and a
 * shuffled question list. showQuestion uses index to render each question, or the result dialog
 * once every question is done. speakStem removes tone marks from the final and plays the initial
 * first, with the final played from the callback. A pending advance task lives in pendingRunnable.
 * onPause takes it off the handler and onResume queues it again, while cancelPending and onDestroy
 * drop it for good.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PinyinSyllableRepository;

import app.listeners.DialogCallbackHandler;

import app.stats.StudyUtils;

import app.callback.PinyinBlendClickListener;
import app.callback.PinyinBlendTask;

import app.quiz2.SoundEffects;
import app.quiz2.PinyinPlayer;

import app.util.ToastHelper;
import app.util.ButtonGridLayout;
import app.util.ActivityUiHelper;

import app.ui.PaperResultDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * 拼读小达人（声母 + 韵母 = ?）。
 *
 * <p>
 * 页面布局：
 * <ul>
 * <li>顶部进度条 + 进度文字</li>
 * <li>中部 stemCard：大号"声母 + 韵母 = ?" + 右侧 🔊 喇叭</li>
 * <li>底部四个选项按钮（视图复用，仅更新文本/可点击状态）</li>
 * <li>反馈条</li>
 * </ul>
 * </p>
 *
 * <p>
 * 题目生成方式：
 * <ol>
 * <li>从 {@link PinyinSyllableRepository} 拿全量音节池，打乱后取一组（最多 10 题）</li>
 * <li>每题：正确答案 = stem.result；干扰项从全量池里再挑 3 个与 stem 的 result 不同的音节</li>
 * </ol>
 * </p>
 */
public class PinyinBlendActivity extends AppCompatActivity {

    /** 拼音朗读器 */
    public PinyinPlayer pinyinSpeaker;

    /** 每一组题量 */
    private static final int QUESTIONS_PER_GROUP = 10;

    /**
     * Views reused by every question; only their text, enablement and background change.
     */
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView stemText;
    public TextView feedbackText;
    public GridLayout optionGrid;

    public View stemCard;
    public ImageView stemSpeaker;

    /**
     * Always four buttons, filled by index from the options list in showQuestion.
     */
    public Button[] optionButtons;

    /** 全部音节池 */
    public final ArrayList<PinyinSyllableRepository.Syllable> allSyllables = new ArrayList<>();
    /** 当前组的题目 */
    public final ArrayList<PinyinSyllableRepository.Syllable> questions = new ArrayList<>();

    /**
     * index is the question being shown and correctCount the number answered correctly. The dialog
     * reports both, and answered is cleared for each new question.
     */
    public int index = 0;
    public int correctCount = 0;
    public boolean answered = false;

    public SoundEffects soundEffects;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The delayed task that is pending, if any; only the lifecycle methods and cancelPending below
     * handle it.
     */
    public PinyinBlendTask pendingRunnable;

    /** 当前正在朗读用的 stem，供 🔊 反复触发使用 */
    public PinyinSyllableRepository.Syllable currentSyllable;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinyin_blend);
        ActivityUiHelper.setTitleBar(this, "拼读小达人");

        soundEffects = new SoundEffects(this);
        pinyinSpeaker = new PinyinPlayer(this);

        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        stemText = findViewById(R.id.tv_stem);
        feedbackText = findViewById(R.id.tv_feedback);
        optionGrid = findViewById(R.id.grid_options);

        // 中部卡片：点整行 + 点喇叭
        stemCard = findViewById(R.id.card_stem);
        stemSpeaker = findViewById(R.id.iv_stem_speaker);
        // The card and the speaker icon share one listener class, told apart by codes 1 and 2;
        // code 0 is used for the answer buttons.
        stemCard.setOnClickListener(new PinyinBlendClickListener(this, 1));
        stemSpeaker.setOnClickListener(new PinyinBlendClickListener(this, 2));

        optionButtons = new Button[4];
        optionButtons[0] = findViewById(R.id.btn_opt_1);
        optionButtons[1] = findViewById(R.id.btn_opt_2);
        optionButtons[2] = findViewById(R.id.btn_opt_3);
        optionButtons[3] = findViewById(R.id.btn_opt_4);

        // The early return after finish() keeps showQuestion from running on an empty list.
        loadSyllables();
        if (questions.isEmpty()) {
            Toast.makeText(this, "暂时没有可练习的拼读哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        index = 0;
        correctCount = 0;
        showQuestion();
    }

    /** 读取全量音节，打乱后取一组题目 */
    public final void loadSyllables() {
        // Both lists are cleared first, so calling this again replaces the group instead of adding
        // to it.
        allSyllables.clear();
        questions.clear();
        allSyllables.addAll(PinyinSyllableRepository.allSyllables());
        if (allSyllables.isEmpty())
            return;

        // 候选池直接打乱后取前 10 个
        ArrayList<PinyinSyllableRepository.Syllable> pool = new ArrayList<>(allSyllables);
        // A new time-seeded Random means each call produces a different order.
        Collections.shuffle(pool, new Random(System.nanoTime()));
        // With fewer than ten syllables, the group is shorter. The bar maximum and the "/ total"
        // text both follow questions.size().
        int take = Math.min(QUESTIONS_PER_GROUP, pool.size());
        questions.addAll(pool.subList(0, take));
        progressBar.setMax(take);
    }

    public final void showQuestion() {
        // Completion check. For example, with ten questions, the dialog opens when index reaches
        // 10. The replay and back buttons are PinyinBlendTask instances with codes 1 and 2.
        if (index >= questions.size()) {
            // 学习打卡 + 学习记录：本组拼读练习完成
            StudyUtils.recordStudySession(this, "YUWEN", "拼读小达人", "", questions.size(),
                    correctCount);
            if (soundEffects != null)
                soundEffects.playLevelWin();
            PaperResultDialog d = new PaperResultDialog(this);
            d.setBadgeResource(R.drawable.ic_check_success);
            d.setTitle("练习完成");
            d.setMessage("本轮 " + questions.size() + " 题，答对 " + correctCount + " 题。");
            d.setPrimaryButton("再来一组", new PinyinBlendTask(this, 1));
            d.setSecondaryButton("返回", new PinyinBlendTask(this, 2));
            d.cancelable = false;
            d.show();
            return;
        }

        // Clearing answered and hiding the feedback gives each question a fresh state.
        answered = false;
        feedbackText.setVisibility(View.GONE);

        // The bar counts finished questions, so it reads 0 while the text reads "1 / N".
        progressBar.setProgress(index);
        progressText.setText(new StringBuilder().append(index + 1).append(" / ").append(questions.size()).toString());

        currentSyllable = questions.get(index);

        // 描述链：声母 + 韵母 = ?
        String stem = currentSyllable.sheng + " + " + currentSyllable.yun + " = ?";
        stemText.setText(stem);
        stemText.setVisibility(View.VISIBLE);
        // The text size depends on the full stem string. For example, "b + a = ?" has 9 characters
        // and gets 40f, so 52f only applies when the string is 8 characters or fewer.
        stemText.setTextSize(stem.length() <= 8 ? 52f : 40f);

        // 生成四个选项：正确答案=当前题 result，干扰项从全量池挑 result 不同的音节
        PinyinSyllableRepository.Syllable stemRef = currentSyllable;
        // Distractors are taken from the full pool, not only from this group.
        ArrayList<PinyinSyllableRepository.Syllable> distractors = new ArrayList<>();
        for (PinyinSyllableRepository.Syllable s : allSyllables) {
            // The stem's own object is skipped by identity. Any other syllable that has the same
            // result string is skipped as well, so no button can repeat the correct text.
            if (s == stemRef)
                continue;
            if (s.result.equals(stemRef.result))
                continue;
            distractors.add(s);
        }
        Collections.shuffle(distractors, new Random(System.nanoTime()));

        ArrayList<PinyinSyllableRepository.Syllable> opts = new ArrayList<>();
        // The correct answer is added first, before the final shuffle, so it is always among the
        // four options regardless of how many distractors fit.
        opts.add(stemRef);
        for (int k = 0; k < distractors.size() && opts.size() < 4; k++) {
            opts.add(distractors.get(k));
        }
        Collections.shuffle(opts, new Random(System.nanoTime()));

        for (int i = 0; i < optionButtons.length; i++) {
            Button b = optionButtons[i];
            b.setVisibility(View.VISIBLE);
            b.setEnabled(true);
            b.setBackgroundTintList(null);
            b.setBackgroundResource(R.drawable.bg_option_card);
            // The syllable object is kept as the button tag. The result string is shown as the
            // label.
            PinyinSyllableRepository.Syllable opt = opts.get(i);
            b.setText(opt.result);
            b.setTag(opt);
            b.setOnClickListener(new PinyinBlendClickListener(this, 0));
        }
        // 按钮重新定位到网格格子
        ButtonGridLayout.layoutButtons(optionGrid, optionButtons, 1);
    }

    /** 把声母 + 韵母读一遍（点 🔊 或 stem 时调用） */
    public final void speakStem() {
        // Nothing plays before the first question is shown or after the player has been released.
        if (currentSyllable == null || pinyinSpeaker == null)
            return;
        String initial = currentSyllable.sheng;
        String finalPart = currentSyllable.yun;
        // A null final is treated as empty.
        String yunStem = finalPart;
        if (yunStem == null)
            yunStem = "";
        // 韵母去声调
        StringBuilder yunBuf = new StringBuilder(yunStem.length());
        // Each toned vowel maps by its position in its tone string to the plain vowel at the same
        // position in "aeiouü". For example, "iáng" becomes "iang", and any other character is
        // copied unchanged.
        for (int i = 0; i < yunStem.length(); i++) {
            char c = yunStem.charAt(i);
            int idx;
            idx = "āēīōūǖ".indexOf(c);
            if (idx >= 0) {
                yunBuf.append("aeiouü".charAt(idx));
                continue;
            }
            idx = "áéíóúǘ".indexOf(c);
            if (idx >= 0) {
                yunBuf.append("aeiouü".charAt(idx));
                continue;
            }
            idx = "ǎěǐǒǔǚ".indexOf(c);
            if (idx >= 0) {
                yunBuf.append("aeiouü".charAt(idx));
                continue;
            }
            idx = "àèìòùǜ".indexOf(c);
            if (idx >= 0) {
                yunBuf.append("aeiouü".charAt(idx));
                continue;
            }
            yunBuf.append(c);
        }
        String realYun = yunBuf.toString();
        // A syllable without an initial plays only the toneless final and passes no callback.
        if (initial.isEmpty()) {
            pinyinSpeaker.play(realYun, null);
            return;
        }
        // 先念声母，回调里再念去声调的韵母
        pinyinSpeaker.play(initial, new DialogCallbackHandler(4, this, realYun));
    }

    /**
     * Removes the task and forgets it, so onResume cannot queue it again.
     */
    public final void cancelPending() {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Holding back the pending task on pause keeps it from firing in the background; onResume
        // posts it again.
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An advance held back by onPause is queued again.
        if (pendingRunnable != null) handler.postDelayed(pendingRunnable, 1000);
    }

    @Override
    public final void onDestroy() {
        // Pending work is cancelled before releasing the players, so a late task cannot reach
        // them.
        cancelPending();
        ToastHelper.dismissForActivity(this);
        if (soundEffects != null)
            soundEffects.release();
        if (pinyinSpeaker != null)
            pinyinSpeaker.release();
        super.onDestroy();
    }
}
