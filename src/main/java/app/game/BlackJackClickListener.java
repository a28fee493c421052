/*
 * Routes button clicks on the single-player blackjack screen to BlackJackActivity, with the action
 * code fixed at construction choosing what a click does. Action 0 deals a card and checks a total,
 * action 1 reveals the robot's hand, and any other code starts a new round.
 */
package app.game;

import android.view.View;

import com.melvovex.studybox.activity.game.BlackJackActivity;

public final class BlackJackClickListener implements View.OnClickListener {
    public BlackJackClickListener(BlackJackActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        BlackJackActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.dealToPlayer();
                // The total is taken from robotHand right after dealToPlayer. Above 21 ends the
                // round through showResult with false, and exactly 21 goes straight to
                // revealRobotHand so no further click is needed.
                int total = activity.handScore(activity.robotHand);
                if (total > 21) {
                    activity.showResult("爆掉了！超过21点啦 💥", false);
                } else if (total == 21) {
                    activity.revealRobotHand();
                }
                return;
            case 1:
                activity.revealRobotHand();
                return;
            default:
                activity.startNewRound();
        }
    }

    public final int action;
    public final BlackJackActivity activity;
}
