/*
 * Runs a simple game of twenty-one between the user and a robot dealer. startNewRound builds a
 * shuffled 52-card deck and deals two face-up cards to the user's row, then one face-up and one
 * face-down card to the robot's row; hit, stand and restart taps go to BlackJackClickListener with
 * modes 0, 1 and 2. revealRobotHand turns the robot's cards face up and schedules a
 * BlackJackRunnable, and robotTurn draws for the robot below 17, then settles the round through
 * showResult. In the shared hand lists, robotHand holds the cards shown in the user's row and
 * playerHand those in the robot's row, and every score and comparison follows that pairing.
 */
package com.melvovex.studybox.activity.game;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;

import app.game.ViewActionRunnable;
import app.game.BlackJackClickListener;
import app.game.BlackJackRunnable;
import app.game.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.quiz2.SoundEffects;

import app.util.ActivityUiHelper;

public class BlackJackActivity extends AppCompatActivity {
    public static final int ZERO_VALUE = 0;
    /**
     * Cards dealt by dealToRobot, displayed in robotCardsLayout and scored into robotScoreView.
     */
    public ArrayList playerHand;
    /**
     * Cards dealt by dealToPlayer, displayed in playerCardsLayout and scored into playerScoreView.
     */
    public ArrayList robotHand;
    /**
     * Draw pile; cards are taken from index 0, and it is rebuilt when empty.
     */
    public ArrayList deck;
    public LinearLayout robotCardsLayout;
    public LinearLayout playerCardsLayout;
    public TextView robotScoreView;
    public TextView playerScoreView;
    public TextView statusView;
    public Button hitButton;
    public Button standButton;
    public Button restartButton;
    public SoundEffects soundEffects;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_blackjack);
        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);
        ActivityUiHelper.setTitleColored(this, "快乐凑21");
        this.robotCardsLayout = (LinearLayout) this.findViewById(R.id.layout_robot_cards);
        this.playerCardsLayout = (LinearLayout) this.findViewById(R.id.layout_player_cards);
        this.robotScoreView = (TextView) this.findViewById(R.id.tv_robot_score);
        this.playerScoreView = (TextView) this.findViewById(R.id.tv_player_score);
        this.statusView = (TextView) this.findViewById(R.id.tv_game_status);
        this.hitButton = (Button) this.findViewById(R.id.btn_hit);
        this.standButton = (Button) this.findViewById(R.id.btn_stand);
        this.restartButton = (Button) this.findViewById(R.id.btn_restart);
        this.hitButton.setOnClickListener(new BlackJackClickListener(this, 0));
        this.standButton.setOnClickListener(new BlackJackClickListener(this, 1));
        this.restartButton.setOnClickListener(new BlackJackClickListener(this, 2));
        this.soundEffects = new SoundEffects(this);
        // soundEffects must exist before this call, because dealing the user's cards plays a
        // sound.
        this.startNewRound();
    }

    @Override
    public final void onDestroy() {
        // Sound resources are released before the activity is torn down.
        if (this.soundEffects != null) {
            this.soundEffects.release();
        }
        super.onDestroy();
    }

    /**
     * The layouts are cleared and the hands recreated, so nothing from the last round remains; the
     * deal order makes the robot's second card the face-down one.
     */
    public final void startNewRound() {
        this.statusView.setText("你的回合：要牌还是停牌？");
        this.hitButton.setEnabled(true);
        this.standButton.setEnabled(true);
        // Restart stays hidden until a result is shown.
        this.restartButton.setVisibility(View.GONE);
        // Each round gets a fresh deck, so no cards carry over from the previous round.
        this.buildDeck();
        this.robotCardsLayout.removeAllViews();
        this.playerCardsLayout.removeAllViews();
        this.playerHand = new ArrayList();
        this.robotHand = new ArrayList();
        this.dealToPlayer();
        this.dealToPlayer();
        this.dealToRobot(false);
        this.dealToRobot(true);
    }

    /**
     * Builds 52 cards from 4 suits by 13 ranks. Points are the rank position capped at 10: A is 1,
     * 7 is 7, and 10, J, Q and K are all 10; the ace's extra 10 is added later by handScore.
     */
    public final void buildDeck() {
        this.deck = new ArrayList();
        String[] suits = new String[]{"♠", "♥", "♣", "♦"};
        String[] ranks = new String[]{"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
        int i;
        int j;
        for (i = 0; i < 4; ++i) {
            String suit = suits[i];

            for (j = 0; j < 13; ++j) {
                int pts = j + 1 > 10 ? 10 : j + 1;
                if (!suit.equals("♥")) {
                    suit.equals("♦");
                }
                this.deck.add(new Card(suit, ranks[j], pts));
            }
        }

        Collections.shuffle(this.deck);
    }

    /**
     * When the pile is empty, a new full shuffled deck replaces it, whatever cards are already in
     * the hands. The drawn card goes into robotHand, and the user's score label shows that list's
     * score.
     */
    public final void dealToPlayer() {
        if (this.deck.isEmpty()) {
            this.buildDeck();
        }

        Card card = (Card) this.deck.remove(0);
        this.robotHand.add(card);
        FrameLayout cardView = this.buildCardView(card, false);
        this.playerCardsLayout.addView(cardView);
        this.playerCardsLayout.post(new ViewActionRunnable(0, this.playerCardsLayout));
        this.playerScoreView.setText("点数: " + this.handScore(this.robotHand));
        this.soundEffects.playMatchSuccess();
    }

    /**
     * Draws into playerHand and shows the card in the robot's row; a hidden card gets the "hidden"
     * tag, and its view carries only the card back. No score is shown here, so the robot's total
     * stays unknown until the reveal.
     */
    public final void dealToRobot(boolean hidden) {
        if (this.deck.isEmpty()) {
            this.buildDeck();
        }

        Card card = (Card) this.deck.remove(0);
        this.playerHand.add(card);
        FrameLayout cardView = this.buildCardView(card, hidden);
        if (hidden) {
            cardView.setTag("hidden");
        }

        this.robotCardsLayout.addView(cardView);
        this.robotCardsLayout.post(new ViewActionRunnable(0, this.robotCardsLayout));
    }

    /**
     * Counts each ace as 1 first, then raises one ace at a time by 10 while that keeps the total
     * at most 21. For A and K the base is 11 and one raise gives 21; for A, A and 9 the base is
     * 11, the first raise gives 21, and the second ace stays at 1.
     */
    public final int handScore(List<Card> hand) {
        int total = 0;
        int aces = 0;

        Card card;
        for (Iterator iterator = hand.iterator(); iterator.hasNext(); total += card.value) {
            card = (Card) iterator.next();
            if (card.rank.equals("A")) {
                ++aces;
            }
        }

        // Count aces as 11 while the hand stays at or below 21
        while (aces > 0 && total + 10 <= 21) {
            total += 10;
            --aces;
        }

        return total;
    }

    public final FrameLayout buildCardView(Card card, boolean faceDown) {
        // Sizes are in dp converted with the screen density: at density 2.0 the card is 156 by 224
        // px with 12 px side margins.
        int w = (int) (78.0F * this.getResources().getDisplayMetrics().density);
        int h = (int) (112.0F * this.getResources().getDisplayMetrics().density);
        int margin = (int) (6.0F * this.getResources().getDisplayMetrics().density);
        FrameLayout outer = new FrameLayout(this);
        LinearLayout.LayoutParams outerLp = new LinearLayout.LayoutParams(w, h);
        outerLp.setMargins(margin, 0, margin, 0);
        outer.setLayoutParams(outerLp);
        int bg = faceDown ? R.drawable.bg_game_card_back : R.drawable.bg_game_card_face;
        outer.setBackgroundResource(bg);
        outer.setElevation(3.0F * this.getResources().getDisplayMetrics().density);
        // A face-down view holds no rank or suit, which is why revealRobotHand rebuilds the views
        // from the cards instead of flipping them.
        if (faceDown) {
            TextView backPattern = new TextView(this);
            backPattern.setText("\u2726");
            backPattern.setTextSize(26.0F);
            backPattern.setTextColor(ContextCompat.getColor(this, R.color.ds_game_card_back_stroke));
            FrameLayout.LayoutParams bpLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            bpLp.gravity = Gravity.CENTER;
            backPattern.setLayoutParams(bpLp);
            outer.addView(backPattern);
            return outer;
        } else {
            // Hearts and diamonds use the red color, the other suits black.
            boolean isRed = "♥".equals(card.suit) || "♦".equals(card.suit);
            int suitColor = ContextCompat.getColor(this, isRed ? R.color.ds_game_card_red : R.color.ds_game_card_black);
            TextView topLabel = new TextView(this);
            topLabel.setText(card.rank + "\n" + card.suit);
            topLabel.setTextSize(14.0F);
            topLabel.setLineSpacing(0.0F, 0.9F);
            topLabel.setTextColor(suitColor);
            topLabel.setGravity(Gravity.CENTER);
            topLabel.setTypeface((Typeface) null, Typeface.BOLD);
            FrameLayout.LayoutParams tlLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The rotated bottom label mirrors the top one.
            tlLp.gravity = Gravity.TOP | Gravity.START;
            tlLp.setMargins(margin + 2, margin, 0, 0);
            topLabel.setLayoutParams(tlLp);
            outer.addView(topLabel);
            TextView bottomLabel = new TextView(this);
            bottomLabel.setText(card.rank + "\n" + card.suit);
            bottomLabel.setTextSize(14.0F);
            bottomLabel.setLineSpacing(0.0F, 0.9F);
            bottomLabel.setTextColor(suitColor);
            bottomLabel.setGravity(Gravity.CENTER);
            bottomLabel.setTypeface((Typeface) null, Typeface.BOLD);
            bottomLabel.setRotation(180.0F);
            FrameLayout.LayoutParams brLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            brLp.gravity = Gravity.BOTTOM | Gravity.END;
            brLp.setMargins(0, 0, margin + 2, margin);
            bottomLabel.setLayoutParams(brLp);
            outer.addView(bottomLabel);
            TextView centerSuit = new TextView(this);
            centerSuit.setText(card.suit);
            centerSuit.setTextSize(34.0F);
            centerSuit.setTextColor(suitColor);
            FrameLayout.LayoutParams csLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            csLp.gravity = Gravity.CENTER;
            centerSuit.setLayoutParams(csLp);
            outer.addView(centerSuit);
            return outer;
        }
    }

    /**
     * Disables hit and stand, then redraws every card in playerHand face up in the robot's row and
     * shows its score. The next step is posted 800 ms later on a new Handler, so the revealed hand
     * is visible before it changes.
     */
    public final void revealRobotHand() {
        this.hitButton.setEnabled(false);
        this.standButton.setEnabled(false);
        this.robotCardsLayout.removeAllViews();

        Card card;
        for (Iterator iterator = this.playerHand.iterator(); iterator.hasNext(); this.robotCardsLayout.addView(this.buildCardView(card, false))) {
            card = (Card) iterator.next();
        }

        this.robotCardsLayout.post(new ViewActionRunnable(0, this.robotCardsLayout));
        this.robotScoreView.setText("点数: " + this.handScore(this.playerHand));
        (new Handler()).postDelayed(new BlackJackRunnable(this, 0), 800L);
    }

    public static void robotTurn(BlackJackActivity activity) {
        // A turn still queued when the screen is closed ends here: its sounds are released.
        if (activity.isDestroyed()) return;
        // robotScore is the user's row and robotScoreAgain the robot's row, following the hand
        // pairing described above.
        int robotScore = activity.handScore(activity.robotHand);
        int robotScoreAgain = activity.handScore(activity.playerHand);
        // Below 17, the robot draws a face-up card, its score is updated, and a BlackJackRunnable
        // with mode 1 is posted 1000 ms later. At 17 or more, the rows are compared: a robot row
        // of 19 against a user row of 18 reaches the robot-wins message.
        if (robotScoreAgain < 17) {
            activity.statusView.setText("机器人正在思考...");
            activity.dealToRobot(false);
            activity.robotScoreView.setText("点数: " + activity.handScore(activity.playerHand));
            activity.soundEffects.playMatchSuccess();
            (new Handler()).postDelayed(new BlackJackRunnable(activity, 1), 1000L);
        } else if (robotScoreAgain > 21) {
            activity.showResult("机器人爆掉啦！你赢了！🎉", true);
        } else if (robotScore > robotScoreAgain) {
            activity.showResult("恭喜！你的点数更大！🏆", true);
        } else if (robotScore < robotScoreAgain) {
            activity.showResult("哎呀，机器人点数更大 🤖", false);
        } else {
            // A tie passes win=true, so it plays the winning sound.
            activity.showResult("平局！握手言和 🤝", true);
        }

    }

    /**
     * Shows the message, reveals restart, and plays the win or fail sound chosen by win.
     */
    public final void showResult(String message, boolean win) {
        this.statusView.setText(message);
        // Both play buttons stay off until restart.
        this.restartButton.setVisibility(View.VISIBLE);
        this.hitButton.setEnabled(false);
        this.standButton.setEnabled(false);
        if (win) {
            this.soundEffects.playLevelWin();
        } else {
            this.soundEffects.playMatchFail();
        }

    }
}
