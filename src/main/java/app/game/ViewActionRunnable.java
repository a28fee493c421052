/*
 * Runs one small view action, chosen by code, once posted. Codes 0 to 2 scroll the view's parent
 * to its right edge when that parent is a HorizontalScrollView. Code 3 and any other code animate
 * the view's scale back to 1.0.
 */
package app.game;

import android.view.View;
import android.widget.HorizontalScrollView;

public final class ViewActionRunnable implements Runnable {
    public ViewActionRunnable(int i, View view) {
        this.action = i;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                View view = this.view;
                // Only the direct parent is checked, so a view nested deeper inside a scroll view
                // makes this a no-op.
                if (view.getParent() instanceof HorizontalScrollView) {
                    ((HorizontalScrollView) view.getParent()).fullScroll(View.FOCUS_RIGHT);
                    return;
                }
                return;
            case 1:
                View view2 = this.view;
                if (view2.getParent() instanceof HorizontalScrollView) {
                    ((HorizontalScrollView) view2.getParent()).fullScroll(View.FOCUS_RIGHT);
                    return;
                }
                return;
            case 2:
                View view3 = this.view;
                if (view3.getParent() instanceof HorizontalScrollView) {
                    ((HorizontalScrollView) view3.getParent()).fullScroll(View.FOCUS_RIGHT);
                    return;
                }
                return;
            case 3:
                // Animating scaleX and scaleY to 1.0 undoes any earlier scale change and returns
                // the view to its normal size.
                this.view.animate().scaleX(1.0f).scaleY(1.0f).start();
                return;
            default:
                this.view.animate().scaleX(1.0f).scaleY(1.0f).start();
                return;
        }
    }

    public final int action;
    public final View view;
}
