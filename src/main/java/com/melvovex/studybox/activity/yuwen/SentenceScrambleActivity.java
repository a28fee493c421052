/*
 * Runs one round of sentence-ordering practice: onCreate picks the sentences, showNextQuestion
 * lays out one sentence at a time, and a finished round ends in a result dialog. Sentences come
 * from one of three sources: a single focused mistake, all unresolved mistakes, or the repository
 * filtered by grade and then cut by level or replaced by a whole unit. The four lists
 * candidateWords, usedFlags, answerWords and sentences, together with currentIndex and locked, are
 * shared with the click listeners and tasks that get this activity passed in. A delayed advance is
 * held in pendingRunnable, which is removed on pause, posted again on resume and cancelled on
 * destroy.
 */
package com.melvovex.studybox.activity.yuwen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.ScreenClickListener;
import app.callback.SentenceScrambleClickListener;
import app.callback.SentenceScrambleTask;
import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.SentenceScrambleRepository;
import com.google.android.flexbox.FlexboxLayout;
import app.listeners.ActivityLongClickListener;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.ListRotator;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 语文连词成句 —— 练习页。
 *
 * 界面：
 *   - 上方是"答案区"（FlexboxLayout），按顺序显示已填入的词，未填的位置显示空槽。
 *   - 下方是"候选区"（FlexboxLayout），显示原句里所有词；已用过的词变灰。
 *
 * 出题：
 *   - 从 SentenceScrambleRepository 取数据，按 grade 过滤，按 level 切片（每关 10 题）
 *     或按 extra_unit 取整个单元；错题模式进入时从 MistakeStore 获取。
 *
 * Intent 参数：
 *   - extra_grade —— 年级过滤
 *   - extra_level —— 关卡编号 (0-based)
 *   - extra_unit —— 单元编号
 *   - is_mistake —— 错题模式
 */
public class SentenceScrambleActivity extends AppCompatActivity {

    // ── Views ──
    public ProgressBar progressBar;
    public TextView    progressText;
    public TextView    hintView;
    public TextView    feedbackView;
    public FlexboxLayout answerLayout;
    public FlexboxLayout candidateLayout;
    public View backspaceButton;
    public View confirmButton;

    // ── State ──
    public final ArrayList<SentenceScrambleRepository.Item> sentences = new ArrayList<SentenceScrambleRepository.Item>();

    /** 候选区的词列表 */
    public final ArrayList<String> candidateWords = new ArrayList<String>();
    /** 候选词是否已被选中放到答案区 */
    public final ArrayList<Boolean> usedFlags = new ArrayList<Boolean>();
    /** 答案区已填入的词（按顺序） */
    public final ArrayList<String> answerWords = new ArrayList<String>();

    public SentenceScrambleRepository.Item currentItem;

    public int currentIndex;
    public int correctCount;
    /**
     * When true, updateConfirmButton keeps the confirm button disabled even if every slot is
     * filled; showNextQuestion clears it for each new sentence.
     */
    public boolean locked;

    public SoundEffects soundEffects;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The delayed step that is currently queued on mainHandler, or null; onPause and onResume only
     * act when this is set.
     */
    public SentenceScrambleTask pendingRunnable;

