package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.click.MultiTaskRunnable;
import app.listeners.ResultActionListener;

import java.util.WeakHashMap;

/**
 * Schedules the dismissal of a tip shown over a view.
 * <p>
 * The helper lives as a static utility and manages a weak-keyed registry so
 * repeated calls for the same anchor view cancel the previous one's pending
 * callbacks.
 */
public final class ToastHelper {

    /**
     * Bound to the main looper, so both tasks run on the UI thread whichever thread calls show.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let an anchor that is no longer referenced elsewhere drop out. The map is not
     * synchronized, and show and dismiss use it without locking.
     */
    public static final WeakHashMap<View, TipState> tips = new WeakHashMap<>();

    /**
     * Tip lifecycle state.
     */
    public static final class TipState {
        public MultiTaskRunnable hideTask;
        public ResultActionListener timeoutTask;
        public boolean pinned;
    }

    /**
     * Core dispatch with pre-computed display duration.
     *
     * @param duration auto-hide delay in milliseconds
     * @param pinned  true to also schedule the timeout task after at most 2 seconds
     * @param onDismissed passed to the hide task
     */
    public static void show(View anchor, long duration, boolean pinned, Runnable onDismissed) {
        if (anchor == null) return;

        // Cancels the previous tip's callbacks first, so an older timer cannot hide this tip. As a
        // side effect, the anchor's click listener and clickability are cleared.
        dismiss(anchor);

        TipState state = new TipState();
        state.hideTask = new MultiTaskRunnable(state, anchor, onDismissed);

        final Runnable hideTask = state.hideTask;

        if (pinned) {
            // Timeout fires at min(2000, duration): with a duration of 3000 it fires at 2000, with
            // 1500 at 1500.
            long maxWait = Math.min(2000L, duration);
            state.timeoutTask = new ResultActionListener(27, state, anchor);
            handler.postDelayed(state.timeoutTask, maxWait);
        }

        // Registered so that a later show or dismiss on the same anchor can cancel both pending
        // callbacks.
        tips.put(anchor, state);
        handler.postDelayed(hideTask, duration);
    }

    /**
     * Show a message pinned to the Activity's content area.
     *
     * @param activity    owning Activity
     * @param message     text whose length picks the duration (over 10 characters: 5 s, else 3 s)
     * @param onDismissed passed to the hide task
     */
    public static void showForActivity(Activity activity, CharSequence message, Runnable onDismissed) {
        View anchor = activity == null ? null : activity.findViewById(android.R.id.content);
        // Length is counted after trimming, and null counts as 0. A 12-character message gives
        // 5000 ms; a 10-character one gives 3000 ms.
        int duration = message == null ? 0 : message.toString().trim().length();
        long displayDuration = duration > 10 ? 5000 : 3000;
        // Always pinned. Both durations exceed 2000 ms, so the timeout task always fires at 2000
        // ms.
        show(anchor, displayDuration, true, onDismissed);
    }

    /**
     * Dismiss any currently shown tip for the given Activity content area.
     *
     * @param activity owning Activity
     */
    public static void dismissForActivity(Activity activity) {
        View anchor = activity == null ? null : activity.findViewById(android.R.id.content);
        dismiss(anchor);
    }

    /**
     * Cancel the pending callbacks for the given anchor and make it non-clickable.
     *
     * @param anchor view whose message will be dismissed
     */
    public static void dismiss(View anchor) {
        if (anchor == null) {
            return;
        }

        TipState state = tips.remove(anchor);
        if (state != null) {
            if (state.hideTask != null) {
                handler.removeCallbacks(state.hideTask);
            }
            if (state.timeoutTask != null) {
                handler.removeCallbacks(state.timeoutTask);
            }
        }

        // setOnClickListener makes a view clickable even when given null, so setClickable(false)
        // has to come after it. This runs even when no tip was registered.
        anchor.setOnClickListener(null);
        anchor.setClickable(false);
    }
}
