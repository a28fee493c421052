/*
 * Stores and edits the learner's display name and avatar choice in the "StudyAppPrefs"
 * preferences. The avatar is saved as a drawable entry name, not as an index. The lookup helpers
 * map that saved name back to a position in avatarResIds and fall back to the first avatar. The
 * edit dialog reads the same preferences and builds one tappable cell per avatar. It shares a
 * single SelectedAvatar holder between every cell's click listener and the save button's listener,
 * so the save path sees whichever position was last stored in it.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.click.DialogConfirmClickListener;
import app.click.MultiActionClickListener;
import app.util.TextNormalizer;

public final class AvatarProfile {
    /**
     * Order matters: positions in this array are the indices kept in SelectedAvatar, passed to
     * AvatarPickListener and matched to grid children.
     */
    public static final int[] avatarResIds = new int[]{
            R.drawable.avatar_01,
            R.drawable.avatar_02,
            R.drawable.avatar_03,
            R.drawable.avatar_04,
            R.drawable.avatar_05,
            R.drawable.avatar_06,
            R.drawable.avatar_07,
            R.drawable.avatar_08,
            R.drawable.avatar_09,
            R.drawable.avatar_10,
            R.drawable.avatar_11,
            R.drawable.avatar_12,
            R.drawable.avatar_13,
            R.drawable.avatar_14,
            R.drawable.avatar_15,
            R.drawable.avatar_16
    };

    public interface AvatarPickListener {
        void onAvatarPicked(int index, String name);
    }

    // Mutable holder for the avatar currently selected in the dialog.
    public static final class SelectedAvatar {
        /**
         * Shared between the cell listeners and the save listener; starts at 0 when no matching
         * avatar was saved.
         */
        public int selectedIndex;

        public SelectedAvatar(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    public static int getSavedAvatarRes(Context context) {
        String saved = context.getSharedPreferences("StudyAppPrefs", Context.MODE_PRIVATE)
                .getString("user_avatar", "");

        // An empty, missing or unknown saved name gives -1, which falls back to the first avatar
        // below.
        int index = indexOfAvatar(context, saved);
        if (index < 0) {
            index = 0;
        }
        return avatarResIds[index];
    }

    public static String getUserName(Context context) {
        return context.getSharedPreferences("StudyAppPrefs", Context.MODE_PRIVATE)
                .getString("user_name", "小朋友");
    }

    // Avatars are saved by drawable entry name; returns -1 when none matches.
    public static int indexOfAvatar(Context context, String name) {
        // The empty string is the default read from preferences, so this is the case where nothing
        // has been saved yet.
        if (name == null || name.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < avatarResIds.length; i++) {
            // Resource entry names are looked up on each call and the first match wins, e.g. a
            // saved "avatar_03" returns 2.
            if (name.equals(context.getResources().getResourceEntryName(avatarResIds[i]))) {
                return i;
            }
        }
        return -1;
    }

    // --- Edit profile dialog ---
    public static void showEditProfileDialog(AppCompatActivity activity, AvatarPickListener listener) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_profile, null);
        EditText etName = dialogView.findViewById(R.id.et_name);
        GridLayout grid = dialogView.findViewById(R.id.grid_avatars);
        View btnCancel = dialogView.findViewById(R.id.btn_cancel);
        View btnSave = dialogView.findViewById(R.id.btn_save);

        String currentName = TextNormalizer.normalizeText(getUserName(activity));
        SharedPreferences prefs = activity.getSharedPreferences("StudyAppPrefs", Context.MODE_PRIVATE);
        String currentAvatar = prefs.getString("user_avatar", "");
        int idx = indexOfAvatar(activity, currentAvatar);
        // Same fallback as getSavedAvatarRes: an unsaved or unknown avatar preselects index 0.
        final SelectedAvatar selected = new SelectedAvatar(idx >= 0 ? idx : 0);
        etName.setText(currentName);
        // Places the cursor after the prefilled name.
        etName.setSelection(currentName.length());

        // Build the avatar cells at runtime.
        for (int index = 0; index < avatarResIds.length; index++) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(avatarResIds[index]);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // With a density of 2.0 this gives 8 px.
            int pad = dpToPx(activity, 4);
            imageView.setPadding(pad, pad, pad, pad);
            imageView.setContentDescription("头像 " + (index + 1));

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            params.height = dpToPx(activity, 66);
            params.setMargins(dpToPx(activity, 3), dpToPx(activity, 3), dpToPx(activity, 3), dpToPx(activity, 3));
            // Zero width with equal column weight shares the row width evenly.
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            imageView.setLayoutParams(params);

            // Every cell gets the same holder and grid plus its own index, which is how a click is
            // tied to an avatar position.
            imageView.setOnClickListener(new MultiActionClickListener(
                    selected,
                    index,
                    grid,
                    2));

            grid.addView(imageView);
        }

        // Sets the initial highlight. Child i is avatar i because the cells are added in array
        // order, so only the preselected cell gets the "on" background.
        int selectedIndex = selected.selectedIndex;
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setBackgroundResource(
                    i == selectedIndex ? R.drawable.bg_avatar_cell_on : R.drawable.bg_avatar_cell);
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .create();

        // Both button listeners hold the dialog, so they can only be wired after create().
        btnCancel.setOnClickListener(new DialogDismissListener(dialog, 1));
        btnSave.setOnClickListener(new DialogConfirmClickListener(
                etName,
                activity,
                selected,
                listener,
                dialog,
                2));

        dialog.show();
        // The width is applied after show().
        DialogUtils.setDialogWidth(activity, dialog, 340);
    }

    // --- Shared small UI helpers ---
    public static int dpToPx(AppCompatActivity activity, int dp) {
        // Rounds to the nearest pixel, e.g. 66 dp at density 2.75 is 181.5, which gives 182.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

}
