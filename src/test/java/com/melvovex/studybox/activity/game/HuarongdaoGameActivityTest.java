/*
 * Runs the sliding-tile puzzle, reached through the game menu and a size picked from the group
 * list. game.tiles holds the board row by row, with 0 for the gap. moveHistory holds the tile
 * views by the same board position, so clicking entry i taps the tile at position i. solve
 * searches the 3×3 board breadth-first and returns the shortest list of positions to tap.
 */
package com.melvovex.studybox.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HuarongdaoGameActivityTest {

    /**
     * In the tests, position 0 gives a 3×3 board and position 1 gives a 4×4 board.
     */
    private static HuarongdaoGameActivity openSize(int position) {
        HuarongdaoMenuActivity menu = GameRoute.open(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_huarongdao));
        RecyclerView list = menu.findViewById(R.id.recycler_groups);
        // The row's view holder exists only once the list has laid it out.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();
        assertNotNull(intent);
        return GameRoute.open(intent);
    }

    /** The tile positions to tap, in order, that slide a 3×3 board into 1..8 with the gap last (breadth-first search). */
    private static List<Integer> solve(int[] tiles) {
        // One character per tile. This only fits the 3×3 board, whose tiles 0..8 are each a single
        // digit.
        StringBuilder sb = new StringBuilder();
        for (int t : tiles) sb.append(t);
        String start = sb.toString(), goal = "123456780";
        Map<String, String> from = new HashMap<>();
        Map<String, Integer> tap = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        from.put(start, null);
        queue.add(start);
        while (!queue.isEmpty()) {
            String s = queue.poll();
            // Breadth-first order means the first time the goal is reached it is by a shortest
            // path.
            if (s.equals(goal)) break;
            int e = s.indexOf('0');
            // Neighbours of gap index e are up e-3, down e+3, left only if not in the first column
            // and right only if not in the last. -1 marks a missing neighbour. For example, e = 3
            // gives 0, 6, -1, 4.
            int[] near = {e - 3, e + 3, e % 3 > 0 ? e - 1 : -1, e % 3 < 2 ? e + 1 : -1};
            for (int n : near) {
                if (n < 0 || n > 8) continue;
                char[] c = s.toCharArray();
                // Sliding the tile at n into the gap. The tap recorded is n, the position of the
                // tile the player touches.
                c[e] = c[n];
                c[n] = '0';
                String next = new String(c);
                // from also serves as the visited set. The start state is in it with a null
                // parent.
                if (from.containsKey(next)) continue;
                from.put(next, s);
                tap.put(next, n);
                queue.add(next);
            }
        }
        // A board unable to reach the goal fails here after every reachable state has been
        // searched.
        assertTrue("the shuffled board must be solvable", from.containsKey(goal));
        List<Integer> taps = new ArrayList<>();
        // The parent links are walked back from the goal and then reversed into tap order.
        for (String s = goal; !s.equals(start); s = from.get(s)) taps.add(tap.get(s));
        Collections.reverse(taps);
        return taps;
    }

    @Test
    public void shuffledBoardIsSolvedBySlidingTilesIntoTheGap() {
        HuarongdaoGameActivity game = openSize(0);
        assertEquals(3, game.gridSize);
        assertEquals(9, game.moveHistory.size());
        // A width above 1 shows that the tiles were sized after the board's layout.
        assertTrue(game.moveHistory.get(0).getWidth() > 1);     // sized from the laid-out board

        List<Integer> taps = solve(game.tiles);
        // An empty list means the start already equals the goal. In the solved board the gap is at
        // 8, so position 7 next to it is a legal move.
        if (taps.isEmpty()) {                       // the shuffle happened to end solved: play one move out
            game.moveHistory.get(7).performClick();
            taps = solve(game.tiles);
        }
        int stepsBefore = game.steps;
        for (int position : taps) game.moveHistory.get(position).performClick();
        // Each legal tap counts exactly one step.
        assertEquals(stepsBefore + taps.size(), game.steps);
        // The solved board shows 1..8 in order, with the gap last and empty.
        for (int i = 0; i < 8; i++) assertEquals(String.valueOf(i + 1), game.moveHistory.get(i).getText().toString());
        assertEquals("", game.moveHistory.get(8).getText().toString());
        assertFalse(game.timerRunning);
        assertEquals("恭喜过关！", GameRoute.dialogText(R.id.tv_title));
        assertTrue(GameRoute.dialogText(R.id.tv_message).endsWith("共走了 " + game.steps + " 步。"));

        // The primary button deals a new board, which restarts the timer and clears the step
        // count.
        GameRoute.clickDialog(R.id.btn_primary);    // play again: a new shuffled board
        assertTrue(game.timerRunning);
        assertEquals(0, game.steps);
    }

    @Test
    public void onlyTilesNextToTheGapMoveAndTheTimerTicks() {
        HuarongdaoGameActivity game = openSize(1);
        assertEquals(4, game.gridSize);
        int gap = 0;
        while (game.tiles[gap] != 0) gap++;
        // On a 4×4 board, ±8 is two rows away and so never next to the gap. For example, gap 5
        // gives 13. The tap must change nothing.
        int far = gap < 8 ? gap + 8 : gap - 8;       // two rows away
        int[] before = game.tiles.clone();
        game.moveHistory.get(far).performClick();
        assertEquals(0, game.steps);
        assertEquals(before[far], game.tiles[far]);

        // ±4 is one row up or down, so this tile is always next to the gap.
        int near = gap >= 4 ? gap - 4 : gap + 4;      // the tile above or below the gap
        game.moveHistory.get(near).performClick();
        assertEquals(1, game.steps);
        assertEquals(0, game.tiles[near]);
        assertEquals(before[near], game.tiles[gap]);
        assertEquals("步数：1", ((TextView) game.findViewById(R.id.tv_steps)).getText().toString());

        // Three seconds of simulated main-looper time make the timer show 00:03.
        GameRoute.idle(3000);
        assertEquals("00:03", game.timerView.getText().toString());
        game.findViewById(R.id.btn_reset).performClick();
        assertEquals(0, game.steps);
    }
}
