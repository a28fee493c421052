/*
 * Runs a tone quiz in which each question shows one Hanzi and four buttons for tones one to four.
 * onCreate reads the intent extras and loads a volume. It then fills quizQuestions from mistake
 * review, from one group page, or from every toned character of the volume, keeping only
 * characters whose tone is 1 to 4. showQuestion either draws the question at questionIndex or,
 * once the index passes the end, records the session and opens a result dialog whose buttons carry
 * PinyinToneTask codes. A delayed advance in pendingAdvance is held back on pause, posted again on
 * resume and dropped on destroy.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.PinyinToneTask;
import app.callback.ScreenClickListener;
import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.HanziRepository.HanziChar;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ButtonGridLayout;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class PinyinToneActivity extends AppCompatActivity {

    public static final int DEFAULT_BOOK = 0;

    // 选项按钮
    public Button[] optionButtons;
    public TextView feedbackText;
    public ProgressBar progressBar;
    public TextView progressText;

    /**
     * Every character of the loaded volume whose pinyin yields tone 1 to 4; it becomes the
     * question list only when neither mistake mode nor a group index is given.
     */
    public final ArrayList<HanziChar> toneCandidates = new ArrayList<>();
    public final ArrayList<HanziChar> quizQuestions = new ArrayList<>();
    public GridLayout optionsGrid;
    public TextView questionHint;

    public TextView questionText;

    public HanziChar currentChar;
    /**
     * Index of the question on screen; showQuestion treats a value equal to quizQuestions.size()
     * as the end of the round.
     */
    public int questionIndex = 0;
    public int correctCount = 0;
    public boolean answering = false;
    public boolean mistakeMode = false;
    /**
     * Both default to -1, meaning that no focused character and no group came with the intent.
     */
    public int focusHanziId = -1;
    public int groupIndex = -1;

    public SoundEffects soundEffects;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi_word_quiz);

        mistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        focusHanziId = getIntent().getIntExtra("focus_hanzi_id", -1);
        groupIndex = getIntent().getIntExtra("group_index", -1);

        ActivityUiHelper.setTitleBar(this, "拼音标声调");

        int bookType = getIntent().getIntExtra("book_type", -1);
        // A missing or negative extra falls back to the current volume, resolved with subset 0.
        if (bookType < 0) bookType = HanziRepository.calcVolumeIndex(HanziRepository.getCurrentVolume(), 0);
        HanziRepository.loadVolume(this, bookType);

        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        questionText = findViewById(R.id.tv_question_text);
        questionHint = findViewById(R.id.tv_question_hint);
        feedbackText = findViewById(R.id.tv_feedback);
        optionsGrid = findViewById(R.id.grid_options);

        TextView qTypeLabel = findViewById(R.id.tv_question_type);
        if (qTypeLabel != null) qTypeLabel.setText("这个字读第几声？");

        optionButtons = new Button[]{
            findViewById(R.id.btn_opt_1), findViewById(R.id.btn_opt_2),
            findViewById(R.id.btn_opt_3), findViewById(R.id.btn_opt_4)
        };
        for (int i = 0; i < optionButtons.length; i++) {
            // Button i answers tone i + 1, so the first button stands for tone 1 and the fourth
            // for tone 4; the listener receives that tone with code 10.
            int tone = i + 1;
            optionButtons[i].setText(StudyUtils.toneName(tone));
            optionButtons[i].setOnClickListener(new ScreenClickListener(this, tone, 10));
        }

        soundEffects = new SoundEffects(this);

        // 准备题库：当前册中带声调（1~4 声）的字
        ArrayList<HanziChar> src = new ArrayList<>();
        // Copied into a local list, so a null or empty repository list simply leaves no
        // candidates.
        if (HanziRepository.hanziList != null && !HanziRepository.hanziList.isEmpty()) src.addAll(HanziRepository.hanziList);
        for (HanziChar hc : src) {
            if (hc != null && !TextUtils.isEmpty(hc.pinyin)) {
                int t = StudyUtils.pinyinTone(hc.pinyin);
                if (t >= 1 && t <= 4) toneCandidates.add(hc);
            }
        }

        if (mistakeMode) {
            // A focused character is asked alone. An id of 0 or below, an unknown id, or a tone
            // outside 1 to 4 leaves the list empty, and the code falls through to the stored
            // mistakes.
            if (focusHanziId > 0) {
                HanziChar hc = HanziRepository.findHanziById(focusHanziId);
                if (hc != null) {
                    int t = StudyUtils.pinyinTone(hc.pinyin);
                    if (t >= 1 && t <= 4) quizQuestions.add(hc);
                }
            }
            if (quizQuestions.isEmpty()) {
                for (MistakeRecord record : MistakeStore.getMistakes(this, "YUWEN", "拼音标声调")) {
                    // Resolved records are skipped, and an item that does not parse as an integer
                    // keeps hiId at -1, so it is skipped too.
                    if (record == null || record.resolved) continue;
                    int hiId = -1;
                    try { hiId = Integer.parseInt(record.item); } catch (Exception ignored) {}
                    HanziChar hc = hiId > 0 ? HanziRepository.findHanziById(hiId) : null;
                    if (hc == null) continue;
                    int t = StudyUtils.pinyinTone(hc.pinyin);
                    if (t >= 1 && t <= 4) quizQuestions.add(hc);
                }
            }
        } else if (groupIndex >= 0) {
            for (HanziChar hc : HanziRepository.getPage(groupIndex)) {
                if (hc == null || TextUtils.isEmpty(hc.pinyin)) continue;
                int t = StudyUtils.pinyinTone(hc.pinyin);
                if (t >= 1 && t <= 4) quizQuestions.add(hc);
            }
        } else {
            quizQuestions.addAll(toneCandidates);
        }

        // Leaving here with an empty list keeps showQuestion from reading index 0 of an empty
        // list.
        if (quizQuestions.isEmpty()) {
            Toast.makeText(this, "这一册还没有可练习的拼音哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The bar counts questions, so its maximum equals the question total.
        progressBar.setMax(quizQuestions.size());

        questionIndex = 0;
        correctCount = 0;
        showQuestion();
    }

    public final void showQuestion() {
        if (questionIndex >= quizQuestions.size()) {
            // Mistake rounds are recorded without a group label.
            String subType = mistakeMode ? null : StudyUtils.groupLabel(groupIndex);
            StudyUtils.recordStudySession(
                    this, "YUWEN", "拼音标声调", subType,
                    quizQuestions.size(), correctCount
            );

            if (soundEffects != null) soundEffects.playLevelWin();

            String levelSectionGroupTitle = mistakeMode ? null : StudyUtils.groupLabel(groupIndex);
            boolean hasNextChunk = false;
            if(levelSectionGroupTitle != null){
                // 统计下一组中可练声调的字数
                List<HanziChar> group = HanziRepository.getPage(this.groupIndex + 1);
                int toneCount = 0;
                for (HanziChar hc : group) {
                    if (hc == null || TextUtils.isEmpty(hc.pinyin)) continue;
                    int t = StudyUtils.pinyinTone(hc.pinyin);
                    if (t >= 1 && t <= 4) toneCount++;
                }
                hasNextChunk = toneCount > 0;
            }else{
                hasNextChunk = false;
            }

            // 练完之后，弹出提示框
            PaperResultDialog resultDialog = new PaperResultDialog(this);
            resultDialog.setBadgeResource(R.drawable.ic_check_success);
            resultDialog.setTitle("练习完成");
            resultDialog.setMessage(StudyUtils.withStarLine("本轮 " + quizQuestions.size() + " 题，答对 " + correctCount + " 题。", correctCount, quizQuestions.size()));

            // 主按钮：若有下一组，进入下一组；否则返回
            String primaryText = hasNextChunk ? "继续下一组" : "返回";
            // Code 0 when a next group exists, otherwise code 1; the button label follows the same
            // choice.
            PinyinToneTask primaryAction = hasNextChunk ? new PinyinToneTask(this,0) : new PinyinToneTask(this,1);
            resultDialog.setPrimaryButton(primaryText, primaryAction);

            // 对话框不可点空白/返回取消
            resultDialog.cancelable = false;

            // 次按钮：返回
            if(hasNextChunk){
                // Shown only next to the continue button, so the dialog never gets a second return
                // button when the primary already returns.
                resultDialog.setSecondaryButton("返回", new PinyinToneTask(this,2));
            }

            // 第三按钮：重做本组；未满三星时提示再拿 ★★★
            // Short-circuit: mastery is looked up only for a named group. Mistake mode, or level 3
            // or higher, gets the plain redo label.
            if (levelSectionGroupTitle == null || MasteryTracker.getMasteryLevel(
                    this, "YUWEN", "拼音标声调", levelSectionGroupTitle).level >= 3) {
                // Both labels share code 3; only the text depends on the stored mastery level.
                resultDialog.setTertiaryButton("重做本组", new PinyinToneTask(this,3));
            } else {
                resultDialog.setTertiaryButton("再试一次拿 ★★★", new PinyinToneTask(this,3));
            }

            resultDialog.show();

            // Returning here stops the question setup below from running past the last index.
            return;
        }
        // Clears the answered state of the previous question before this one can be answered.
        answering = false;
        feedbackText.setVisibility(View.GONE);
        // The bar shows finished questions, not the one on screen: with 10 questions and index 0
        // the bar is at 0 while the text reads 1 / 10.
        progressBar.setProgress(questionIndex);
        progressText.setText((questionIndex + 1) + " / " + quizQuestions.size());
        currentChar = quizQuestions.get(questionIndex);
        StudyUtils.bindQuestionText(null, questionText, questionHint, 2, currentChar.text,null,null);

        // Each button is enabled again, its tint is cleared and the card background is restored,
        // so the look left by the last answer does not carry over.
        for (Button b : optionButtons) {
            b.setEnabled(true);
            b.setBackgroundTintList(null);
            b.setBackgroundResource(R.drawable.bg_option_card);
        }
        ButtonGridLayout.layoutButtons(optionsGrid, optionButtons,1);
    }

    @Override
    public final void onDestroy() {
        // Removing the pending advance keeps it from running on a destroyed screen.
        if (pendingAdvance != null) {
            uiHandler.removeCallbacks(pendingAdvance);
            pendingAdvance = null;
        }
        ToastHelper.dismissForActivity(this);
        if (soundEffects != null) soundEffects.release();
        super.onDestroy();
    }

    // 主线程上待执行的延迟任务
    public PinyinToneTask pendingAdvance;
    /**
     * Bound to the main looper, so posted advances run on the UI thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onPause() {
        super.onPause();
        // Also held back on pause, so a delayed advance never fires while the screen is in the
        // background; onResume posts it again.
        if (pendingAdvance != null) uiHandler.removeCallbacks(pendingAdvance);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An advance held back by onPause is queued again.
        if (pendingAdvance != null) uiHandler.postDelayed(pendingAdvance, 1000L);
    }
}
