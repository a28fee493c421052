/*
 * Runs a listening quiz of up to 10 pinyin items drawn at random from all categories. loadQuizPool
 * fills the pool and the round. showNextQuestion builds four options, drawn from the same category
 * first, tags each button with its item, and posts a PinyinListenRunnable with code 0 after 350
 * ms. After the last item it records the session and shows a result dialog. index, correctCount,
 * answered and currentItem are public state shared with the listeners and runnables, and
 * pendingAdvance is the queued step that the pause, resume and cancel methods manage.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import app.callback.PinyinListenClickListener;
import app.callback.PinyinListenRunnable;
import app.quiz2.PinyinPlayer;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.util.ActivityUiHelper;
import app.util.ToastHelper;
import com.melvovex.studybox.repository.PinyinRepository;

import java.util.ArrayList;

public class PinyinListenActivity extends AppCompatActivity {

    public TextView tvProgress, tvFeedback;
    public android.widget.ProgressBar progressBar;
    public View tvStemIcon;
    public Button[] optionButtons;
    public android.widget.GridLayout gridOptions;

    /**
     * pool holds every character from every category and supplies the distractors; quizItems holds
     * the items asked this round.
     */
    public final ArrayList<PinyinRepository.PinyinChar> pool = new ArrayList<>();
    public final ArrayList<PinyinRepository.PinyinChar> quizItems = new ArrayList<>();
    public int index = 0, correctCount = 0;
    public PinyinRepository.PinyinChar currentItem;
    /**
     * Reset to false for each question.
     */
    public boolean answered = false;

    public SoundEffects soundPlayer;
    public PinyinPlayer pinyinPlayer; // 复用的音频助手

    /**
     * Bound to the main looper, so delayed runnables run on the UI thread and can update views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so it can be removed on pause, posted again on resume, or dropped for good by
     * cancelPendingAdvance.
     */
    public PinyinListenRunnable pendingAdvance;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinyin_quiz_speaker);

        ActivityUiHelper.setTitleBar(this, "听音辨音");

        soundPlayer = new SoundEffects(this);
        pinyinPlayer = new PinyinPlayer(this);

        progressBar = findViewById(R.id.progress_bar);
        tvProgress = findViewById(R.id.tv_progress);

        tvStemIcon = findViewById(R.id.tv_stem_icon);
        tvFeedback = findViewById(R.id.tv_feedback);

        // 选项容器是 GridLayout
        gridOptions = findViewById(R.id.grid_options);

        // 题干卡片点击
        findViewById(R.id.card_stem).setOnClickListener(new PinyinListenClickListener(this, 0));

        // 隐藏旧的喇叭图标
        View imgSpeaker = findViewById(R.id.iv_stem_speaker);
        if (imgSpeaker != null) {
            imgSpeaker.setVisibility(View.GONE);
        }

        // 显示题干图标
        tvStemIcon.setVisibility(View.VISIBLE);

        optionButtons = new Button[]{
                findViewById(R.id.btn_opt_1), findViewById(R.id.btn_opt_2),
                findViewById(R.id.btn_opt_3), findViewById(R.id.btn_opt_4)
        };

        // 初始化数据
        loadQuizPool();

        if (quizItems.isEmpty()) {
            Toast.makeText(this, "暂时没有可练习的拼音哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        index = 0;
        correctCount = 0;
        showNextQuestion();
    }

    public final void loadQuizPool() {
        pool.clear();
        quizItems.clear();
        for (String category : PinyinRepository.getCategories()) {
            pool.addAll(PinyinRepository.getCharsForCategory(category));
        }
        // If no category has characters, both lists stay empty and onCreate closes the screen.
        if (pool.isEmpty()) return;

        ArrayList<PinyinRepository.PinyinChar> candidates = new ArrayList<>(pool);
        java.util.Collections.shuffle(candidates, new java.util.Random(System.nanoTime()));

        int limit = 10; // 题量
        // A pool of 30 gives 10 questions; a pool of 7 gives 7.
        int count = Math.min(limit, candidates.size());

        quizItems.addAll(candidates.subList(0, count));
        // progressBar must already be found when this runs, which is why onCreate calls
        // loadQuizPool after its findViewById calls.
        progressBar.setMax(count);
    }

    /**
     * Unlike onPause, this also clears the field, so onResume will not post the step again.
     */
    public final void cancelPendingAdvance() {
        if (pendingAdvance != null) {
            handler.removeCallbacks(pendingAdvance);
            pendingAdvance = null;
        }
    }

    public final void showNextQuestion() {
        // --- 1. 结束判断 ---
        if (index >= quizItems.size()) {
            // The listening quiz is recorded with an empty level name.
            StudyUtils.recordStudySession(this, "YUWEN", "听音辨音", "", quizItems.size(), correctCount);

            if (soundPlayer != null) soundPlayer.playLevelWin();

            app.ui.PaperResultDialog dialog = new app.ui.PaperResultDialog(this);

            dialog.setBadgeResource(R.drawable.ic_check_success);

            dialog.setTitle("练习完成");

            // 生成结果文案
            String content = "本轮 " + quizItems.size() + " 题，答对 " + correctCount + " 题。";
            dialog.setMessage(content);

            // 两个按钮
            dialog.setPrimaryButton("再来一组", new PinyinListenRunnable(this, 1));

            dialog.setSecondaryButton("返回", new PinyinListenRunnable(this, 2));

            dialog.cancelable = false;
            dialog.show();
            return;
        }

        // --- 2. 准备题目 ---
        answered = false;
        tvFeedback.setVisibility(View.GONE);
        progressBar.setProgress(index);
        // The text is 1-based while the bar holds index, so the first question shows "1 / 10" over
        // an empty bar.
        tvProgress.setText((index + 1) + " / " + quizItems.size());

        currentItem = quizItems.get(index);

        // --- 3. 生成干扰项 ---
        ArrayList<PinyinRepository.PinyinChar> samePool = new ArrayList<>();
        for (PinyinRepository.PinyinChar c : pool) {
            // The reference check excludes only the current item itself.
            if (c != currentItem && currentItem.category.equals(c.category)) {
                samePool.add(c);
            }
        }
        java.util.Collections.shuffle(samePool, new java.util.Random(System.nanoTime()));

        ArrayList<PinyinRepository.PinyinChar> options = new ArrayList<>();
        options.add(currentItem);
        for (PinyinRepository.PinyinChar c : samePool) {
            if (options.size() >= 4) break;
            options.add(c);
        }

        // If the category supplies only one other item, options holds two, and two more come from
        // other categories; removeAll drops entries equal to ones already chosen, so the answer is
        // not repeated.
        if (options.size() < 4) {
            ArrayList<PinyinRepository.PinyinChar> diffPool = new ArrayList<>(pool);
            diffPool.removeAll(options);
            java.util.Collections.shuffle(diffPool, new java.util.Random(System.nanoTime()));

            for (PinyinRepository.PinyinChar c : diffPool) {
                if (options.size() >= 4) break;
                options.add(c);
            }
        }
        // The final shuffle means the answer is not always in the first slot.
        java.util.Collections.shuffle(options, new java.util.Random(System.nanoTime()));

        // --- 4. 设置选项按钮 ---
        for (int i = 0; i < optionButtons.length; i++) {
            Button btn = optionButtons[i];
            btn.setVisibility(View.VISIBLE);
            btn.setEnabled(true);
            btn.setBackgroundTintList(null);
            btn.setBackgroundResource(R.drawable.bg_option_card);

            PinyinRepository.PinyinChar item = options.get(i);

            // 显示拼音代码
            btn.setText(item.code);

            // The tag carries the item this button stands for, alongside a new listener with code
            // 1.
            btn.setTag(item);
            btn.setOnClickListener(new PinyinListenClickListener(this, 1));
        }

        // 调用工具类排列选项按钮
        app.util.ButtonGridLayout.layoutButtons(gridOptions, optionButtons, 1);

        // --- 5. 延迟回调 ---
        handler.postDelayed(new PinyinListenRunnable(this, 0), 350);
    }

    @Override
    public final void onDestroy() {
        // The queued advance is removed before the players are released.
        cancelPendingAdvance();
        ToastHelper.dismissForActivity(this);

        if (soundPlayer != null) soundPlayer.release();
        if (pinyinPlayer != null) pinyinPlayer.release();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A queued advance is held back when the screen leaves the foreground; onResume posts it
        // again.
        if (pendingAdvance != null) handler.removeCallbacks(pendingAdvance);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An advance held back by onPause is queued again.
        if (pendingAdvance != null) handler.postDelayed(pendingAdvance, 1000);
    }
}
