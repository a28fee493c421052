/*
 * Checks the English dialogue practice flows reached from the English menu: a multiple-choice
 * round, a line-reordering round, how each other quiz mode builds its question, the group picker,
 * and the repository helpers the quizzes use. A wrong answer is recorded in MistakeStore under
 * ENGLISH and the mode's title, and the unit screen's mistake card reopens only those items, which
 * a right answer then clears. Between questions the tests advance the main looper six seconds so
 * the next question or the result dialog appears. Scores are ten points per correct answer.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.EnglishDialogueQuizRepository;
import com.melvovex.studybox.repository.EnglishDialogueRepository;
import com.melvovex.studybox.repository.GroupCard;

import app.quiz2.StudyStats;
import app.study.MistakeStore;
import menu.EnglishMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EnglishDialogueQuizActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    /**
     * Six seconds of main looper time is enough to pass the pause before the next question or the
     * result dialog.
     */
    private static void next() {
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    }

    /** Menu → practice → the practice mode button → its unit screen. */
    private static EnglishDialogueQuizUnitActivity units(int modeButton) {
        EnglishDialoguePracticeActivity p = Robolectric.buildActivity(EnglishDialoguePracticeActivity.class,
                EnglishHost.fromMenu(R.id.btn_dialogue_practice)).setup().get();
        p.findViewById(modeButton).performClick();
        return Robolectric.buildActivity(EnglishDialogueQuizUnitActivity.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the unit row at position and returns the intent it started, from which the caller
     * builds the quiz.
     */
    private static Intent openUnit(EnglishDialogueQuizUnitActivity u, int position) {
        EnglishHost.row((RecyclerView) u.findViewById(R.id.recycler_units), position).itemView.performClick();
        return shadowOf(u).getNextStartedActivity();
    }

    /**
     * Builds a quiz straight from extras, skipping the menu: extra_mode picks the mode number and
     * extra_group_key the group, in keys of the form tz|g|三年级下册.
     */
    private static EnglishDialogueQuizActivity quiz(int mode, String key) {
        return Robolectric.buildActivity(EnglishDialogueQuizActivity.class, new Intent()
                .putExtra("extra_mode", mode).putExtra("extra_group_key", key)).setup().get();
    }

    @Test
    public void practiceRoundRecordsMistakeAndStatsThenMistakeCardReviewsIt() {
        EnglishDialogueQuizUnitActivity u = units(R.id.btn_mode_0);
        assertEquals("通用版 · 三年级上册", u.groupTitle);
        EnglishDialogueQuizActivity q = Robolectric.buildActivity(EnglishDialogueQuizActivity.class,
                openUnit(u, 0)).setup().get();
        // The first unit gives eight questions, so the round below answers question one right,
        // question two wrong and the last six right.
        assertEquals(8, q.questionTotal);
        // Mode 0 asks for the Chinese of the current line, so the correct button's text is its
        // cn().
        assertEquals(q.currentLine.cn(), q.optionButtons[q.correctIndex].getText().toString());

        q.optionButtons[q.correctIndex].performClick();
        next();
        // Read after next(), so this is the second question's line; the wrong pick stores it as
        // the item of the mode 0 mistake list.
        String missed = q.currentLine.en();
        // (correctIndex + 1) % 4 always picks another of the four buttons, wrapping 3 to 0.
        q.optionButtons[(q.correctIndex + 1) % 4].performClick();
        assertEquals(missed, MistakeStore.getMistakes(q, "ENGLISH",
                EnglishDialogueQuizActivity.modeTitle(0)).get(0).item);
        next();
        for (int i = 2; i < 8; i++) {
            q.optionButtons[q.correctIndex].performClick();
            next();
        }
        Dialog result = ShadowDialog.getLatestDialog();
        // Seven of eight right at ten points each gives 70.
        assertEquals("本次得分：70 分！", ((TextView) result.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("返回", ((TextView) result.findViewById(R.id.btn_primary)).getText().toString());
        // StudyStats adds this round into correct_total and questions_total, 7 and 8.
        assertEquals(7, StudyStats.prefs(q).getInt("correct_total", 0));
        assertEquals(8, StudyStats.prefs(q).getInt("questions_total", 0));

        u.findViewById(R.id.card_mistake).performClick();
        EnglishDialogueQuizActivity review = Robolectric.buildActivity(EnglishDialogueQuizActivity.class,
                shadowOf(u).getNextStartedActivity()).setup().get();
        // The mistake card opens a review holding only the one missed line; answering it right
        // empties the mode 0 mistake list.
        assertEquals(1, review.questionTotal);
        review.optionButtons[review.correctIndex].performClick();
        assertTrue(MistakeStore.getMistakes(review, "ENGLISH", EnglishDialogueQuizActivity.modeTitle(0)).isEmpty());
    }

    /**
     * Clicks candidate lines in turnTexts order, or with the first two swapped: order.add(0,
     * order.remove(1)) moves the second line to the front, so A, B, C becomes B, A, C, which needs
     * at least two lines. Each line is matched by text against the candidates present at that
     * moment.
     */
    private static void pickInOrder(DialogueReorderActivity r, boolean swapFirstTwo) {
        ArrayList<String> order = new ArrayList<>(r.turnTexts);
        if (swapFirstTwo) order.add(0, order.remove(1));
        for (String line : order) {
            LinearLayout candidates = r.candidateLayout;
            for (int i = 0; i < candidates.getChildCount(); i++) {
                TextView v = (TextView) candidates.getChildAt(i);
                if (v.getText().toString().equals(line)) {
                    v.performClick();
                    break;
                }
            }
        }
    }

    @Test
    public void reorderPutsLinesInOrderRecordsAWrongOrderAndReviewsIt() {
        EnglishDialogueQuizUnitActivity u = units(R.id.btn_mode_6);
        DialogueReorderActivity r = Robolectric.buildActivity(DialogueReorderActivity.class, openUnit(u, 0))
                .setup().get();
        // This unit has two dialogues; confirming with nothing picked scores nothing.
        assertEquals(2, r.total);
        r.findViewById(R.id.btn_confirm).performClick();
        assertEquals(0, r.score);
        pickInOrder(r, false);
        r.findViewById(R.id.btn_confirm).performClick();
        // A correct order scores 10.
        assertEquals(10, r.score);
        next();
        // Read before the wrong answer, because a reorder mistake is stored with the dialogue
        // title as its question.
        String title = r.currentDialogue.title;
        pickInOrder(r, true);
        r.findViewById(R.id.btn_confirm).performClick();
        assertEquals(title, MistakeStore.getMistakes(r, "ENGLISH",
                EnglishDialogueQuizActivity.modeTitle(6)).get(0).question);
        next();
        // One of two dialogues right gives 10.
        assertEquals("本次得分：10 分！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());

        u.findViewById(R.id.card_mistake).performClick();
        DialogueReorderActivity review = Robolectric.buildActivity(DialogueReorderActivity.class,
                shadowOf(u).getNextStartedActivity()).setup().get();
        // The review opens on the mistaken dialogue, and putting it in order empties the mode 6
        // mistake list.
        assertEquals(title, review.currentDialogue.title);
        pickInOrder(review, false);
        review.findViewById(R.id.btn_confirm).performClick();
        assertTrue(MistakeStore.getMistakes(review, "ENGLISH", EnglishDialogueQuizActivity.modeTitle(6)).isEmpty());
    }

    @Test
    public void eachModeBuildsItsQuestionFromTheRightLines() {
        String key = "tz|g|三年级下册";
        EnglishDialogueQuizActivity cnToEn = quiz(1, key);
        assertEquals(cnToEn.currentLine.cn(), cnToEn.questionText.getText().toString());
        assertEquals(cnToEn.currentLine.en(), cnToEn.correctAnswer);

        EnglishDialogueQuizActivity listenCn = quiz(3, key);
        assertEquals(View.VISIBLE, listenCn.listenBigButton.getVisibility());
        assertEquals(listenCn.currentLine.cn(), listenCn.correctAnswer);

        EnglishDialogueQuizActivity gap = quiz(4, key);
        // Runs of whitespace are collapsed to single spaces before comparing, so the check does
        // not depend on how the blank is spaced; the blanked word would becomes the answer.
        assertEquals("What ____ you like?", gap.questionText.getText().toString().replaceAll("\\s+", " "));
        assertEquals("would", gap.correctAnswer);

        EnglishDialogueQuizActivity nextLine = quiz(5, key);
        // Mode 5 answers with the line after the current one, and mode 8 with the one before.
        assertEquals(nextLine.nextLine.en(), nextLine.correctAnswer);

        EnglishDialogueQuizActivity previous = quiz(8, key);
        assertEquals(previous.prevLine.en(), previous.correctAnswer);

        EnglishDialogueQuizActivity middle = quiz(9, key);
        assertEquals(View.VISIBLE, middle.stemTripleLayout.getVisibility());
        // Mode 9 shows three lines and asks for the middle one.
        assertEquals(middle.currentTriple.mid.en(), middle.correctAnswer);

        EnglishDialogueQuizActivity judge = quiz(10, key);
        // Mode 10 is a right-or-wrong judgment: the answer text follows answerCorrect, and the
        // third option button is hidden.
        assertEquals(judge.answerCorrect ? "正确" : "错误", judge.correctAnswer);
        assertEquals(View.GONE, judge.optionButtons[2].getVisibility());
        // Answering every question right must give 10 times questionTotal, whatever that total is.
        for (int i = 0; i < judge.questionTotal; i++) {
            judge.optionButtons[judge.correctIndex].performClick();
            next();
        }
        assertEquals("本次得分：" + 10 * judge.questionTotal + " 分！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());

        EnglishDialogueQuizUnitActivity sceneUnits = units(R.id.btn_mode_7);
        EnglishDialogueQuizActivity scene = Robolectric.buildActivity(EnglishDialogueQuizActivity.class,
                openUnit(sceneUnits, 1)).setup().get();
        // With the mode 7 button the second unit's answer is the scene label 吃饭点餐.
        assertEquals("吃饭点餐", scene.correctAnswer);

        // Mode 6 uses bubble buttons: lines are clicked in turnTexts order, and buttons already
        // hidden are skipped, so a repeated line picks the next visible bubble.
        EnglishDialogueQuizActivity bubbles = quiz(6, key);
        for (String line : bubbles.turnTexts) {
            for (Button b : bubbles.bubbleButtons) {
                if (b.getText().toString().equals(line) && b.getVisibility() == View.VISIBLE) {
                    b.performClick();
                    break;
                }
            }
        }
        bubbles.confirmButton.performClick();
        // Bubbles confirmed in the right order score 10.
        assertEquals(10, bubbles.score);
    }

    @Test
    public void dialoguePickerChoosesASceneForPractice() {
        // GroupPicker opens the dialogue group chooser in scene mode, which offers three cards.
        EnglishMenuActivity menu = GroupPicker.menu();
        RecyclerView cards = GroupPicker.open(menu, R.id.btn_dialogue_group, R.id.btn_mode_scene);
        assertEquals(3, cards.getAdapter().getItemCount());
        EnglishHost.row(cards, 2).itemView.performClick();
        // Picking the third card updates the group label with the mode, edition and scene.
        assertEquals("情景模式 · 拓展版 · 动物园", menu.dialogueGroupLabel.getText().toString());
        menu.rootView.findViewById(R.id.btn_dialogue_practice).performClick();
        Intent practice = shadowOf(menu.activity).getNextStartedActivity();
        // Practice then starts with group mode 1 and the key tz|s|zoo from the picked card.
        assertEquals(1, practice.getIntExtra("extra_group_mode", 0));
        assertEquals("tz|s|zoo", practice.getStringExtra("extra_group_key"));
    }

    /**
     * Builds a bare dialogue with only a title and English turns, enough for the repository's
     * title and phrase helpers.
     */
    private static EnglishDialogueRepository.Dialogue dialogue(String title, String... lines) {
        EnglishDialogueRepository.Dialogue d = new EnglishDialogueRepository.Dialogue();
        d.title = title;
        d.turns = new ArrayList<>();
        for (String line : lines) {
            EnglishDialogueRepository.Turn t = new EnglishDialogueRepository.Turn();
            t.en = line;
            d.turns.add(t);
        }
        return d;
    }

    @Test
    public void titlesSongsRepeatedLinesAndModeFilters() {
        // The bracketed name comes from the unit, Unit 1 Hello giving 《Hello》; a Part A prefix or
        // a plain title such as 对话一 stays in front, while the 课本 form keeps nothing before it.
        assertEquals("《Hello》", EnglishDialogueRepository.formatDialogueTitle(
                "课本《Let's talk》· Hello", "Unit 1 Hello（Part A）", "三年级上册"));
        assertEquals("Part A《My family》", EnglishDialogueRepository.formatDialogueTitle(
                "Part A《Story time》", "Unit 2 My family", "三年级上册"));
        assertEquals("对话一《Hello》", EnglishDialogueRepository.formatDialogueTitle(
                "对话一", "Unit 1 Hello", "三年级上册"));

        // Chants and titles with song time are excluded, while songs on its own is not, so the
        // check is not a plain substring match on song.
        assertTrue(EnglishDialogueQuizRepository.isExcludedTitle(dialogue("Let's chant《Colours》")));
        assertTrue(EnglishDialogueQuizRepository.isExcludedTitle(dialogue("song time")));
        assertFalse(EnglishDialogueQuizRepository.isExcludedTitle(dialogue("songs")));

        ArrayList<EnglishDialogueRepository.Dialogue> three = new ArrayList<>();
        for (String t : new String[]{"a", "b", "c"}) three.add(dialogue(t, "Thank you.", "Good bye, " + t + "."));
        three.add(dialogue("d", "Good bye, a."));
        // Thank you. occurs in three dialogues and Good bye, a. in two, and only the first is
        // returned; comparing with normalizePhrase of lowercase thank you without the dot shows
        // that case and the full stop are dropped.
        HashSet<String> repeated = EnglishDialogueQuizRepository.findRepeatedPhrases(three);
        assertEquals(1, repeated.size());
        assertTrue(repeated.contains(EnglishDialogueQuizRepository.normalizePhrase("thank you")));

        Context c = RuntimeEnvironment.getApplication();
        // Counts by mode and group key: three for mode 0 in tz|g|三年级下册, five for mode 5 with an
        // empty key, two for mode 4 in gt|g|三年级上册, and none for an unknown scene key.
        assertEquals(3, EnglishDialogueQuizRepository.filterDialogues(c, 0, "tz|g|三年级下册").size());
        assertEquals(5, EnglishDialogueQuizRepository.filterDialogues(c, 5, "").size());
        assertEquals(2, EnglishDialogueQuizRepository.filterDialogues(c, 4, "gt|g|三年级上册").size());
        assertTrue(EnglishDialogueQuizRepository.filterDialogues(c, 1, "tz|s|nowhere").isEmpty());
        // The mode 0 group cards run from gt|g|三年级上册 first to tz|g|三年级下册 last.
        List<GroupCard> grades = EnglishDialogueQuizRepository.buildGroupCards(c, 0);
        assertEquals("gt|g|三年级上册", grades.get(0).key);
        assertEquals("tz|g|三年级下册", grades.get(grades.size() - 1).key);
    }
}
