/*
 * Runs a four-choice quiz that shows a pinyin and an icon and asks for the matching hanzi, using
 * either one page of a loaded volume or the stored "拼音选字" mistakes. onCreate reads the intent
 * extras and builds hanziList, then posts a PinyinHanziExamRunnable 500 ms later. showQuestion
 * fills the stem and the four buttons for a given position. Once the position passes the end of
 * the list, it records the session, saves group progress in level mode and opens the result
 * dialog. index, currentChar and correctCount are public state shared with the listeners and
 * runnables; this class reads correctCount but never changes it.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import app.callback.PinyinHanziExamRunnable;
import app.listeners.RecordComparator;
import app.listeners.ActionClickListener;
import app.quiz2.GameLevelStore;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeStore;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ListRotator;
import com.melvovex.studybox.repository.HanziRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class PinyinHanziExamActivity extends AppCompatActivity {

    public TextView tvPinyinBig, tvIcon, tvProgress;
    public android.widget.ProgressBar progressBar;
    public Button[] optionButtons = new Button[4];

    public ArrayList<HanziRepository.HanziChar> hanziList;

    public int index = 0;
    public HanziRepository.HanziChar currentChar;

    public app.quiz2.SoundEffects soundPlayer;
    public app.quiz2.SpeechManager scheduler;

    /**
     * Set from the "is_mistake_mode" extra; it decides where hanziList comes from, which titles
     * are shown, and whether group progress is saved at the end.
     */
    public boolean isMistakeMode = false;
    public int currentGroupIndex = 0;
    public int correctCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pinyin_hanzi_exam);


        // 1. 获取标记
        isMistakeMode = getIntent().getBooleanExtra("is_mistake_mode", false);
        currentGroupIndex = getIntent().getIntExtra("group_index", 0);

        // 2. 使用 ActivityUiHelper 设置标题
        String titleText = isMistakeMode ? "生字错题本" : "拼音选字";
        ActivityUiHelper.setTitleBar(this, titleText);

        // 初始化工具
        soundPlayer = new app.quiz2.SoundEffects(this);
        scheduler = new app.quiz2.SpeechManager();

        tvPinyinBig = findViewById(R.id.tv_pinyin_big);
        tvIcon = findViewById(R.id.tv_icon);
        tvProgress = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);

        optionButtons[0] = findViewById(R.id.btn_opt_1);
        optionButtons[1] = findViewById(R.id.btn_opt_2);
        optionButtons[2] = findViewById(R.id.btn_opt_3);
        optionButtons[3] = findViewById(R.id.btn_opt_4);

        // Every option button gets its own ActionClickListener, all created with the same arguments.
        for (Button btn : optionButtons) btn.setOnClickListener(new ActionClickListener(this, 29));

        // 3. 数据加载逻辑
        int targetType = getIntent().getIntExtra("book_type", 1);
        boolean noMistakes = false;

        if (isMistakeMode) {
            // === 错题模式 ===
            hanziList = new ArrayList<>();
            HashSet<String> mistakes = MistakeStore.getDistinctItems(this, "拼音选字");

            // 加载当前课本词库
            HanziRepository.loadVolume(this, targetType);

            // A. 优先加载指定的单个字
            int focusId = getIntent().getIntExtra("focus_hanzi_id", -1);
            // A positive "focus_hanzi_id" narrows the round to that one character; -1, 0, or an id
            // for which findHanziById returns null falls through to the full mistake list.
            if (focusId > 0) {
                HanziRepository.HanziChar focusChar = HanziRepository.findHanziById(focusId);
                if (focusChar != null) {
                    hanziList.add(focusChar);
                }
            }

            // B. 如果没有指定的字，或者指定的字加载失败，加载全部错题
            if (hanziList.isEmpty()) {
                for (String keyId : mistakes) {
                    // Every stored mistake key must be a decimal id, since parseInt throws
                    // NumberFormatException otherwise; ids that findHanziById cannot resolve are
                    // skipped.
                    int id = Integer.parseInt(keyId);
                    HanziRepository.HanziChar foundChar = HanziRepository.findHanziById(id);
                    if (foundChar != null) {
                        hanziList.add(foundChar);
                    }
                }
            }

            // With no mistakes the screen finishes and onCreate returns, so no question is posted.
            if (hanziList.isEmpty()) {
                Toast.makeText(this, "太棒了，没有错题！", Toast.LENGTH_SHORT).show();
                finish();
                noMistakes = true;
                return;
            } else {
                // 错题排序
                Collections.sort(hanziList, new RecordComparator(6));
            }

        } else {
            // === 闯关模式 ===
            HanziRepository.loadVolume(this, targetType);

            // 获取当前组数据
            hanziList = HanziRepository.getPage(currentGroupIndex);
        }

        if (!noMistakes) {
            // A null or empty page closes the screen before anything is posted; otherwise the
            // bar's maximum is the question count, e.g. 8 for an eight-character page.
            if (hanziList == null || hanziList.isEmpty()) {
                Toast.makeText(this, "数据加载失败 (请尝试切换课本)", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                progressBar.setMax(hanziList.size());
            }
        }

        // No question is drawn inside onCreate; the first step runs from a PinyinHanziExamRunnable
        // with code 0, posted 500 ms later.
        new Handler().postDelayed(new PinyinHanziExamRunnable(this, 0), 500);
    }

    public final void showQuestion(int newIndex) {
        // Moving past the last position ends the round instead of showing a question; all
        // end-of-round work happens in this branch, which returns before the option buttons are
        // touched.
        if (newIndex >= hanziList.size()) {
            int totalQuestions = (hanziList == null) ? 0 : hanziList.size();

            // 1. 上报数据
            String levelName = isMistakeMode ? null : StudyUtils.groupLabel(currentGroupIndex);

            // Mistake rounds are recorded with a null level name and level rounds with the group's
            // label.
            StudyUtils.recordStudySession(this, "YUWEN", "拼音选字", levelName, totalQuestions, correctCount);

            // 2. 播放胜利音效
            soundPlayer.playLevelWin();

            // 闯关模式下记录本组已通关
            if (!isMistakeMode) {
                // The key has the same "pinyin_hanzi_book_<n>_" shape the group screen reads when
                // drawing its tiles, with n taken from the "book_type" extra, so the cleared mark
                // shows on a tile only when both screens use the same number.
                String bookKey = "pinyin_hanzi_book_" + getIntent().getIntExtra("book_type", 0) + "_";
                GameLevelStore.markLevelDone(this, currentGroupIndex, bookKey);
            }

            // 3. 计算闯关结果
            String titleText = isMistakeMode ? "错题都复习完了！" : "恭喜你，通关成功！";
            String groupTitle = isMistakeMode ? null :
                    StudyUtils.groupLabel(this.currentGroupIndex);

            // 判断是否有"下一组"按钮
            boolean isNextLevelAvailable = false;
            // groupTitle is null exactly in mistake mode, so "继续下一组" is offered only in level mode
            // and only when the following page has entries; finishing group 2, for example, checks
            // page 3.
            if (groupTitle != null) {
                // 检查下一组在这个课本是否真的有数据
                if (!HanziRepository.getPage(this.currentGroupIndex + 1).isEmpty()) {
                    isNextLevelAvailable = true;
                }
            }

            // 4. 构建弹窗
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_check_success);
            dialog.setTitle("挑战完成");

            // 生成结果文案
            dialog.setMessage(StudyUtils.withStarLine(titleText, correctCount, totalQuestions));

            // --- 按钮设置 ---

            // Button 1: 下一组 / 返回
            if (isNextLevelAvailable) {
                dialog.setPrimaryButton("继续下一组", new PinyinHanziExamRunnable(this, 1));
            } else {
                // 如果没有下一组，第1个按钮就是“返回”
                dialog.setPrimaryButton("返回", new PinyinHanziExamRunnable(this, 2));
            }
            dialog.cancelable = false;

            // Button 2: 返回 (仅当有下一组时显示)
            if (isNextLevelAvailable) {
                dialog.setSecondaryButton("返回", new PinyinHanziExamRunnable(this, 3));
            }

            // Button 3: 重做；没有组标题或已拿到 3 星时显示“重做本组”
            String currentTitle = isMistakeMode ? null : StudyUtils.groupLabel(this.currentGroupIndex);
            // Mistake mode, or a group already at mastery level 3 or higher, gets the plain "重做本组"
            // label; a group at level 2, for example, is invited to retry for three stars.
            String retryText = currentTitle == null
                    || MasteryTracker.getMasteryLevel(this, "YUWEN", "拼音选字", currentTitle).level >= 3
                    ? "重做本组" : "再试一次拿 ★★★";

            dialog.setTertiaryButton(retryText, new PinyinHanziExamRunnable(this, 4));

            dialog.show();
            return;
        }

        // index and currentChar are updated before the widgets, so anything reading them while an
        // answer is handled sees the question now on screen.
        index = newIndex;
        currentChar = hanziList.get(newIndex);

        // Counter and bar both show index, the number of questions already passed, so the first
        // question reads "0 / n".
        tvProgress.setText(index + " / " + hanziList.size());
        progressBar.setProgress(index);

        tvPinyinBig.setText(currentChar.pinyin);
        tvIcon.setText(currentChar.icon);

        // --- 生成干扰项 ---

        // 1. 准备数据池
        ArrayList<HanziRepository.HanziChar> masterPool = new ArrayList<>();

        if (hanziList != null) {
            masterPool.addAll(hanziList);
        }

        // 池子不足 4 个时，用当前组的数据补充
        if (masterPool.size() < 4) {
            int groupIdx = getIntent().getIntExtra("group_index", 0);
            List<HanziRepository.HanziChar> page = HanziRepository.getPage(groupIdx);
            masterPool.addAll(page);
        }

        ArrayList<String> options = new ArrayList<>();
        // 2. 只有池子里有足够多数据，才去算干扰项
        if (masterPool.size() >= 4) {
            // 从池子里挑选干扰项
            ArrayList<HanziRepository.HanziChar> distractors =
                    ListRotator.pickAlternatives(masterPool, currentChar, answerKey(currentChar), c -> c.text);

            // 3. 组合选项
            options.add(currentChar.text); // 正确答案
            for (HanziRepository.HanziChar c : distractors) {
                // Distractors whose text is null, empty or already taken are dropped, so the list
                // holds distinct non-empty strings with the answer first.
                if (c.text != null && !c.text.isEmpty() && !options.contains(c.text)) {
                    options.add(c.text);
                }
            }

            // 4. 选项凑满 4 个时才调整顺序并填入四个按钮
            if (options.size() >= 4) {
                // rotateInPlace reorders the options using the same key that was passed when
                // picking the distractors.
                app.util.ListRotator.rotateInPlace(answerKey(currentChar), options);
                for (int i = 0; i < 4; i++) {
                    optionButtons[i].setText(options.get(i));
                    // Clearing the tint and resetting the background and enabled state removes
                    // whatever an earlier question left on the button.
                    optionButtons[i].setBackgroundTintList(null);
                    optionButtons[i].setBackgroundResource(R.drawable.bg_white_button);
                    optionButtons[i].setEnabled(true);
                }
            }
        }
    }

    /**
     * Builds a character's identity key. A positive id gives "hanzi#" plus the id, e.g. id 57
     * gives "hanzi#57". Otherwise the text itself is used, and a null character or null text gives
     * an empty string.
     */
    public final String answerKey(HanziRepository.HanziChar c) {

        if (c == null) return "";

        if (c.id > 0) return "hanzi#" + c.id;

        final String t = c.text;
        return t != null ? t : "";
    }

    @Override
    public final void onDestroy() {
        // Dismisses toasts tied to this screen and releases both players before the superclass
        // teardown.
        app.util.ToastHelper.dismissForActivity(this);
        if (soundPlayer != null) soundPlayer.release();
        if (scheduler != null) scheduler.releasePlayer();
        super.onDestroy();
    }
}
