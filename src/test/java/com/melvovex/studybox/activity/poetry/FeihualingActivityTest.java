/*
 * Plays the 飞花令 game through PoetryFlow. The first test runs a three-question round with one wrong
 * pick and checks the toast, the result dialog, the saved mistake and the saved round. The second
 * uses a narrow menu filter that leaves fewer options than usual. The third replays a mistake from
 * the mistake book and checks that it is removed once answered right. Options are matched on their
 * view tag, which holds the line text, against answerLine.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.collection.BelviTorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.quiz2.PoetryRecords;
import app.study.MistakeStore;

import menu.PoetryMenuView;

@RunWith(RobolectricTestRunner.class)
public class FeihualingActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Clicks the first option whose tag equals answerLine when right is true, or the first other
     * option when it is false; throws if no option matches.
     */
    private static void pick(FeihualingActivity a, boolean right) {
        for (View b : a.optionBtns) {
            if (a.answerLine.equals(b.getTag()) == right) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no such option");
    }

    @Test
    public void lastGroupRoundJudgesMaskedLinesAndRecordsMistakeAndRound() {
        // Index 1 opens the group tested here, which is three questions long; its end dialog
        // offers "返回" rather than a next group.
        FeihualingActivity a = PoetryFlow.openGame(R.id.btn_feihualing, 1);
        assertEquals(3, a.groupParams.getCount());
        String shown = ((TextView) a.findViewById(R.id.tv_keyword)).getText().toString();
        assertEquals("令：【" + a.keyword + "】", shown);
        int firstPoem = a.currentPoem.id;

        // The wrong pick toasts the right line, and idling then moves on before the next pick.
        pick(a, false);
        assertEquals("答错了哦！正确原句是：" + a.answerLine, ShadowToast.getTextOfLatestToast());
        PoetryFlow.idle();
        pick(a, true);
        PoetryFlow.idle();
        pick(a, true);
        PoetryFlow.idle();

        Dialog d = PoetryFlow.resultDialog();
        assertEquals("太厉害了！这一关 3 题全部完成，答对 2 题。", PoetryFlow.text(d, R.id.tv_message));
        assertEquals("返回", PoetryFlow.text(d, R.id.btn_primary));
        // The mistake is kept for the poem of the first, wrongly answered question, and the round
        // is kept under the group's title.
        PoetryFlow.assertMistake(ctx, "飞花令", firstPoem);
        PoetryFlow.assertRound(ctx, "飞花令", "小学一年级下册");
        PoetryFlow.clickIn(d, R.id.btn_primary);
        // The primary button closes the game.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aOnePoemFilterShowsOnlyTheOptionsItHas() {
        PoetryMenuView menu = PoetryFlow.menu();
        // 当前册 小学一年级下册, 简单: 静夜思 alone, with two lines that lack its keyword.
        menu.scopeType = 0;
        menu.bookType = 1;
        menu.difficultyFilter = 1;
        FeihualingActivity a = PoetryFlow.openGame(menu, R.id.btn_feihualing, 0);
        assertEquals("月", a.keyword);
        int shown = 0;
        for (View b : a.optionBtns) if (b.getVisibility() == View.VISIBLE) shown++;
        // Only three option buttons are visible, and the right one still counts.
        assertEquals(3, shown);
        pick(a, true);
        assertEquals(1, a.correctCount);
    }

    @Test
    public void mistakePractisedRightFromTheBookLeavesIt() {
        // A saved poetry mistake for poem 111 under this module is what the book screen offers to
        // practise.
        PoetryRecords.savePoetryRecord(ctx, "床前明月光，", 111, "飞花令");
        Intent book = new Intent(ctx, BelviTorActivity.class)
                .putExtra("extra_subject", "POETRY").putExtra("extra_module", "飞花令");
        BelviTorActivity cards = Robolectric.buildActivity(BelviTorActivity.class, book).setup().get();
        cards.startButton.performClick();
        // The book's start button launches the game in mistake mode.
        FeihualingActivity a = PoetryFlow.start(shadowOf(cards).getNextStartedActivity());
        assertTrue(a.groupParams.mistakeMode);
        pick(a, true);
        // Answering right takes the mistake out of the store.
        assertTrue(MistakeStore.getMistakesBySubject(ctx, "POETRY").isEmpty());
    }
}
