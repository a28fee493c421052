/*
 * Plays the single-player blackjack table and both two-player tables end to end through
 * Robolectric, opening each from the game menu with GameRoute and pressing the screens' own
 * buttons. Before each click, set() overwrites a hand or the deck, so every drawn card and every
 * total is known in advance. The robot's turn runs on delayed main-looper steps, so GameRoute.idle
 * must run between a stand and the checks on its outcome.
 */
package com.melvovex.studybox.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melvovex.studybox.R;

import app.game.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The decks are shuffled, so each test sets the hands and the top of the deck before it plays through the
 * table's own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackJackGamesTest {

    /**
     * Builds a spade whose value follows its rank. "A" counts 1, any one-letter rank such as "K"
     * or "Q" counts 10, and any other rank is parsed as a number. "10" has two characters, so it
     * goes to Integer.parseInt and gives 10.
     */
    private static Card card(String rank) {
        int value = rank.equals("A") ? 1 : rank.length() == 1 && Character.isLetter(rank.charAt(0)) ? 10 : Integer.parseInt(rank);
        return new Card("♠", rank, value);
    }

    /**
     * Takes a raw List, so one helper fills both the games' hand and deck lists and the test's own
     * List<Card>. Clearing first leaves exactly the given cards, in order, so index 0 holds the
     * first rank passed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void set(List hand, String... ranks) {
        hand.clear();
        for (String r : ranks) hand.add(card(r));
    }

    /**
     * Looks up a TextView under the given root and returns its current text as a String.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void robotTableBustWinAndRobotBust() {
        BlackJackActivity game = GameRoute.open(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_blackjack));
        // On this screen robotHand holds the player's cards and playerHand holds the robot's, so
        // every set() below follows that mapping.
        assertEquals(2, game.robotHand.size());        // the player's cards
        assertEquals(2, game.playerHand.size());       // the robot's cards, one face down
        assertEquals(View.GONE, game.restartButton.getVisibility());

        // the player holds 19 and draws a 5: bust, checked on the player's own hand
        set(game.robotHand, "10", "9");
        set(game.deck, "5");
        // Hit draws the "5" placed on the deck: 10 + 9 + 5 = 24, which is over 21. The round ends
        // at once, restart appears and hit is disabled.
        game.hitButton.performClick();
        assertEquals("爆掉了！超过21点啦 💥", game.statusView.getText().toString());
        assertEquals(View.VISIBLE, game.restartButton.getVisibility());
        assertFalse(game.hitButton.isEnabled());

        // new round: 19 against the robot's 17, the robot stands
        game.restartButton.performClick();
        set(game.robotHand, "10", "9");
        set(game.playerHand, "10", "7");
        // Stand gives the turn to the robot. Its 17 takes no card, so once the 900 ms idle has run
        // the screen compares 19 against 17.
        game.standButton.performClick();
        GameRoute.idle(900);
        assertEquals("恭喜！你的点数更大！🏆", game.statusView.getText().toString());
        assertEquals("点数: 17", game.robotScoreView.getText().toString());

        // the robot draws on 16 and busts with a king
        game.restartButton.performClick();
        set(game.robotHand, "10", "8");
        set(game.playerHand, "10", "6");
        set(game.deck, "K");
        // The robot holds 16, so it must draw, and it takes the K: 10 + 6 + 10 = 26.
        game.standButton.performClick();
        GameRoute.idle(900);
        // After the first 900 ms the third card and the 26 are already shown. The bust message
        // comes only after a further delay, which is why a second idle follows.
        assertEquals(3, game.playerHand.size());
        assertEquals("点数: 26", game.robotScoreView.getText().toString());
        GameRoute.idle(1100);
        assertEquals("机器人爆掉啦！你赢了！🎉", game.statusView.getText().toString());
    }

    @Test
    public void leavingDuringTheRobotsTurnEndsIt() {
        // GameRoute.start returns the controller so the test can drive the activity's lifecycle
        // itself.
        ActivityController<BlackJackActivity> c = GameRoute.start(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_blackjack));
        BlackJackActivity game = c.get();
        game.soundEffects.loaded = true;               // its sounds have loaded, as on a device
        set(game.robotHand, "10", "9");
        set(game.playerHand, "10", "6");
        game.standButton.performClick();
        // Destroys the screen right after stand, before the 900 ms the robot's draw needs. The
        // robot's hand must still hold two cards afterwards, so the pending turn must not run on a
        // destroyed screen.
        c.pause().stop().destroy();
        GameRoute.idle(900);
        assertEquals(2, game.playerHand.size());
    }

    @Test
    public void acesCountElevenOnlyWhileTheHandStaysAtMost21() {
        BlackJackActivity game = GameRoute.open(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_blackjack));
        // Opening both screens checks BlackJackActivity.handScore and
        // BlackJackTableActivity.handValue against the same table of hands.
        BlackJackTableActivity table = GameRoute.open(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_blackjack_vs));
        List<Card> hand = new ArrayList<>();
        String[][] hands = {{"A", "9"}, {"A", "A", "9"}, {"A", "K"}, {"A", "5", "K"}, {"A", "A"}, {"K", "Q", "2"}};
        // Worked totals: A,9 is 11 + 9 = 20. A,A,9 is 11 + 1 + 9 = 21. A,5,K would be 26 with the
        // ace at 11, so the ace drops to 1 and gives 16. A,A is 11 + 1 = 12. K,Q,2 has no ace to
        // lower and stays at 22.
        int[] totals = {20, 21, 21, 16, 12, 22};
        for (int i = 0; i < hands.length; i++) {
            set(hand, hands[i]);
            // The hand's text is the assertion message, so a failure names the hand that scored
            // wrongly.
            assertEquals(Arrays.toString(hands[i]), totals[i], game.handScore(hand));
            assertEquals(Arrays.toString(hands[i]), totals[i], table.handValue(hand));
        }
    }

    @Test
    public void twoPlayerTableRedThenBlueThenResult() {
        BlackJackTableActivity table = GameRoute.open(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_blackjack_vs));
        View root = table.getWindow().getDecorView();
        assertTrue(table.p1HitButton.isEnabled());
        assertFalse(table.p2HitButton.isEnabled());
        // Red (p1) acts first. Blue's hidden second card shows as "+ ?" until blue's turn.
        assertTrue(text(root, R.id.tv_p2_score).endsWith("+ ?"));

        set(table.p1Hand, "10", "5");
        set(table.p2Hand, "10", "7");
        set(table.deck, "4", "9");
        // Hit takes the "4": 15 + 4 = 19. The "9" stays on the deck for blue.
        table.p1HitButton.performClick();                 // red 19
        assertEquals("点数: 19", text(root, R.id.tv_p1_score));
        table.p1StandButton.performClick();               // blue's turn, its hand shown
        assertFalse(table.p1HitButton.isEnabled());
        assertTrue(table.p2HitButton.isEnabled());
        assertEquals("点数: 17", text(root, R.id.tv_p2_score));
        // Blue draws the "9": 17 + 9 = 26. A bust ends the round at once and names red as the
        // winner without comparing totals.
        table.p2HitButton.performClick();                 // blue 26: bust ends the round
        assertEquals("🔴 红方获胜!", text(root, R.id.tv_center_message));
        assertEquals(View.VISIBLE, table.restartButton.getVisibility());

        // Restart deals fresh two-card hands, gives the turn back to red and hides restart again.
        table.restartButton.performClick();
        assertEquals(2, table.p1Hand.size());
        assertTrue(table.p1HitButton.isEnabled());
        assertEquals(View.GONE, table.restartButton.getVisibility());
    }

    @Test
    public void sharedButtonsTableActsForTheSideWhoseTurnItIs() {
        GameMenuActivity menu = GameRoute.openGameMenu();
        // A long click on the two-player button starts BlackJackVsActivity, a table with one
        // shared pair of hit and stand buttons. The started intent is read from the menu's shadow.
        menu.findViewById(R.id.btn_blackjack_vs).performLongClick();
        BlackJackVsActivity vs = GameRoute.open(org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity());
        // Blue's total stays hidden until its turn.
        assertEquals("点数: ?", vs.p2Score.getText().toString());

        set(vs.p1Hand, "10", "9");
        set(vs.p2Hand, "10", "8");
        set(vs.deck, "5", "2");
        // The shared hit acts for red: 19 + 5 = 24 busts, turnState moves to 1 (blue) and blue's
        // 18 is shown.
        vs.hitButton.performClick();                      // red 24: bust, blue's turn
        assertEquals(1, vs.turnState);
        assertEquals("点数: 18", vs.p2Score.getText().toString());
        // The same button now acts for blue: 18 + 2 = 20, a third card.
        vs.hitButton.performClick();                      // blue 20
        assertEquals(3, vs.p2Hand.size());
        vs.standButton.performClick();
        // When blue stands, the result names red's bust as the reason for blue's win, and hit is
        // disabled.
        assertEquals("红队爆掉，🔵 蓝队获胜！", vs.statusText.getText().toString());
        assertFalse(vs.hitButton.isEnabled());

        // Restart sets turnState back to 0, so red plays first again.
        vs.restartButton.performClick();
        assertEquals(0, vs.turnState);
        assertTrue(vs.hitButton.isEnabled());
    }
}
