/*
 * Shows the game-over dialog for the planet growth game. It has a fixed title, a message naming
 * the planet size reached plus the footer and a replay prompt, and non-cancelable buttons. Replay
 * wraps this runnable in MultiActionRunnable code 12, and exit wraps the activity in code 13.
 */
package app.game;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.PlanetGameActivity;
import app.click.MultiActionRunnable;
import app.ui.GameResultDialog;

public final class PlanetGameOverRunnable implements Runnable {
    public final PlanetGameActivity activity;
    public final String planetName;
    public final String footer;

    public PlanetGameOverRunnable(PlanetGameActivity activity, String planetName, String footer) {
        this.activity = activity;
        this.planetName = planetName;
        this.footer = footer;
    }

    @Override
    public final void run() {
        String msg = "你这次的星球长到了【 " + this.planetName + " 】！\n" + this.footer + "\n\n太厉害了，要不要再挑战一次？";

        // 用我们的游戏专属弹窗
        GameResultDialog dlg = new GameResultDialog(this.activity);
        dlg.setIconResource(R.drawable.ic_game_planet);
        dlg.titleView.setText("被大魔王吃掉啦");
        dlg.messageView.setText(msg);

        dlg.setPositiveButton("再玩一次", new MultiActionRunnable(this, 12));
        dlg.setNegativeButton("先休息啦", new MultiActionRunnable(this.activity, 13));
        // Without cancel, the buttons are the way to leave the dialog.
        dlg.cancelable = false;
        dlg.show();
    }
}
