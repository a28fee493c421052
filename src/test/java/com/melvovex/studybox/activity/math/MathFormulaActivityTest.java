/*
 * Checks the maths knowledge-card screen, which lists cards in tabs grouped by topic or, after the
 * grade-mode button is pressed, by school term. Pressing practice either starts OralExamActivity
 * or opens UnitLevelActivity. The exam intent carries a source of "practice" with a category id,
 * or a source of "practice_grade" with a grade code. Mastery only reaches the practice button once
 * the card screen is paused and resumed, so the first test keeps its ActivityController to drive
 * that; the second test only needs the activity itself.
 */
package com.melvovex.studybox.activity.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.study.FavoriteStore;

/** Job: 数学知识卡 (MathFormulaActivity): cards by topic and by grade, favourites, 练一练 and its mastery status. */
@RunWith(RobolectricTestRunner.class)
public class MathFormulaActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cardsPracticeAndMasteryShowByTopic() {
        Intent toCards = MathRoute.clickMenuCard(R.id.card_formula);
        ActivityController<MathFormulaActivity> controller =
                Robolectric.buildActivity(MathFormulaActivity.class, toCards).setup();
        MathFormulaActivity cards = controller.get();
        // The card pager binds its pages on the main looper; 100 ms lets the first page's
        // RecyclerView create its rows before they are looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(3, cards.tabViews.size());
        assertEquals("计算", cards.tabViews.get(0).getText().toString());

        // The star of a card toggles its favourite.
        RecyclerView rows = cards.pager.findViewById(R.id.recycler_formula_page);
        View firstRow = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("加法交换律", ((TextView) firstRow.findViewById(R.id.tv_formula_title)).getText().toString());
        firstRow.findViewById(R.id.btn_favorite).performClick();
        // The favourite key is the card title and its formula joined by a space.
        assertTrue(FavoriteStore.isFavorite(context, "MATH", "加法交换律 a+b=b+a"));

        // 练一练 on a topic with practice questions runs the whole category.
        assertEquals("练一练", cards.practiceButton.getText().toString());
        cards.practiceButton.performClick();
        Intent toPractice = shadowOf(cards).getNextStartedActivity();
        assertEquals("practice", toPractice.getStringExtra("source"));
        assertEquals("calc", toPractice.getStringExtra("category_id"));
        // No group label means the exam covers the whole calc category, which here is seven
        // questions.
        assertNull(toPractice.getStringExtra("group_label"));
        OralExamActivity exam = MathRoute.open(toPractice);
        assertEquals(7, exam.questionCount);
        // Seven right answers make a perfect round, which is what marks the topic as mastered.
        for (int i = 0; i < 7; i++) {
            MathRoute.option(exam.optionButtons, exam.currentQuestion.answerText, true).performClick();
            MathRoute.idle();
        }
        // 返回 closes the exam and the card page shows the topic as mastered.
        MathRoute.clickDialogButton(R.id.btn_secondary);
        assertTrue(exam.isFinishing());
        // The label is expected to change only after the card screen resumes, as it would on
        // returning from the exam.
        controller.pause().resume();
        assertEquals("✓ 已掌握", cards.practiceButton.getText().toString());

        // A topic with no practice questions opens its level screen instead.
        cards.tabViews.get(2).performClick();
        // One second lets the tab switch and the pager scroll settle before selectedIndex is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tab 2 is 常见的量, a topic with no practice questions, so practice routes to its level
        // screen instead of an exam.
        assertEquals("常见的量", cards.categories.get(cards.selectedIndex).name);
        cards.practiceButton.performClick();
        assertEquals(UnitLevelActivity.class.getName(),
                shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gradeModeRegroupsCardsBySchoolOrderAndPracticesThatGrade() {
        MathFormulaActivity cards = MathRoute.open(MathRoute.clickMenuCard(R.id.card_formula));
        // Switching to grade mode rebuilds tabViews, so the tab list is read again after the
        // click.
        cards.gradeModeButton.performClick();
        ArrayList<String> tabs = new ArrayList<>();
        for (TextView tab : cards.tabViews) tabs.add(tab.getText().toString());
        // The six terms are expected in school order, earliest first.
        assertEquals(Arrays.asList("一年级下册", "二年级上册", "三年级上册", "三年级下册", "四年级下册", "六年级上册"), tabs);

        // Tab 4, 四年级下册, has no practice set, so the practice button is hidden with GONE rather
        // than disabled.
        cards.tabViews.get(4).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, cards.practiceButton.getVisibility());

        // Tab 1, 二年级上册, has practice. Its intent carries the full term name as grade_code, and the
        // exam holds four questions, the first being 3×4=.
        cards.tabViews.get(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, cards.practiceButton.getVisibility());
        cards.practiceButton.performClick();
        Intent toPractice = shadowOf(cards).getNextStartedActivity();
        assertEquals("practice_grade", toPractice.getStringExtra("source"));
        assertEquals("二年级上册", toPractice.getStringExtra("grade_code"));
        OralExamActivity exam = MathRoute.open(toPractice);
        assertEquals(4, exam.questionCount);
        assertEquals("3×4=", exam.currentQuestion.question);
    }
}
