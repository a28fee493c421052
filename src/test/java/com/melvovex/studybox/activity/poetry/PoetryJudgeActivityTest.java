/*
 * Plays the true-or-false game, where each shown line is either a real line of some poem or an
 * altered one; the test decides which by looking the text up in the whole library. One test plays
 * a full round with one wrong answer and checks the result, the mistake and the round record. The
 * other destroys the screen right after the last answer and checks that the pending end of round
 * never runs.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PoetryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import app.quiz2.StudyStats;

@RunWith(RobolectricTestRunner.class)
public class PoetryJudgeActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Taps 对 or 错: the shown line is true exactly when it is a line of some poem. */
    private void judge(PoetryJudgeActivity a, boolean right) {
        // Gathers every line of every poem, so truth is exact text matching; an altered line that
        // equalled another poem's line would count as true.
        Set<String> lines = new HashSet<>();
        for (PoetryRepository.PoetryItem p : PoetryRepository.getAllPoems(ctx)) {
            for (PoetryRepository.PoetryLine l : p.lines) lines.add(l.text);
        }
        String shown = ((TextView) a.findViewById(R.id.tv_target_line)).getText().toString();
        boolean isTrue = lines.contains(shown);
        // Taps 对 when the line is true and a right answer is wanted, or when it is false and a
        // wrong answer is wanted; otherwise it taps 错.
        a.findViewById(isTrue == right ? R.id.btn_correct : R.id.btn_wrong).performClick();
    }

    @Test
    public void trueOrAlteredLineIsJudgedAndTheRoundRecorded() {
        PoetryJudgeActivity a = PoetryFlow.openGame(R.id.btn_judge, 1);
        // Group 1's first question comes from 静夜思, the poem later found in the mistake book as
        // 111.
        assertEquals("《静夜思》 李白", ((TextView) a.findViewById(R.id.tv_poem_info)).getText().toString());
        judge(a, false);
        // The answer is counted at once, before the delayed step that brings the next question.
        assertEquals(1, a.answeredCount);
        assertEquals(0, a.correctCount);
        PoetryFlow.idle();
        judge(a, true);
        PoetryFlow.idle();
        judge(a, true);
        PoetryFlow.idle();

        Dialog d = PoetryFlow.resultDialog();
        assertEquals("太棒了！这一关 3 题全部完成，答对 2 题。", PoetryFlow.text(d, R.id.tv_message));
        PoetryFlow.assertMistake(ctx, "火眼金睛", 111);
        PoetryFlow.assertRound(ctx, "火眼金睛", "小学一年级下册");
    }

    @Test
    public void leavingRightAfterTheLastAnswerEndsNothingMore() {
        // Builds a second copy of the game from the intent that the menu path produced, so the
        // test holds its controller and can drive the lifecycle.
        ActivityController<PoetryJudgeActivity> c = Robolectric.buildActivity(PoetryJudgeActivity.class,
                PoetryFlow.openGame(R.id.btn_judge, 1).getIntent()).setup();
        PoetryJudgeActivity a = c.get();
        judge(a, true);
        PoetryFlow.idle();
        judge(a, true);
        PoetryFlow.idle();
        judge(a, true);
        // The screen is destroyed while the step that ends the round is still pending, and the
        // idle that follows runs whatever is still queued.
        c.pause().stop().destroy();
        PoetryFlow.idle();
        // No result dialog and rounds_poetry still at 0 show that the pending end-of-round step
        // was dropped with the screen.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, StudyStats.prefs(ctx).getInt("rounds_poetry", 0));
    }
}
