/*
 * Sends each system back press to the activity's onBackRequested. super(true) enables the callback
 * from construction, so once added it replaces the default back handling.
 */
package app.game;

import androidx.activity.OnBackPressedCallback;

import com.melvovex.studybox.activity.game.MemoryGameActivity;

public final class MemoryBackCallback extends OnBackPressedCallback {
    public final MemoryGameActivity activity;    // ⬅ 持有 Activity 字段

    public MemoryBackCallback(MemoryGameActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        this.activity.onBackRequested();
    }
}
