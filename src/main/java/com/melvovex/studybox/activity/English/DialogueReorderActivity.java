/*
 * Runs a dialogue-reordering exercise. For each dialogue, its English lines appear as candidates
 * in a fixed shuffled order, and the learner taps them to build a numbered sequence above.
 * onCreate loads the session's dialogues, either from mistake records or from one page of a
 * filtered group, and closes with a toast when none are found. startSession resets the counters.
 * showNextDialogue then either prepares the dialogue at position or, once past the end, records
 * the session and shows a result dialog. turnTexts, shuffledOrder and selectedOrder are shared
 * state: the last two hold indices into turnTexts, and renderLines redraws both areas from them
 * after every change.
 */
package com.melvovex.studybox.activity.English;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import app.click.ClickHandler;
import app.click.DialogueReorderClickListener;
import app.click.DialogueReorderRunnable;
import app.listeners.MultiActionClickListener;
import app.stats.StudyUtils;
import app.quiz2.SoundEffects;
import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;
import app.ui.PaperResultDialog;
import com.melvovex.studybox.repository.EnglishDialogueQuizRepository;
import com.melvovex.studybox.repository.EnglishDialogueRepository;
import com.melvovex.studybox.repository.EnglishDialogueRepository.Dialogue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * 英语 · 对话排序练习：依次点击句子还原对话顺序。
 * 练习模式按单元每次取 5 段对话；错题本模式练习记录下的错题。
 */
public class DialogueReorderActivity extends AppCompatActivity {

    /**
     * Dialogues for this session; position indexes into it, and total is its size.
     */
    public final ArrayList<Dialogue> dialogues = new ArrayList<>();
    public final ArrayList<String>   turnTexts  = new ArrayList<>();   // 按原始顺序排列的句子
    public final ArrayList<Integer>  shuffledOrder = new ArrayList<>(); // 打乱后的原始下标

    /**
     * True when practising recorded mistakes instead of a group page. This changes how dialogues
     * are loaded, the title recorded at the end, and the end-of-session buttons.
     */
    public boolean mistakeMode;
    public String  focusKey;
    /**
     * The page number passed to pageOf. It is also compared with the "unit_total" extra to decide
     * whether a next group exists.
     */
    public int unitIndex = 0;

    public String groupTitle = "常见对话";
    /**
     * All four counters are reset by startSession. total and perfectCount are passed to
     * recordStudySession at the end, and score is shown in the result message.
     */
    public int position = 0, total = 0, perfectCount = 0, score = 0;

    public Dialogue currentDialogue;

    /**
     * Indices into turnTexts in the order they were tapped. An index found here is left out of the
     * candidate area.
     */
    public final ArrayList<Integer> selectedOrder = new ArrayList<>(); // 学生选择的顺序

    public ProgressBar progressBar;
    public TextView    progressText, scoreText, infoText, hintText, feedbackText;
    public LinearLayout selectedLayout, candidateLayout;

    public SoundEffects audioPlayer;

    /**
     * Cleared each time a new dialogue is shown.
     */
    public boolean roundDone = false;

