/*
 * Drives the word and idiom quiz, which `WordIdiomQuizActivity` runs in several modes, reached
 * through the extra-words hub or the idiom hub and then a group list. The tests check a full round
 * with its stored mistake and mistake-card review, the prompt and answer of each mode, the static
 * question and option builders, and that an answer still moves on after the activity is paused and
 * resumed. `groups` opens the hub and then one of its buttons, and `pick` answers the current
 * question right or wrong by comparing option texts with `currentQuestion.answer`.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import app.study.MistakeRecord;
import app.study.MistakeStore;

/** 拓展词语练习 (menu btn_words_extra) → groups → WordIdiomQuizActivity in its eight modes. */
@RunWith(RobolectricTestRunner.class)
public class WordIdiomQuizActivityTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The inner `open` reaches the extra-words hub, and the outer one follows the hub button to
     * its group list.
     */
    private static WordIdiomQuizGroupActivity groups(int hubButton) {
        return open(open(menu(0), R.id.btn_words_extra, ChineseWordExtraActivity.class), hubButton,
                WordIdiomQuizGroupActivity.class);
    }

    private static void pick(WordIdiomQuizActivity q, boolean right) {
        // `answer` idles after the click, so the next question is already showing when `pick`
        // returns.
        answer(q, OPTS, right, t -> t.equals(q.currentQuestion.answer));
    }

    @Test
    public void wordGroupRoundRecordsItsMistakeAndTheMistakeCardResolvesIt() {
        WordIdiomQuizGroupActivity g = groups(R.id.btn_word_desc);
        // ABB式, AABB式, 近义词, 反义词: every group whose words have a meaning.
        assertEquals(4, ((RecyclerView) g.findViewById(R.id.recycler_units)).getAdapter().getItemCount());
        WordIdiomQuizActivity q = openTile(g, R.id.recycler_units, 0, WordIdiomQuizActivity.class);
        assertEquals("绿油油", text(q, R.id.tv_question_text));
        assertEquals("形容绿得发亮", q.currentQuestion.answer);
        // The first question is answered wrong and the other three right, which gives the round of
        // 4 with 3 right checked below.
        pick(q, false);
        for (int i = 1; i < 4; i++) pick(q, true);

        Dialog d = result("练习完成");
        assertTrue(dialogText(d, R.id.tv_message).startsWith("本轮 4 题，答对 3 题。"));
        assertRound("词语辨析 · 看词选义", 1);
        MistakeRecord m = MistakeStore.getMistakes(ctx(), "YUWEN", "词语辨析 · 看词选义").get(0);
        // The mistake's key is "word#" plus the word. The question is the word, the answer is its
        // meaning and the title is its pinyin.
        assertEquals("word#绿油油", m.item);
        assertEquals("绿油油", m.question);
        assertEquals("形容绿得发亮", m.answer);
        assertEquals("lǜ yóu yóu", m.title);
        assertEquals("继续下一组", dialogText(d, R.id.btn_primary));
        d.findViewById(R.id.btn_primary).performClick();
        assertEquals("AABB式", next(q, WordIdiomQuizActivity.class).getStringExtra("extra_word_group_label"));

        // Called by hand to refresh the group list's mistake count after the round.
        g.onResume();
        assertEquals("1", text(g, R.id.tv_mistake_count));
        WordIdiomQuizActivity review = open(g, R.id.card_mistake, WordIdiomQuizActivity.class);
        // Opening from the mistake card puts the quiz in mistake mode, and one right answer clears
        // the stored mistake.
        assertTrue(review.mistakeMode);
        pick(review, true);
        assertTrue(MistakeStore.getMistakes(ctx(), "YUWEN", "词语辨析 · 看词选义").isEmpty());
    }

    @Test
    public void eachModeAsksItsOwnKindOfQuestion() {
        WordIdiomQuizActivity byMeaning = openTile(groups(R.id.btn_desc_word), R.id.recycler_units, 0,
                WordIdiomQuizActivity.class);
        // The meaning-to-word mode swaps the roles: the meaning is the prompt and the word is the
        // answer.
        assertEquals("形容绿得发亮", byMeaning.currentQuestion.prompt);
        assertEquals("绿油油", byMeaning.currentQuestion.answer);

        // Pair modes: forward questions, then the reverse ones, 10 a level; the prompt is never an option.
        WordIdiomQuizGroupActivity syn = groups(R.id.btn_synonym);
        assertEquals(1, ((RecyclerView) syn.findViewById(R.id.recycler_units)).getAdapter().getItemCount());
        WordIdiomQuizActivity s = openTile(syn, R.id.recycler_units, 0, WordIdiomQuizActivity.class);
        assertEquals("选近义词", text(s, R.id.tv_question_type));
        assertEquals(Arrays.asList("美丽", "漂亮"), Arrays.asList(s.currentQuestion.prompt, s.currentQuestion.answer));
        WordIdiomQuizActivity a = openTile(groups(R.id.btn_antonym), R.id.recycler_units, 0, WordIdiomQuizActivity.class);
        assertEquals(Arrays.asList("开始", "结束"), Arrays.asList(a.currentQuestion.prompt, a.currentQuestion.answer));
        // The 16 questions list the forward ones first. At index 8 the first reverse question
        // appears: its key ends in "#r" and it uses the second word of the pair as its prompt.
        ArrayList<WordIdiomQuizActivity.QuizQuestion> both = WordIdiomQuizActivity.buildPairQuestions(ctx(), 2);
        assertEquals(16, both.size());
        assertEquals("pair#漂亮#r", both.get(8).key);
        // Every question offers its answer among the options and never its own prompt.
        for (WordIdiomQuizActivity.QuizQuestion pq : both) {
            assertTrue(pq.options.contains(pq.answer));
            assertFalse(pq.options.contains(pq.prompt));
        }

        // Idiom modes come from 成语专项练习, in groups of ten.
        ChineseIdiomPracticeActivity idioms = open(menu(0), R.id.btn_idiom_practice, ChineseIdiomPracticeActivity.class);
        WordIdiomQuizGroupActivity ig = open(idioms, R.id.btn_meaning_idiom, WordIdiomQuizGroupActivity.class);
        // The idiom data splits into two groups of up to ten.
        assertEquals(2, ((RecyclerView) ig.findViewById(R.id.recycler_units)).getAdapter().getItemCount());
        WordIdiomQuizActivity m3 = openTile(ig, R.id.recycler_units, 0, WordIdiomQuizActivity.class);
        assertEquals("只有一个心眼儿，没有别的念头。", m3.currentQuestion.prompt);
        assertEquals("一心一意", m3.currentQuestion.answer);
        WordIdiomQuizActivity m4 = openTile(open(idioms, R.id.btn_idiom_meaning, WordIdiomQuizGroupActivity.class),
                R.id.recycler_units, 1, WordIdiomQuizActivity.class);
        assertEquals(Arrays.asList("自高自大", "自以为了不起，看不起别人。"),
                Arrays.asList(m4.currentQuestion.prompt, m4.currentQuestion.answer));
        // Group 1 holds two idioms: each question has just one wrong option.
        assertEquals(2, m4.currentQuestion.options.size());
        WordIdiomQuizActivity m5 = openTile(open(idioms, R.id.btn_emoji_idiom, WordIdiomQuizGroupActivity.class),
                R.id.recycler_units, 0, WordIdiomQuizActivity.class);
        assertEquals("❤️", text(m5, R.id.tv_question_emoji));
        assertEquals("一心一意", m5.currentQuestion.answer);
        // A group past the end has nothing to ask: the screen says so and closes.
        WordIdiomQuizActivity none = start(new Intent(ctx(), WordIdiomQuizActivity.class)
                .putExtra("extra_mode", 3).putExtra("extra_idiom_group", 5));
        assertTrue(none.isFinishing());
    }

    @Test
    public void optionsKeepTheAnswerAndAtMostThreeDistinctDistractors() {
        // The pool holds 乙 twice, yet the options come out as the answer and three different wrong
        // choices. An empty pool leaves only the answer, and calling again with the same answer,
        // key and pool gives the same list in the same order.
        ArrayList<String> pool = new ArrayList<>(Arrays.asList("甲", "乙", "乙", "丙", "丁", "戊"));
        ArrayList<String> o = WordIdiomQuizActivity.buildOptions("对", "k", pool);
        assertEquals(4, o.size());
        assertTrue(o.contains("对"));
        assertEquals(4, o.stream().distinct().count());
        assertEquals(Arrays.asList("对"), WordIdiomQuizActivity.buildOptions("对", "k", new ArrayList<>()));
        assertEquals(WordIdiomQuizActivity.buildOptions("对", "k", pool), o);
    }

    @Test
    public void anAnswerGoesOnAfterAPauseThatHeldItsStep() {
        WordIdiomQuizGroupActivity g = groups(R.id.btn_word_desc);
        tile(g, R.id.recycler_units, 0).performClick();
        // Built with a controller so the test can pause and resume this activity itself.
        ActivityController<WordIdiomQuizActivity> c = Robolectric.buildActivity(WordIdiomQuizActivity.class,
                next(g, WordIdiomQuizActivity.class)).setup();
        WordIdiomQuizActivity q = c.get();
        // Clicks the right option without idling, so the delayed step to the next question is
        // still pending.
        for (int id : OPTS) {
            Button b = q.findViewById(id);
            if (b.getText().toString().equals(q.currentQuestion.answer)) b.performClick();
        }
        // The delayed step is due while paused; after resume and a second idle it has run, and
        // `index` is 1.
        c.pause();
        idle();
        c.resume();
        idle();
        assertEquals(1, q.index);
    }
}
