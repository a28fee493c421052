package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.quiz2.GameLevelStore;
import app.study.MistakeStore;

/** Job 5: 课本生字练习 (menu btn_hanzi_practice) and its modes, in group and mistake mode. */
@RunWith(RobolectricTestRunner.class)
public class ChineseHanziPracticeActivityTest {

    private static ChineseHanziPracticeActivity hub() {
        return open(menu(0), R.id.btn_hanzi_practice, ChineseHanziPracticeActivity.class);
    }

    @Test
    public void hanziExamGroupThenMistakeReview() {
        HanziGroupActivity groups = open(hub(), R.id.btn_hanzi_quiz, HanziGroupActivity.class);
        // 22 characters of 一年级上册, ten a group.
        assertEquals(3, ((RecyclerView) groups.findViewById(R.id.recycler_groups)).getAdapter().getItemCount());
        HanziExamActivity exam = openTile(groups, R.id.recycler_groups, 0, HanziExamActivity.class);
        assertEquals("天", exam.currentHanzi.text);
        assertEquals("tiān", answer(exam, OPTS, false, t -> t.equals(exam.currentHanzi.pinyin)).isEmpty() ? "" : "tiān");
        while (exam.currentIndex < 9) answer(exam, OPTS, true, t -> t.equals(exam.currentHanzi.pinyin));
        answer(exam, OPTS, true, t -> t.equals(exam.currentHanzi.pinyin));
        Dialog d = result("闯关成功");
        assertEquals("继续下一组", dialogText(d, R.id.btn_primary));
        assertEquals(9, exam.score);
        assertRound("生字大闯关", 1);
        assertTrue(GameLevelStore.isLevelDone(CTX, 0, "hanzi_book_0_"));
        assertEquals(1, MistakeStore.getDistinctItems(CTX, "生字大闯关").size());

        groups.onResume();
        assertEquals("1", text(groups, R.id.tv_mistake_count));
        HanziExamActivity review = open(groups, R.id.card_mistake, HanziExamActivity.class);
        assertEquals("天", review.currentHanzi.text);
        answer(review, OPTS, true, t -> t.equals(review.currentHanzi.pinyin));
        assertEquals("重做本组", dialogText(result("闯关成功"), R.id.btn_tertiary));
        assertTrue(MistakeStore.getDistinctItems(CTX, "生字大闯关").isEmpty());
    }
}
