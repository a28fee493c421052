/*
 * Runs a sorting drill of up to ten questions: each question shows one pinyin entry, and the
 * player picks one of six baskets, one per label in BASKET_LABELS. onCreate wires the baskets and
 * calls loadQuestions; if any questions came back, it starts at index 0 with showNextQuestion.
 * showNextQuestion either sets up the entry at questionIndex and stores its basket in
 * correctBasket, or, past the end, records the session and shows the result dialog. A pending
 * advance is kept in advanceRunnable on a main-looper handler: onPause unposts it, onResume
 * reposts it and onDestroy cancels it for good.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PinyinRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import app.callback.ActivityActionListener;
import app.callback.PinyinSortRunnable;
import app.callback.ScreenClickListener;
import app.quiz2.PinyinPlayer;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ToastHelper;

public class PinyinSortActivity extends AppCompatActivity {

    public final ArrayList<PinyinRepository.PinyinChar> allPinyin = new ArrayList<PinyinRepository.PinyinChar>();
    public final ArrayList<PinyinRepository.PinyinChar> questions = new ArrayList<PinyinRepository.PinyinChar>();
    public int questionIndex = 0;
    public int correctCount = 0;
    public PinyinRepository.PinyinChar currentPinyin;
    public boolean answered = false;
    public TextView pinyinText;
    public TextView feedbackText;
    public ProgressBar progressBar;
    public TextView progressText;
    public SoundEffects soundEffects;
    public PinyinPlayer audioPlayer;
    public View pinyinCard;
    /**
     * The order must match BASKET_LABELS: entry i of this array is the basket for label i, and the
     * same index goes to its click listener and into correctBasket.
     */
    public LinearLayout[] baskets;
    /**
     * Stays -1 until the first question is shown; after that it holds an index into baskets.
     */
    public int correctBasket = -1;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PinyinSortRunnable advanceRunnable;

    public final void loadQuestions() {
        this.allPinyin.clear();
        this.questions.clear();
        List<String> categories = PinyinRepository.getCategories();
        Iterator<String> it = categories.iterator();
        while (it.hasNext()) {
            this.allPinyin.addAll(PinyinRepository.getCharsForCategory(it.next()));
        }
        // Returning early leaves questions empty and the progress maximum unset; onCreate then
        // closes the screen.
        if (this.allPinyin.isEmpty()) {
            return;
        }
        // Shuffles a copy, so allPinyin keeps repository order.
        ArrayList<PinyinRepository.PinyinChar> shuffled = new ArrayList<>(this.allPinyin);
        Collections.shuffle(shuffled, new java.util.Random(System.nanoTime()));
        // With 25 entries the round takes 10, and with 4 it takes all 4.
        int size = Math.min(10, shuffled.size());
        this.questions.addAll(shuffled.subList(0, size));
        this.progressBar.setMax(size);
    }

    /**
     * Nulls the field after removing it, so repeated calls (a skip, then onDestroy) do nothing
     * more.
     */
    public final void cancelPendingAdvance() {
        if (this.advanceRunnable != null) {
            this.handler.removeCallbacks(this.advanceRunnable);
            this.advanceRunnable = null;
        }
    }

    public final void showNextQuestion() {
        if (this.questionIndex >= this.questions.size()) {
            // The session is recorded with the question count and the correct count before the
            // dialog opens.
            StudyUtils.recordStudySession(this, "YUWEN", "拼音分类", "", this.questions.size(), this.correctCount);
            this.soundEffects.playLevelWin();
            PaperResultDialog result = new PaperResultDialog(this);
            result.setBadgeResource(R.drawable.ic_check_success);
            result.setTitle("练习完成");
            result.setMessage("本轮 " + this.questions.size() + " 题，答对 " + this.correctCount + " 题。");
            // The two dialog buttons get runnables 0 and 1, and cancelable is set to false before
            // show.
            result.setPrimaryButton("再来一组", new PinyinSortRunnable(this, 0));
            result.setSecondaryButton("返回", new PinyinSortRunnable(this, 1));
            result.cancelable = false;
            result.show();
            return;
        }
        this.answered = false;
        this.feedbackText.setVisibility(View.GONE);
        // The bar counts questions already passed, so it sits at 0 on the first question while the
        // text reads 1 / 10.
        this.progressBar.setProgress(this.questionIndex);
        TextView textView = this.progressText;
        StringBuilder sb = new StringBuilder();
        sb.append(this.questionIndex + 1);
        sb.append(" / ");
        sb.append(this.questions.size());
        textView.setText(sb.toString());
        this.currentPinyin = this.questions.get(this.questionIndex);
        // Basket whose label matches the category; the first one if none matches
        this.correctBasket = 0;
        int i = 0;
        while (true) {
            String[] strArr = BASKET_LABELS;
            // The literal 6 equals the length of BASKET_LABELS; for example, a category of 复韵母
            // sets correctBasket to 2.
            if (i < 6) {
                if (strArr[i].equals(this.currentPinyin.category)) {
                    this.correctBasket = i;
                    break;
                } else {
                    i++;
                }
            } else {
                break;
            }
        }
        this.pinyinText.setText(this.currentPinyin.code);
        LinearLayout[] linearLayoutArr = this.baskets;
        int length = linearLayoutArr.length;
        // Returns every basket to clickable, the default background, full opacity, no offset and
        // full scale, so nothing left from the last answer carries over.
        for (int i2 = 0; i2 < length; i2++) {
            LinearLayout basket = linearLayoutArr[i2];
            basket.setClickable(true);
            basket.setBackgroundResource(R.drawable.bg_option_card);
            basket.setAlpha(1.0f);
            basket.setTranslationX(0.0f);
            basket.setScaleX(1.0f);
            basket.setScaleY(1.0f);
        }
        // The card pops from 88 percent to full size over 200 ms.
        this.pinyinCard.setScaleX(0.88f);
        this.pinyinCard.setScaleY(0.88f);
        this.pinyinCard.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200L).start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinyin_sort);
        ActivityUiHelper.setTitleBar(this, "拼音分类");
        this.soundEffects = new SoundEffects(this);
        this.audioPlayer = new PinyinPlayer(this);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.progressText = (TextView) findViewById(R.id.tv_progress);
        this.pinyinText = (TextView) findViewById(R.id.tv_pinyin);
        this.feedbackText = (TextView) findViewById(R.id.tv_feedback);
        this.pinyinCard = findViewById(R.id.card_pinyin);
        LinearLayout basketSheng = (LinearLayout) findViewById(R.id.basket_sheng);
        LinearLayout basketDan = (LinearLayout) findViewById(R.id.basket_dan);
        LinearLayout basketFu = (LinearLayout) findViewById(R.id.basket_fu);
        LinearLayout basketQian = (LinearLayout) findViewById(R.id.basket_qian);
        LinearLayout basketHou = (LinearLayout) findViewById(R.id.basket_hou);
        LinearLayout basketZheng = (LinearLayout) findViewById(R.id.basket_zheng);
        this.baskets = new LinearLayout[]{basketSheng, basketDan, basketFu, basketQian, basketHou, basketZheng};
        this.pinyinCard.setOnClickListener(new ActivityActionListener(this, 0));
        int i = 0;
        while (true) {
            LinearLayout[] linearLayoutArr = this.baskets;
            if (i < linearLayoutArr.length) {
                // Each basket's listener gets the basket's array index i plus the value 8.
                linearLayoutArr[i].setOnClickListener(new ScreenClickListener(this, i, 8));
                i++;
            } else {
                loadQuestions();
                if (this.questions.isEmpty()) {
                    Toast.makeText(this, "暂时没有可练习的拼音哦", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                } else {
                    // Counters are reset only after loadQuestions has found at least one question.
                    this.questionIndex = 0;
                    this.correctCount = 0;
                    showNextQuestion();
                    return;
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Holds back a pending advance so it cannot fire while the screen is not in front;
        // onResume posts it again.
        if (this.advanceRunnable != null) {
            this.handler.removeCallbacks(this.advanceRunnable);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An advance held back by onPause is queued again.
        if (this.advanceRunnable != null) this.handler.postDelayed(this.advanceRunnable, 1000L);
    }

    @Override
    public final void onDestroy() {
        // cancelPendingAdvance also sets the field to null, so no later call can post it again.
        cancelPendingAdvance();
        ToastHelper.dismissForActivity(this);
        if (this.soundEffects != null) {
            this.soundEffects.release();
        }
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
        }
        super.onDestroy();
    }

    public static final String[] BASKET_LABELS = {"声母", "单韵母", "复韵母", "前鼻韵母", "后鼻韵母", "整体认读"};
}
