/*
 * Runs a multiple-choice pinyin quiz over a group of Chinese characters. Each character is shown
 * in a grid view with its icon and words, alongside four pinyin options. The list comes either
 * from a book volume page chosen by the intent's group_index and book_type, or, in mistake mode,
 * from one focused character or from the stored mistake ids. showQuestion(index) drives the flow:
 * within the list it fills the screen and the options, and past the end it records the session,
 * marks the level done outside mistake mode, and shows the result dialog.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.view.TianZiGeView;

import app.quiz2.GameLevelStore;
import app.quiz2.SoundEffects;
import app.callback.HanziExamTask;
import app.callback.TextExtractor;
import app.ui.PaperResultDialog;
import app.listeners.ActionClickListener;
import app.listeners.RecordComparator;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;
import app.util.ListRotator;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class HanziExamActivity extends AppCompatActivity {

    public static final int START_INDEX;

    static {
        START_INDEX = 0;
    }

    public TianZiGeView tianZiGeView;
    public TextView iconText, wordsText, pinyinResultText;
    /**
     * Four answer buttons; showQuestion fills the first four options into them.
     */
    public Button[] optionButtons = new Button[4];
    public ProgressBar progressBar;

    /**
     * hanziList holds the questions in order; currentIndex and currentHanzi track the one on
     * screen.
     */
    public ArrayList<HanziRepository.HanziChar> hanziList;
    public HanziRepository.HanziChar currentHanzi;
    public int currentIndex = 0;
    /**
     * score goes, together with the list size, into the session record and the star line at the
     * end.
     */
    public int score = 0;

    public SoundEffects soundEffects;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi_exam);
        ActivityUiHelper.setTitleBar(this, "生字练习");

        tianZiGeView = findViewById(R.id.view_tian_zi_ge);
        pinyinResultText = findViewById(R.id.tv_pinyin_result);
        iconText = findViewById(R.id.tv_icon);
        wordsText = findViewById(R.id.tv_words);
        progressBar = findViewById(R.id.progress_bar);

        optionButtons[0] = findViewById(R.id.btn_opt_1);
        optionButtons[1] = findViewById(R.id.btn_opt_2);
        optionButtons[2] = findViewById(R.id.btn_opt_3);
        optionButtons[3] = findViewById(R.id.btn_opt_4);

        for (Button btn : optionButtons)
            btn.setOnClickListener(new ActionClickListener(this, 24));

        int group_index = getIntent().getIntExtra("group_index", 0);
        boolean isMistakeMode = getIntent().getBooleanExtra("is_mistake_mode", false);
        int book_type = getIntent().getIntExtra("book_type", 0);

        if (isMistakeMode) {
            hanziList = new ArrayList<>();
            int focusId = getIntent().getIntExtra("focus_hanzi_id", -1);
            // A positive focus_hanzi_id limits the quiz to that one character. If it is absent or
            // not found, every distinct stored mistake id is loaded instead, and ids with no
            // matching character are skipped.
            if (focusId > 0) {
                HanziRepository.HanziChar target = HanziRepository.findHanziById(focusId);
                if (target != null)
                    hanziList.add(target);
            }
            if (hanziList.isEmpty()) {
                HashSet<String> wrongIds = MistakeStore.getDistinctItems(
                        this, "生字大闯关");
                for (String idStr : wrongIds) {
                    // Each stored item is parsed as a decimal id; an item that is not numeric
                    // throws NumberFormatException.
                    int id = Integer.parseInt(idStr);
                    HanziRepository.HanziChar h = HanziRepository.findHanziById(id);
                    if (h != null) {
                        hanziList.add(h);
                    }
                }
            }
            if (hanziList.isEmpty()) {
                Toast.makeText(this, "太棒了，目前没有错题！", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Collections.sort(hanziList, new RecordComparator(5));
        } else {
            HanziRepository.loadVolume(this, book_type);
            hanziList = HanziRepository.getPage(group_index);
        }

        // Covers a page lookup outside mistake mode that returns null or an empty group; either
        // case ends the activity.
        if (hanziList == null || hanziList.isEmpty()) {
            Toast.makeText(this, "数据加载错误 (组号:" + group_index + ")", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        progressBar.setMax(hanziList.size());

        soundEffects = new SoundEffects(this);
        showQuestion(0);
    }

    public final void showQuestion(int index) {
        // Past the last index the session is recorded under groupStorageKey(), which is null in
        // mistake mode.
        if (index >= hanziList.size()) {
            int totalSum = hanziList == null ? 0 : hanziList.size();
            StudyUtils.recordStudySession(this, "YUWEN", "生字大闯关",
                    groupStorageKey(), totalSum, score);

            soundEffects.playLevelWin();

            boolean isMistakeMode = getIntent().getBooleanExtra("is_mistake_mode", false);
            if (!isMistakeMode) {
                // Completion is stored per book under a prefix; for example, book_type 2 gives
                // "hanzi_book_2_" together with the group index.
                String pre = "hanzi_book_" + getIntent().getIntExtra("book_type", 0) + "_";
                GameLevelStore.markLevelDone(this, getIntent().getIntExtra("group_index", 0), pre);
            }

            // Continuing is offered only outside mistake mode and only when the next group's page
            // has characters; after group 3, for example, page 4 is checked.
            boolean hasMore = groupStorageKey() != null
                    && !HanziRepository.getPage(getIntent().getIntExtra("group_index", 0) + 1).isEmpty();
            PaperResultDialog dlg = new PaperResultDialog(this);
            dlg.setBadgeResource(R.drawable.ic_check_success);
            dlg.setTitle("闯关成功");
            dlg.setMessage(StudyUtils.withStarLine(
                    "太棒了，你掌握了这组生字！", score, totalSum));
            dlg.setPrimaryButton(hasMore ? "继续下一组" : "返回", hasMore
                    ? new HanziExamTask(this, 0)
                    : new HanziExamTask(this, 1));
            dlg.cancelable = false;
            if (hasMore)
                dlg.setSecondaryButton("返回", new HanziExamTask(this, 2));
            String gk = groupStorageKey();
            // Mistake mode counts as 3 stars, so its third button always reads "重做本组"; otherwise
            // the stored mastery level picks the label.
            int estars = gk == null ? 3
                    : MasteryTracker.getMasteryLevel(this, "YUWEN", "生字大闯关", gk).level;
            dlg.setTertiaryButton(estars >= 3 ? "重做本组" : "再试一次拿 ★★★",
                    new HanziExamTask(this, 3));
            dlg.show();
            return;
        }

        currentIndex = index;
        currentHanzi = hanziList.get(index);

        TextView progressText = findViewById(R.id.progressText);
        // The counter shows how many questions have been passed, so the first question reads "0 /
        // n" and the bar starts empty.
        progressText.setText(index + " / " + hanziList.size());
        progressBar.setProgress(index);
        tianZiGeView.setHanzi(currentHanzi.text);
        iconText.setText(currentHanzi.icon);
        wordsText.setText(currentHanzi.words);

        pinyinResultText.setText("");
        pinyinResultText.setTextColor(getResources().getColor(R.color.btn_blue));

        String correct = currentHanzi.pinyin;

        // Options come from the current list. When it has fewer than four entries, as in
        // single-character mistake mode, the current group_index page is added as well, which may
        // repeat entries.
        ArrayList<HanziRepository.HanziChar> candidates = new ArrayList<>();
        if (hanziList != null)
            candidates.addAll(hanziList);
        if (candidates.size() < 4) {
            int groupIndex = getIntent().getIntExtra("group_index", 0);
            candidates.addAll(HanziRepository.getPage(groupIndex));
        }

        // With fewer than four candidates, or fewer than four distinct non-empty pinyin below, the
        // method returns before touching the buttons, so they keep their earlier text and state.
        if (candidates.size() < 4)
            return;

        ArrayList<HanziRepository.HanziChar> distractors = ListRotator.pickAlternatives(
                candidates, currentHanzi, hanziKey(currentHanzi),
                new TextExtractor(1));

        // The correct pinyin goes first, then distinct distractor pinyin, then other candidates in
        // list order until four exist. Repeats are skipped, so no two buttons show the same
        // reading.
        ArrayList<String> options = new ArrayList<>();
        options.add(correct);
        for (HanziRepository.HanziChar d : distractors) {
            if (d.pinyin != null && !d.pinyin.isEmpty()
                    && !options.contains(d.pinyin))
                options.add(d.pinyin);
        }
        for (int i = 0; i < candidates.size() && options.size() < 4; i++) {
            String p = candidates.get(i).pinyin;
            if (p != null && !p.isEmpty() && !options.contains(p))
                options.add(p);
        }

        if (options.size() < 4)
            return;

        // The list is reordered in place using the character's key, and only its first four
        // entries reach the buttons.
        ListRotator.rotateInPlace(hanziKey(currentHanzi), options);

        // Each button is reset to the default card background with no tint and is enabled,
        // replacing any tint or disabled state set since the previous question.
        for (int i = 0; i < 4; i++) {
            optionButtons[i].setText(options.get(i));
            optionButtons[i].setBackgroundTintList(null);
            optionButtons[i].setBackgroundResource(R.drawable.bg_option_card);
            optionButtons[i].setEnabled(true);
        }
    }

    /**
     * 本组的存储键；错题模式下为 null。
     */
    public final String groupStorageKey() {
        if (getIntent().getBooleanExtra("is_mistake_mode", false)) return null;
        return StudyUtils.groupLabel(getIntent().getIntExtra("group_index", 0));
    }

    /**
     * Prefers the numeric id, so id 12 gives "hanzi#12". Without a positive id it falls back to
     * the text, and to an empty string when the text or the character is null.
     */
    public final String hanziKey(HanziRepository.HanziChar h) {
        if (h == null) return "";
        if (h.id > 0) return "hanzi#" + h.id;
        return h.text == null ? "" : h.text;
    }

    @Override
    public final void onDestroy() {
        // Pending toasts for this activity are dismissed and sound resources are released before
        // the superclass teardown.
        ToastHelper.dismissForActivity(this);
        if (soundEffects != null) soundEffects.release();
        super.onDestroy();
    }
}