    public boolean isMistakeMode = false;
    /**
     * Despite its name, this holds the grade from extra_grade; getUnitKey and getUnitIds use it as
     * the grade part of unit keys.
     */
    public String targetUnitKey = null;
    /**
     * 当前单元编号（extra_unit，-1 表示未指定）。
     * 结算时按此值生成单元 key。
     */
    public int unitIndex = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sentence_scramble);
        ActivityUiHelper.setTitleBar(this, "连词成句");

        this.isMistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        this.targetUnitKey = getIntent().getStringExtra("extra_grade");
        // Read once here so getUnitKey and the result dialog can tell whether this round is a unit
        // round; -1 means no unit, which makes getUnitKey return null.
        this.unitIndex = getIntent().getIntExtra("extra_unit", -1);

        progressBar  = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        hintView     = findViewById(R.id.tv_hint);
        feedbackView = findViewById(R.id.tv_feedback);
        answerLayout = findViewById(R.id.flex_answer);
        candidateLayout = findViewById(R.id.flex_candidates);

        backspaceButton = findViewById(R.id.btn_backspace);
        confirmButton   = findViewById(R.id.btn_confirm);

        // 退格
        backspaceButton.setOnClickListener(new SentenceScrambleClickListener(this, 0));

        // 长按退格
        backspaceButton.setOnLongClickListener(new ActivityLongClickListener(this, 4));

        // 确认
        confirmButton.setOnClickListener(new SentenceScrambleClickListener(this, 1));

        soundEffects = new SoundEffects(this);

        // 加载并构建关卡
        sentences.clear();
        // In mistake mode a focused sentence id takes precedence; the full mistake list is loaded
        // only when that id is missing or does not resolve to an item.
        if (isMistakeMode) {
            String rawId = getIntent().getStringExtra("extra_focus_sentence_id");
            if (!TextUtils.isEmpty(rawId)) {
                SentenceScrambleRepository.Item item = SentenceScrambleRepository.findById(this, rawId);
                if (item != null) {
                    sentences.add(item);
                }
            }
            if (sentences.isEmpty()) {
                // Only records that are non-null and not resolved are loaded, and ids the
                // repository no longer finds are skipped silently.
                List<MistakeRecord> mistakes = MistakeStore.getMistakes(this, "YUWEN", "\u8fde\u8bcd\u6210\u53e5");
                for (MistakeRecord r : mistakes) {
                    if (r != null && !r.resolved) {
                        SentenceScrambleRepository.Item item = SentenceScrambleRepository.findById(this, r.item);
                        if (item != null) {
                            sentences.add(item);
                        }
                    }
                }
            }
        }

        // Also reached in mistake mode when no mistake could be loaded, so an empty mistake book
        // falls back to normal practice.
        if (sentences.isEmpty()) {
            String grade = getIntent().getStringExtra("extra_grade");
            int level = getIntent().getIntExtra("extra_level", 0);
            List<SentenceScrambleRepository.Item> allItems = SentenceScrambleRepository.loadItems(this);
            List<SentenceScrambleRepository.Item> filtered = new ArrayList<SentenceScrambleRepository.Item>();
            // With no grade given, only the first group from groupByGrade is used, because the
            // loop breaks after one pass.
            if (TextUtils.isEmpty(grade)) {
                LinkedHashMap<String, List<SentenceScrambleRepository.Item>> groups = SentenceScrambleRepository.groupByGrade(this);
                for (List<SentenceScrambleRepository.Item> lst : groups.values()) {
                    filtered.addAll(lst);
                    break;
                }
            } else {
                for (SentenceScrambleRepository.Item i : allItems) {
                    if (grade.equals(i.grade)) {
                        filtered.add(i);
                    }
                }
            }

            List<SentenceScrambleRepository.Item> levelItems = new ArrayList<SentenceScrambleRepository.Item>();
            // Levels hold 10 sentences each: for level 2 and 25 filtered items, start is 20 and
            // end is min(30, 25) = 25, so items 20 to 24 are used; a start past the end gives an
            // empty level.
            if (level >= 0) {
                int start = level * 10;
                if (start < filtered.size()) {
                    int end = Math.min(start + 10, filtered.size());
                    levelItems.addAll(filtered.subList(start, end));
                }
            }
            sentences.addAll(levelItems);

            int unit = getIntent().getIntExtra("extra_unit", -1);
            // A unit request replaces the level slice: sentences is cleared, then filled with that
            // unit's group from the grade-filtered list, or left empty if the unit has no group.
            if (unit >= 0) {
                sentences.clear();
                LinkedHashMap<Integer, List<SentenceScrambleRepository.Item>> unitGroups =
                        SentenceScrambleRepository.groupByUnit(filtered);
                List<SentenceScrambleRepository.Item> unitItems = new ArrayList<SentenceScrambleRepository.Item>();
                if (unit >= 0) {
                    List<SentenceScrambleRepository.Item> tempUnit = unitGroups.get(unit);
                    if (tempUnit != null) unitItems.addAll(tempUnit);
                }
                sentences.addAll(unitItems);
            }
        }

        // Every loading path can end empty, for example with an unknown grade or an out-of-range
        // level, so the page closes instead of showing an empty question.
        if (sentences.isEmpty()) {
            Toast.makeText(this, "这里还没有可练习的句子哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The bar's maximum is the sentence count, and showNextQuestion sets progress to
        // currentIndex, so the bar counts the sentences already finished.
        progressBar.setMax(sentences.size());
        currentIndex = 0;
        correctCount = 0;

        showNextQuestion();
    }

    /** 显示当前题；全部做完时记录本轮成绩并弹出结算对话框。 */
    public final void showNextQuestion() {
        // The round ends once currentIndex has moved past the last sentence; the session is
        // recorded before the dialog is built.
        if (currentIndex >= sentences.size()) {
            StudyUtils.recordStudySession(this, "YUWEN", "\u8fde\u8bcd\u6210\u53e5", getUnitKey(), sentences.size(), correctCount);

            if (soundEffects != null) {
                soundEffects.playLevelWin();
            }

            int total = sentences.size();
            String line = "本轮 " + total + " 句，排对 " + correctCount + " 句。";
            SpannableStringBuilder coloredLine = StudyUtils.withStarLine(line, correctCount, total);

            String currentUnit = getUnitKey();
            boolean hasNextUnit  = false;
            // A next unit exists only in a unit round where unitIndex has a successor in
            // getUnitIds: with ids [1, 2, 3], unit 2 gives idx 1 and true, and unit 3 gives idx 2,
            // where 3 < 3 fails, so false.
            if (currentUnit != null) {
                List<Integer> unitIds = getUnitIds();
                int idx = unitIds.indexOf(unitIndex);
                hasNextUnit = (idx >= 0 && idx + 1 < unitIds.size());
            }

            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_check_success);
            dialog.setTitle("练习完成");
            dialog.setMessage(coloredLine);

            if (hasNextUnit) {
                dialog.setPrimaryButton("继续下一单元", new SentenceScrambleTask(this, 0));
            } else {
                dialog.setPrimaryButton("返回", new SentenceScrambleTask(this, 1));
            }
            // The dialog cannot be dismissed without a button, so every exit goes through one of
            // the SentenceScrambleTask actions.
            dialog.cancelable = false;

            if (hasNextUnit) {
                dialog.setSecondaryButton("返回", new SentenceScrambleTask(this, 2));
            }

            String gatedLabel;
            if (currentUnit == null) {
                gatedLabel = "重做本单元";
            } else {
                // The redo label is used when stored mastery for this unit is level 3 or higher;
                // below that, the label invites another attempt for three stars.
                MasteryTracker.MasteryLevel ml = MasteryTracker.getMasteryLevel(this, "YUWEN", "\u8fde\u8bcd\u6210\u53e5", currentUnit);
                gatedLabel = (ml.level >= 3) ? "重做本单元" : "再试一次拿 ★★★";
            }
            dialog.setTertiaryButton(gatedLabel, new SentenceScrambleTask(this, 3));
            dialog.show();
            return;
        }

        // Each new sentence starts unlocked with feedback hidden, so state from the previous
        // answer does not carry over.
        locked = false;
        feedbackView.setVisibility(View.GONE);

        progressBar.setProgress(currentIndex);
        progressText.setText((currentIndex + 1) + " / " + sentences.size());

        currentItem = sentences.get(currentIndex);

        // 提示区
        String hint = currentItem.hint;
        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(currentItem.hint);
        }

        // 准备候选区
        candidateWords.clear();
        candidateWords.addAll(currentItem.words);
        // The candidate order is rotated before usedFlags is built, so flag i and the click index
        // i passed in refreshWordViews both refer to the rotated position.
        ListRotator.rotateInPlace("sentence#" + currentItem.id, candidateWords);
        answerWords.clear();
        usedFlags.clear();
        for (int i = 0; i < candidateWords.size(); i++)
            usedFlags.add(false);

        refreshWordViews();

        // ---- 定位诊断 ----
        List<String> words = currentItem.words;
        // A debug log of the sentence and child view counts, written after the views have been
        // rebuilt.
        Log.d("SentenceScramble", "showQuestion idx=" + currentIndex
                + " words=" + (words == null ? "null" : words.size())
                + " candidates=" + candidateWords.size()
                + " flexAnswerChild=" + answerLayout.getChildCount()
                + " flexCandChild=" + candidateLayout.getChildCount()
                + " candidatesList=" + candidateWords);
    }

    /** 刷新答案区和候选区的词 View；候选区里是亮态、用完了的词变灰并禁用点击。 */
    public final void refreshWordViews() {
        answerLayout.removeAllViews();
        // The answer row always has currentItem.size() cells, and the first answerWords.size() of
        // them are filled: with size 5 and two words chosen, two word cells are followed by three
        // empty 44dp slots.
        for (int i = 0; i < currentItem.size(); i++) {
            // 答案区总有 currentItem.size() 个槽（空 = 待填），
            // 填进去的词显示词本身；空槽留框。
            boolean filled = i < answerWords.size();
            String text = filled ? answerWords.get(i) : "";
            TextView cell = createWordCell(text, true, filled);
            answerLayout.addView(cell);
        }

        candidateLayout.removeAllViews();

        for (int i = 0; i < candidateWords.size(); i++) {
            final boolean used = usedFlags.get(i);

            // The last argument is !used, so a word already moved to the answer is drawn with the
            // faded text color.
            TextView cell = createWordCell(candidateWords.get(i), false, !used);

            if (used) {
                cell.setAlpha(0.25f);
                cell.setClickable(false);
            } else {
                // The candidate's index is passed to the listener, which ties a click to
                // candidateWords and usedFlags by position rather than by word text, so repeated
                // words stay distinct.
                cell.setOnClickListener(new ScreenClickListener(this, i, 13));
            }

            candidateLayout.addView(cell);
        }

        updateConfirmButton();
    }

    /** 确认按钮：未锁定且填满才亮，否则灰掉。*/
    public final void updateConfirmButton() {
        if (confirmButton == null) return;
        // Confirmation needs the sentence loaded, the page unlocked and exactly as many answer
        // words as the item's size.
        boolean canConfirm = !locked && currentItem != null
                && answerWords.size() == currentItem.size();
        confirmButton.setEnabled(canConfirm);
        confirmButton.setClickable(canConfirm);
        confirmButton.setAlpha(canConfirm ? 1.0f : 0.45f);
    }

    /** dp 转 px */
    public final int dpToPx(int dp) {
        // The result is truncated, not rounded: at density 2.75, 9dp gives 24.75 and becomes 24px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /** 生成一个词块；isUsed 为 false 时文字变淡，答案区里则显示为空槽。 */
    public final TextView createWordCell(String text, boolean isInAnswer, boolean isUsed) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.setTypeface(Typeface.SERIF, Typeface.BOLD);
        // Both colors share the same RGB value; the second has alpha 0x33 instead of 0xFF, which
        // gives the faded look.
        tv.setTextColor(isUsed ? 0xFF3A342A : 0x333A342A);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        int padH = dpToPx(12), padV = dpToPx(9);
        tv.setPadding(padH, padV, padH, padV);
        tv.setBackgroundResource(R.drawable.bg_poetry_char_cell);

        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = dpToPx(4);
        lp.setMargins(margin, margin, margin, margin);
        tv.setLayoutParams(lp);

        if (isInAnswer) {
            tv.setMinWidth(dpToPx(44));
        }
        // 答案区空槽：固定 44dp 的空框，作为「这里要填词」的引导
        if (isInAnswer && !isUsed) {
            // The layout params are changed after setLayoutParams, so they are set again to apply
            // the fixed 44dp square and the empty-slot background.
            lp.width  = dpToPx(44);
            lp.height = dpToPx(44);
            tv.setLayoutParams(lp);
            tv.setBackgroundResource(R.drawable.bg_quiz_slot_empty);
        }
        return tv;
    }

    /**
     * Removes the queued advance and forgets it, unlike onPause, which keeps the reference so that
     * onResume can post it again.
     */
    public final void cancelPendingAdvance() {
        SentenceScrambleTask pending = pendingRunnable;
        if (pending != null) {
            mainHandler.removeCallbacks(pending);
            pendingRunnable = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A pending advance is deferred, not dropped, when the page is paused: onResume posts it
        // again.
        if (pendingRunnable != null) mainHandler.removeCallbacks(pendingRunnable);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An advance held back by onPause is queued again.
        if (pendingRunnable != null) mainHandler.postDelayed(pendingRunnable, 1000);
    }

    @Override
    public final void onDestroy() {
        // The advance is cancelled before the sound effects are released, so no queued step runs
        // against a destroyed page.
        cancelPendingAdvance();
        ToastHelper.dismissForActivity(this);
        if (soundEffects != null) {
            soundEffects.release();
        }
        super.onDestroy();
    }

    /** 单元 mastery key "{grade}.{单元}"；错题模式或未指定单元时返回 null。 */
    public final String getUnitKey() {
        // Returns null in mistake mode or when no unit was given; the result dialog uses that null
        // to skip the next-unit check and to show the redo label.
        if (isMistakeMode || unitIndex < 0) return null;
        return StudyUtils.joinWithDot(targetUnitKey, SentenceScrambleRepository.unitLabel(unitIndex));
    }

    /** 按 targetUnitKey（年级）取该年级下的有序单元 id 列表；找不到该年级时取第一个年级。 */
    public final ArrayList<Integer> getUnitIds() {
        LinkedHashMap<String, List<SentenceScrambleRepository.Item>> groups = SentenceScrambleRepository.groupByGrade(this);
        List<SentenceScrambleRepository.Item> items = (targetUnitKey == null)
                ? null : groups.get(targetUnitKey);
        // An unknown or null grade falls back to the first grade group; when there are no groups
        // at all, the list stays empty.
        if (items == null && !groups.isEmpty())
            items = groups.values().iterator().next();
        ArrayList<SentenceScrambleRepository.Item> safeItems = new ArrayList<SentenceScrambleRepository.Item>();
        if (items != null) safeItems.addAll(items);
        LinkedHashMap<Integer, List<SentenceScrambleRepository.Item>> units = SentenceScrambleRepository.groupByUnit(safeItems);
        // The ids keep the order of groupByUnit, and showNextQuestion relies on that order to find
        // the unit that follows unitIndex.
        return new ArrayList<Integer>(units.keySet());
    }
}
