/*
 * Plays each snake variant (classic, word spelling, target-sum maths and step maths) from the
 * snake menu, through scoring and the end of a game, to a restart. Each helper presses the
 * direction-pad button that GameRoute.steer picks for one step towards a target, then runs the
 * main looper in 50 ms slices until the head has moved. Each loop pass in the tests is therefore
 * one move. Every loop has a fixed cap, so a stuck game fails an assertion instead of hanging. The
 * board is treated as 20 columns wide; classic uses 26 rows, and the other boards report their own
 * row count.
 */
package com.melvovex.studybox.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The snakes tick on the main looper; the tests steer with the direction pad (shortest path) and run the ticks.
 * A phone-sized screen: Robolectric's default 470 dp height leaves the step-maths board two rows high.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SnakeGamesTest {

    private static SnakeMenuActivity snakeMenu() {
        // Opens the game menu and taps the snake button to reach the snake menu.
        return GameRoute.open(GameRoute.click(GameRoute.openGameMenu(), R.id.btn_snake));
    }

    /** Runs the looper until the snake has moved one cell (or the game stopped). */
    private static void tick(Supplier<Point> head, BooleanSupplier over) {
        // Copies the head's position, so the loop compares against where the head was even if the
        // game changes the live Point.
        Point before = new Point(head.get());
        // Waits at most 3000 ms (60 slices of 50 ms). It stops early once the game is over or the
        // head has left its old cell.
        for (int t = 0; t < 3000 && !over.getAsBoolean() && head.get().equals(before); t += 50) GameRoute.idle(50);
    }

    /** Presses the pad button for the next step towards the target and lets one tick run. */
    private static void stepTowards(Activity game, int cols, int rows, List<Point> body, List<Point> avoid,
                                    Point target, int dir, BooleanSupplier over) {
        // steer takes the board size, the body, the cells to avoid, the target and the current
        // direction, and returns a direction code. GameRoute.button maps that code to a pad view
        // id.
        game.findViewById(GameRoute.button(GameRoute.steer(cols, rows, body, avoid, target, dir))).performClick();
        // The lambda reads body.get(0) afresh on each check, so it sees the new head after the
        // game moves.
        tick(() -> body.get(0), over);
    }

    /** Turns (never back into the neck) towards a wall with no food or body on the way and runs ticks until it hits it. */
    private static void crashIntoAWall(SnakeGameActivity game) {
        Point head = game.snake.get(0);
        // Rows are indexed by dir - 1: 1 moves up (y - 1), 2 down, 3 left and 4 right.
        int[][] moves = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        for (int dir = 1; dir <= 4; dir++) {
            // Skips the reverse of the current direction. Odd codes pair with the next even one
            // (1↔2, 3↔4), so a snake moving left (3) never tries right (4).
            if (dir == (game.direction % 2 == 0 ? game.direction - 1 : game.direction + 1)) continue;
            Point p = new Point(head.x + moves[dir - 1][0], head.y + moves[dir - 1][1]);
            // Walks from the cell beside the head in that direction until the walk leaves the
            // 20×26 board or meets food or a body cell.
            while (p.x >= 0 && p.x < 20 && p.y >= 0 && p.y < 26 && !p.equals(game.food) && !game.snake.contains(p)) {
                p.offset(moves[dir - 1][0], moves[dir - 1][1]);
            }
            // If the walk ended still inside the board, something blocks the way, so the next
            // direction is tried.
            if (p.x >= 0 && p.x < 20 && p.y >= 0 && p.y < 26) continue;
            game.findViewById(GameRoute.button(dir)).performClick();
            // Up to 30 moves, each waiting for the head to advance, is enough to reach any wall of
            // the board.
            for (int i = 0; i < 30 && !game.gameOver; i++) tick(() -> game.snake.get(0), () -> game.gameOver);
            break;
        }
        // If every direction was blocked, no button was pressed and this assertion fails.
        assertTrue(game.gameOver);
    }

    @Test
    public void classicSnakeEatsGrowsHitsTheWallAndRestarts() {
        SnakeGameActivity game = GameRoute.open(GameRoute.click(snakeMenu(), R.id.btn_snake_classic));
        assertEquals(3, game.snake.size());
        // Steers at the food until the first point is scored, with at most 100 moves.
        for (int i = 0; i < 100 && game.score == 0; i++) {
            stepTowards(game, 20, 26, game.snake, Collections.emptyList(), game.food, game.direction, () -> game.gameOver);
        }
        assertEquals(1, game.score);
        assertEquals(4, game.snake.size());
        assertEquals("得分: 1", game.scoreView.getText().toString());

        // Pauses the game. Two seconds of looper time with no head movement shows that ticks stop
        // while paused. The second press resumes.
        game.findViewById(R.id.btn_pause).performClick();
        Point head = new Point(game.snake.get(0));
        GameRoute.idle(2000);
        assertEquals(head, game.snake.get(0));
        game.findViewById(R.id.btn_pause).performClick();

        crashIntoAWall(game);
        assertEquals("游戏结束", GameRoute.dialogText(R.id.tv_title));
        assertEquals("总得分: 1", GameRoute.dialogText(R.id.tv_message));
        // The dialog's primary button restarts the game: score 0 and the starting length of 3.
        GameRoute.clickDialog(R.id.btn_primary);
        assertFalse(game.gameOver);
        assertEquals(0, game.score);
        assertEquals(3, game.snake.size());
    }

    @Test
    public void wordSnakeSpellsAWordInOrderAndAWrongLetterEndsTheGame() {
        SnakeMenuActivity menu = snakeMenu();
        menu.findViewById(R.id.btn_snake_word).performClick();
        GameRoute.idle(100);
        RecyclerView books = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_books);
        books.findViewHolderForAdapterPosition(0).itemView.performClick();   // the first book
        GameRoute.idle(100);
        LinearLayout units = ShadowDialog.getLatestDialog().findViewById(R.id.ll_items);
        // The first row of the unit list is the whole-book challenge, so Unit 1 is child 1. It is
        // started with unit_index 0 and book_type 0.
        assertEquals("🔥 全书综合挑战", ((TextView) units.getChildAt(0)).getText().toString());
        units.getChildAt(1).performClick();                                    // Unit 1
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("book_type", -1));
        assertEquals(0, intent.getIntExtra("unit_index", -2));
        SnakeGameWordActivity game = GameRoute.open(intent);

        String word = game.targetWord;
        assertNotNull(word);
        // Each move aims at the cell marked correct and avoids the wrong letters. The loop ends
        // once targetWord changes, meaning the word is spelled and a new one was chosen, or once
        // the game is over.
        for (int i = 0; i < 400 && game.targetWord.equals(word) && !game.gameOver; i++) {
            Point target = null;
            List<Point> wrong = new ArrayList<>();
            for (SnakeGameWordActivity.LetterCell cell : game.foodCells) {
                if (cell.correct) target = new Point(cell.x, cell.y); else wrong.add(new Point(cell.x, cell.y));
            }
            stepTowards(game, 20, game.rows, game.snake, wrong, target, game.direction, () -> game.gameOver);
        }
        assertFalse(game.gameOver);
        // Scoring is 10 per letter plus 50 for finishing the word; a 4-letter word gives 10 × 4 +
        // 50 = 90.
        assertEquals(10 * word.length() + 50, game.score);
        assertEquals("拼写完成: " + word, ShadowToast.getTextOfLatestToast());

        // Captures the first letter of the new word before the wrong bite, because the error
        // message must name it.
        char expected = game.targetWord.charAt(0);
        for (int i = 0; i < 200 && !game.gameOver; i++) {
            List<Point> avoid = new ArrayList<>();
            Point target = null;
            for (SnakeGameWordActivity.LetterCell cell : game.foodCells) {
                // Targets the first wrong letter and adds every other cell, including the right
                // one, to the list to avoid.
                if (!cell.correct && target == null) target = new Point(cell.x, cell.y); else avoid.add(new Point(cell.x, cell.y));
            }
            stepTowards(game, 20, game.rows, game.snake, avoid, target, game.direction, () -> game.gameOver);
        }
        assertTrue(game.gameOver);
        assertTrue(GameRoute.dialogText(R.id.tv_message).startsWith("吃错字母啦！应该吃: '" + expected + "'"));
        // Restarting from the dialog clears the game-over state and resets the score to 0.
        GameRoute.clickDialog(R.id.btn_primary);
        assertFalse(game.gameOver);
        assertEquals(0, game.score);
    }

    /** Steers the maths snake onto one item, keeping clear of the others; returns the item it aimed at. */
    private static SnakeGameMathActivity.WordItem eatOne(SnakeGameMathActivity game) {
        // Always aims at items.get(0). The loop stops when that item is gone, when the snake's
        // length changes (a bite), or when the game is over.
        SnakeGameMathActivity.WordItem aim = game.items.get(0);
        Point target = new Point(aim.x, aim.y);
        int eatenBefore = game.snake.size();
        for (int i = 0; i < 200 && !game.gameOver && game.items.contains(aim) && game.snake.size() == eatenBefore; i++) {
            List<Point> avoid = new ArrayList<>();
            for (SnakeGameMathActivity.WordItem item : game.items) if (item != aim) avoid.add(new Point(item.x, item.y));
            stepTowards(game, 20, game.rows, game.snake, avoid, target, game.direction, () -> game.gameOver);
        }
        return aim;
    }

    @Test
    public void mathSnakeReachesTheTargetSumAndBustsAboveIt() {
        SnakeMenuActivity menu = snakeMenu();
        menu.findViewById(R.id.btn_snake_math).performClick();
        LinearLayout levels = ShadowDialog.getLatestDialog().findViewById(R.id.ll_items);
        // The level dialog offers three rows. Row 0 starts difficulty 0, whose target sum is 15.
        assertEquals(3, levels.getChildCount());
        levels.getChildAt(0).performClick();                                   // the easy level: additions only
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("math_difficulty", -1));
        SnakeGameMathActivity game = GameRoute.open(intent);
        assertEquals(15, game.target);

        // After one bite the round's score equals the value eaten, as the score line shows.
        int value = eatOne(game).value;
        assertEquals(value, game.score);
        assertEquals("目标: " + value + " / 15", game.scoreView.getText().toString());

        // Puts the score one bite short of the target. For example, if the next item is 6, the
        // score becomes 9 and 9 + 6 = 15. Reaching the target adds 50 to totalScore and resets the
        // round score to 0.
        game.score = 15 - game.items.get(0).value;   // the round so far adds up to just short of the target
        eatOne(game);
        assertEquals(50, game.totalScore);
        assertEquals(0, game.score);
        assertEquals("达成目标！进入下一轮！", ShadowToast.getTextOfLatestToast());

        // Sets the score one past what fits, so the bite totals 16. For example, with a 6 the
        // score becomes 10 and 10 + 6 = 16, which ends the game and reports the total of 50.
        game.score = 15 - game.items.get(0).value + 1;   // one more than fits
        eatOne(game);
        assertTrue(game.gameOver);
        assertEquals("计算错误，分数爆掉啦！当前: 16\n总得分: 50", GameRoute.dialogText(R.id.tv_message));
    }

    @Test
    public void stepMathChainsEquationsThenTheBonusPhase() {
        SnakeGameStepMathActivity game = GameRoute.open(GameRoute.click(snakeMenu(), R.id.btn_snake_step_math));
        // A fixed board (restarted as the result dialog does): ten bonus seconds need a star within 16 moves.
        game.random.setSeed(1);
        // Seeding random and calling startGame again rebuilds the board from a fixed sequence, so
        // the bonus stage has a reachable star.
        SnakeGameStepMathActivity.startGame(game);
        assertEquals(2, game.equations.size());
        assertTrue(game.equationView.getText().toString().contains("?"));
        assertEquals(View.VISIBLE, game.hintView.getVisibility());   // the hint names the current value
        assertTrue(game.hintView.getText().toString().startsWith("当前值: " + game.startValue + " (寻找 "));

        boolean slipped = false;
        // gameState 1 is play, 2 is the bonus stage and 3 is game over, as the over-suppliers here
        // use it.
        for (int i = 0; i < 2000 && game.gameState == 1; i++) {
            Point target = null;
            List<Point> avoid = new ArrayList<>();
            for (Object o : game.foodItems) {
                SnakeGameStepMathActivity.ScoredFood f = (SnakeGameStepMathActivity.ScoredFood) o;
                // once, after the first right answer, aim at a wrong number
                boolean aim = (game.score == 20 && !slipped) != f.correct;
                if (aim && target == null) target = new Point(f.x, f.y); else avoid.add(new Point(f.x, f.y));
            }
            int before = game.score;
            stepTowards(game, 20, game.rowCount, game.snakeBody, avoid, target, game.direction, () -> game.gameState == 3);
            // A drop from 20 to 10 marks the wrong answer, which costs 10 points.
            if (before == 20 && game.score == 10) {
                slipped = true;
                assertEquals("算错啦！", ShadowToast.getTextOfLatestToast());
            }
        }
        assertTrue(slipped);
        assertEquals(2, game.gameState);                 // three stages of two steps each done: bonus
        // Six right answers at 20 each give 120, and the slip's 10 is taken off: 110, that is 10 +
        // 5 × 20.
        assertEquals(10 + 5 * 20, game.score);
        assertEquals("🎉 奖励关卡 🎉", game.levelInfoView.getText().toString());
        assertEquals(View.INVISIBLE, game.hintView.getVisibility());

        int score = game.score;
        // Each move aims at the star nearest the head by Manhattan distance. The loop allows at
        // most 40 moves while the bonus lasts.
        for (int i = 0; i < 40 && game.gameState == 2; i++) {   // ten seconds of bonus stars
            @SuppressWarnings("unchecked") List<Point> body = game.snakeBody;
            Point head = body.get(0), star = null;
            for (Object o : game.foodItems) {
                SnakeGameStepMathActivity.ScoredFood f = (SnakeGameStepMathActivity.ScoredFood) o;
                if (star == null || Math.abs(f.x - head.x) + Math.abs(f.y - head.y)
                        < Math.abs(star.x - head.x) + Math.abs(star.y - head.y)) star = new Point(f.x, f.y);
            }
            stepTowards(game, 20, game.rowCount, game.snakeBody, Collections.emptyList(), star,
                    game.direction, () -> game.gameState == 3);
        }
        // Each star is worth 50, so the gain is a non-zero multiple of 50.
        assertTrue(game.score >= score + 50);
        assertEquals(0, (game.score - score) % 50);
        // After the bonus, play resumes with difficulty 3 and three equations, and the snake keeps
        // the length it grew.
        assertEquals(1, game.gameState);
        assertEquals(3, game.difficulty);                // the next stage asks for three steps
        assertEquals(3, game.equations.size());
        assertEquals(View.VISIBLE, game.hintView.getVisibility());
        assertTrue(game.snakeBody.size() > 3);
    }

    /** A snake screen as the turn test drives it: its body, the cells holding food, and whether the game is over. */
    private record Snake(Activity game, Supplier<List<Point>> body, Supplier<List<Point>> food, BooleanSupplier over) {
    }

    /**
     * Moving right, a turn and then the reverse pressed before the next tick: the reverse is judged against the
     * step last taken, so it is ignored and the snake turns (up, or down when food lies just above).
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aReversePressedRightAfterATurnIsIgnoredOnEverySnake() {
        SnakeMenuActivity menu = snakeMenu();
        // Each supplier opens its screen from the same menu only when called, so the screens are
        // built one at a time in list order.
        List<Supplier<Snake>> screens = List.of(() -> {
            SnakeGameActivity g = GameRoute.open(GameRoute.click(menu, R.id.btn_snake_classic));
            return new Snake(g, () -> g.snake, () -> List.of(g.food), () -> g.gameOver);
        }, () -> {
            menu.findViewById(R.id.btn_snake_math).performClick();
            ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_items)).getChildAt(0).performClick();
            SnakeGameMathActivity g = GameRoute.open(shadowOf(menu).getNextStartedActivity());
            return new Snake(g, () -> g.snake, () -> g.items.stream().map(i -> new Point(i.x, i.y)).toList(), () -> g.gameOver);
        }, () -> {
            SnakeGameStepMathActivity g = GameRoute.open(GameRoute.click(menu, R.id.btn_snake_step_math));
            return new Snake(g, () -> g.snakeBody, () -> ((List<SnakeGameStepMathActivity.ScoredFood>) g.foodItems).stream()
                    .map(f -> new Point(f.x, f.y)).toList(), () -> g.gameState == 3);
        }, () -> {
            menu.findViewById(R.id.btn_snake_word).performClick();
            GameRoute.idle(100);
            ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_books))
                    .findViewHolderForAdapterPosition(0).itemView.performClick();
            GameRoute.idle(100);
            ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_items)).getChildAt(1).performClick();
            SnakeGameWordActivity g = GameRoute.open(shadowOf(menu).getNextStartedActivity());
            return new Snake(g, () -> g.snake, () -> g.foodCells.stream().map(c -> new Point(c.x, c.y)).toList(), () -> g.gameOver);
        });
        for (Supplier<Snake> screen : screens) {
            Snake s = screen.get();
            String name = s.game().getClass().getSimpleName();
            Point head = new Point(s.body().get().get(0));
            // If food lies directly above the head, the turn goes down instead, so a bite does not
            // change the result being checked.
            int dy = s.food().get().contains(new Point(head.x, head.y - 1)) ? 1 : -1;
            // Presses the turn and then left, the reverse of the rightward start, before any tick
            // runs. The check then expects the head one cell up or down.
            s.game().findViewById(GameRoute.button(dy < 0 ? GameRoute.UP : GameRoute.DOWN)).performClick();
            s.game().findViewById(R.id.btn_left).performClick();
            tick(() -> s.body().get().get(0), s.over());
            assertFalse(name + " ran into its neck", s.over().getAsBoolean());
            assertEquals(name, new Point(head.x, head.y + dy), s.body().get().get(0));
            // Pausing stops this screen's ticks, so they do not run during the next screen's
            // looper idles.
            s.game().findViewById(R.id.btn_pause).performClick();   // stops its ticks while the next screen runs
        }
    }
}
