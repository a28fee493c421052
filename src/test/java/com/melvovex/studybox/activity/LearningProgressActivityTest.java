/*
 * Checks the learning-progress dashboard against data seeded straight into the study stores. It
 * covers the headline numbers, the weakest modules by open mistakes, the seven-day subject share
 * and trend, and the rows that open other screens. A second case opens the dashboard with nothing
 * stored to check its empty states.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.collection.BelviTorActivity;
import com.melvovex.studybox.activity.collection.CollectionHomeActivity;
import com.melvovex.studybox.view.WeekTrendView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.stats.StudyUtils;
import app.study.MistakeRecord;
import app.study.MistakeStore;

/** The learning dashboard from 我的 → 学习进度. */
@RunWith(RobolectricTestRunner.class)
public class LearningProgressActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Row cells are read by child position, so these indexes follow the order of each row's
     * children.
     */
    private static String rowText(View row, int child) {
        return ((TextView) ((ViewGroup) row).getChildAt(child)).getText().toString();
    }

    @Test
    public void dashboardShowsWhatTheStoresHold() {
        // Three rounds are recorded: 10 questions with 8 right, then two rounds of 5 with 5 right;
        // the empty and null module names are accepted as well.
        StudyUtils.recordStudySession(context, "YUWEN", "汉字听写", "第一课", 10, 8);
        StudyUtils.recordStudySession(context, "YUWEN", "拼音练习", "", 5, 5);
        StudyUtils.recordStudySession(context, "MATH", "符号达人", null, 5, 5);
        // Two open 语文 dictation mistakes and one English mistake feed the weak list.
        MistakeStore.addMistake(context, new MistakeRecord("YUWEN", "汉字听写", "山", "shān"));
        MistakeStore.addMistake(context, new MistakeRecord("YUWEN", "汉字听写", "水", "shuǐ"));
        MistakeStore.addMistake(context, new MistakeRecord("ENGLISH", "单词拼写", "cat", "猫"));

        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.btn_to_progress).performClick();
        Intent intent = shadowOf(my).getNextStartedActivity();
        assertEquals(LearningProgressActivity.class.getName(), intent.getComponent().getClassName());
        LearningProgressActivity a = Robolectric.buildActivity(LearningProgressActivity.class, intent).setup().get();

        // Questions: 10 + 5 + 5 = 20; accuracy: (8 + 5 + 5) / 20 = 90 percent.
        assertEquals("20", text(a, R.id.tv_lp_kpi1));
        assertEquals("90", text(a, R.id.tv_lp_kpi2));
        assertEquals("1", text(a, R.id.tv_lp_kpi3));
        assertEquals("1", text(a, R.id.tv_lp_kpi4));
        assertEquals("2", text(a, R.id.tv_lp_mastered));

        // Weak top 3: the 语文 group with two open mistakes comes first.
        LinearLayout weak = a.findViewById(R.id.ll_lp_weak_top3);
        assertEquals("汉字听写", rowText(weak.getChildAt(0), 1));
        // Cell 1 holds the module name and cell 2 holds its mistake count.
        assertEquals("2", rowText(weak.getChildAt(0), 2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_lp_goto_mistakes).getVisibility());

        // 7-day subject share: 语文 2 rounds, 数学 1, from the log keyed by today's date.
        LinearLayout legend = a.findViewById(R.id.ll_lp_subject_legend);
        // The legend has four rows; 语文 has 2 of the 3 rounds, and 2 / 3 is shown rounded as 67%.
        assertEquals(4, legend.getChildCount());
        assertEquals("语文", rowText(legend.getChildAt(0), 1));
        assertEquals("2", rowText(legend.getChildAt(0), 2));
        assertEquals("67%", rowText(legend.getChildAt(0), 3));
        assertEquals("数学", rowText(legend.getChildAt(1), 1));
        assertEquals("1", rowText(legend.getChildAt(1), 2));
        // Index 6 is the last of the seven days and holds today's three rounds.
        assertEquals(3, ((WeekTrendView) a.findViewById(R.id.view_lp_trend)).dailyCounts[6]);
        assertTrue(((LinearLayout) a.findViewById(R.id.ll_lp_recent)).getChildCount() > 0);

        // A weak row opens the collection screen for its subject and module, which are passed as
        // extras.
        weak.getChildAt(0).performClick();
        Intent belvitor = shadowOf(a).getNextStartedActivity();
        assertEquals(BelviTorActivity.class.getName(), belvitor.getComponent().getClassName());
        assertEquals("YUWEN", belvitor.getStringExtra("extra_subject"));
        assertEquals("汉字听写", belvitor.getStringExtra("extra_module"));

        // The mistakes row opens the collection home in mistake mode, and the record row opens the
        // study record.
        a.findViewById(R.id.row_lp_to_mistakes).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectionHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("mistake", home.getStringExtra("extra_mode"));
        a.findViewById(R.id.row_lp_to_record).performClick();
        assertEquals(StudyRecordActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyStoresShowRoundsAndHideTheWeakList() {
        // Nothing is seeded here, and Robolectric starts each test with empty app data, so every
        // store is empty.
        LearningProgressActivity a = Robolectric.buildActivity(LearningProgressActivity.class).setup().get();
        assertEquals("0", text(a, R.id.tv_lp_kpi1));
        // With no questions the accuracy is left blank and its unit is hidden instead of showing a
        // percentage.
        assertEquals("", text(a, R.id.tv_lp_kpi2));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_lp_kpi2_unit).getVisibility());
        // The empty note takes the place of the weak list, and the link to the mistakes is
        // removed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_lp_weak_empty).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_lp_goto_mistakes).getVisibility());
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.ll_lp_weak_top3)).getChildCount());
    }
}
