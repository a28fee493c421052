/*
 * Lets the robot's turn in the single-player blackjack game be posted as a Runnable, handing each
 * run to the static BlackJackActivity.robotTurn with the activity given at construction.
 */
package app.game;

import com.melvovex.studybox.activity.game.BlackJackActivity;

public final class BlackJackRunnable implements Runnable {
    public BlackJackRunnable(BlackJackActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BlackJackActivity.robotTurn(this.activity);
    }

    public final int action;
    public final BlackJackActivity activity;
}
