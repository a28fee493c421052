package app.game;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.game.BlackJackActivity;
import com.melvovex.studybox.activity.game.BlackJackTableActivity;
import com.melvovex.studybox.activity.game.FruitMenuActivity;
import com.melvovex.studybox.activity.game.GameMenuActivity;
import com.melvovex.studybox.activity.game.HandTetrisActivity;
import com.melvovex.studybox.activity.game.HuarongdaoMenuActivity;
import com.melvovex.studybox.activity.game.MemoryMenuActivity;
import com.melvovex.studybox.activity.game.PlanetActivity;
import com.melvovex.studybox.activity.game.PlanetBossActivity;
import com.melvovex.studybox.activity.game.PlanetGameActivity;
import com.melvovex.studybox.activity.game.SnakeMenuActivity;
import com.melvovex.studybox.activity.game.SudokuMenuActivity;
import com.melvovex.studybox.activity.game.TetrisActivity;

/**
 * Launches each game from GameMenuActivity. The listener is built with a fixed action code for
 * each menu button, and a click starts the screen that code maps to. Codes 0 to 11 each open one
 * activity, and any other code finishes the menu instead of starting anything.
 */
public final class GameMenuClickListener implements View.OnClickListener {
    public GameMenuClickListener(GameMenuActivity gameMenuActivity, int i) {
        this.activity = gameMenuActivity;
        this.action = i;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        GameMenuActivity activity = this.activity;
        // The codes are positional, so reordering the cases changes which button opens which
        // screen. The mapping must stay in step with the codes passed to the constructor.
        switch (i) {
            case 0:
                activity.startActivity(new Intent(activity, MemoryMenuActivity.class));
                return;
            case 1:
                // Codes 1, 2 and 11 each open a different Planet activity: PlanetActivity,
                // PlanetBossActivity and PlanetGameActivity.
                activity.startActivity(new Intent(activity, PlanetActivity.class));
                return;
            case 2:
                activity.startActivity(new Intent(activity, PlanetBossActivity.class));
                return;
            case 3:
                activity.startActivity(new Intent(activity, FruitMenuActivity.class));
                return;
            case 4:
                // Codes 4 and 5 open two separate blackjack screens, BlackJackActivity and
                // BlackJackTableActivity.
                activity.startActivity(new Intent(activity, BlackJackActivity.class));
                return;
            case 5:
                activity.startActivity(new Intent(activity, BlackJackTableActivity.class));
                return;
            case 6:
                activity.startActivity(new Intent(activity, HuarongdaoMenuActivity.class));
                return;
            case 7:
                activity.startActivity(new Intent(activity, SudokuMenuActivity.class));
                return;
            case 8:
                activity.startActivity(new Intent(activity, SnakeMenuActivity.class));
                return;
            case 9:
                // Codes 9 and 10 open two different Tetris activities, HandTetrisActivity and
                // TetrisActivity.
                activity.startActivity(new Intent(activity, HandTetrisActivity.class));
                return;
            case 10:
                activity.startActivity(new Intent(activity, TetrisActivity.class));
                return;
            case 11:
                activity.startActivity(new Intent(activity, PlanetGameActivity.class));
                return;
            default:
                // Any code outside 0 to 11 starts nothing and closes the menu screen by finishing
                // the activity.
                activity.finish();
        }
    }

    public final int action;
    public final GameMenuActivity activity;
}
