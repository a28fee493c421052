package app.util;

import android.view.View;

/**
 * Manages visibility and click-listener setup for a primary/secondary button pair.
 * When visible, attaches click handlers via {@link ActionClickListener}. When hidden,
 * hides the secondary view and removes the primary view's listener.
 */
public final class ViewVisibilityHelper {

    /**
     * Show or hide a secondary view and bind click listeners for both views.
     *
     * @param primary   the main button (may be null)
     * @param secondary the optional secondary button (may be null)
     * @param visible   whether to enable interactive mode
     * @param callback  action to run when either button is clicked
     */
    public static void setupVisibility(View primary, View secondary, boolean visible, ClickCallback callback) {
        if (secondary != null) {
            // GONE rather than INVISIBLE, so the hidden secondary takes no layout space.
            secondary.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (visible) {
            if (primary != null) {
                // Both buttons share one callback; kinds 1 and 2 behave identically.
                primary.setOnClickListener(new ActionClickListener(callback, 1));
            }
            if (secondary != null) {
                secondary.setOnClickListener(new ActionClickListener(callback, 2));
            }
        } else {
            if (primary != null) {
                // A hidden secondary keeps its listener, but it cannot be tapped while GONE.
                primary.setOnClickListener(null);
                // Must follow setOnClickListener, because that call marks the view clickable even
                // when given null.
                primary.setClickable(false);
            }
        }
    }

    /**
     * Callback interface for button click actions.
     */
    public interface ClickCallback {
        void run();
    }
}
