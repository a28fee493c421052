/*
 * Static helpers that build and size AlertDialogs. setDialogWidth gives a shown dialog a
 * transparent window background and a width clamped to the screen. showBookSelectDialog inflates a
 * two-column grid of BookAdapter cards, fixes the list height from the row count, and shows the
 * dialog. A tap on a card dismisses the dialog and reports the card's index.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

public final class DialogUtils {

  /**
   * Converts widthDp to pixels and keeps 24dp free on each side. Example: widthDp 340 at density 2
   * gives 680px; on a 720px-wide screen the limit is 720 - 48*2 = 624, so the window gets 624px.
   * The height wraps the content. A dialog without a window is left unchanged.
   */
  public static void setDialogWidth(Context context, AlertDialog dialog, int widthDp) {
    Window window = dialog.getWindow();
    if (window == null) return;

    // A ColorDrawable of 0 is fully transparent ARGB, so only the inflated layout's own background
    // shows.
    Drawable trans = new ColorDrawable(0);
    window.setBackgroundDrawable(trans);
    float density = context.getResources().getDisplayMetrics().density;
    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    int width = Math.round((float) widthDp * density);
    int maxWidth = screenWidth - Math.round(24f * density) * 2;
    int actualWidth = Math.min(maxWidth, width);
    window.setLayout(actualWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  // --- Book Select Dialog ---

  public interface OnBookSelectedListener {
    /**
     * The index is the position of the chosen title in the options array given to
     * showBookSelectDialog.
     */
    void onBookSelected(int index);
  }

  /** The object a word-book choice is handed on to (SnakeMenuDialogCallbacks). */
  public interface BookSelectCallback {}

  public static void showBookSelectDialog(Activity activity, String header, String[] options, OnBookSelectedListener listener) {
    View dv = LayoutInflater.from(activity).inflate(R.layout.dialog_poetry_book_select, null);
    TextView tvHeader = dv.findViewById(R.id.tv_title);
    if (tvHeader != null) tvHeader.setText(header);

    RecyclerView recycler = dv.findViewById(R.id.recycler_books);
    recycler.setLayoutManager(new GridLayoutManager(activity, 2));

    // Adjust dynamic height: 76dp per row of two cards, capped at 65% of the screen height
    float density = activity.getResources().getDisplayMetrics().density;
    // Example: 5 options give ceil(2.5) = 3 rows, so 3 * 76 * density; at density 3 that is 684px.
    // On a 2000px-tall screen the cap is 1300, so 684px is used. An empty options array gives a
    // height of 0.
    int rows = (int) Math.ceil(options.length / 2.0);
    int listHeightPx = Math.round(rows * 76 * density);
    
    int maxHeightPx = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.65);
    int targetHeightPx = Math.min(listHeightPx, maxHeightPx);
    
    ViewGroup.LayoutParams lp = recycler.getLayoutParams();
    if (lp != null) {
        lp.height = targetHeightPx;
    }

    // The dialog is created before the adapter because the card click lambda captures it in order
    // to dismiss it.
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setView(dv)
        .create();

    // The dialog is dismissed before the listener is called, and a null listener just closes it.
    BookAdapter adapter = new BookAdapter(options, position -> {
      dialog.dismiss();
      if (listener != null) listener.onBookSelected(position);
    });
    recycler.setAdapter(adapter);
    dialog.show();
    // The width is set after show(), once the dialog's window has been shown.
    setDialogWidth(activity, dialog, 340);
  }

  /**
   * Grid adapter over a title array. Each title is split into a main title and an optional
   * coloured badge, and a tap reports the bound position to the listener.
   */
  public static final class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {
    public final String[] titles;
    public final OnBookClickListener listener;

    public interface OnBookClickListener { void onClick(int position); }

    public BookAdapter(String[] titles, OnBookClickListener listener) {
      this.titles = titles;
      this.listener = listener;
    }

    @NonNull @Override public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poetry_book_card, parent, false);
      return new BookViewHolder(v);
    }

    /**
     * The badge is chosen by checking three cases in order. If the title has ASCII parentheses,
     * the text inside them becomes the badge, and the text before "(" becomes the title.
     * Otherwise, one fixed prefix adds a badge while keeping the whole title. Otherwise, the first
     * matching grade prefix becomes the badge and is stripped from the title. If nothing matches,
     * the title is unchanged and the badge is hidden.
     */
    @Override public void onBindViewHolder(@NonNull BookViewHolder h, int position) {
      String raw = titles[position];
      String title = raw;
      String badgeText = null;
      int badgeBg = 0xFFF6E9D6;
      int badgeTextCol = 0xFFA9793F;

      if (raw.contains("(") && raw.contains(")")) {
        int idx = raw.indexOf("(");
        title = raw.substring(0, idx).trim();
        badgeText = raw.substring(idx + 1, raw.indexOf(")")).trim();
        // Only the background colour changes in this case; the badge text keeps the default colour
        // set above.
        if (badgeText.contains("写")) {
          badgeBg = 0xFFFBF0D8;
        } else if (badgeText.contains("认")) {
          badgeBg = 0xFFF8E3E0;
          badgeTextCol = 0xFFB5564A;
        }
      } else if (raw.startsWith("课外名篇")) {
        badgeText = "课外";
        badgeBg = 0xFFEEF1E0;
        badgeTextCol = 0xFF6E7A3A;
      } else {
        String[] grades = {"通用版", "广州版", "人教版", "小学", "初中", "高中"};
        int[] bgs = {0xFFFBEDDC, 0xFFE8EFE4, 0xFFF6E9D6, 0xFFE2EDEA, 0xFFF6E4EC, 0xFFE9E6F2};
        int[] txs = {0xFFB5762C, 0xFF4E7A54, 0xFFA9793F, 0xFF3E7C8C, 0xFFA85B7A, 0xFF5B6BB5};

        // grades, bgs and txs are parallel arrays indexed together, and the first matching prefix
        // wins.
        for (int i = 0; i < grades.length; i++) {
          if (raw.startsWith(grades[i])) {
            badgeText = grades[i];
            title = raw.substring(grades[i].length()).trim();
            badgeBg = bgs[i];
            badgeTextCol = txs[i];
            break;
          }
        }
      }

      h.titleView.setText(title);

      // An empty text inside the parentheses, as in "()", also hides the badge.
      if (badgeText != null && !badgeText.isEmpty()) {
        h.badgeView.setVisibility(View.VISIBLE);
        h.badgeView.setText(badgeText);
        h.badgeView.setTextColor(badgeTextCol);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(badgeBg);
        bg.setCornerRadius(16f);
        // The border is one density-pixel wide, with a minimum of 1px; density 2.625 rounds to
        // 3px.
        int strokeWidth = Math.max(1, Math.round(h.itemView.getResources().getDisplayMetrics().density));
        // The border reuses the text colour's RGB with alpha 0x4D (77 of 255). Example: 0xFFA9793F
        // becomes 0x4DA9793F.
        bg.setStroke(strokeWidth, (0x4D << 24) | (badgeTextCol & 0xFFFFFF));
        h.badgeView.setBackground(bg);
      } else {
        h.badgeView.setVisibility(View.GONE);
      }

      // The click reports the position captured at bind time.
      h.itemView.setOnClickListener(v -> listener.onClick(position));
    }

    @Override public int getItemCount() { return titles.length; }

    public static final class BookViewHolder extends RecyclerView.ViewHolder {
      public TextView titleView;
      public TextView badgeView;

      public BookViewHolder(@NonNull View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.tv_main_title);
        this.badgeView = itemView.findViewById(R.id.tv_badge);
      }
    }
  }

  public interface GameResultCallback {
  }

}
