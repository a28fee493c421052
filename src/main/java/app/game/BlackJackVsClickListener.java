/*
 * Handles the two-player blackjack buttons on BlackJackVsActivity, where activity.turnState
 * decides which hand a click acts on. Action 0 deals one card to the hand whose turn it is and
 * checks its total, action 1 ends that turn, and any other code resets the game.
 */
package app.game;

import android.view.View;

import com.melvovex.studybox.activity.game.BlackJackVsActivity;

public final class BlackJackVsClickListener implements View.OnClickListener {
    public BlackJackVsClickListener(BlackJackVsActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        BlackJackVsActivity activity = this.activity;
        switch (i) {
            case 0:
                // While turnState is 0 the first hand is in play. A total over 21 plays the
                // failure feedback and shows a bust message before revealOpponentHand, and exactly
                // 21 calls revealOpponentHand at once.
                if (activity.turnState == 0) {
                    activity.dealCard(activity.p1Hand, activity.p1Cards, false);
                    int p1Val = activity.handValue(activity.p1Hand);
                    if (p1Val > 21) {
                        activity.feedback.playMatchFail();
                        activity.statusText.setText("🔴 红队爆掉了！(>21)");
                        activity.revealOpponentHand();
                    } else if (p1Val == 21) {
                        activity.revealOpponentHand();
                    }
                } else {
                    // Otherwise the second hand is in play, and both a bust (with failure
                    // feedback) and exactly 21 end the round through resolveRound.
                    activity.dealCard(activity.p2Hand, activity.p2Cards, false);
                    int p2Val = activity.handValue(activity.p2Hand);
                    if (p2Val > 21) {
                        activity.feedback.playMatchFail();
                        activity.resolveRound();
                    } else if (p2Val == 21) {
                        activity.resolveRound();
                    }
                }
                // Scores are refreshed after every deal, whether or not the deal ended the turn or
                // the round.
                activity.refreshScores();
                return;
            case 1:
                if (activity.turnState == 0) {
                    activity.revealOpponentHand();
                } else {
                    activity.resolveRound();
                }
                return;
            default:
                activity.resetGame();
        }
    }

    public final int action;
    public final BlackJackVsActivity activity;
}
