/*
 * Plays both emoji guessing modes: mode 1 asks for a poem title from its emoji, and mode 2 asks
 * for one of the current poem's lines from that line's hints. Both use playWrongThenRight, which
 * answers one wrong and two right to end a three-question round and checks its dialog. Each test
 * then checks the mistake and round stored under its own module name. A two-poem scope shows that
 * mode 1 enables only two options.
 */
package com.melvovex.studybox.activity.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PoetryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import menu.PoetryMenuView;

@RunWith(RobolectricTestRunner.class)
public class PoetryEmojiGuessActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void pick(PoetryEmojiGuessActivity a, boolean right) {
        // Compares answer with optionTexts and clicks the view at the same index, picking either
        // the right or a wrong option.
        PoetryFlow.pick(a.optionTexts, a.optionViews, a.answer, right);
    }

    private static String emoji(PoetryEmojiGuessActivity a) {
        return ((TextView) a.findViewById(R.id.tv_emoji_box)).getText().toString();
    }

    /**
     * The result dialog is left open so the caller can go on to check the stored records.
     */
    private void playWrongThenRight(PoetryEmojiGuessActivity a) {
        pick(a, false);
        PoetryFlow.idle();
        pick(a, true);
        PoetryFlow.idle();
        pick(a, true);
        PoetryFlow.idle();
        Dialog d = PoetryFlow.resultDialog();
        assertEquals("太棒了！这一关 3 题全部完成，答对 2 题。", PoetryFlow.text(d, R.id.tv_message));
    }

    @Test
    public void mode1GuessesTheTitleFromThePoemsEmoji() {
        PoetryEmojiGuessActivity a = PoetryFlow.openGame(R.id.btn_emoji_guess_poem, 1);
        assertEquals(1, a.guessMode);
        assertEquals("静夜思", a.answer);
        // The emoji box shows each hint followed by a space.
        assertEquals("🛏️ 🌙 🏠 ", emoji(a));
        playWrongThenRight(a);
        PoetryFlow.assertMistake(ctx, "Emoji猜古诗", 111);
        PoetryFlow.assertRound(ctx, "Emoji猜古诗", "小学一年级下册");
    }

    @Test
    public void mode2GuessesALineOfTheGroupPoem() {
        PoetryEmojiGuessActivity a = PoetryFlow.openGame(R.id.btn_emoji_guess_line, 1);
        assertEquals(2, a.guessMode);
        boolean inPoem = false;
        // The asked line must be one of the current poem's lines, and that line's hints, joined
        // with spaces plus a trailing space, fill the box.
        for (PoetryRepository.PoetryLine l : a.currentItem.lines) {
            if (l.text.equals(a.answer)) {
                inPoem = true;
                assertEquals(String.join(" ", l.emoji_hints) + " ", emoji(a));
            }
        }
        assertTrue(inPoem);
        // Any line may be asked, so every shipped line has its own hint, not the fixed "❓ 🌟".
        for (PoetryRepository.PoetryItem poem : PoetryRepository.getAllPoems(a)) {
            for (PoetryRepository.PoetryLine l : poem.lines) assertFalse(l.text, l.emoji_hints.isEmpty());
        }
        playWrongThenRight(a);
        PoetryFlow.assertMistake(ctx, "Emoji猜诗句", 111);
        PoetryFlow.assertRound(ctx, "Emoji猜诗句", "小学一年级下册");
    }

    @Test
    public void mode1InATwoPoemScopeOffersTheTwoTitles() {
        PoetryMenuView menu = PoetryFlow.menu();
        // Scope 4 leaves two poems, so only two title options stay enabled.
        menu.scopeType = 4;
        PoetryEmojiGuessActivity a = PoetryFlow.openGame(menu, R.id.btn_emoji_guess_poem, 0);
        int enabled = 0;
        for (View b : a.optionViews) if (b.isEnabled()) enabled++;
        assertEquals(2, enabled);
        pick(a, true);
        assertEquals(1, a.correctCount);
    }
}