    /**
     * Bound to the main looper. onDestroy clears everything queued on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_reorder);
        ActivityUiHelper.setTitleBar(this, "对话排序");

        mistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        focusKey    = getIntent().getStringExtra("extra_focus");
        unitIndex   = getIntent().getIntExtra("unit_index", 0);
        groupTitle  = getIntent().getStringExtra("extra_group_title");
        String groupKey = getIntent().getStringExtra("extra_group_key");
        // The title falls back in order: the "extra_group_title" extra, then describeKey applied
        // to the group key, then the default "常见对话".
        if (TextUtils.isEmpty(groupTitle)) groupTitle = EnglishDialogueQuizRepository.describeKey(this, groupKey);
        if (TextUtils.isEmpty(groupTitle)) groupTitle = "常见对话";

        audioPlayer = new SoundEffects(this);

        progressBar   = findViewById(R.id.progress_bar);
        progressText  = findViewById(R.id.tv_progress);
        scoreText     = findViewById(R.id.tv_score);
        infoText      = findViewById(R.id.tv_dialogue_info);
        hintText      = findViewById(R.id.tv_dialogue_hint);
        feedbackText  = findViewById(R.id.tv_feedback);
        selectedLayout = findViewById(R.id.layout_selected_lines);
        candidateLayout = findViewById(R.id.layout_candidates);

        // The reset button's listener receives the activity and the value 0.
        findViewById(R.id.btn_reset).setOnClickListener(new DialogueReorderClickListener(this, 0));

        dialogues.clear();
        // In mistake mode, a single focus key takes the place of all recorded mistakes. Records
        // with a null item are skipped, and keys that findDialogue cannot resolve are dropped.
        if (mistakeMode) {
            ArrayList<String> fks = new ArrayList<>();
            if (!TextUtils.isEmpty(focusKey)) fks.add(focusKey);
            else for (MistakeRecord r : MistakeStore.getMistakes(this, "ENGLISH", EnglishDialogueQuizActivity.modeTitle(6))) {
                if (r.item != null) fks.add(r.item);
            }
            for (String fk : fks) {
                Dialogue dl = EnglishDialogueQuizRepository.findDialogue(this, fk);
                if (dl != null) dialogues.add(dl);
            }
        } else {
            ArrayList<Dialogue> filtered = EnglishDialogueQuizRepository.filterDialogues(this, 4, groupKey);
            // Takes page unitIndex, with a page size of 5, from the dialogues that filterDialogues
            // returns for mode value 4 and the group key.
            dialogues.addAll(EnglishDialogueQuizRepository.pageOf(filtered, unitIndex, 5));
        }
        // Leaves when nothing is left to practise. The return stops startSession from running on
        // an activity that is already finishing.
        if (dialogues.isEmpty()) {
            Toast.makeText(this, "这里还没有可练习的对话哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startSession();
    }

    @Override
    public final void onDestroy() {
        // Passing null removes every pending callback and message, so nothing queued runs after
        // the activity is destroyed; the sound player is released after that.
        mainHandler.removeCallbacksAndMessages(null);
        if (audioPlayer != null) audioPlayer.release();
        super.onDestroy();
    }

    /* ===== 会话流程 ===== */

    public final void startSession() {
        position = 0; perfectCount = 0; score = 0;
        total = dialogues.size();
        scoreText.setText("· 0 分");
        progressBar.setMax(total);
        // The confirm button's listener is attached once per session, with the value 1.
        findViewById(R.id.btn_confirm).setOnClickListener(new DialogueReorderClickListener(this, 1));
        showNextDialogue();
    }

    public final void showNextDialogue() {
        // Past the last dialogue, the session ends. Mistake mode records a null round title
        // instead of the group title.
        if (position >= total) {
            String roundTitle = mistakeMode ? null : groupTitle;
            StudyUtils.recordStudySession(this, "ENGLISH", EnglishDialogueQuizActivity.modeTitle(6),
                    roundTitle, total, perfectCount);
            audioPlayer.playLevelWin();
            // A next group exists only outside mistake mode and when another page follows. For
            // example, unitIndex 1 with unit_total 3 gives true, and unitIndex 2 gives false. A
            // missing unit_total counts as 0, which always gives false.
            boolean hasNextGroup = !mistakeMode && unitIndex >= 0
                    && unitIndex + 1 < getIntent().getIntExtra("unit_total", 0);
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_check_success);
            dialog.setTitle("对话排序完成");
            dialog.setMessage("本次得分：" + score + " 分！");
            dialog.setPrimaryButton(hasNextGroup ? "继续下一关" : "返回",
                    hasNextGroup ? new DialogueReorderRunnable(this, 2) : new DialogueReorderRunnable(this, 3));
            dialog.cancelable = false;
            if (hasNextGroup) {
                dialog.setSecondaryButton("返回", new DialogueReorderRunnable(this, 4));
            }
            // Both labels lead to the same retry action. The label offers three stars unless this
            // is mistake mode or the group's mastery level is already 3 or higher.
            boolean canRetry = mistakeMode || MasteryTracker.getMasteryLevel(this, "ENGLISH",
                    EnglishDialogueQuizActivity.modeTitle(6), groupTitle).level >= 3;
            dialog.setTertiaryButton(canRetry ? "重做本关" : "再试一次拿 ★★★",
                    new DialogueReorderRunnable(this, 5));
            dialog.show();
            return;
        }
        // The text is 1-based and the bar 0-based: on the first of 5 dialogues they show "1 / 5"
        // and 0 of 5.
        progressText.setText((position + 1) + " / " + total);
        progressBar.setProgress(position);
        roundDone = false;
        feedbackText.setText("");

