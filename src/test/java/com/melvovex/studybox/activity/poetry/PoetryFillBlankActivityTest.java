/*
 * Drives the fill-in-the-blank game from the app's own menu to the end of a round: it opens group
 * 1, checks that the blank hides exactly the answer character, answers one question wrong and two
 * right, then checks the result dialog, the mistake book and the round record.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoetryFillBlankActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * blankChar is the answer key; with right false this clicks the first option whose text
     * differs from it.
     */
    private static void pick(PoetryFillBlankActivity a, boolean right) {
        PoetryFlow.pick(a.optionTexts, a.optionViews, String.valueOf(a.blankChar), right);
    }

    @Test
    public void hiddenCharacterIsJudgedAndAWrongPickShowsTheWholeLine() {
        PoetryFillBlankActivity a = PoetryFlow.openGame(R.id.btn_fill_blank, 1);
        String shown = a.blankLine.getText().toString();
        // Putting the hidden character back in place of the placeholder must give the answer line
        // with its punctuation stripped, so the blank covers exactly one character of that line.
        String clean = shown.replace(" [ ? ] ", String.valueOf(a.blankChar));
        assertEquals(com.melvovex.studybox.repository.PoetryRepository.stripPunctuation(a.answerLine), clean);

        pick(a, false);
        assertEquals("答错了哦，正确答案是：“" + a.blankChar + "”", ShadowToast.getTextOfLatestToast());
        // After a wrong pick the blank line switches to the full answer line, punctuation
        // included.
        assertEquals(a.answerLine, a.blankLine.getText().toString());
        // Each idle runs the delayed step that brings up the next question, so the next pick lands
        // on the new question.
        PoetryFlow.idle();
        pick(a, true);
        PoetryFlow.idle();
        pick(a, true);
        PoetryFlow.idle();

        Dialog d = PoetryFlow.resultDialog();
        // Three questions with the first one wrong gives 3 done and 2 right.
        assertEquals("太棒了！这一关 3 题全部完成，答对 2 题。", PoetryFlow.text(d, R.id.tv_message));
        PoetryFlow.assertMistake(ctx, "挖空填字", 111);
        PoetryFlow.assertRound(ctx, "挖空填字", "小学一年级下册");
    }
}
