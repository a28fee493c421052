/*
 * Shared helpers that reach Chinese screens the way the app does: subject pager page 0, a menu
 * button, a hub button, a group tile. Each `open` variant clicks a view, `next` asserts that the
 * intent just started targets the expected class, and `start` builds that activity with `setup()`.
 * Other helpers lay lists out to reach item views, run the main looper past delayed steps, click
 * option buttons, and read the result dialog and study stats. `menu` resets the `HanziRepository`
 * statics first, since they outlive a single test.
 */
package com.melvovex.studybox.activity.yuwen;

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
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.subject.SubjectPagerActivity;
import com.melvovex.studybox.repository.HanziRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.quiz2.StudyStats;
import menu.MenuViewBase;

/** The app's own joins to a Chinese screen: subject pager page 0, a menu button, a hub button, a group tile. */
final class YuwenFlow {

    /** This test's application (every test has an application of its own). */
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The Chinese page of the subject pager, on volume {@code volume} (statics survive between tests). */
    static MenuViewBase menu(int volume) {
        // The volume is set before the pager is built. The character list is emptied so characters
        // from an earlier test's volume do not carry over.
        HanziRepository.setCurrentVolume(volume);
        HanziRepository.hanziList.clear();
        // `start_index` 0 opens the pager on the Chinese page, which is then `pages[0]`.
        Intent i = new Intent().putExtra("start_index", 0);
        SubjectPagerActivity pager = Robolectric.buildActivity(SubjectPagerActivity.class, i).setup().get();
        return pager.pages[0];
    }

    /** Clicks a view of the Chinese page and follows the started intent. */
    static <T extends Activity> T open(MenuViewBase menu, int buttonId, Class<T> expected) {
        menu.rootView.findViewById(buttonId).performClick();
        // Started intents are recorded on the menu page's hosting activity, so the intent is
        // looked up there.
        return start(next(menu.activity, expected));
    }

    /** Clicks a view of {@code from} and follows the started intent. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        return start(next(from, expected));
    }

    /** Clicks the tile at {@code position} of a list and follows the started intent. */
    static <T extends Activity> T openTile(Activity from, int recyclerId, int position, Class<T> expected) {
        tile(from, recyclerId, position).performClick();
        return start(next(from, expected));
    }

    static View tile(Activity from, int recyclerId, int position) {
        return tile((RecyclerView) from.findViewById(recyclerId), position);
    }

    /** Lays the list out on a tall screen and gives the item view at {@code position}. */
    static View tile(RecyclerView rv, int position) {
        // The height is 4000 so that lists with more rows still have the wanted position laid out;
        // a position below that gives null and throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the screen out on a phone 360dp wide, as the app is seen. */
    static void layOut360(Activity a) {
        View root = a.getWindow().getDecorView();
        float dp = root.getResources().getDisplayMetrics().density;
        // Sizes are in pixels scaled by density: at density 2 the screen is 720×1520.
        root.measure(View.MeasureSpec.makeMeasureSpec((int) (360 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (760 * dp), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, (int) (360 * dp), (int) (760 * dp));
    }

    static Intent next(Activity from, Class<?> expected) {
        // `getNextStartedActivity` removes the intent it returns, so each started intent can be
        // followed only once; it gives null when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the intent's component. An unknown class fails the test through
            // an `AssertionError`.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the delayed next-question steps (1 s after a right answer, the tip's 2-5 s after a wrong one). */
    static void idle() {
        // Six seconds covers the longest delay named above, the 5 s tip after a wrong answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /** Clicks the first of {@code buttons} whose text {@code right} says is right (or not), then idles. */
    static String answer(Activity a, int[] buttons, boolean right, java.util.function.Predicate<String> isRight) {
        for (int id : buttons) {
            Button b = a.findViewById(id);
            String t = b.getText().toString();
            // Disabled buttons are skipped. With `right` false, the first enabled button whose
            // text is not the answer is clicked, and its text is returned.
            if (b.isEnabled() && isRight.test(t) == right) {
                b.performClick();
                idle();
                return t;
            }
        }
        throw new AssertionError("no " + (right ? "right" : "wrong") + " option");
    }

    static final int[] OPTS = {R.id.btn_opt_1, R.id.btn_opt_2, R.id.btn_opt_3, R.id.btn_opt_4};

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The result dialog (PaperResultDialog) showing now. */
    static Dialog result(String title) {
        // Only the most recently shown dialog is checked, so the round must have just ended.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertEquals(title, ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        return d;
    }

    static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The last round in the study record: its title, group and question / right counts. */
    static void assertRound(String title, int rounds) {
        // `rounds_total` counts finished rounds, and the last log entry's `result` holds the
        // round's title.
        assertEquals(rounds, StudyStats.prefs(ctx()).getInt("rounds_total", 0));
        List<StudyStats.StudyLogEntry> log = StudyStats.readLog(StudyStats.prefs(ctx()));
        assertEquals(title, log.get(log.size() - 1).result);
    }
}
