/*
 * Maps button clicks on the blackjack table screen to BlackJackTableActivity methods by a fixed
 * action code. Codes 0 and 2 both call hitPlayer and differ only in the boolean passed (true for
 * 0, false for 2). Code 1 reveals the hand, 3 resolves the round, and any other code resets the
 * game.
 */
package app.game;

import android.view.View;

import com.melvovex.studybox.activity.game.BlackJackTableActivity;

public final class BlackJackTableClickListener implements View.OnClickListener {
    public BlackJackTableClickListener(BlackJackTableActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        BlackJackTableActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.hitPlayer(true);
                return;
            case 1:
                activity.revealHand();
                return;
            case 2:
                activity.hitPlayer(false);
                return;
            case 3:
                activity.resolveRound();
                return;
            default:
                activity.resetGame();
        }
    }

    public final int action;
    public final BlackJackTableActivity activity;
}
