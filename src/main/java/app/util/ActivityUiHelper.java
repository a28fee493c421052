package app.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.quiz.ActionRunnableListener;
import com.melvovex.studybox.R;
import menu.ActivityFinisher;

/**
 * Shared UI helpers used by multiple modules to reduce
 * duplicated Activity boilerplate. Keeps view wiring small and readable.
 */
public final class ActivityUiHelper {

    /**
     * Update a tiny badge/counter label on a home button.
     * Example: setBadgeCount(root, R.id.tv_quiz_badge, 12)
     */
    public static void setBadgeCount(View root, int badgeViewId, int count) {
        // A null root or a missing badge view makes this a no-op.
        if (root == null) {
            return;
        }

        TextView badge = root.findViewById(badgeViewId);
        if (badge == null) {
            return;
        }

        if (count > 0) {
            // Counts above 99 are capped: 150 shows "99".
            badge.setText(count > 99 ? "99" : String.valueOf(count));
            // Plain text number, colored
            badge.setBackground(null);
            // The single-argument setTextSize uses sp units.
            badge.setTextSize(11);
            badge.setTextColor(-7701931);
            badge.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space, so the layout does not shift when the count
            // changes.
            badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tint the status bar and window background, allow drawing into the display
     * cutout on API 28+, and hide the status bar.
     *
     * @param activity      owning Activity whose window to configure
     */
    public static void setupImmersiveWindow(Activity activity) {
        // activity must be non-null here, unlike in applyWindowInsets.
        Window window = activity.getWindow();

        // Let the window draw the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor only takes effect with the flag added above. The same value is used
        // for the window background so both areas match.
        window.setStatusBarColor(-16115407);
        window.setBackgroundDrawable(new ColorDrawable(-16115407));

        // Let content render under the display cutout (notch) on API 28+.
        // DISPLAY_CUTOUT_MODE_SHORT_EDGES has no backward-compatible equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The cutout mode field exists only from API 28.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // setAttributes is what applies the changed params to the window.
            window.setAttributes(lp);
        }

        hideSystemBars(activity);
    }

    /**
     * Configure edge-to-edge rendering: draw behind system bars, tint the status
     * bar with the game background color and hide the status bar.
     *
     * @param activity      owning Activity whose window to configure
     */
    public static void setupEdgeToEdge(Activity activity) {
        Window window = activity.getWindow();
        // Let the window draw the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The color comes from resources here, unlike the fixed value in setupImmersiveWindow.
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.ds_game_bg));
        // Let content render under the display cutout (notch) on API 28+.
        // DISPLAY_CUTOUT_MODE_SHORT_EDGES has no backward-compatible equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        // With false, content is laid out behind the system bars. Without padding such as
        // applyWindowInsets installs, it can sit under them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        hideSystemBars(activity);
    }

    /**
     * Install a window insets listener on the first child of the content view,
     * passing it the child's initial padding, and request insets.
     *
     * @param activity      owning Activity
     */
    public static void applyWindowInsets(Activity activity) {
        if (activity == null) {
            return;
        }

        ViewGroup content = activity.findViewById(android.R.id.content);
        // With no child there is nothing to pad.
        if (content == null || content.getChildCount() == 0) {
            return;
        }

        View target = content.getChildAt(0);
        if (target == null) {
            return;
        }

        // Remember the initial padding for the insets listener.
        final int initialLeft = target.getPaddingLeft();
        final int initialTop = target.getPaddingTop();
        final int initialRight = target.getPaddingRight();
        final int initialBottom = target.getPaddingBottom();

        // Forward insets via the compat API.
        ViewCompat.setOnApplyWindowInsetsListener(target,
                new PaddingInsetsListener(initialLeft, initialTop, initialRight, initialBottom));
        // Asks for a fresh insets pass, so the new listener runs even if insets were dispatched
        // earlier.
        ViewCompat.requestApplyInsets(target);
    }

    /**
     * Hide the status bar; a swipe reveals the system bars transiently.
     *
     * @param activity      owning Activity
     */
    public static void hideSystemBars(Activity activity) {
        Window window = activity.getWindow();

        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(window, window.getDecorView());
        // With no controller the bars are left as they are.
        if (controller == null) {
            return;
        }

        // Swiping reveals the bars transiently.
        controller.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Only the status bar is hidden; the navigation bar stays.
        controller.hide(WindowInsetsCompat.Type.statusBars());
    }

    /**
     * Bind the title bar on the Activity's decor view; the back button runs an
     * {@link ActivityFinisher} for the Activity.
     *
     * @param activity      owning Activity
     * @param title         title text
     */
    public static void setTitleBar(Activity activity, String title) {
        // Searching from the decor view finds the header anywhere in the window hierarchy.
        View root = activity.getWindow().getDecorView();
        // A new ActivityFinisher is created on every call.
        bindTitleBar(root, title, new ActivityFinisher(activity, 1));
    }

    /**
     * Bind a title bar using the actual header layout: title and back button.
     * If root is null, this is a no-op.
     *
     * @param root            View containing the header layout
     * @param title           title text
     * @param backRunnable    action on back button click
     */
    public static void bindTitleBar(View root, String title, ActivityFinisher backRunnable) {
        if (root == null) {
            return;
        }

        TextView titleView = root.findViewById(R.id.tv_title);
        ImageView backView = root.findViewById(R.id.iv_back);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (backView != null) {
            // Replaces any earlier click listener on the back view.
            backView.setOnClickListener(new DelayedHanziNext(backRunnable));
        }
    }

    /**
     * Set the title bar, then color the title text and back icon with the
     * game text color.
     *
     * @param activity      owning Activity
     * @param title         title text
     */
    public static void setTitleColored(Activity activity, String title) {
        // Called first, so the colors apply to the views it has just bound.
        setTitleBar(activity, title);
        TextView titleView = activity.findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setTextColor(ContextCompat.getColor(activity, R.color.ds_game_text));
        }
        ImageView backView = activity.findViewById(R.id.iv_back);
        if (backView != null) {
            // The color filter tints the whole icon with the text color.
            backView.setColorFilter(ContextCompat.getColor(activity, R.color.ds_game_text));
        }
    }

    /**
     * Show the action button (tv_action) in the header with a given label and callback.
     * If the button is not present in the header layout, this is a no-op.
     *
     * @param activity      owning Activity
     * @param text          button label
     * @param callback      action on tap
     */
    public static void setActionButton(Activity activity, String text, View.OnClickListener callback) {
        View root = activity.getWindow().getDecorView();
        if (root == null) {
            return;
        }
        TextView actionView = root.findViewById(R.id.tv_action);
        if (actionView != null) {
            actionView.setText(text);
            actionView.setVisibility(View.VISIBLE);
            // A null callback still leaves the view visible. The framework marks it clickable even
            // when given null.
            actionView.setOnClickListener(callback);
        }
    }

    /**
     * Show up to two icon-based action buttons in the header making visible,
     * tinted, clickable icon slots. The icon row is hidden when no slot is shown.
     * If the icon layout is not present, this is a no-op.
     *
     * @param root              header root view
     * @param icon1             resource ID for first icon (0 to skip)
     * @param callback1         action for first icon+label
     * @param icon2             resource ID for second icon (0 to skip)
     * @param callback2         action for second icon+label
     * @param tintColor         color for icon tinting
     */
    public static void setIconActions(View root, int icon1, Runnable callback1,
                                       int icon2, Runnable callback2, int tintColor) {
        if (root == null) {
            return;
        }

        LinearLayout actions = root.findViewById(R.id.ll_icon_actions);
        if (actions == null) {
            return;
        }

        ImageView action1 = root.findViewById(R.id.iv_action_1);
        ImageView action2 = root.findViewById(R.id.iv_action_2);
        View group1 = root.findViewById(R.id.group_action_1);
        View group2 = root.findViewById(R.id.group_action_2);

        boolean visible = false;

        // Configure first action icon and label group.
        if (action1 != null && icon1 != 0) {
            // An icon of 0 or a missing view skips the slot. A skipped slot keeps whatever
            // visibility and listener it already had.
            action1.setImageResource(icon1);
            action1.setColorFilter(tintColor);
            // If wrapped in a labeled group, attach callback to the group for full touch area.
            if (group1 != null) {
                // The listener goes on the group for the larger touch area. The icon itself keeps
                // any listener it had before.
                group1.setOnClickListener(new ActionRunnableListener(1, callback1));
                group1.setVisibility(View.VISIBLE);
            } else {
                action1.setOnClickListener(new ActionRunnableListener(2, callback1));
            }
            action1.setVisibility(View.VISIBLE);
            visible = true;
        }

        // Configure second action icon and label group.
        if (action2 != null && icon2 != 0) {
            // Same rules as the first slot: icon 0 skips it, and a group takes the listener when
            // present.
            action2.setImageResource(icon2);
            action2.setColorFilter(tintColor);
            if (group2 != null) {
                group2.setOnClickListener(new ActionRunnableListener(3, callback2));
                group2.setVisibility(View.VISIBLE);
            } else {
                action2.setOnClickListener(new ActionRunnableListener(4, callback2));
            }
            action2.setVisibility(View.VISIBLE);
            visible = true;
        }

        // The whole row is GONE only when neither slot was configured on this call.
        actions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
