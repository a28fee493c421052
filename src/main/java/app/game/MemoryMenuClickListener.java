/*
 * Menu button handler that launches the memory game activity. Code 0 asks for solo mode and any
 * other code asks for duel mode. The menu's difficulty field is read at click time, so the current
 * selection travels as the extra_difficulty extra.
 */
package app.game;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.game.MemoryGameActivity;
import com.melvovex.studybox.activity.game.MemoryMenuActivity;

public final class MemoryMenuClickListener implements View.OnClickListener {
    public final int action;
    public final MemoryMenuActivity activity;

    public MemoryMenuClickListener(MemoryMenuActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        switch (action) {
            case 0:
                // 1. 定义 intent
                intent = new Intent(this.activity, MemoryGameActivity.class);

                // 2. 传参数，去往单人模式
                intent.putExtra("extra_mode", "solo");
                intent.putExtra("extra_difficulty", this.activity.difficulty);

                // 3. 跳转！
                this.activity.startActivity(intent);
                break;
            default:
                intent = new Intent(this.activity, MemoryGameActivity.class);
                // The extra keys and the "solo" and "duel" values must match what the game
                // activity reads from its intent.
                intent.putExtra("extra_mode", "duel");
                intent.putExtra("extra_difficulty", this.activity.difficulty);
                this.activity.startActivity(intent);
        }
    }

}
