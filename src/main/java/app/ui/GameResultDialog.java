package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.melvovex.studybox.R;

/**
 * Configurable result dialog. The constructor inflates the layout once and hides the icon and both
 * buttons, and the setters reveal only the parts they are given. show() builds the platform
 * AlertDialog around that same root view, wires both buttons through DialogButtonClickListener,
 * and clamps the window width. cancelable and the button states are read in show(), so they must
 * be set first. The onPositive and onNegative actions are read only when a button is clicked.
 */
public final class GameResultDialog {

  public final Context context;
  public final View root;
  public final ImageView iconView;
  public final TextView titleView;
  public final TextView messageView;
  public final TextView positiveButton;
  public final TextView negativeButton;
  public final LinearLayout customContainer;
  public final LinearLayout itemsContainer;

  public Runnable onPositive;
  public Runnable onNegative;
  /**
   * Read only when show() builds the dialog; changing it afterwards has no effect on a dialog that
   * is already showing.
   */
  public boolean cancelable = true;

  public GameResultDialog(Context context) {
    this.context = context;
    LayoutInflater inflater = LayoutInflater.from(context);
    root           = inflater.inflate(R.layout.dialog_game_result, null);
    iconView       = root.findViewById(R.id.iv_badge);
    titleView      = root.findViewById(R.id.tv_title);
    messageView    = root.findViewById(R.id.tv_message);
    customContainer    = root.findViewById(R.id.ll_custom);
    itemsContainer    = root.findViewById(R.id.ll_items);
    positiveButton = root.findViewById(R.id.btn_primary);
    negativeButton = root.findViewById(R.id.btn_secondary);
    iconView.setVisibility(View.GONE);
    negativeButton.setVisibility(View.GONE);
    positiveButton.setVisibility(View.GONE);
  }
  /**
   * Replaces any earlier custom content rather than adding to it, and stretches the given layout
   * to the container's width.
   */
  public void setCustomView(@Nullable LinearLayout layout) {
    customContainer.removeAllViews();
    customContainer.setVisibility(View.VISIBLE);
    customContainer.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Example: 16dp at density 2.75 gives round(44.0) = 44px.
   */
  public int dpToPx(int dp) {
    float density = context.getResources().getDisplayMetrics().density;
    return Math.round((float) dp * density);
  }

  /**
   * A resource id of 0 hides the icon instead of loading an image.
   */
  public void setIconResource(@DrawableRes int resId) {
    if (resId == 0) {
      iconView.setVisibility(View.GONE);
    } else {
      iconView.setVisibility(View.VISIBLE);
      iconView.setImageResource(resId);
    }
  }

  /**
   * The action is stored even when the text is null or empty, but the hidden button cannot be
   * clicked, so it never runs from here.
   */
  public void setPositiveButton(@Nullable String text, @Nullable Runnable action) {
    this.onPositive = action;
    if (text == null || text.length() == 0) {
      positiveButton.setVisibility(View.GONE);
      return;
    }
    positiveButton.setVisibility(View.VISIBLE);
    positiveButton.setText(text);
  }

  public void setNegativeButton(@Nullable String text, @Nullable Runnable action) {
    this.onNegative = action;
    if (text == null || text.length() == 0) {
      negativeButton.setVisibility(View.GONE);
      return;
    }
    negativeButton.setVisibility(View.VISIBLE);
    negativeButton.setText(text);
  }

  public void show() {
    // Adjust marginStart of positive button if negative is hidden
    if (negativeButton.getVisibility() == View.GONE && positiveButton.getVisibility() == View.VISIBLE) {
      // The cast assumes the button sits in a parent whose layout params support margins. The
      // start margin is removed so a lone positive button is not shifted sideways.
      ViewGroup.MarginLayoutParams positiveParams = (ViewGroup.MarginLayoutParams) positiveButton.getLayoutParams();
      positiveParams.setMarginStart(0);
      positiveButton.setLayoutParams(positiveParams);
    }
    AlertDialog dialog = new AlertDialog.Builder(context)
        .setView(root)
        .setCancelable(cancelable)
        .create();
    // New listeners are bound to each dialog that show() creates, so clicks always dismiss the
    // current one.
    positiveButton.setOnClickListener(new DialogButtonClickListener(this, dialog, 0));
    negativeButton.setOnClickListener(new DialogButtonClickListener(this, dialog, 1));
    dialog.show();
    Window window = dialog.getWindow();
    if (window != null) {
      Drawable trans = new ColorDrawable(Color.TRANSPARENT);
      window.setBackgroundDrawable(trans);
      float density = context.getResources().getDisplayMetrics().density;
      int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
      // Same clamp as DialogUtils.setDialogWidth with 340dp, written out here because this is the
      // platform AlertDialog type. Example: density 3 gives 1020px; a 1080px-wide screen caps it
      // at 1080 - 72*2 = 936px.
      int width = Math.round(340f * density);
      int maxWidth = screenWidth - Math.round(24f * density) * 2;
      int actualWidth = Math.min(maxWidth, width);
      window.setLayout(actualWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }
  }

  public interface GameResultCallback {
  }

}
