/*
 * Checks the unit page that sits between the poetry menu and a game. It covers how the page splits
 * poems into groups under each grouping mode, what a group tile puts into the game's intent, and
 * how the mistake card counts this game's mistakes and opens the mistake book. It also checks that
 * the page closes itself when started without a game. Every test but the last reaches the page
 * through PoetryFlow's menu click; the last builds it from an empty intent.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.collection.BelviTorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.quiz2.PoetryRecords;

@RunWith(RobolectricTestRunner.class)
public class PoetryGameUnitActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String text(PoetryGameUnitActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsByBookGradeAndDifficultyAndATileOpensTheGame() {
        // Opened from the judge button, so the page carries that game's title and counts only its
        // mistakes.
        PoetryGameUnitActivity a = PoetryFlow.start(PoetryFlow.click(PoetryFlow.menu(), R.id.btn_judge));
        assertEquals("火眼金睛", text(a, R.id.tv_section_title));
        assertEquals("设置：小学全套 · 按册", text(a, R.id.tv_filter_summary));
        // Scope 1 holds the two grade-1 books, one group each.
        assertEquals(2, a.groups.size());
        assertEquals("小学一年级上册", a.groups.get(0).title);
        // The default grouping is by book, and the first grade-1 book holds 6 poems.
        assertEquals(6, a.groups.get(0).size());

        // Difficulty mode regroups the same poems into three levels and saves the choice as
        // group_mode 2 in the poetry_game_unit preferences.
        a.findViewById(R.id.btn_mode_diff).performClick();
        assertEquals(3, a.groups.size());
        assertEquals("挑战 (拔高)", a.groups.get(2).title);
        assertEquals(2, ctx.getSharedPreferences("poetry_game_unit", 0).getInt("group_mode", -1));
        // Grade mode merges both grade-1 books into one group: 6 poems from the first book plus 3
        // from the second gives 9.
        a.findViewById(R.id.btn_mode_grade).performClick();
        assertEquals(1, a.groups.size());
        assertEquals("一年级", a.groups.get(0).title);
        assertEquals(9, a.groups.get(0).size());

        RecyclerView rv = a.findViewById(R.id.recycler_units);
        // The recycler is measured and laid out by hand so that the holder at position 0 exists
        // before it is clicked.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals(PoetryJudgeActivity.class.getName(), game.getComponent().getClassName());
        // The tile passes its group as index 0 of a total of 1, with mode 1 for grade grouping,
        // its title, its 9 poem ids and the menu's scope_type 1.
        assertEquals(0, game.getIntExtra("poetry_group_index", -1));
        assertEquals(1, game.getIntExtra("poetry_group_total", 0));
        assertEquals(1, game.getIntExtra("poetry_group_mode", 0));
        assertEquals("一年级", game.getStringExtra("poetry_group_title"));
        assertEquals(9, game.getIntArrayExtra("poetry_group_ids").length);
        assertEquals(1, game.getIntExtra("scope_type", 0));
    }

    @Test
    public void mistakeCardCountsThisGamesMistakesAndOpensTheMistakeBook() {
        // Two mistakes are stored under different games; the card counts only the one filed under
        // the page's game, 火眼金睛.
        PoetryRecords.savePoetryRecord(ctx, "床前明月光，", 111, "火眼金睛");
        PoetryRecords.savePoetryRecord(ctx, "春眠不觉晓，", 112, "飞花令");
        PoetryGameUnitActivity a = PoetryFlow.start(PoetryFlow.click(PoetryFlow.menu(), R.id.btn_judge));
        assertEquals("1", text(a, R.id.tv_mistake_count));

        // The card opens the mistake book filtered to subject POETRY and to this game as the
        // module.
        a.findViewById(R.id.card_mistake).performClick();
        Intent book = shadowOf(a).getNextStartedActivity();
        assertEquals(BelviTorActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("POETRY", book.getStringExtra("extra_subject"));
        assertEquals("火眼金睛", book.getStringExtra("extra_module"));
    }

    @Test
    public void withoutAGameClassThePageClosesWithAToast() {
        // An empty intent names no game, so setup leaves the page finishing, with a toast instead
        // of a crash.
        PoetryGameUnitActivity a = Robolectric.buildActivity(PoetryGameUnitActivity.class, new Intent()).setup().get();
        assertTrue(a.isFinishing());
        assertEquals("没有指定练习类型", ShadowToast.getTextOfLatestToast());
    }
}
