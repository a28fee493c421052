/*
 * Robolectric tests that walk the character practice hub from the menu into each of its quizzes.
 * Each test plays a group round with exactly one wrong answer, then reopens the quiz through its
 * mistake card to check that the review clears what the round recorded. Screens are opened, tiles
 * clicked and result dialogs read through the static YuwenFlow helpers. Each test relies on
 * starting from a fresh install's stores, so stars, round counts and mistake lists begin at their
 * defaults. Inside a test the order matters: the mistake card has something to review only after a
 * round has finished and the list screen has been resumed.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.quiz2.GameLevelStore;
import app.quiz2.StarStore;
import app.quiz2.StudyStats;
import app.stats.StudyUtils;
import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import menu.MenuViewBase;

/** Jobs 1 and 5: the book picker, and 课本生字练习 (menu btn_hanzi_practice) with its modes, in group and mistake mode. */
@RunWith(RobolectricTestRunner.class)
public class ChineseHanziPracticeActivityTest {

    /**
     * Opens the character practice hub through its menu button; most tests below start from here.
     */
    private static ChineseHanziPracticeActivity hub() {
        return open(menu(0), R.id.btn_hanzi_practice, ChineseHanziPracticeActivity.class);
    }

    /**
     * Returns the item count of the adapter on the given RecyclerView, used to count group tiles;
     * the adapter must already be set, or getAdapter() is null and this throws.
     */
    private static int count(android.app.Activity a, int recyclerId) {
        return ((RecyclerView) a.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    @Test
    public void pickedBookDrivesLabelAndGroupLists() {
        MenuViewBase menu = menu(0);
        // Switching the book goes through the dialog: clicking the tile at position 1 must change
        // both the stored current volume and the button's label.
        menu.rootView.findViewById(R.id.btn_switch_book).performClick();
        Dialog books = ShadowDialog.getLatestDialog();
        tile((RecyclerView) books.findViewById(R.id.recycler_books), 1).performClick();
        assertEquals(1, HanziRepository.getCurrentVolume());
        assertEquals("当前：一年级下册", ((android.widget.TextView) menu.rootView.findViewById(R.id.btn_switch_book)).getText().toString());
        // The hub is opened only after the switch, so every list it leads to is built from the
        // newly picked volume.
        ChineseHanziPracticeActivity hub = open(menu, R.id.btn_hanzi_practice, ChineseHanziPracticeActivity.class);
        HanziGroupActivity groups = open(hub, R.id.btn_hanzi_quiz, HanziGroupActivity.class);
        // 一年级下册: 14 characters to write, 10 to read.
        assertEquals(2, count(groups, R.id.recycler_groups));
        // The read subset narrows the same screen to the characters to read, and all 10 of them
        // fit in one group.
        groups.findViewById(R.id.btn_subset_read).performClick();
        assertEquals(1, count(groups, R.id.recycler_groups));
        HanziExamActivity exam = openTile(groups, R.id.recycler_groups, 0, HanziExamActivity.class);
        // Tiles of the read subset pass book_type 2, and the exam starts on the first character of
        // that list.
        assertEquals(2, exam.getIntent().getIntExtra("book_type", -1));
        assertEquals("元", exam.currentHanzi.text);
        // The hub's word quiz button passes book_type 1 in its intent.
        hub.findViewById(R.id.btn_icon_text).performClick();
        assertEquals(1, next(hub, HanziWordQuizGroupActivity.class).getIntExtra("book_type", -1));
    }

    @Test
    public void hanziExamGroupThenMistakeReview() {
        HanziGroupActivity groups = open(hub(), R.id.btn_hanzi_quiz, HanziGroupActivity.class);
        assertEquals(2, count(groups, R.id.recycler_groups));
        // Before any round there is nothing to review, so the mistake card starts disabled.
        assertFalse(groups.findViewById(R.id.card_mistake).isEnabled());
        HanziExamActivity exam = openTile(groups, R.id.recycler_groups, 0, HanziExamActivity.class);
        assertEquals("天", exam.currentHanzi.text);
        // One wrong pick (an option other than 天's pinyin), then right picks until the result
        // dialog appears; with ten characters in the group that leaves 9 right.
        answer(exam, OPTS, false, t -> t.equals(exam.currentHanzi.pinyin));
        while (ShadowDialog.getLatestDialog() == null) answer(exam, OPTS, true, t -> t.equals(exam.currentHanzi.pinyin));
        Dialog d = result("闯关成功");
        assertEquals("继续下一组", dialogText(d, R.id.btn_primary));
        assertEquals("再试一次拿 ★★★", dialogText(d, R.id.btn_tertiary));
        // Score counts right answers: 10 questions minus the single miss gives 9.
        assertEquals(9, exam.score);
        assertRound("生字大闯关", 1);
        // The finished round marks level 0 done under the book-0 key and records the missed entry
        // in the module's mistake list.
        assertTrue(GameLevelStore.isLevelDone(ctx(), 0, "hanzi_book_0_"));
        assertEquals("[1]", MistakeStore.getDistinctItems(ctx(), "生字大闯关").toString());

        // onResume is called by hand so the group screen reloads its mistake count and tiles after
        // the round.
        groups.onResume();
        assertEquals("1", text(groups, R.id.tv_mistake_count));
        // 9 of 10 gives the group two stars on its tile.
        assertEquals(2, MasteryTracker.getMasteryLevel(ctx(), "YUWEN", "生字大闯关", "第1组").level);
        assertEquals("★★★", ((TextView) tile(groups, R.id.recycler_groups, 0).findViewById(R.id.tv_stars)).getText().toString());
        assertEquals("☆☆☆", ((TextView) tile(groups, R.id.recycler_groups, 1).findViewById(R.id.tv_stars)).getText().toString());
        // The mistake card opens the same exam holding only the recorded character.
        HanziExamActivity review = open(groups, R.id.card_mistake, HanziExamActivity.class);
        assertEquals("天", review.currentHanzi.text);
        answer(review, OPTS, true, t -> t.equals(review.currentHanzi.pinyin));
        // In review the tertiary button reads 重做本组 instead of the group round's 再试一次拿 ★★★.
        assertEquals("重做本组", dialogText(result("闯关成功"), R.id.btn_tertiary));
        assertTrue(MistakeStore.getDistinctItems(ctx(), "生字大闯关").isEmpty());
        // The review is a round of its own; it credits no group.
        assertRound("生字大闯关", 2);
        // Mastery for the first group is unchanged by the review, still 2.
        assertEquals(2, MasteryTracker.getMasteryLevel(ctx(), "YUWEN", "生字大闯关", "第1组").level);
    }

    @Test
    public void toneQuizGroupThenMistakeReview() {
        PinyinToneGroupActivity groups = open(hub(), R.id.btn_pinyin_tone, PinyinToneGroupActivity.class);
        // Tile 1 of the tone units starts on 口.
        PinyinToneActivity quiz = openTile(groups, R.id.recycler_units, 1, PinyinToneActivity.class);
        assertEquals("口", quiz.currentChar.text);
        // kǒu is the third tone: the wrong pick records the mistake with the right tone's name.
        answer(quiz, OPTS, false, t -> t.equals(StudyUtils.toneName(3)));
        while (ShadowDialog.getLatestDialog() == null)
            answer(quiz, OPTS, true, t -> t.equals(StudyUtils.toneName(StudyUtils.pinyinTone(quiz.currentChar.pinyin))));
        Dialog d = result("练习完成");
        // The tone quiz's result offers 返回 as its primary button, not a next group.
        assertEquals("返回", dialogText(d, R.id.btn_primary));
        assertRound("拼音标声调", 1);
        // The stored mistake keeps the right answer, the third tone's name, so the review can ask
        // it again.
        assertEquals(StudyUtils.toneName(3), MistakeStore.getMistakes(ctx(), "YUWEN", "拼音标声调").get(0).answer);

        groups.onResume();
        PinyinToneActivity review = open(groups, R.id.card_mistake, PinyinToneActivity.class);
        // The review holds one question, the one missed in the round.
        assertEquals(1, review.quizQuestions.size());
        answer(review, OPTS, true, t -> t.equals(StudyUtils.toneName(3)));
        result("练习完成");
        assertTrue(MistakeStore.getMistakes(ctx(), "YUWEN", "拼音标声调").isEmpty());
    }

    /** Types the letters of the current pinyin on the keyboard; with {@code right} false, one wrong key. */
    private static void spell(PinyinSpellExamActivity exam, boolean right) {
        // Each pass clicks one key for the letter at letterIndex, and the loop leaves only through
        // the return below.
        while (true) {
            String expected = exam.spelledLetters.get(exam.letterIndex);
            Button key = null;
            for (int i = 0; i < exam.keyboardGrid.getChildCount(); i++) {
                Button b = (Button) exam.keyboardGrid.getChildAt(i);
                // Takes the first visible key whose label matches the expected letter when right
                // is true, or differs from it when false.
                if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(expected) == right) { key = b; break; }
            }
            int before = exam.hanziIndex;
            // A wrong key or the final letter finishes the character, so after that click the
            // helper lets queued work run and returns.
            boolean last = !right || exam.letterIndex == exam.spelledLetters.size() - 1;
            key.performClick();
            if (last) { idle(); return; }
            // A right letter that is not the last must leave hanziIndex unchanged: the exam stays
            // on one character until its last letter.
            assertEquals(before, exam.hanziIndex);
        }
    }

    @Test
    public void spellExamGroupThenMistakeReview() {
        PinyinSpellGroupActivity groups = open(hub(), R.id.btn_pinyin_spell, PinyinSpellGroupActivity.class);
        PinyinSpellExamActivity exam = openTile(groups, R.id.recycler_groups, 0, PinyinSpellExamActivity.class);
        // 天 is spelled as four keys, the tone mark kept on ā.
        assertEquals("[t, i, ā, n]", exam.spelledLetters.toString());
        // layOut360 gives the keyboard a real size; a positive width on child 11 shows the twelfth
        // key was laid out.
        layOut360(exam);
        assertTrue(exam.keyboardGrid.getChildAt(11).getWidth() > 0);
        spell(exam, false);
        // One wrong key ends the character, so the exam moves from index 0 to 1.
        assertEquals(1, exam.hanziIndex);
        while (ShadowDialog.getLatestDialog() == null) spell(exam, true);
        assertEquals("继续下一组", dialogText(result("拼写完成"), R.id.btn_primary));
        // Nine of ten characters spelled fully right.
        assertEquals(9, exam.correctCount);
        assertRound("拼音字母拼写", 1);
        assertTrue(GameLevelStore.isLevelDone(ctx(), 0, "pinyin_spell_book_0_"));

        PinyinSpellExamActivity review = open(groups, R.id.card_mistake, PinyinSpellExamActivity.class);
        // The review starts on 天, the character spelled wrong.
        assertEquals("天", review.currentHanzi.text);
        spell(review, true);
        result("拼写完成");
        assertTrue(MistakeStore.getDistinctItems(ctx(), "拼音字母拼写").isEmpty());
    }

    @Test
    public void pinyinToHanziGroupThenMistakeReview() {
        PinyinHanziGroupActivity groups = open(hub(), R.id.btn_pinyin_hanzi, PinyinHanziGroupActivity.class);
        PinyinHanziExamActivity exam = openTile(groups, R.id.recycler_groups, 1, PinyinHanziExamActivity.class);
        // idle lets the exam's posted setup finish before the big pinyin label is read.
        idle();
        assertEquals("kǒu", text(exam, R.id.tv_pinyin_big));
        answer(exam, OPTS, false, t -> t.equals(exam.currentChar.text));
        while (ShadowDialog.getLatestDialog() == null) answer(exam, OPTS, true, t -> t.equals(exam.currentChar.text));
        Dialog d = result("挑战完成");
        assertEquals("返回", dialogText(d, R.id.btn_primary));
        assertRound("拼音选字", 1);
        // Tile 1 was played, so level 1 is the one marked done, and the missed entry is stored as
        // 11.
        assertTrue(GameLevelStore.isLevelDone(ctx(), 1, "pinyin_hanzi_book_0_"));
        assertEquals("[11]", MistakeStore.getDistinctItems(ctx(), "拼音选字").toString());

        groups.onResume();
        PinyinHanziExamActivity review = open(groups, R.id.card_mistake, PinyinHanziExamActivity.class);
        idle();
        answer(review, OPTS, true, t -> t.equals(review.currentChar.text));
        result("挑战完成");
        assertTrue(MistakeStore.getDistinctItems(ctx(), "拼音选字").isEmpty());
    }

    @Test
    public void wordQuizInItsThreeModesAndMistakeReview() {
        ChineseHanziPracticeActivity hub = hub();
        int[] buttons = {R.id.btn_icon_text, R.id.btn_text_word, R.id.btn_word_text};
        String[] firstOption = new String[3];
        for (int mode = 0; mode < 3; mode++) {
            // The loop below stops once any dialog exists, so the previous mode's result dialog is
            // cleared first.
            ShadowDialog.reset();
            HanziWordQuizGroupActivity groups = open(hub, buttons[mode], HanziWordQuizGroupActivity.class);
            // The three hub buttons map to quizMode 0, 1 and 2 in button order.
            assertEquals(mode, groups.quizMode);
            HanziWordQuizActivity quiz = openTile(groups, R.id.recycler_units, 0, HanziWordQuizActivity.class);
            assertEquals("天", quiz.currentChar.text);
            // The first question's correct label is kept so the modes' display forms can be
            // compared after the loop.
            firstOption[mode] = quiz.optionButtons[quiz.correctOption].getText().toString();
            for (int i = 0; ShadowDialog.getLatestDialog() == null; i++) {
                int pick = quiz.correctOption;
                // Only the first question picks the option after the correct one, wrapping 3 to 0,
                // so exactly one of ten answers is wrong.
                if (i == 0) pick = (pick + 1) % 4;
                quiz.optionButtons[pick].performClick();
                idle();
            }
            assertEquals("继续下一组", dialogText(result("练习完成"), R.id.btn_primary));
            assertEquals(9, quiz.correctCount);
            // Each mode records under its own title, while the expected round count climbs 1, 2, 3
            // within this test.
            assertRound(HanziWordQuizActivity.titleForMode(mode), mode + 1);
            assertEquals("[1]", MistakeStore.getDistinctItems(ctx(), HanziWordQuizActivity.titleForMode(mode)).toString());
        }
        // Emoji猜生字 shows the character, 看字选词 the word with the character masked, 看词选字 the character.
        assertEquals("天", firstOption[0]);
        assertEquals("（　）空", firstOption[1]);
        assertEquals("天", firstOption[2]);

        ShadowDialog.reset();
        HanziWordQuizGroupActivity groups = open(hub, R.id.btn_word_text, HanziWordQuizGroupActivity.class);
        HanziWordQuizActivity review = open(groups, R.id.card_mistake, HanziWordQuizActivity.class);
        // The review of mode 2 holds the single missed character.
        assertEquals(1, review.quizChars.size());
        layOut360(review);
        // After layOut360 the fourth option has a real width, so all four buttons take part in the
        // layout.
        assertTrue(review.optionButtons[3].getWidth() > 0);
        review.optionButtons[review.correctOption].performClick();
        idle();
        result("练习完成");
        assertTrue(MistakeStore.getDistinctItems(ctx(), HanziWordQuizActivity.titleForMode(2)).isEmpty());
    }

    @Test
    public void dictationSelfJudgedHintCostsStarsThenMistakeReview() {
        DictationMenuActivity groups = open(hub(), R.id.btn_dictation, DictationMenuActivity.class);
        DictationGameActivity game = openTile(groups, R.id.recycler_groups, 0, DictationGameActivity.class);
        assertEquals("tiān", text(game, R.id.tv_pinyin_hint));
        // The pinyin and word hints for 天, with the character itself blanked in the word.
        assertEquals("( )空", text(game, R.id.tv_words_hint));
        // Submitting an empty canvas is refused.
        game.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先写字哦~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, game.findViewById(R.id.layout_judge_actions).getVisibility());
        // The hint costs 5 of the 20 stars a fresh install has, and shows the character.
        game.findViewById(R.id.btn_show_hint).performClick();
        // Confirming the 查看答案 dialog spends the stars and draws the character on the template.
        result("查看答案").findViewById(R.id.btn_primary).performClick();
        assertEquals(15, StarStore.getStarCount(ctx()));
        assertEquals("天", game.templateView.hanzi);
        idle();

        for (int i = 0; i < 10; i++) {
            // Adding a point to xPoints makes the canvas non-empty, so submit shows the
            // self-judging buttons instead of the refusal toast.
            game.writeView.xPoints.add(5f);
            game.findViewById(R.id.btn_submit).performClick();
            assertEquals(View.VISIBLE, game.findViewById(R.id.layout_judge_actions).getVisibility());
            // The first character is judged wrong and the other nine right.
            game.findViewById(i == 0 ? R.id.btn_judge_wrong : R.id.btn_judge_correct).performClick();
            idle();
        }
        assertEquals("继续下一组", dialogText(result("挑战成功"), R.id.btn_primary));
        // Stars go from 15 after the hint to 33 after the round, so this finished round added 18.
        assertEquals(33, StarStore.getStarCount(ctx()));
        assertRound("拼音听写", 1);
        assertTrue(GameLevelStore.isLevelDone(ctx(), 0, "dictation_book_0_"));

        // Clears old dialogs so the latest dialog checked below belongs to the review.
        ShadowDialog.reset();
        groups.onResume();
        DictationGameActivity review = open(groups, R.id.card_mistake, DictationGameActivity.class);
        assertEquals("天", review.currentChar.text);
        // With fewer than 5 stars the hint is refused.
        StarStore.addStars(ctx(), -30);
        review.findViewById(R.id.btn_show_hint).performClick();
        result("查看答案").findViewById(R.id.btn_primary).performClick();
        assertEquals("星星不够啦！", ShadowToast.getTextOfLatestToast());
        // The refused hint spends nothing: 33 minus 30 leaves 3, and 3 stays.
        assertEquals(3, StarStore.getStarCount(ctx()));
        review.writeView.xPoints.add(5f);
        review.findViewById(R.id.btn_submit).performClick();
        review.findViewById(R.id.btn_judge_correct).performClick();
        idle();
        assertEquals("重做本组", dialogText(result("挑战成功"), R.id.btn_tertiary));
        assertTrue(MistakeStore.getDistinctItems(ctx(), "拼音听写").isEmpty());
        // After the round and its review, the first group's mastery level is 2.
        assertEquals(2, MasteryTracker.getMasteryLevel(ctx(), "YUWEN", "拼音听写", "第1组").level);
    }

