/*
 * Click handler for one level button on the level-select screen. If the level was unlocked when
 * the listener was built, it launches FruitActivity with MODE 1 plus the WORLD and LEVEL extras;
 * otherwise it shows a short toast and stays on the screen.
 */
package app.game;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.activity.game.FruitActivity;
import com.melvovex.studybox.activity.game.LevelSelectActivity;

public final class LevelClickListener implements View.OnClickListener {

    public final int world;
    public final int level;
    /**
     * The flag is captured at construction, so a later unlock only takes effect once a new
     * listener replaces this one.
     */
    public final boolean unlocked;
    public final LevelSelectActivity activity;

    @Override
    public final void onClick(View arg) {
        Context context = activity;
        boolean isUnlocked = unlocked;
        int worldId = world;
        int levelId = level;
        if (isUnlocked) {
            Intent intent = new Intent(context, FruitActivity.class);
            intent.putExtra("MODE", 1);
            intent.putExtra("WORLD", worldId);
            intent.putExtra("LEVEL", levelId);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "\u8bf7\u5148\u901a\u5173\u524d\u9762\u7684\u5173\u5361\u54e6\uff01", Toast.LENGTH_SHORT).show();
        }
    }

    public LevelClickListener(LevelSelectActivity activity, boolean unlocked, int world, int level) {
        this.activity = activity;
        this.unlocked = unlocked;
        this.world = world;
        this.level = level;
    }

}
