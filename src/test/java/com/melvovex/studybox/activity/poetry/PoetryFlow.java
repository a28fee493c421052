/*
 * Reaches a poetry screen the way a user would, then checks what a finished round left in the
 * app's stores. menu builds the subject pager on page 2, click taps a menu button and returns the
 * intent it fired, start builds whichever activity that intent names, and openGame chains these
 * through the unit page's group tile to the practice screen. pick, idle and resultDialog play a
 * round; assertMistake and assertRound read the stores afterwards. Both asserts expect counts of
 * exactly one, so a test using them may play only one round with one wrong answer.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.subject.SubjectPagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.quiz2.StudyStats;
import app.study.MasteryTracker;
import app.study.MistakeRecord;
import app.study.MistakeStore;

import menu.PoetryMenuView;

/** The app's own joins to a poetry screen: subject pager page 2, a menu button, a unit group tile. */
final class PoetryFlow {

    /**
     * The pager takes its start page from the start_index extra, and page 2 must be the poetry
     * menu or the cast fails the test.
     */
    static PoetryMenuView menu() {
        Intent i = new Intent().putExtra("start_index", 2);
        SubjectPagerActivity pager = Robolectric.buildActivity(SubjectPagerActivity.class, i).setup().get();
        return (PoetryMenuView) pager.pages[2];
    }

    /** Clicks a menu button and returns the started intent. */
    static Intent click(PoetryMenuView menu, int buttonId) {
        // The click must start an activity; getNextStartedActivity hands each started intent out
        // once, so a later call sees only later starts.
        menu.rootView.findViewById(buttonId).performClick();
        Intent next = shadowOf(menu.activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // Loads the class named by the intent's component so one helper serves every screen;
            // the cast to T is unchecked, and a mismatch shows up only where the caller assigns
            // the result.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so the test fails without each caller
            // declaring the checked exception.
            throw new AssertionError(e);
        }
    }

    /** Menu button -> PoetryGameUnitActivity -> tile of group {@code position} -> the practice screen. */
    static <T extends Activity> T openGame(int buttonId, int position) {
        return openGame(menu(), buttonId, position);
    }

    /** The same from a menu whose filter (book, scope, grade, difficulty) the test has set, as its dialog does. */
    static <T extends Activity> T openGame(PoetryMenuView menu, int buttonId, int position) {
        // The button's intent opens the unit page, which lists one tile per group; in the default
        // grouping, position 1 is the group the tests later check as 小学一年级下册.
        PoetryGameUnitActivity unit = start(click(menu, buttonId));
        RecyclerView rv = unit.findViewById(R.id.recycler_units);
        // The view holder must already exist after setup; a null holder here means the position is
        // past the end or was never laid out.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return start(shadowOf(unit).getNextStartedActivity());
    }

    /** Clicks the option whose text is the answer (right) or one whose text is not (wrong). */
    static void pick(TextView[] texts, View[] options, String answer, boolean right) {
        for (int i = 0; i < texts.length; i++) {
            // Clicks the first option whose match against the answer equals right, so a wrong pick
            // is the first option that is not the answer; texts and options are parallel arrays.
            if (texts[i].getText().toString().equals(answer) == right) {
                options[i].performClick();
                return;
            }
        }
        // Reached when every option is the answer and a wrong pick was wanted, or when none is the
        // answer and a right pick was wanted.
        throw new AssertionError("no such option");
    }

    /** Runs the delayed next-question steps (1 s after a right answer, the tip's 3-5 s after a wrong one). */
    static void idle() {
        // Six seconds is longer than either delay, so one call is enough after a right or a wrong
        // answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    static Dialog resultDialog() {
        // Returns the most recent dialog shown in this test, and fails when the round never
        // reached its result.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void clickIn(Dialog d, int id) {
        View v = d.findViewById(id);
        v.performClick();
    }

    /** The wrong answer went to the mistake book under the game's title, keyed by poem id. */
    static void assertMistake(Context ctx, String game, int poemId) {
        // Expects exactly one POETRY mistake, filed with the game title as group and the poem id
        // as text as item; for example, 111 is stored as "111".
        List<MistakeRecord> m = MistakeStore.getMistakesBySubject(ctx, "POETRY");
        assertEquals(1, m.size());
        assertEquals(game, m.get(0).group);
        assertEquals(String.valueOf(poemId), m.get(0).item);
    }

    /** The round went to the study record and to the group's mastery shown on the unit page. */
    static void assertRound(Context ctx, String game, String groupTitle) {
        // rounds_poetry must read 1; the newest log entry carries the game title as result and the
        // subject as detail.
        assertEquals(1, StudyStats.prefs(ctx).getInt("rounds_poetry", 0));
        List<StudyStats.StudyLogEntry> log = StudyStats.readLog(StudyStats.prefs(ctx));
        assertEquals(game, log.get(log.size() - 1).result);
        assertEquals("POETRY", log.get(log.size() - 1).detail);
        // Mastery is read per game and must hold an entry keyed by the group title the tile
        // showed.
        assertTrue(MasteryTracker.getMasteryLevels(ctx, "POETRY", game).containsKey(groupTitle));
    }
}
