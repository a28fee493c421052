/*
 * Plays 诗句接龙 through PoetryFlow: the question is one line of a poem, and the right option is the
 * line after it. One wrong pick and five right ones finish the six-question first group. The test
 * then checks the result dialog and the stored mistake and round. It also checks that the primary
 * button starts the next group and closes this one.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PoetryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoetryChainActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Both the option text and the next line go through PoetryRepository.normalize before
     * comparing. Option texts and buttons are separate arrays of four, paired by index.
     */
    private static void pick(PoetryChainActivity a, boolean right) {
        String answer = PoetryRepository.normalize(a.nextLine);
        for (int i = 0; i < 4; i++) {
            if (PoetryRepository.normalize(a.optionViews[i].getText().toString()).equals(answer) == right) {
                a.optionBtns[i].performClick();
                return;
            }
        }
        throw new AssertionError("no such option");
    }

    @Test
    public void firstGroupRoundAsksNextLineAndItsResultOpensTheNextGroup() {
        PoetryChainActivity a = PoetryFlow.openGame(R.id.btn_poetry_chain, 0);
        assertEquals(6, a.groupParams.getCount());
        // The question line is the line right before the answer in the same poem.
        String question = ((TextView) a.findViewById(R.id.tv_question_line)).getText().toString();
        assertEquals(a.currentPoem.lines.get(a.lineIndex).text, question);
        assertEquals(a.currentPoem.lines.get(a.lineIndex + 1).text, a.nextLine);
        int firstPoem = a.currentPoem.id;

        pick(a, false);
        assertEquals("答错了哦，正确下一句：" + a.nextLine, ShadowToast.getTextOfLatestToast());
        PoetryFlow.idle();
        for (int i = 1; i < 6; i++) {
            pick(a, true);
            PoetryFlow.idle();
        }

        Dialog d = PoetryFlow.resultDialog();
        assertEquals("太棒了！这一关 6 题全部完成，答对 5 题。", PoetryFlow.text(d, R.id.tv_message));
        PoetryFlow.assertMistake(ctx, "诗句接龙", firstPoem);
        PoetryFlow.assertRound(ctx, "诗句接龙", "小学一年级上册");

        // With another group left, the primary button reads "下一组" instead of "返回".
        assertEquals("下一组", PoetryFlow.text(d, R.id.btn_primary));
        PoetryFlow.clickIn(d, R.id.btn_primary);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PoetryChainActivity.class.getName(), next.getComponent().getClassName());
        // The next intent carries group index 1 of 2, that group's title, and its poem ids 111 to
        // 113.
        assertEquals(1, next.getIntExtra("poetry_group_index", -1));
        assertEquals(2, next.getIntExtra("poetry_group_total", 0));
        assertEquals("小学一年级下册", next.getStringExtra("poetry_group_title"));
        assertArrayEquals(new int[]{111, 112, 113}, next.getIntArrayExtra("poetry_group_ids"));
        assertTrue(a.isFinishing());
    }
}
