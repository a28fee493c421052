/*
 * Plays 线索猜诗. Clues are added to cluesLayout one at a time up to three, a further request only
 * shows a toast, and each new question starts again with one clue. The round is judged and its
 * mistake and round are stored, and a two-poem scope leaves only two enabled options. Picks go
 * through PoetryFlow.pick with the option texts, the buttons and the expected poem title.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import menu.PoetryMenuView;

@RunWith(RobolectricTestRunner.class)
public class PoetryClueGuessActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void pick(PoetryClueGuessActivity a, boolean right) {
        PoetryFlow.pick(a.optionViews, a.optionBtns, a.answerName, right);
    }

    @Test
    public void cluesOpenOneByOneAndTheRoundIsJudgedAndRecorded() {
        PoetryClueGuessActivity a = PoetryFlow.openGame(R.id.btn_clue_guess, 1);
        // 静夜思 is the group's first poem; its three clues show one at a time.
        assertEquals("静夜思", a.answerName);
        assertEquals(1, a.cluesLayout.getChildCount());
        // Two clicks reveal the second and third clues.
        a.nextClueButton.performClick();
        a.nextClueButton.performClick();
        assertEquals(3, a.cluesLayout.getChildCount());
        // A fourth request shows a toast and adds nothing.
        a.nextClueButton.performClick();
        assertEquals("已经是最后一条线索了哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, a.cluesLayout.getChildCount());

        pick(a, false);
        assertEquals("答错了哦，正确答案是：《静夜思》", ShadowToast.getTextOfLatestToast());
        PoetryFlow.idle();
        // The next question starts again with its first clue.
        assertEquals(1, a.cluesLayout.getChildCount());
        pick(a, true);
        PoetryFlow.idle();
        pick(a, true);
        PoetryFlow.idle();

        Dialog d = PoetryFlow.resultDialog();
        assertEquals("太棒了！这一关 3 题全部完成，答对 2 题。", PoetryFlow.text(d, R.id.tv_message));
        // The mistake is stored for poem 111, the poem of the first question.
        PoetryFlow.assertMistake(ctx, "线索猜诗", 111);
        PoetryFlow.assertRound(ctx, "线索猜诗", "小学一年级下册");
    }

    @Test
    public void aTwoPoemScopeOffersTheTwoNames() {
        PoetryMenuView menu = PoetryFlow.menu();
        // Scope 4 here leaves two poems, so only two name buttons stay enabled.
        menu.scopeType = 4;
        PoetryClueGuessActivity a = PoetryFlow.openGame(menu, R.id.btn_clue_guess, 0);
        int enabled = 0;
        for (View b : a.optionBtns) if (b.isEnabled()) enabled++;
        assertEquals(2, enabled);
        pick(a, true);
        assertEquals(1, a.correctCount);
    }
}
