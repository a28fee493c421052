/*
 * Runs a two-player blackjack round in which the red side (p1) and the blue side (p2) share one
 * hit and one stand button. turnState goes from UNSET, where red acts and blue's total is hidden,
 * to BATTLE after revealOpponentHand turns blue's cards face up, and then to ROUND_OVER in
 * resolveRound. dealCard draws cards from a shuffled deck into a hand list and its row, and
 * handValue scores them. refreshScores and updateTurnUi redraw from turnState.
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

import app.game.BlackJackVsClickListener;
import app.game.Card;
import app.game.ViewActionRunnable;
import app.quiz2.SoundEffects;
import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlackJackVsActivity extends AppCompatActivity {

    /**
     * turnState starts at 0, which is UNSET; updateTurnUi styles only UNSET and BATTLE, and
     * resolveRound styles the finished round itself.
     */
    public static final int UNSET = 0;
    private static final int BATTLE = 1, ROUND_OVER = 2;

    public int turnState = 0;

    public ArrayList deck;
    public ArrayList p1Hand, p2Hand;

    public SoundEffects feedback;

    public LinearLayout p1Cards, p2Cards, p1Area, p2Area;
    public TextView p1Score, p2Score, statusText;
    public Button hitButton, standButton, restartButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blackjack_vs);

        ActivityUiHelper.setupEdgeToEdge(this);
        ActivityUiHelper.applyWindowInsets(this);
        ActivityUiHelper.setTitleColored(this, "双人对战 21点");

        feedback = new SoundEffects(this);

        p2Area = findViewById(R.id.layout_p2_area);
        p1Area = findViewById(R.id.layout_p1_area);
        p2Cards = findViewById(R.id.layout_p2_cards);
        p1Cards = findViewById(R.id.layout_p1_cards);
        p2Score = findViewById(R.id.tv_p2_score);
        p1Score = findViewById(R.id.tv_p1_score);
        statusText = findViewById(R.id.tv_game_status);
        hitButton = findViewById(R.id.btn_hit);
        standButton = findViewById(R.id.btn_stand);
        restartButton = findViewById(R.id.btn_restart);

        // Indexes 0, 1 and 2 go to hit, stand and restart in that order.
        hitButton.setOnClickListener(new BlackJackVsClickListener(this, 0));
        standButton.setOnClickListener(new BlackJackVsClickListener(this, 1));
        restartButton.setOnClickListener(new BlackJackVsClickListener(this, 2));

        resetGame();
    }

    /**
     * Fills and shuffles a new 52-card deck: the ace is valued 1, indexes 1 to 9 are valued index
     * plus one, and J, Q and K are valued 10.
     */
    public final void createDeck() {
        deck = new ArrayList();
        String[] suits = {"♠", "♥", "♣", "♦"};
        String[] ranks = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
        for (String s : suits) {
            for (int i = 0; i < ranks.length; i++) {
                int val;
                if (i == 0) {
                    val = 1;
                } else if (i >= 10) {
                    val = 10;
                } else {
                    val = i + 1;
                }
                deck.add(new Card(s, ranks[i], val));
            }
        }
        Collections.shuffle(deck);
    }

    /**
     * Undoes what resolveRound changed, meaning the state, the disabled buttons and the visible
     * restart, then deals two face-up cards to red and one face-up plus one face-down card to
     * blue.
     */
    public final void resetGame() {
        turnState = UNSET;
        restartButton.setVisibility(View.GONE);
        hitButton.setEnabled(true);
        standButton.setEnabled(true);

        createDeck();
        p1Hand = new ArrayList();
        p2Hand = new ArrayList();

        p1Cards.removeAllViews();
        p2Cards.removeAllViews();

        dealCard(p1Hand, p1Cards, false);
        dealCard(p1Hand, p1Cards, false);
        dealCard(p2Hand, p2Cards, false);
        dealCard(p2Hand, p2Cards, true);

        refreshScores();
        updateTurnUi();
    }

    /**
     * Face-up deals also play a sound, so blue's hidden card is dealt silently.
     */
    public final void dealCard(List<Card> hand, LinearLayout targetLayout, boolean faceDown) {
        // An empty deck is replaced by a full shuffled deck, which does not exclude cards already
        // held.
        if (deck.isEmpty()) {
            createDeck();
        }
        Card c = (Card) deck.remove(0);
        hand.add(c);
        targetLayout.addView(createCardView(c, faceDown));
        targetLayout.post(new ViewActionRunnable(2, targetLayout));
        if (!faceDown) {
            feedback.playMatchSuccess();
        }
    }

    /**
     * At density 1.5 the 78 by 112 dp card is 117 by 168 pixels with 9-pixel side margins;
     * face-down cards return early with only a centered mark.
     */
    public final FrameLayout createCardView(Card c, boolean faceDown) {
        int dp78 = (int) (78 * getResources().getDisplayMetrics().density);
        int dp112 = (int) (112 * getResources().getDisplayMetrics().density);
        int dp6 = (int) (6 * getResources().getDisplayMetrics().density);

        FrameLayout container = new FrameLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp78, dp112);
        lp.setMargins(dp6, 0, dp6, 0);
        container.setLayoutParams(lp);
        container.setBackgroundResource(faceDown ? R.drawable.bg_game_card_back : R.drawable.bg_game_card_face);
        container.setElevation(3 * getResources().getDisplayMetrics().density);

        if (faceDown) {
            TextView back = new TextView(this);
            back.setText("✦");
            back.setTextSize(26);
            back.setTextColor(ContextCompat.getColor(this, R.color.ds_game_card_back_stroke));
            FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            backLp.gravity = android.view.Gravity.CENTER;
            back.setLayoutParams(backLp);
            container.addView(back);
            return container;
        }

        int color = ("♥".equals(c.suit) || "♦".equals(c.suit))
                ? ContextCompat.getColor(this, R.color.ds_game_card_red)
                : ContextCompat.getColor(this, R.color.ds_game_card_black);

        TextView tl = new TextView(this);
        tl.setText(c.rank + "\n" + c.suit);
        tl.setTextSize(14);
        tl.setLineSpacing(0, 0.9f);
        tl.setTextColor(color);
        tl.setGravity(android.view.Gravity.CENTER);
        tl.setTypeface(null, android.graphics.Typeface.BOLD);
        FrameLayout.LayoutParams tlLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tlLp.gravity = android.view.Gravity.START | android.view.Gravity.TOP;
        tlLp.setMargins(dp6 + 2, dp6, 0, 0);
        tl.setLayoutParams(tlLp);
        container.addView(tl);

        TextView br = new TextView(this);
        br.setText(c.rank + "\n" + c.suit);
        br.setTextSize(14);
        br.setLineSpacing(0, 0.9f);
        br.setTextColor(color);
        br.setGravity(android.view.Gravity.CENTER);
        br.setTypeface(null, android.graphics.Typeface.BOLD);
        br.setRotation(180);
        FrameLayout.LayoutParams brLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        brLp.gravity = android.view.Gravity.END | android.view.Gravity.BOTTOM;
        brLp.setMargins(0, 0, dp6 + 2, dp6);
        br.setLayoutParams(brLp);
        container.addView(br);

        TextView mid = new TextView(this);
        mid.setText(c.suit);
        mid.setTextSize(34);
        mid.setTextColor(color);
        FrameLayout.LayoutParams midLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        midLp.gravity = android.view.Gravity.CENTER;
        mid.setLayoutParams(midLp);
        container.addView(mid);

        return container;
    }

    /**
     * Adds card values with aces at 1, then lifts aces by 10 until one more would pass 21. A, 5, A
     * starts at 7; the first ace makes 17, the second would make 27, so the loop stops at 17.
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
        while (aces > 0) {
            if (val + 10 <= 21) {
                val += 10;
                aces--;
            } else {
                break;
            }
        }
        return val;
    }

    /**
     * Blue's score shows only a question mark in UNSET, and the full total once turnState has
     * moved on.
     */
    public final void refreshScores() {
        p1Score.setText("点数: " + handValue(p1Hand));
        if (turnState == UNSET) {
            p2Score.setText("点数: ?");
        } else {
            p2Score.setText("点数: " + handValue(p2Hand));
        }
    }

    /**
     * turnState is set before the redraw calls, so updateTurnUi styles blue's turn and
     * refreshScores shows blue's full total.
     */
    public final void revealOpponentHand() {
        turnState = BATTLE;
        feedback.playMatchSuccess();
        p2Cards.removeAllViews();
        for (Card c : (ArrayList<Card>) p2Hand) {
            p2Cards.addView(createCardView(c, false));
        }
        p2Cards.post(new ViewActionRunnable(2, p2Cards));
        updateTurnUi();
        refreshScores();
    }

    /**
     * Recolors the status pill, the active side's area and the hit button for whichever side acts;
     * the stand button keeps its look.
     */
    public final void updateTurnUi() {
        if (turnState == UNSET) {
            statusText.setText("🔴 红队回合：要牌吗？");
            statusText.setBackgroundResource(R.drawable.bg_game_pill_status_red);
            statusText.setTextColor(0xFFFFF4EF);
            statusText.setShadowLayer(0, 0, 0, 0);
            p1Area.setBackgroundResource(R.drawable.bg_game_area_red);
            p2Area.setBackgroundResource(0);
            hitButton.setBackgroundResource(R.drawable.bg_game_cta_red);
            hitButton.setTextColor(0xFFFFF4EF);
        } else if (turnState == BATTLE) {
            statusText.setText("🔵 蓝队回合：轮到你了！");
            statusText.setBackgroundResource(R.drawable.bg_game_pill_status_blue);
            statusText.setTextColor(0xFF10222B);
            p1Area.setBackgroundResource(0);
            p2Area.setBackgroundResource(R.drawable.bg_game_area_blue);
            hitButton.setBackgroundResource(R.drawable.bg_game_cta_blue);
            hitButton.setTextColor(0xFF10222B);
        }
    }

    /**
     * Disables hit and stand and shows restart, which resetGame undoes, before comparing the
     * totals.
     */
    public final void resolveRound() {
        turnState = ROUND_OVER;
        hitButton.setEnabled(false);
        standButton.setEnabled(false);
        restartButton.setVisibility(View.VISIBLE);

        int p1Val = handValue(p1Hand);
        int p2Val = handValue(p2Hand);
        boolean p1Bust = p1Val > 21;
        boolean p2Bust = p2Val > 21;
        String result;

        // Order matters: both busting ties, a single bust gives the other side the win, and
        // otherwise the higher total wins. Red 20 against blue 23 is a red win, while 17 against
        // 17 ties and plays the success sound.
        if (p1Bust && p2Bust) {
            result = "大家都爆掉了！平局 🤝";
            feedback.playMatchFail();
        } else if (p1Bust) {
            result = "红队爆掉，🔵 蓝队获胜！";
            feedback.playLevelWin();
        } else if (p2Bust) {
            result = "蓝队爆掉，🔴 红队获胜！";
            feedback.playLevelWin();
        } else if (p1Val > p2Val) {
            result = "🔴 红队点数更大！获胜！";
            feedback.playLevelWin();
        } else if (p2Val > p1Val) {
            result = "🔵 蓝队点数更大！获胜！";
            feedback.playLevelWin();
        } else {
            result = "点数相同！平局 🤝";
            feedback.playMatchSuccess();
        }

        // The neutral pill and plain hit button replace the turn colors that updateTurnUi applied.
        statusText.setBackgroundResource(R.drawable.bg_game_pill_status_neutral);
        statusText.setTextColor(0xFF2A2418);
        statusText.setText(result);
        hitButton.setBackgroundResource(R.drawable.bg_game_cta);
        hitButton.setTextColor(0xFF2A2418);
    }

    @Override
    public final void onDestroy() {
        // The null check skips the release if feedback was never created.
        if (feedback != null) {
            feedback.release();
        }
        super.onDestroy();
    }
}
