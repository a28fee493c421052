package app.util;

import android.view.View;

/**
 * Click listener that runs {@link ButtonAnimator#pressScale} on the clicked view before
 * delegating to a {@link ViewVisibilityHelper.ClickCallback}. The integer kind tags the
 * source button (e.g., 1 for primary, 2 for secondary); every kind behaves the same.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final ViewVisibilityHelper.ClickCallback callback;
    public final int kind;

    /**
     * @param callback action to run after animation
     * @param kind     integer tag identifying the source (e.g., 1 for primary, 2 for secondary)
     */
    public ActionClickListener(ViewVisibilityHelper.ClickCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Both branches animate and then run the callback, so kind changes nothing about the
        // behaviour.
        switch (kind) {
            case 2:
                ButtonAnimator.pressScale(v);
                // A null callback throws here, after the press animation has started.
                callback.run();
                break;
            case 1:
            default:
                ButtonAnimator.pressScale(v);
                callback.run();
                break;
        }
    }
}
