/*
 * Builds a result dialog from an inflated layout whose optional parts (badge, title with divider,
 * message, preview, three text buttons) all start hidden and appear only when a setter gives them
 * content. Callers fill the parts through the setters, optionally set cancelable and the item-list
 * sizing fields, then call show(), which adjusts the primary button margin, builds the
 * AlertDialog, wires the three buttons and applies the width. Each button's Runnable is kept on
 * this object, and the click listeners created in show() receive this object.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.melvovex.studybox.R;

public final class PaperResultDialog {

    public interface DialogCallback {
    }

    public final Context context;
    public final View rootView;

    public final ImageView badgeView;
    public final TextView titleView;
    public final TextView messageView;
    public final ImageView previewView;
    public final View dividerView;

    public final TextView primaryButton;
    public final TextView secondaryButton;
    public final TextView tertiaryButton;

    public final LinearLayout itemsLayout;
    public final View itemsScrollView;

    /**
     * Read only once, inside show(), when the AlertDialog is built, so changing it after show()
     * does not affect the dialog already created.
     */
    public boolean cancelable = true;
    /**
     * Stays null until show() runs; each show() call replaces it with a newly created AlertDialog.
     */
    public AlertDialog dialog;

    /**
     * Set by the matching button setter, even when that button is hidden, and stored here so the
     * listeners built in show(), which get this object, can reach them.
     */
    public Runnable primaryAction;
    public Runnable secondaryAction;
    public Runnable tertiaryAction;

    /**
     * Both default to zero, which makes updateItemsHeight return without doing anything until the
     * caller sets both to positive values.
     */
    public int maxItemsDp = 0;
    public int itemCount = 0;

    public PaperResultDialog(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_paper_result, null);

        badgeView = rootView.findViewById(R.id.iv_badge);
        titleView = rootView.findViewById(R.id.tv_title);
        messageView = rootView.findViewById(R.id.tv_message);
        previewView = rootView.findViewById(R.id.iv_preview);
        dividerView = rootView.findViewById(R.id.ll_divider);

        primaryButton = rootView.findViewById(R.id.btn_primary);
        secondaryButton = rootView.findViewById(R.id.btn_secondary);
        tertiaryButton = rootView.findViewById(R.id.btn_tertiary);

        itemsLayout = rootView.findViewById(R.id.ll_items);
        itemsScrollView = rootView.findViewById(R.id.sv_items);

        // Every optional view starts GONE so only parts that a setter later fills become visible;
        // the item list and preview have no setter here.
        badgeView.setVisibility(View.GONE);
        previewView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        tertiaryButton.setVisibility(View.GONE);
    }

    /**
     * Null and empty text are treated alike and hide the view; when hidden, the old text is left
     * in place rather than cleared.
     */
    public static void setTextOrHide(TextView view, @Nullable String text) {
        if (text == null || text.length() == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(text);
    }

    /** Sizes the item list to fit its items, capped at {@code maxItemsDp}. */
    public final void updateItemsHeight() {
        // A zero or negative cap or item count leaves the scroll view's current height as it is.
        if (maxItemsDp <= 0 || itemCount <= 0) {
            return;
        }
        // Assumes 50 dp per item plus an 8 dp gap between neighbours; at density 2.0 with 3 items
        // and a 200 dp cap this gives 100*3 + 16*2 = 332 px, under the 400 px cap, while 5 items
        // give 564 px and are capped at 400 px.
        int itemHeightPx = dpToPx(50);
        int marginPx = dpToPx(8) * Math.max(0, itemCount - 1);
        int totalHeight = itemHeightPx * itemCount + marginPx;
        int maxPx = dpToPx(maxItemsDp);
        int finalHeight = Math.min(totalHeight, maxPx);

        // If the scroll view has no layout params yet, its height is left unchanged.
        android.view.ViewGroup.LayoutParams lp = itemsScrollView.getLayoutParams();
        if (lp != null) {
            lp.height = finalHeight;
            itemsScrollView.setLayoutParams(lp);
        }
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 50 dp at density 2.625 is 131.25, giving 131 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public final void setBadgeResource(@DrawableRes int resId) {
        // A resource id of 0 means no badge and hides the image.
        if (resId == 0) {
            badgeView.setVisibility(View.GONE);
            return;
        }
        badgeView.setVisibility(View.VISIBLE);
        badgeView.setImageResource(resId);
    }

    public final void setMessage(@Nullable CharSequence text) {
        // Accepts any CharSequence, so styled text keeps its spans; null or empty text hides the
        // message.
        boolean show = text != null && text.length() > 0;
        messageView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        messageView.setText(text);
        if (text instanceof Spanned) {
            // Make links in styled text clickable
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            // Tapping a link leaves no colored background behind.
            messageView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    /**
     * Null or empty text hides the button, but the action is stored anyway.
     */
    public final void setPrimaryButton(@Nullable String text, @Nullable Runnable action) {
        this.primaryAction = action;
        setTextOrHide(primaryButton, text);
    }

    public final void setSecondaryButton(@Nullable String text, @Nullable Runnable action) {
        this.secondaryAction = action;
        setTextOrHide(secondaryButton, text);
    }

    public final void setTertiaryButton(@Nullable String text, @Nullable Runnable action) {
        this.tertiaryAction = action;
        setTextOrHide(tertiaryButton, text);
    }

    public final void setTitle(@Nullable String text) {
        boolean show = text != null && text.length() > 0;
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The divider is shown and hidden together with the title.
        dividerView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            titleView.setText(text);
        }
    }

    public final void show() {
        // A lone primary button needs no start margin
        if (secondaryButton.getVisibility() == View.GONE && primaryButton.getVisibility() == View.VISIBLE) {
            // Only the case of a visible primary with a gone secondary is handled; the tertiary
            // button is not considered, and the zeroed margin stays on this view for later shows.
            android.view.ViewGroup.MarginLayoutParams lp =
                    (android.view.ViewGroup.MarginLayoutParams) primaryButton.getLayoutParams();
            lp.setMarginStart(0);
            primaryButton.setLayoutParams(lp);
        }

        // The setters must run before this point, since the cancelable flag and the root view are
        // handed to the builder here.
        dialog = new AlertDialog.Builder(context)
                .setView(rootView)
                .setCancelable(cancelable)
                .create();

        // Each listener gets this object, the new dialog and a fixed index: 0 for primary, 1 for
        // secondary, 2 for tertiary.
        primaryButton.setOnClickListener(new ActionClickListener(this, dialog, 0));
        secondaryButton.setOnClickListener(new ActionClickListener(this, dialog, 1));
        tertiaryButton.setOnClickListener(new ActionClickListener(this, dialog, 2));

        dialog.show();
        // Called after dialog.show(), once the dialog has been displayed, with a width of 340.
        DialogUtils.setDialogWidth(context, dialog, 340);
    }
}