    @Test
    public void mistakeReviewsWhoseCharactersAreGoneCloseWithoutARound() {
        // Mistakes whose character no book has any more: the card counts them, the review finds nothing.
        MistakeStore.addMistake(ctx(), new MistakeRecord("YUWEN", "拼音听写", "999", "丢"));
        // Both records use item 999 in two modules, so each module's card has something to count.
        MistakeStore.addMistake(ctx(), new MistakeRecord("YUWEN", "拼音选字", "999", "丢"));
        ChineseHanziPracticeActivity hub = hub();
        DictationMenuActivity dictation = open(hub, R.id.btn_dictation, DictationMenuActivity.class);
        // The card is enabled because the count includes records whose character cannot be found.
        assertTrue(dictation.findViewById(R.id.card_mistake).isEnabled());
        DictationGameActivity game = open(dictation, R.id.card_mistake, DictationGameActivity.class);
        // The review finds no playable character, so it finishes at once with the no-mistakes
        // toast.
        assertTrue(game.isFinishing());
        assertEquals("太棒了，没有错题！", ShadowToast.getTextOfLatestToast());

        PinyinHanziGroupActivity groups = open(hub, R.id.btn_pinyin_hanzi, PinyinHanziGroupActivity.class);
        PinyinHanziExamActivity exam = open(groups, R.id.card_mistake, PinyinHanziExamActivity.class);
        idle();
        assertTrue(exam.isFinishing());
        assertEquals("太棒了，没有错题！", ShadowToast.getTextOfLatestToast());
        // No result dialog was shown and rounds_total stays 0: neither empty review counted as a
        // round.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, StudyStats.prefs(ctx()).getInt("rounds_total", 0));
    }
}
