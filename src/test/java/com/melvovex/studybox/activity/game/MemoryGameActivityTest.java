/*
 * Plays the memory game from its menu at difficulty 0, in solo and duel modes. startRound presses
 * the gate's button and waits in simulated time until the game takes taps. tapTile taps a tile at
 * the centre of its rectangle. The game's sequence field gives the tiles to tap. The fixed idle
 * times afterwards let the game's timed steps run before their results are checked.
 */
package com.melvovex.studybox.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.RectF;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.MemoryBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryGameActivityTest {

    /**
     * Difficulty is chosen on the menu before a mode button is clicked, and the chosen button is
     * marked selected.
     */
    private static MemoryMenuActivity menuWithDifficulty0() {
        MemoryMenuActivity menu = GameRoute.open(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_memory));
        menu.findViewById(R.id.btn_diff_0).performClick();
        assertTrue(menu.findViewById(R.id.btn_diff_0).isSelected());
        return menu;
    }

    private static void tapTile(MemoryBoardView board, int index) {
        // tileRects are in the board's own coordinates, so the tap goes straight to the board
        // view.
        RectF r = board.tileRects[index];
        GameRoute.tap(board, r.centerX(), r.centerY());
    }

    /** Presses the gate's button and lets the countdown and the shown sequence run until taps are taken. */
    private static void startRound(MemoryGameActivity game) {
        game.gate.button.performClick();
        // Covers the countdown and the playback of the sequence, up to 10 s of simulated time.
        GameRoute.idleUntil(() -> game.inputEnabled, 10000);
    }

    @Test
    public void soloRoundRightSequenceAdvancesAndRecordsTheBest() {
        MemoryMenuActivity menu = menuWithDifficulty0();
        Intent intent = GameRoute.click(menu, R.id.btn_solo);
        assertEquals("solo", intent.getStringExtra("extra_mode"));
        assertEquals(0, intent.getIntExtra("extra_difficulty", -1));
        MemoryGameActivity game = GameRoute.open(intent);
        // At difficulty 0 the board has 3 columns and level 1 shows a sequence of 2 tiles.
        assertEquals(3, game.soloBoard.columns);
        assertEquals(2, game.sequence.size());

        startRound(game);
        for (int tile : game.sequence) tapTile(game.soloBoard, tile);
        assertEquals(2, game.levelNumber);
        assertEquals(12, game.score);       // level 1 on difficulty 0: 1*2 + 10
        assertEquals(5, game.lives);
        // Lets the round's result appear on the gate before its title is read.
        GameRoute.idle(1100);
        assertEquals("漂亮！", game.gate.titleText.getText().toString());

        // The reopened menu reads back the best level stored by the round just won.
        MemoryMenuActivity again = GameRoute.open(new Intent(menu, MemoryMenuActivity.class));
        assertEquals("最佳 1 关", ((TextView) again.findViewById(R.id.tv_best)).getText().toString());
    }

    @Test
    public void fiveWrongTapsEndTheGameAndPlayAgainRestarts() {
        MemoryGameActivity game = GameRoute.open(GameRoute.click(menuWithDifficulty0(), R.id.btn_solo));
        for (int round = 0; round < 5; round++) {
            startRound(game);
            // Chooses tile 1 when the sequence starts with 0 and tile 0 otherwise, so the first
            // tap is always wrong.
            int wrong = game.sequence.get(0) == 0 ? 1 : 0;
            tapTile(game.soloBoard, wrong);
            // Each wrong tap costs one life and locks input until the next round.
            assertEquals(4 - round, game.lives);
            assertFalse(game.inputEnabled);
            // Lets the failed round finish before the next startRound.
            GameRoute.idle(1400);
        }
        assertTrue(game.gameOver);
        assertEquals("本局结束", GameRoute.dialogText(R.id.tv_title));
        // No level was completed, so the message shows level 1 and a score of 0.
        assertEquals("到达第 1 关\n得分 0 分", GameRoute.dialogText(R.id.tv_message));

        // Play again restores the full lives and level 1.
        GameRoute.clickDialog(R.id.btn_primary);
        assertFalse(game.gameOver);
        assertEquals(5, game.lives);
        assertEquals(1, game.levelNumber);
    }

    @Test
    public void duelFirstToFinishWinsTheRound() {
        Intent intent = GameRoute.click(menuWithDifficulty0(), R.id.btn_duel);
        assertEquals("duel", intent.getStringExtra("extra_mode"));
        MemoryGameActivity game = GameRoute.open(intent);
        assertTrue(game.duelMode);

        startRound(game);
        // player 2 slips on the first tile; player 1 taps the whole sequence
        int wrong = game.sequence.get(0) == 0 ? 1 : 0;
        // A wrong first tap leaves player 2's progress at 0.
        tapTile(game.p2Board, wrong);
        assertEquals(0, game.p2Progress);
        for (int tile : game.sequence) tapTile(game.p1Board, tile);
        // Player 1 finishing the sequence first records player 1 as the first winner.
        assertEquals(1, game.firstWinner);
        GameRoute.idle(5100);   // player 2's five seconds run out
        assertTrue(game.roundOver);
        assertEquals(1, game.p1Wins);
        // Winning the round counts a win for player 1 and advances the level.
        assertEquals(2, game.levelNumber);
        assertEquals("1 胜", game.p1WinsText.getText().toString());
        GameRoute.idle(1100);
        assertEquals("玩家 1 胜！", game.gate.titleText.getText().toString());
    }
}
