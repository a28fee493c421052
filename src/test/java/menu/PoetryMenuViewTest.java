/*
 * Robolectric tests of the poetry page of SubjectPagerActivity. One test works through the book
 * dialog and the filter dialog and checks the extras that a game launch then carries. The other
 * presses each game button and checks which game class and title it sends. Games all start
 * PoetryGameUnitActivity, with the actual game named by the poetry_game_class extra, while learn
 * and search start their own activities.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.poetry.FeihualingActivity;
import com.melvovex.studybox.activity.poetry.PoetryChainActivity;
import com.melvovex.studybox.activity.poetry.PoetryClueGuessActivity;
import com.melvovex.studybox.activity.poetry.PoetryEmojiGuessActivity;
import com.melvovex.studybox.activity.poetry.PoetryFillBlankActivity;
import com.melvovex.studybox.activity.poetry.PoetryGameUnitActivity;
import com.melvovex.studybox.activity.poetry.PoetryJudgeActivity;
import com.melvovex.studybox.activity.poetry.PoetryLearnActivity;
import com.melvovex.studybox.activity.poetry.PoetryReorderActivity;
import com.melvovex.studybox.activity.poetry.PoetryScrambleActivity;
import com.melvovex.studybox.activity.poetry.PoetrySearchActivity;
import com.melvovex.studybox.activity.subject.SubjectPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PoetryMenuViewTest {

    /**
     * Builds a fresh pager at start_index 2 and casts its pages[2], so choices made in one test
     * never reach the other.
     */
    private static PoetryMenuView open() {
        Intent i = new Intent().putExtra("start_index", 2);
        return (PoetryMenuView) Robolectric.buildActivity(SubjectPagerActivity.class, i).setup().get().pages[2];
    }

    /**
     * Returns the intent that the press queued on the hosting activity's shadow, or null when
     * nothing started.
     */
    private static Intent click(PoetryMenuView m, int id) {
        m.rootView.findViewById(id).performClick();
        return shadowOf(m.activity).getNextStartedActivity();
    }

    @Test
    public void bookPickerAndFilterDialogSetWhatTheGamesReceive() {
        PoetryMenuView m = open();
        assertEquals("当前：小学一年级上册", m.bookSwitchText.getText().toString());
        assertEquals("设置：小学全套", m.filterText.getText().toString());

        m.bookSwitchText.performClick();
        RecyclerView books = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_books);
        books.measure(0, 0);
        books.layout(0, 0, 800, 4000);
        // Row 1 is the second book in the list; after this choice it arrives in the intents below
        // as book_type 1.
        books.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("当前：小学一年级下册", m.bookSwitchText.getText().toString());

        m.filterText.performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.spinner_scope)).setSelection(0);
        ((Spinner) filter.findViewById(R.id.spinner_grade)).setSelection(1);
        ((Spinner) filter.findViewById(R.id.spinner_diff)).setSelection(2);
        // Spinner positions 0, 1 and 2 come back as scope_type 0, grade_filter 1 and
        // difficulty_filter 2 in the game intent below, and the summary text lists them in that
        // same order.
        filter.findViewById(R.id.btn_confirm).performClick();
        // Confirm closes the dialog as well as applying the choices.
        assertFalse(filter.isShowing());
        assertEquals("设置：当前册 (小学一年级下册) · 一年级 · 中等 (进阶)", m.filterText.getText().toString());

        Intent game = click(m, R.id.btn_reorder);
        assertEquals(PoetryGameUnitActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(PoetryReorderActivity.class.getName(), game.getStringExtra("poetry_game_class"));
        assertEquals("篇章排序", game.getStringExtra("game_title"));
        assertEquals(1, game.getIntExtra("book_type", -1));
        assertEquals(0, game.getIntExtra("scope_type", -1));
        assertEquals(1, game.getIntExtra("grade_filter", -1));
        assertEquals(2, game.getIntExtra("difficulty_filter", -1));
        // The learn screen also receives the chosen book, not only the games.
        assertEquals(1, click(m, R.id.btn_poetry_learn).getIntExtra("book_type", -1));

        // Cancel keeps the filters.
        m.filterText.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // scopeType is read straight from the view; 0 is the value confirmed earlier in this test.
        assertEquals(0, m.scopeType);
    }

    @Test
    public void eachButtonOpensItsScreen() {
        PoetryMenuView m = open();
        // Each row holds a button id, the game class whose name should arrive in
        // poetry_game_class, and the expected game_title. Both Emoji buttons share one game class.
        Object[][] games = {
                {R.id.btn_poetry_chain, PoetryChainActivity.class, "诗句接龙"},
                {R.id.btn_feihualing, FeihualingActivity.class, "飞花令"},
                {R.id.btn_scramble, PoetryScrambleActivity.class, "乱字组诗句"},
                {R.id.btn_fill_blank, PoetryFillBlankActivity.class, "挖空填字"},
                {R.id.btn_judge, PoetryJudgeActivity.class, "火眼金睛"},
                {R.id.btn_reorder, PoetryReorderActivity.class, "篇章排序"},
                {R.id.btn_emoji_guess_poem, PoetryEmojiGuessActivity.class, "Emoji猜古诗"},
                {R.id.btn_emoji_guess_line, PoetryEmojiGuessActivity.class, "Emoji猜诗句"},
                {R.id.btn_clue_guess, PoetryClueGuessActivity.class, "线索猜诗"},
        };
        for (Object[] g : games) {
            Intent i = click(m, (Integer) g[0]);
            assertEquals(((Class<?>) g[1]).getName(), i.getStringExtra("poetry_game_class"));
            assertEquals(g[2], i.getStringExtra("game_title"));
        }
        // guess_mode is what tells the two Emoji games apart: 1 for btn_emoji_guess_poem and 2 for
        // btn_emoji_guess_line. It is read with a default of 0, and the clue game sends no
        // guess_mode at all.
        assertEquals(1, click(m, R.id.btn_emoji_guess_poem).getIntExtra("guess_mode", 0));
        assertEquals(2, click(m, R.id.btn_emoji_guess_line).getIntExtra("guess_mode", 0));
        assertFalse(click(m, R.id.btn_clue_guess).hasExtra("guess_mode"));
        assertEquals(PoetryLearnActivity.class.getName(), click(m, R.id.btn_poetry_learn).getComponent().getClassName());
        assertEquals(PoetrySearchActivity.class.getName(), click(m, R.id.btn_poetry_search).getComponent().getClassName());
    }
}
