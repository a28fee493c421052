/*
 * Runs a two-player blackjack round on one screen, with a separate hit and stand pair for the red
 * side (p1) and the blue side (p2). turnState drives the flow: in UNSET red acts while blue's
 * second card is face down, revealHand moves to IN_BATTLE for blue's turn, and resolveRound moves
 * to ROUND_OVER. dealCard draws each card from the shared shuffled deck into a hand list and its
 * card row. refreshUi then rescores with handValue and sets buttons, highlights and messages from
 * turnState.
 */
package com.melvovex.studybox.activity.game;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;

import app.game.BlackJackTableClickListener;
import app.game.Card;
import app.game.ViewActionRunnable;
import app.quiz2.SoundEffects;
import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlackJackTableActivity extends AppCompatActivity {

    /**
     * Phases stored in turnState: UNSET is red's turn with blue's hand partly hidden, IN_BATTLE is
     * blue's turn, ROUND_OVER leaves only restart active.
     */
    public static final int UNSET = 0;
    private static final int IN_BATTLE = 1, ROUND_OVER = 2;

    public int turnState = UNSET;

    /**
     * Raw lists of Card objects, null until resetGame first runs; the deck is drawn from index 0.
     */
    public ArrayList deck;
    public ArrayList p1Hand;
    public ArrayList p2Hand;

    public SoundEffects feedback;

    public LinearLayout p1Cards, p2Cards, p1Area, p2Area;
    public TextView p1Score, p2Score, p1Status, p2Status;
    public Button p1HitButton, p1StandButton;
    public Button p2HitButton, p2StandButton;
    public Button restartButton;
    public TextView centerMessage;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blackjack_table);

        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);

        feedback = new SoundEffects(this);

        p2Area = findViewById(R.id.layout_p2_area);
        p2Cards = findViewById(R.id.layout_p2_cards);
        p2Score = findViewById(R.id.tv_p2_score);
        p2Status = findViewById(R.id.tv_p2_status);
        p2HitButton = findViewById(R.id.btn_p2_hit);
        p2StandButton = findViewById(R.id.btn_p2_stand);

        p1Area = findViewById(R.id.layout_p1_area);
        p1Cards = findViewById(R.id.layout_p1_cards);
        p1Score = findViewById(R.id.tv_p1_score);
        p1Status = findViewById(R.id.tv_p1_status);
        p1HitButton = findViewById(R.id.btn_p1_hit);
        p1StandButton = findViewById(R.id.btn_p1_stand);

        restartButton = findViewById(R.id.btn_restart);
        centerMessage = findViewById(R.id.tv_center_message);

        // Indexes 0 to 4 go, in order, to red hit, red stand, blue hit, blue stand and restart.
        p1HitButton.setOnClickListener(new BlackJackTableClickListener(this, 0));
        p1StandButton.setOnClickListener(new BlackJackTableClickListener(this, 1));
        p2HitButton.setOnClickListener(new BlackJackTableClickListener(this, 2));
        p2StandButton.setOnClickListener(new BlackJackTableClickListener(this, 3));
        restartButton.setOnClickListener(new BlackJackTableClickListener(this, 4));

        resetGame();
    }

    /**
     * Builds a fresh 52-card deck, 4 suits times 13 ranks, and shuffles it, replacing whatever was
     * left of the old deck.
     */
    public final void createDeck() {
        deck = new ArrayList();
        String[] suits = {"♠", "♥", "♣", "♦"};
        String[] ranks = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
        for (String suit : suits) {
            for (int i = 0; i < 13; i++) {
                int val;
                // Index 0 is the ace, valued 1 here (handValue may lift it to 11), indexes 10 to
                // 12 are J, Q and K valued 10, and the rest are valued index plus one, so index 9
                // gives 10.
                if (i == 0) {
                    val = 1;
                } else if (i >= 10) {
                    val = 10;
                } else {
                    val = i + 1;
                }
                deck.add(new Card(suit, ranks[i], val));
            }
        }
        Collections.shuffle(deck);
    }

    /**
     * turnState returns to UNSET before refreshUi reads it, so red acts first in every new round.
     */
    public final void resetGame() {
        turnState = UNSET;
        restartButton.setVisibility(View.GONE);
        centerMessage.setText("");

        createDeck();
        p1Hand = new ArrayList();
        p2Hand = new ArrayList();

        p1Cards.removeAllViews();
        p2Cards.removeAllViews();

        // Red gets two face-up cards and blue one face-up and one face-down card; because the
        // hidden card is second, refreshUi scores only blue's index 0 while hidden.
        dealCard(p1Hand, p1Cards, false);
        dealCard(p1Hand, p1Cards, false);
        dealCard(p2Hand, p2Cards, false);
        dealCard(p2Hand, p2Cards, true);

        refreshUi();
    }

    /**
     * handValue is checked after the deal. A red bust or red 21 ends red's turn through
     * revealHand, and a blue bust or blue 21 ends the round through resolveRound. For example, red
     * holding 10 who draws an ace reaches 21 and hands over at once.
     */
    public final void hitPlayer(boolean isP1) {
        if (isP1) {
            dealCard(p1Hand, p1Cards, false);
            if (handValue(p1Hand) > 21) {
                feedback.playMatchFail();
                p1Status.setText("爆掉了！");
                revealHand();
            } else if (handValue(p1Hand) == 21) {
                revealHand();
            }
        } else {
            dealCard(p2Hand, p2Cards, false);
            if (handValue(p2Hand) > 21) {
                feedback.playMatchFail();
                p2Status.setText("爆掉了！");
                resolveRound();
            } else if (handValue(p2Hand) == 21) {
                resolveRound();
            }
        }
        refreshUi();
    }

    /**
     * Redraws blue's whole row from p2Hand with every card face up, clearing it first so the
     * face-down view from resetGame is not left beside the copies.
     */
    public final void revealHand() {
        turnState = IN_BATTLE;
        feedback.playMatchSuccess();
        p2Cards.removeAllViews();
        for (Card c : (ArrayList<Card>) p2Hand) {
            p2Cards.addView(createCardView(c, false));
        }
        p2Cards.post(new ViewActionRunnable(1, p2Cards));
        refreshUi();
    }

    /**
     * refreshUi's ROUND_OVER branch does not touch the center message or the status texts, so the
     * result written here stays on screen.
     */
    public final void resolveRound() {
        turnState = ROUND_OVER;
        int p1Val = handValue(p1Hand);
        int p2Val = handValue(p2Hand);
        boolean p1Bust = p1Val > 21;
        boolean p2Bust = p2Val > 21;

        String result;
        // Checks run in order: both busting ties, and a red bust alone gives blue the win. A blue
        // bust or a higher red total gives red the win, so red 19 against blue 22 goes to red,
        // while 18 against 18 falls through to a tie.
        if (p1Bust && p2Bust) {
            result = "平局 (都爆了)";
        } else if (p1Bust) {
            result = "🔵 蓝方获胜!";
        } else if (p2Bust || p1Val > p2Val) {
            result = "🔴 红方获胜!";
        } else if (p2Val > p1Val) {
            result = "🔵 蓝方获胜!";
        } else {
            result = "平局!";
        }

        centerMessage.setBackgroundResource(R.drawable.bg_game_pill_status_neutral);
        centerMessage.setTextColor(0xFF2A2418);
        centerMessage.setText(result);
        p1Status.setText(result);
        p2Status.setText(result);

        // The sound is picked from the message text, so every win message must keep this marker or
        // it plays the fail sound.
        if (result.contains("获胜")) {
            feedback.playLevelWin();
        } else {
            feedback.playMatchFail();
        }

        refreshUi();
    }

    public final void refreshUi() {
        p1Score.setText("点数: " + handValue(p1Hand));
        if (turnState == UNSET) {
            // Only blue's first card is scored while the second is hidden, so an ace there shows
            // as 11 plus a question mark; the empty check covers a hand with no cards.
            int visibleScore = p2Hand.isEmpty() ? 0 : handValue(Collections.singletonList((Card) p2Hand.get(0)));
            p2Score.setText("点数: " + visibleScore + " + ?");
        } else {
            p2Score.setText("点数: " + handValue(p2Hand));
        }

        if (turnState == UNSET) {
            setPlayerButtonsEnabled(true, true);
            setPlayerButtonsEnabled(false, false);
            p1Area.setBackgroundResource(R.drawable.bg_game_area_red);
            p2Area.setBackgroundResource(0);
            p1Status.setText("你的回合");
            p2Status.setText("等待对方...");
            centerMessage.setBackgroundResource(R.drawable.bg_game_pill_status_red);
            centerMessage.setTextColor(0xFFFFF4EF);
            centerMessage.setText("🔴 红队回合");
        } else if (turnState == IN_BATTLE) {
            setPlayerButtonsEnabled(true, false);
            setPlayerButtonsEnabled(false, true);
            p1Area.setBackgroundResource(0);
            p2Area.setBackgroundResource(R.drawable.bg_game_area_blue);
            p1Status.setText("等待对方...");
            p2Status.setText("你的回合");
            centerMessage.setBackgroundResource(R.drawable.bg_game_pill_status_blue);
            centerMessage.setTextColor(0xFF10222B);
            centerMessage.setText("🔵 蓝队回合");
        } else {
            setPlayerButtonsEnabled(true, false);
            setPlayerButtonsEnabled(false, false);
            p1Area.setBackgroundResource(0);
            p2Area.setBackgroundResource(0);
            restartButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disabled buttons are also dimmed to half opacity.
     */
    public final void setPlayerButtonsEnabled(boolean isP1, boolean enabled) {
        if (isP1) {
            p1HitButton.setEnabled(enabled);
            p1StandButton.setEnabled(enabled);
            p1HitButton.setAlpha(enabled ? 1.0f : 0.5f);
            p1StandButton.setAlpha(enabled ? 1.0f : 0.5f);
        } else {
            p2HitButton.setEnabled(enabled);
            p2StandButton.setEnabled(enabled);
            p2HitButton.setAlpha(enabled ? 1.0f : 0.5f);
            p2StandButton.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    /**
     * Draws the top card into the hand, appends its view to the row, then posts a
     * ViewActionRunnable to the row's message queue to run after this call returns.
     */
    public final void dealCard(List<Card> hand, LinearLayout targetLayout, boolean faceDown) {
        // An empty deck is rebuilt as a full shuffled deck, which does not exclude cards already
        // held.
        if (deck.isEmpty()) {
            createDeck();
        }
        Card c = (Card) deck.remove(0);
        hand.add(c);
        targetLayout.addView(createCardView(c, faceDown));
        targetLayout.post(new ViewActionRunnable(1, targetLayout));
    }

    /**
     * Totals the hand with aces at 1, then lifts aces to 11 one at a time while the total stays at
     * 21 or below. A, A, 9 starts at 11; one ace makes 21, and the other stays at 1 because 31
     * would bust.
     */
    public final int handValue(List<Card> hand) {
        int val = 0, aces = 0;
        for (Card c : hand) {
            val += c.value;
            if (c.rank.equals("A")) {
                aces++;
            }
        }
        // Count an ace as 11 instead of 1 as long as the hand stays at 21 or below
        while (aces > 0 && val + 10 <= 21) {
            val += 10;
            aces--;
        }
        return val;
    }

    /**
     * Sizes are dp converted by screen density, with the int cast truncating; at density 2.0 a
     * card is 136 by 196 pixels with 10-pixel side margins.
     */
    public final FrameLayout createCardView(Card c, boolean faceDown) {
        int dp68 = (int) (68 * getResources().getDisplayMetrics().density);
        int dp98 = (int) (98 * getResources().getDisplayMetrics().density);
        int dp5 = (int) (5 * getResources().getDisplayMetrics().density);

        FrameLayout container = new FrameLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp68, dp98);
        lp.setMargins(dp5, 0, dp5, 0);
        container.setLayoutParams(lp);
        container.setBackgroundResource(faceDown ? R.drawable.bg_game_card_back : R.drawable.bg_game_card_face);
        container.setElevation(3 * getResources().getDisplayMetrics().density);

        // A face-down card shows only a centered mark and returns early, so its rank and suit are
        // never put on screen.
        if (faceDown) {
            TextView back = new TextView(this);
            back.setText("✦");
            back.setTextSize(22);
            back.setTextColor(ContextCompat.getColor(this, R.color.ds_game_card_back_stroke));
            FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            backLp.gravity = android.view.Gravity.CENTER;
            back.setLayoutParams(backLp);
            container.addView(back);
            return container;
        }

        // Hearts and diamonds take the red card color, spades and clubs the black one; the
        // bottom-right label below is the top-left one turned 180 degrees.
        int color = ("♥".equals(c.suit) || "♦".equals(c.suit))
                ? ContextCompat.getColor(this, R.color.ds_game_card_red)
                : ContextCompat.getColor(this, R.color.ds_game_card_black);

        TextView tl = new TextView(this);
        tl.setText(c.rank + "\n" + c.suit);
        tl.setTextSize(12);
        tl.setLineSpacing(0, 0.9f);
        tl.setTextColor(color);
        tl.setGravity(android.view.Gravity.CENTER);
        tl.setTypeface(null, android.graphics.Typeface.BOLD);
        FrameLayout.LayoutParams tlLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tlLp.gravity = android.view.Gravity.START | android.view.Gravity.TOP;
        tlLp.setMargins(dp5 + 2, dp5, 0, 0);
        tl.setLayoutParams(tlLp);
        container.addView(tl);

        TextView br = new TextView(this);
        br.setText(c.rank + "\n" + c.suit);
        br.setTextSize(12);
        br.setLineSpacing(0, 0.9f);
        br.setTextColor(color);
        br.setGravity(android.view.Gravity.CENTER);
        br.setTypeface(null, android.graphics.Typeface.BOLD);
        br.setRotation(180);
        FrameLayout.LayoutParams brLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        brLp.gravity = android.view.Gravity.END | android.view.Gravity.BOTTOM;
        brLp.setMargins(0, 0, dp5 + 2, dp5);
        br.setLayoutParams(brLp);
        container.addView(br);

        TextView mid = new TextView(this);
        mid.setText(c.suit);
        mid.setTextSize(30);
        mid.setTextColor(color);
        FrameLayout.LayoutParams midLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        midLp.gravity = android.view.Gravity.CENTER;
        mid.setLayoutParams(midLp);
        container.addView(mid);

        return container;
    }
}
