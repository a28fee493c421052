/*
 * Checks MasteryTracker, which merges same-day recordAttempt(subject, title, group, total,
 * correct) calls on one subject, title and group into a single stored record. That record keeps
 * the attempt count, the latest score, the best ratio and a mastered flag. loadRecords,
 * getMasteryLevel and countByStatus read back what those merges left.
 */
package app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MasteryTrackerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sameDayAttemptsShareOneRecordKeepTheBestRatioAndStayMastered() {
        MasteryTracker.recordAttempt(context, "MATH", "口算", "第1关", 5, 4);
        // Same day and key, so this merges into the first record. attempts becomes 2 and correct
        // takes the latest score, 8.
        MasteryTracker.recordAttempt(context, "MATH", "口算", "第1关", 10, 8);
        List<MasteryRecord> records = MasteryTracker.loadRecords(context);
        assertEquals(1, records.size());
        MasteryRecord r = records.get(0);
        assertEquals(2, r.attempts);
        assertEquals(8, r.correct);
        // 8/10 ties 4/5, so the larger total becomes the best.
        assertEquals(10, r.bestTotal);
        assertEquals(8, r.bestCorrect);

        // Correct above total is capped at total, so 9 of 4 is kept as 4 of 4. That ratio of 1.0
        // beats 0.8, becomes the best and sets mastered.
        MasteryTracker.recordAttempt(context, "MATH", "口算", "第1关", 4, 9);
        // A weak later attempt replaces correct but lowers neither the best score nor mastered.
        MasteryTracker.recordAttempt(context, "MATH", "口算", "第1关", 10, 1);
        r = MasteryTracker.loadRecords(context).get(0);
        assertTrue(r.mastered);
        assertEquals(4, r.bestCorrect);
        assertEquals(1, r.correct);
        // Status 2 counts the mastered record, while status 1 and an unknown 7 count none.
        assertEquals(1, MasteryTracker.countByStatus(context, 2));
        assertEquals(0, MasteryTracker.countByStatus(context, 1));
        assertEquals(0, MasteryTracker.countByStatus(context, 7));
    }

    @Test
    public void levelsFollowTheBestRatioPerGroup() {
        // Levels come from the best ratio per group: 8/10 gives 2, 7/9 (about 0.78) gives only 1,
        // and 3/3 gives 3.
        MasteryTracker.recordAttempt(context, "YUWEN", "听写", "a", 10, 8);
        MasteryTracker.recordAttempt(context, "YUWEN", "听写", "b", 9, 7);
        MasteryTracker.recordAttempt(context, "YUWEN", "听写", "c", 3, 3);
        MasteryTracker.recordAttempt(context, "YUWEN", "听写", null, 0, 0);
        assertEquals(2, MasteryTracker.getMasteryLevel(context, "YUWEN", "听写", "a").level);
        assertEquals(1, MasteryTracker.getMasteryLevel(context, "YUWEN", "听写", "b").level);
        assertEquals(3, MasteryTracker.getMasteryLevel(context, "YUWEN", "听写", "c").level);
        // No questions but attempted: level 1, looked up under "" for a null group.
        assertEquals(1, MasteryTracker.getMasteryLevel(context, "YUWEN", "听写", null).level);
        // An unrecorded group, or a recorded group under another subject, is level 0.
        assertEquals(0, MasteryTracker.getMasteryLevel(context, "YUWEN", "听写", "z").level);
        assertEquals(0, MasteryTracker.getMasteryLevel(context, "MATH", "听写", "a").level);
    }

    @Test
    public void missingSubjectOrTitleRecordsNothingAndBadJsonReadsEmpty() {
        // An empty subject, a null title and a null context each make recordAttempt store nothing.
        MasteryTracker.recordAttempt(context, "", "口算", "g", 1, 1);
        MasteryTracker.recordAttempt(context, "MATH", null, "g", 1, 1);
        MasteryTracker.recordAttempt(null, "MATH", "口算", "g", 1, 1);
        assertTrue(MasteryTracker.loadRecords(context).isEmpty());
        // Truncated JSON must load as an empty list.
        context.getSharedPreferences("study_mastery", Context.MODE_PRIVATE).edit().putString("records", "[{").commit();
        assertTrue(MasteryTracker.loadRecords(context).isEmpty());
    }
}
