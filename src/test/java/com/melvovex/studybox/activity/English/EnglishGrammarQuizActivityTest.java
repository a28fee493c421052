/*
 * Robolectric tests for the grammar quiz. They cover a choice round reached from the menu through
 * the practice and unit screens, the fill and judge question types opened directly, and the
 * grammar group picker. The round test reads questions through preparedQuestions and currentIndex,
 * and idles the main looper after each answer so the quiz moves on. Mistakes and study totals are
 * read back from MistakeStore and StudyStats after the round.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.EnglishGrammarRepository;

import app.quiz2.StudyStats;
import app.study.MistakeStore;
import menu.EnglishMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EnglishGrammarQuizActivityTest {

    /**
     * Mistake category for quiz type 0; the round and the later review both record and clear under
     * it.
     */
    private static final String CHOICE = EnglishGrammarQuizActivity.groupTitleForQuiz(0);

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    /**
     * Six seconds of main-looper time lets any delayed step queued after an answer run before the
     * next click.
     */
    private static void next() {
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    }

    private static EnglishGrammarRepository.Prepared current(EnglishGrammarQuizActivity q) {
        return (EnglishGrammarRepository.Prepared) q.preparedQuestions.get(q.currentIndex);
    }

    private static EnglishGrammarQuizActivity quiz(Intent intent) {
        return Robolectric.buildActivity(EnglishGrammarQuizActivity.class, intent).setup().get();
    }

    @Test
    public void choiceUnitRoundRecordsMistakeAndStatsThenNextUnitAndMistakeReview() {
        EnglishGrammarPracticeActivity p = Robolectric.buildActivity(EnglishGrammarPracticeActivity.class,
                EnglishHost.fromMenu(R.id.btn_grammar_practice)).setup().get();
        p.findViewById(R.id.btn_mode_0).performClick();
        EnglishGrammarUnitActivity u = Robolectric.buildActivity(EnglishGrammarUnitActivity.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
        RecyclerView units = u.findViewById(R.id.recycler_units);
        assertEquals(2, units.getAdapter().getItemCount());
        EnglishHost.row(units, 0).itemView.performClick();
        EnglishGrammarQuizActivity q = quiz(shadowOf(u).getNextStartedActivity());
        assertEquals(10, q.preparedQuestions.size());

        q.optionButtons[current(q).answerIndex].performClick();
        next();
        String missed = current(q).prompt;
        // Adding one modulo 3 always lands on a different one of the three options, so this answer
        // is wrong and the prompt is logged as a mistake at once.
        q.optionButtons[(current(q).answerIndex + 1) % 3].performClick();
        assertEquals(missed, MistakeStore.getMistakes(q, "ENGLISH", CHOICE).get(0).item);
        next();
        // Questions 3 to 10 are answered right, giving 9 of 10 correct, which the dialog shows as
        // 90 points.
        for (int i = 2; i < 10; i++) {
            q.optionButtons[current(q).answerIndex].performClick();
            next();
        }
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("本次得分：90 分！", ((TextView) result.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(9, StudyStats.prefs(q).getInt("correct_total", 0));
        // The primary button starts the next unit, which holds only 1 question.
        result.findViewById(R.id.btn_primary).performClick();
        EnglishGrammarQuizActivity second = quiz(shadowOf(q).getNextStartedActivity());
        assertEquals(1, second.preparedQuestions.size());

        // The unit screen's mistake card replays the one missed prompt, and answering it right
        // empties the mistake list.
        u.findViewById(R.id.card_mistake).performClick();
        EnglishGrammarQuizActivity review = quiz(shadowOf(u).getNextStartedActivity());
        assertEquals(missed, current(review).prompt);
        review.optionButtons[current(review).answerIndex].performClick();
        assertTrue(MistakeStore.getMistakes(review, "ENGLISH", CHOICE).isEmpty());
    }

    @Test
    public void fillShowsTheWholeSentenceAndJudgeGivesTheRightForm() {
        EnglishGrammarQuizActivity fill = quiz(new Intent().putExtra("extra_quiz", 1)
                .putExtra("extra_group_key", "g|三年级上册"));
        assertEquals("She ______ my mother.", current(fill).prompt);
        fill.optionButtons[current(fill).answerIndex].performClick();
        assertEquals("完整句子：She is my mother.", fill.filledText.getText().toString());

        EnglishGrammarQuizActivity judge = quiz(new Intent().putExtra("extra_quiz", 2)
                .putExtra("extra_group_key", "p|plural"));
        assertEquals("I can see five bird.", current(judge).prompt);
        assertEquals("错误", current(judge).options.get(current(judge).answerIndex));
        // Option 0 is picked while the answer is 错误. The feedback then gives the answer, the
        // corrected sentence and the reason on three lines.
        judge.optionButtons[0].performClick();
        assertEquals("正确答案是：错误\n正确写法：I can see five birds.\n"
                + "five 后面用复数 birds。", judge.feedbackText.getText().toString());

        // Opened in fill mode for the point p|can, the quiz finishes straight away.
        EnglishGrammarQuizActivity none = quiz(new Intent().putExtra("extra_quiz", 1)
                .putExtra("extra_group_key", "p|can"));
        assertTrue(none.isFinishing());
    }

    @Test
    public void grammarPickerChoosesAPointForPractice() {
        EnglishMenuActivity menu = GroupPicker.menu();
        // The picker, opened in scene mode, lists 3 grammar points. Picking row 1 relabels the
        // menu, and the menu then sends p|plural with practice.
        RecyclerView cards = GroupPicker.open(menu, R.id.btn_grammar_group, R.id.btn_mode_scene);
        assertEquals(3, cards.getAdapter().getItemCount());
        EnglishHost.row(cards, 1).itemView.performClick();
        assertEquals("语法模式 · 名词复数", menu.grammarGroupLabel.getText().toString());
        menu.rootView.findViewById(R.id.btn_grammar_practice).performClick();
        assertEquals("p|plural", shadowOf(menu.activity).getNextStartedActivity().getStringExtra("extra_group_key"));
    }
}
