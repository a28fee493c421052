/*
 * Applies the system-bar insets as extra padding on top of a base padding that is fixed when the
 * listener is made.
 */
package app.util;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a view by its initial padding plus the system bar insets.
 */
public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public PaddingInsetsListener(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Adding to the stored base rather than to the view's current padding stops repeated inset
        // passes from piling up.
        v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
