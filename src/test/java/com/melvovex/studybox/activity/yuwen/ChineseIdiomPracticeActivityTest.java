/*
 * Robolectric tests for the idiom practice hub: the daily idiom card, a ten-question idiom chain,
 * a ten-round fill-in, and the repository rules the chain relies on. Each test opens the hub from
 * the menu and drives its screens by clicking buttons. Scores, result dialogs and round counts are
 * then checked through the shared YuwenFlow helpers.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.IdiomRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 成语专项练习 (menu btn_idiom_practice): daily idiom, idiom chain, idiom fill. */
@RunWith(RobolectricTestRunner.class)
public class ChineseIdiomPracticeActivityTest {

    private static ChineseIdiomPracticeActivity hub() {
        return open(menu(0), R.id.btn_idiom_practice, ChineseIdiomPracticeActivity.class);
    }

    /**
     * Returns the first enabled option whose text equals the expected chain idiom when right is
     * true, or differs from it when false. Disabled buttons are skipped because wrong picks stay
     * disabled; if no button qualifies, an AssertionError is thrown.
     */
    private static Button chainOption(IdiomChainActivity c, boolean right) {
        for (int i = 0; i < 4; i++) {
            if (c.optionButtons[i].isEnabled() && c.optionTexts[i].equals(c.chainIdiom.text) == right) {
                return c.optionButtons[i];
            }
        }
        throw new AssertionError("no option");
    }

    @Test
    public void dailyIdiomAndChainOfTenWithReplay() {
        ChineseIdiomPracticeActivity p = hub();
        assertEquals(p.dailyIdiom.text, text(p, R.id.tv_daily_text));
        p.findViewById(R.id.cv_daily_idiom).performClick();
        assertTrue(next(p, IdiomDetailActivity.class).getStringExtra("idiom_json").contains(p.dailyIdiom.text));

        IdiomChainActivity c = open(p, R.id.btn_idiom_chain, IdiomChainActivity.class);
        String shown = c.currentIdiom.text;
        // The last of a four-character idiom, substring(3), must be the first character of the
        // expected answer.
        assertEquals(shown.substring(3), c.chainIdiom.text.substring(0, 1));
        Button wrong = chainOption(c, false);
        wrong.performClick();
        // A wrong pick only disables that button and leaves the question index at 0.
        assertFalse(wrong.isEnabled());
        assertEquals(0, c.questionIndex);
        for (int i = 0; i < 10; i++) {
            chainOption(c, true).performClick();
            idle();
        }
        Dialog d = result("接龙大师");
        assertEquals(10, c.score);
        assertRound("成语", 1);
        // 再来一组 starts a new game.
        d.findViewById(R.id.btn_primary).performClick();
        idle();
        // The restart resets the index to 0 and the progress to 1 / 10.
        assertEquals(0, c.questionIndex);
        assertEquals("1 / 10", text(c, R.id.tv_progress));
    }

    @Test
    public void fillTheMissingCharacterTenTimes() {
        IdiomFillActivity f = open(hub(), R.id.btn_idiom_fill, IdiomFillActivity.class);
        // Exactly one of the four boxes, the one at answerIndex, shows the ? placeholder.
        assertEquals("?", text(f, new int[]{R.id.tv_box_0, R.id.tv_box_1, R.id.tv_box_2, R.id.tv_box_3}[f.answerIndex]));
        int[] chars = {R.id.btn_char_0, R.id.btn_char_1, R.id.btn_char_2, R.id.btn_char_3,
                R.id.btn_char_4, R.id.btn_char_5, R.id.btn_char_6, R.id.btn_char_7};
        answer(f, chars, false, t -> t.equals(f.answerChar));
        // A wrong character keeps round at 0; only right picks advance.
        assertEquals(0, f.round);
        for (int i = 0; i < 10; i++) answer(f, chars, true, t -> t.equals(f.answerChar));
        result("填空大师");
        assertEquals(10, f.score);
        assertRound("成语", 1);
    }

    @Test
    public void chainRulesPickIdiomsThatContinue() {
        hub();
        for (IdiomRepository.Idiom i : IdiomRepository.idioms) {
            assertEquals(4, i.text.length());
            // Every idiom in the bank must have a continuation; if none existed, nextOne would be
            // null and substring would throw.
            IdiomRepository.Idiom nextOne = IdiomRepository.randomIdiomStartingWith(i.text.substring(3));
            assertEquals(i.text.substring(3), nextOne.text.substring(0, 1));
        }
        // No idiom starts with 龙, so the lookup returns null.
        assertNull(IdiomRepository.randomIdiomStartingWith("龙"));
        assertEquals("hua she", IdiomRepository.stripDiacritics("huà shé"));
        // The bank spans two pages: page 1 holds 2 idioms and page 2, past the end, is empty.
        assertEquals(2, IdiomRepository.getPageCount());
        assertEquals(2, IdiomRepository.getPage(1).size());
        assertTrue(IdiomRepository.getPage(2).isEmpty());
    }
}
