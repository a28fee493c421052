/*
 * Shared helpers that walk the app the way a user would: start the subject pager on its maths
 * page, click a card, and open whichever activity that click would have started, with the same
 * extras. Each step idles the main looper so posted work settles before the next assertion.
 * Started intents are taken from the Robolectric shadow with getNextStartedActivity, which
 * consumes them, so each click should be read exactly once.
 */
package com.melvovex.studybox.activity.math;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.subject.SubjectPagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The joins the maths tests walk: the maths page of the subject pager, tiles, options and the result dialog. */
final class MathRoute {

    private MathRoute() {
    }

    /** Opens SubjectPagerActivity on the maths page (start_index 3), clicks a card and returns the intent it started. */
    static Intent clickMenuCard(int cardId) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SubjectPagerActivity.class)
                .putExtra("start_index", 3);
        SubjectPagerActivity pager = Robolectric.buildActivity(SubjectPagerActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        // pages[3] is the page chosen by start_index; cardId must be a view inside its rootView,
        // otherwise findViewById returns null and the click throws.
        pager.pages[3].rootView.findViewById(cardId).performClick();
        return shadowOf(pager).getNextStartedActivity();
    }

    /** Starts the activity an intent names, with that intent's extras, as the app would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component name, and the cast is unchecked; if the
            // caller's declared type does not match, a ClassCastException surfaces where the
            // result is assigned.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            // A missing class becomes a test failure rather than a checked exception the callers
            // would have to declare.
            throw new AssertionError(e);
        }
    }

    /** Clicks the tile at a position of a RecyclerView and returns the intent the click started. */
    static Intent clickTile(Activity activity, int recyclerId, int position) {
        // 100 ms gives the RecyclerView time to lay out; findViewHolderForAdapterPosition returns
        // null for a row that is not yet bound, and the click would then throw.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView recycler = activity.findViewById(recyclerId);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The option button whose text is (or, with right=false, is not) the answer. */
    static Button option(Button[] buttons, String answer, boolean right) {
        for (Button b : buttons) {
            // Only visible buttons count, so option slots a question leaves hidden are skipped.
            // Comparing the equality result with right lets one loop find either a matching or a
            // non-matching button.
            if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(answer) == right) return b;
        }
        throw new AssertionError("no " + (right ? "right" : "wrong") + " option for " + answer);
    }

    /** Lets the feedback delays (1 s after a right answer, the answer tip after a wrong one) run. */
    static void idle() {
        // Six seconds covers both feedback delays, with room to spare.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    }

    /** Clicks a button of the latest PaperResultDialog (R.id.btn_primary / btn_secondary). */
    static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Idling after the click lets whatever the button posts, such as starting an activity or a
        // new round, run before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest one is no longer showing, which
        // lets callers poll it.
        return dialog != null && dialog.isShowing()
                ? ((android.widget.TextView) dialog.findViewById(R.id.tv_title)).getText().toString() : null;
    }
}
