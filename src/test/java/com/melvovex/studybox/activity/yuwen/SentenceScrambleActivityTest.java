/*
 * Exercises the word-ordering exercise: opening a unit from the unit list, placing word blocks,
 * confirming, the end-of-round dialog, the stored mistake and its review card. It also checks the
 * static helpers of `SentenceScrambleRepository` that filter items and group them by unit and
 * grade. `place` stands in for a child's taps by matching block texts, then confirms and runs the
 * delayed step. The first test's steps build on each other: one sentence placed in reverse and one
 * placed right give a round of 2 with 1 right and exactly one recorded mistake.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.SentenceScrambleRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.study.MistakeRecord;
import app.study.MistakeStore;

/** 连词成句 (menu btn_sentence_practice): units, put the words in order, mistake card. */
@RunWith(RobolectricTestRunner.class)
public class SentenceScrambleActivityTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the candidate blocks in the order of {@code words}, then confirms. */
    private static void place(SentenceScrambleActivity s, List<String> words) {
        ViewGroup candidates = s.findViewById(R.id.flex_candidates);
        // Each word is matched to the first still-clickable block with the same text, so a
        // repeated word takes a different block each time. A word with no matching block is left
        // unplaced.
        for (String w : words) {
            for (int i = 0; i < candidates.getChildCount(); i++) {
                TextView cell = (TextView) candidates.getChildAt(i);
                if (cell.isClickable() && cell.getText().toString().equals(w)) {
                    cell.performClick();
                    break;
                }
            }
        }
        s.findViewById(R.id.btn_confirm).performClick();
        // Runs the delayed move to the next sentence, so `currentItem` already refers to the next
        // sentence when the caller continues.
        idle();
    }

    @Test
    public void unitRoundWithOneWrongOrderThenMistakeCard() {
        SentenceScrambleUnitActivity units = open(menu(0), R.id.btn_sentence_practice, SentenceScrambleUnitActivity.class);
        assertEquals("一年级上册 · 共 4 句", text(units, R.id.tv_section_title));
        SentenceScrambleActivity s = openTile(units, R.id.recycler_units, 0, SentenceScrambleActivity.class);
        assertEquals(2, s.sentences.size());
        assertEquals("ss1", s.currentItem.id);

        // Confirm stays off until every block is placed; backspace takes the last one back.
        place(s, Arrays.asList("爱"));
        // With only one of the blocks placed, confirm stays disabled.
        assertFalse(s.findViewById(R.id.btn_confirm).isEnabled());
        s.findViewById(R.id.btn_backspace).performClick();
        assertTrue(s.answerWords.isEmpty());
        // Reversing the words gives a wrong order for this sentence, which records it as a
        // mistake. The second `place` then uses the words of the next sentence, which by that
        // point is `currentItem`, and so answers it correctly.
        List<String> reversed = new ArrayList<>(s.currentItem.words);
        java.util.Collections.reverse(reversed);
        place(s, reversed);
        place(s, s.currentItem.words);

        Dialog d = result("练习完成");
        assertTrue(dialogText(d, R.id.tv_message).startsWith("本轮 2 句，排对 1 句。"));
        assertEquals("继续下一单元", dialogText(d, R.id.btn_primary));
        assertRound("连词成句", 1);
        MistakeRecord m = MistakeStore.getMistakes(ctx(), "YUWEN", "连词成句").get(0);
        assertEquals("ss1", m.item);
        // The stored answer is the words joined together, without the closing punctuation shown on
        // the learning screen.
        assertEquals("我爱读书", m.answer);
        d.findViewById(R.id.btn_primary).performClick();
        // The primary button starts the same activity for the next unit, number 2.
        assertEquals(2, next(s, SentenceScrambleActivity.class).getIntExtra("extra_unit", 0));

        // Called by hand because the unit list stays resumed in the test; this refreshes the
        // mistake count after the round.
        units.onResume();
        assertEquals("1", text(units, R.id.tv_mistake_count));
        SentenceScrambleActivity review = open(units, R.id.card_mistake, SentenceScrambleActivity.class);
        assertEquals("ss1", review.currentItem.id);
        // One correct placement in review mode removes the sentence from the mistake list, leaving
        // it empty.
        place(review, review.currentItem.words);
        assertTrue(MistakeStore.getMistakes(ctx(), "YUWEN", "连词成句").isEmpty());
    }

    @Test
    public void gradesAndUnitsGroupInSchoolOrder() {
        // `filterValid` drops an item with a single word and an item with a blank word. It keeps
        // the two-word item, gives it the grade "其他" and maps its negative unit to 0.
        SentenceScrambleRepository.Item bad = new SentenceScrambleRepository.Item();
        bad.words = Arrays.asList("一个");
        SentenceScrambleRepository.Item blank = new SentenceScrambleRepository.Item();
        blank.words = Arrays.asList("我", " ");
        SentenceScrambleRepository.Item ok = new SentenceScrambleRepository.Item();
        ok.words = Arrays.asList("我", "来");
        ok.unit = -2;
        List<SentenceScrambleRepository.Item> kept = SentenceScrambleRepository.filterValid(Arrays.asList(bad, blank, ok));
        assertEquals(1, kept.size());
        assertEquals("其他", kept.get(0).grade);
        assertEquals(Arrays.asList(0), new ArrayList<>(SentenceScrambleRepository.groupByUnit(kept).keySet()));
        // Unit 0 is labelled "未分单元". Units up to ten use Chinese numerals, and from 11 on the
        // label uses digits.
        assertEquals("未分单元", SentenceScrambleRepository.unitLabel(0));
        assertEquals("第十单元", SentenceScrambleRepository.unitLabel(10));
        assertEquals("第11单元", SentenceScrambleRepository.unitLabel(11));
        // Grades of the bundled data come back in school order, the first term before the second.
        assertEquals(Arrays.asList("一年级上册", "一年级下册"),
                new ArrayList<>(SentenceScrambleRepository.groupByGrade(ctx()).keySet()));
    }
}
