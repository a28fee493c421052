/*
 * Sets up a GridLayout and its buttons in one of two modes: a single-column list whose buttons may
 * wrap to two lines, or a two-column grid of fixed-height, single-line buttons. layoutButtons
 * picks the mode from the style argument, sets the column and row counts, then restyles each
 * button, converting dp sizes to pixels with dpToPx using that button's own display density.
 */
package app.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * Pure layout logic: configures grid button columns, rows, and sizing.
 */
public final class ButtonGridLayout {

    /**
     * Configure a GridLayout to display buttons in 2 columns or 1 column.
     * <ul>
     *   <li>style 2 (wide): 1 column, start-aligned, up to two lines, auto height.</li>
     *   <li>any other style: 2 columns, centered, one line, 54dp height.</li>
     * </ul>
     */
    public static void layoutButtons(GridLayout grid, Button[] buttons, int style) {
        // A null grid, a null array or an empty array leaves the grid untouched.
        if (grid == null || buttons == null || buttons.length == 0) {
            return;
        }
        if (style == 2) {
            // 1-column wide mode
            grid.setColumnCount(1);
            // One button per row, so the row count equals buttons.length, including null entries.
            grid.setRowCount(buttons.length);

            for (Button button : buttons) {
                if (button == null) {
                    // Null entries are skipped here but still count toward the row total set
                    // above.
                    continue;
                }
                // Size is changed only when the button already has GridLayout params; otherwise
                // only the minimum height and padding below affect its size.
                GridLayout.LayoutParams params = button.getLayoutParams() instanceof GridLayout.LayoutParams
                        ? (GridLayout.LayoutParams) button.getLayoutParams() : null;
                if (params != null) {
                    params.width = 0;
                    params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                    button.setLayoutParams(params);
                }
                button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                button.setTextSize(18.0f);
                button.setMaxLines(2);
                button.setEllipsize(TextUtils.TruncateAt.END);
                button.setMinHeight(dpToPx(button, 52.0f));
                button.setPadding(
                        dpToPx(button, 18.0f),
                        dpToPx(button, 10.0f),
                        dpToPx(button, 18.0f),
                        dpToPx(button, 10.0f));
            }
        } else {
            // Default 2-column mode
            grid.setColumnCount(2);
            // Rounds up so an odd count gets a half-filled last row: 5 buttons give (5 + 1) / 2 =
            // 3 rows.
            grid.setRowCount((buttons.length + 1) / 2);

            for (Button button : buttons) {
                if (button == null) {
                    continue;
                }
                GridLayout.LayoutParams params = button.getLayoutParams() instanceof GridLayout.LayoutParams
                        ? (GridLayout.LayoutParams) button.getLayoutParams() : null;
                if (params != null) {
                    params.width = 0;
                    params.height = dpToPx(button, 54.0f);
                    button.setLayoutParams(params);
                }
                button.setGravity(Gravity.CENTER);
                button.setTextSize(18.0f);
                button.setMaxLines(1);
                button.setEllipsize(TextUtils.TruncateAt.END);
                // Clears the 52dp minimum that wide mode may have set, so the 54dp height applies.
                button.setMinHeight(0);
                int hPad = dpToPx(button, 10.0f);
                button.setPadding(hPad, 0, hPad, 0);
            }
        }
    }

    /**
     * Convert dp to pixels using the button's display density.
     */
    public static int dpToPx(Button button, float dp) {
        float density = button.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.625 gives
        // 26.25 + 0.5 = 26.75, which becomes 26 px.
        return (int) (dp * density + 0.5f);
    }
}
