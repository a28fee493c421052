/*
 * Plays the tile-matching game, where each unit lays out one word tile and one meaning tile per
 * word and tapping a matching pair removes both. The tests check the brief lock after a wrong
 * pair, the result and stats at the end of a unit, and moving between units. They also check that
 * a stale tile tap after a restart is ignored.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvovex.studybox.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WordGameActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    private static void tap(WordGameActivity g, String answer, boolean word) {
        // Finds the tile by answer and kind, then clicks the row at the same index, which assumes
        // the list rows follow the order of tiles.
        for (int i = 0; i < g.tiles.size(); i++) {
            WordGameActivity.Tile t = g.tiles.get(i);
            if (t.answer.equals(answer) && t.isWordTile == word) {
                EnglishHost.row(g.tileList, i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + answer);
    }

    @Test
    public void matchingTilesClearsTheUnitAndRecordsTheRound() {
        WordGameActivity g = Robolectric.buildActivity(WordGameActivity.class,
                EnglishWordQuizActivityTest.press(EnglishWordQuizActivityTest.hub(), R.id.btn_mode_7)).setup().get();
        // Two units of four words each, so each board has eight tiles.
        assertEquals(2, g.unitCount);
        assertEquals(8, g.tiles.size());

        tap(g, "book", true);
        assertEquals("book", EnglishHost.spoken());
        // A wrong pair locks the board for under a second, then leaves the tiles and the score as
        // they were.
        tap(g, "pen", false);
        assertTrue(g.locked);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(g.locked);
        assertEquals(8, g.tiles.size());
        assertEquals(0, g.score);

        for (String en : new String[]{"book", "school", "pen", "bag"}) {
            tap(g, en, false);
            tap(g, en, true);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue(g.tiles.isEmpty());
        // Four pairs end the unit with 20 points; the stats count five questions, the wrong pair
        // included, and four right answers.
        assertEquals("恭喜通关|本单元得分: 20", EnglishHost.result());
        assertEquals(5, EnglishHost.stat("questions_total"));
        assertEquals(4, EnglishHost.stat("correct_total"));

        // The result's second button moves to the next unit with a fresh board and score;
        // unit-list row 0 brings unit 0 back, where the book tile can be tapped again.
        EnglishHost.press(R.id.btn_secondary);
        assertEquals(1, g.currentUnit);
        assertEquals(8, g.tiles.size());
        assertEquals(0, g.score);
        EnglishHost.row(g.navList, 0).itemView.performClick();
        assertEquals(0, g.currentUnit);
        tap(g, "book", true);
    }

    @Test
    public void aTileTappedRightAfterRestartIsIgnored() {
        WordGameActivity g = Robolectric.buildActivity(WordGameActivity.class,
                EnglishWordQuizActivityTest.press(EnglishWordQuizActivityTest.hub(), R.id.btn_mode_7)).setup().get();
        android.view.View held = EnglishHost.row(g.tileList, 0).itemView;
        g.findViewById(R.id.btn_restart).performClick();
        // The list is not laid out again yet, so the held tile has no adapter position.
        held.performClick();
        assertEquals(8, g.tiles.size());
    }
}