        selectedOrder.clear();
        currentDialogue = dialogues.get(position);

        // 取出本段对话的句子，并按标题固定地打乱候选顺序
        turnTexts.clear();
        // Only non-null turns with non-empty English text are kept, so every index in
        // shuffledOrder and selectedOrder refers to this filtered list, not to the original turns
        // list.
        if (currentDialogue.turns != null) {
            for (EnglishDialogueRepository.Turn t : currentDialogue.turns) {
                if (t != null && !TextUtils.isEmpty(t.en)) {
                    turnTexts.add(t.en);
                }
            }
        }
        shuffledOrder.clear();
        for(int i=0; i<turnTexts.size(); i++) {
            shuffledOrder.add(i);
        }
        // The seed comes from the title's hash, so the same title always gives the same candidate
        // order. A null title seeds 0.
        Random rnd = new Random(Math.abs(currentDialogue.title == null ? 0 : currentDialogue.title.hashCode()));
        Collections.shuffle(shuffledOrder, rnd);

        infoText.setText("《" + currentDialogue.title + "》");
        // The scene name is shown as a hint only when it is present; otherwise the hint view is
        // removed from the layout.
        if (TextUtils.isEmpty(currentDialogue.sceneName)) {
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(currentDialogue.sceneName);
        }

        renderLines();
    }

    /**
     * Both areas are rebuilt from scratch on every call, so the views always match selectedOrder,
     * with no update done in place.
     */
    public final void renderLines() {
        selectedLayout.removeAllViews();
        // An empty selection shows a single centred prompt instead of numbered lines.
        if (selectedOrder.isEmpty()) {
            TextView hint = new TextView(this);
            hint.setText("请依次点击下方句子进行排序");
            hint.setTextColor(0xFFA79E8C);
            hint.setTextSize(14f);
            hint.setTypeface(Typeface.SERIF);
            hint.setGravity(Gravity.CENTER);
            selectedLayout.addView(hint);
        } else {
            for (int i = 0; i < selectedOrder.size(); i++) {
                int originalIndex = selectedOrder.get(i);
                final int selectedIndex = i; // 当前在选择栏的顺序
                TextView line = new TextView(this);
                // Shows the tap position starting at 1 and the sentence picked from the original
                // index, for example "2. How are you?".
                line.setText((i + 1) + ". " + turnTexts.get(originalIndex));
                line.setTextSize(16f);
                line.setTextColor(0xFF9A7B3E);
                line.setTypeface(Typeface.SERIF);
                line.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
                line.setGravity(Gravity.CENTER_VERTICAL);
                line.setClickable(true);
                line.setFocusable(true);
                // Tapping a selected line passes that line's position in the selection, not its
                // original index.
                line.setOnClickListener(new ClickHandler(this, selectedIndex, 2));
                selectedLayout.addView(line);
            }
        }

        candidateLayout.removeAllViews();
        // Candidates follow the fixed shuffled order and skip anything already selected, so each
        // sentence appears in exactly one of the two areas.
        for(final Integer originalIndex : shuffledOrder) {
            if (selectedOrder.contains(originalIndex)) continue;
            
            TextView line = new TextView(this);
            line.setText(turnTexts.get(originalIndex));
            line.setTextSize(16f);
            line.setTextColor(0xFF2E2A24);
            line.setTypeface(Typeface.SERIF);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
            line.setBackgroundResource(R.drawable.bg_poetry_option);
            line.setClickable(true);
            line.setFocusable(true);
            
            // Each candidate fills the width and gets 6dp of space above and below.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, dpToPx(6), 0, dpToPx(6));
            line.setLayoutParams(lp);
            
            // The candidate's listener receives its original index into turnTexts.
            line.setOnClickListener(new MultiActionClickListener(6, this, originalIndex));
            
            candidateLayout.addView(line);
        }
    }



    public final int dpToPx(int dp) {
        // Rounds by adding 0.5 and truncating. For example, 14dp at density 2.625 is 36.75, plus
        // 0.5 gives 37.25, which becomes 37.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

}
