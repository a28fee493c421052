/*
 * Tests the pinyin learning cards and the practice hub's five games: listen, sort, blend, match
 * and tone ride. Most game tests answer the first question wrong and every later one right until a
 * result dialog appears, then check for 9 right out of 10 and one recorded round. Sound is checked
 * through the MediaPlayer that PinyinPlayer holds: its data source must be the cache file
 * "pinyin_<name>.mp3". The @Before hook gives every source a short duration, so clips finish when
 * the looper idles.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PinyinRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import app.quiz2.PinyinPlayer;

/** Jobs 2 and 3: 拼音认知卡 (menu btn_pinyin) and 拼音专项练习 (menu btn_pinyin_practice) with its five games. */
@RunWith(RobolectricTestRunner.class)
public class PinyinPracticeActivityTest {

    @Before
    public void mediaHost() {
        // The host's media: every data source is a 100 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The clip a PinyinPlayer plays now: the bundled asset copied to the cache. */
    private static void assertPlaying(PinyinPlayer player, String name) {
        // player.player is null until something has been played.
        assertNotNull(player.player);
        String path = new File(ctx().getCacheDir(), "pinyin_" + name + ".mp3").getAbsolutePath();
        assertEquals(DataSource.toDataSource(path), shadowOf(player.player).getDataSource());
        // A length over zero shows the cache file really has content, not just a path.
        assertTrue(new File(path).length() > 0);
    }

    private static PinyinPracticeActivity hub() {
        return open(menu(0), R.id.btn_pinyin_practice, PinyinPracticeActivity.class);
    }

    @Test
    public void learnCardsFollowTheCarriageTapPlaysTheTipSpeaks() {
        PinyinLearnActivity learn = open(menu(0), R.id.btn_pinyin, PinyinLearnActivity.class);
        ViewPager2 pager = learn.findViewById(R.id.viewPager);
        // The pager starts with 23 cards; tapping navigation tile 1 narrows it to 6, with "a"
        // first.
        assertEquals(23, pager.getAdapter().getItemCount());
        tile(learn, R.id.recycler_nav, 1).performClick();
        assertEquals(6, pager.getAdapter().getItemCount());
        PinyinLearnActivity.LearnAdapter cards = (PinyinLearnActivity.LearnAdapter) pager.getAdapter();
        assertEquals("a", cards.items.get(0).code);

        // Measuring and laying out the pager lets ViewPager2's inner RecyclerView bind position 0.
        // Without a layout, findViewHolderForAdapterPosition returns null.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1600);
        RecyclerView inner = (RecyclerView) pager.getChildAt(0);
        PinyinLearnActivity.LearnAdapter.PinyinCardHolder card =
                (PinyinLearnActivity.LearnAdapter.PinyinCardHolder) inner.findViewHolderForAdapterPosition(0);
        assertEquals("a", card.tvCode.getText().toString());
        // Tapping the card plays the letter's clip, and tapping its tip speaks that card's
        // tipSpeak text.
        card.itemView.performClick();
        assertPlaying(learn.pinyinPlayer, "a");
        card.layoutTipContainer.performClick();
        assertEquals(cards.items.get(0).tipSpeak, learn.speech.lastText);
        idle();
    }

    @Test
    public void listenPicksTheHeardLetter() {
        PinyinListenActivity game = open(hub(), R.id.btn_pinyin_listen, PinyinListenActivity.class);
        idle();
        // Lays the screen out at 360 dp, so the option buttons get a real width.
        layOut360(game);
        assertTrue(game.optionButtons[3].getWidth() > 0);
        assertFalse(game.optionButtons[0].isAllCaps());   // pinyin reads as written, not "YING"
        // aapt (v1) packages no asset named with ü, so those letters play nothing here.
        if (!game.currentItem.code.contains("ü")) assertPlaying(game.pinyinPlayer, game.currentItem.code);
        // On the first pass the loop taps a button not tagged with the current item (wrong); on
        // every later pass it taps the one that is (right). It runs until the result dialog shows.
        for (int i = 0; ShadowDialog.getLatestDialog() == null; i++) {
            boolean right = i > 0;
            for (Button b : game.optionButtons) {
                // Tags are compared by identity, so only the button bound to the very same item
                // counts as right.
                if ((b.getTag() == game.currentItem) == right) { b.performClick(); break; }
            }
            if (i == 0) assertEquals("正确答案：" + game.currentItem.code, game.tvFeedback.getText().toString());
            idle();
        }
        Dialog d = result("练习完成");
        assertEquals("本轮 10 题，答对 9 题。", dialogText(d, R.id.tv_message));
        assertRound("听音辨音", 1);
        // Playing again from the dialog resets correctCount to 0 and the progress to 1 / 10.
        d.findViewById(R.id.btn_primary).performClick();
        idle();
        assertEquals(0, game.correctCount);
        assertEquals("1 / 10", game.tvProgress.getText().toString());
    }

    @Test
    public void sortSendsEachLetterToItsBasket() {
        PinyinSortActivity game = open(hub(), R.id.btn_pinyin_sort, PinyinSortActivity.class);
        for (int i = 0; ShadowDialog.getLatestDialog() == null; i++) {
            // (correctBasket + 1) % 6 is never the right basket, so the first answer is always
            // wrong.
            int basket = i == 0 ? (game.correctBasket + 1) % 6 : game.correctBasket;
            assertEquals(game.currentPinyin.category, PinyinSortActivity.BASKET_LABELS[game.correctBasket]);
            game.baskets[basket].performClick();
            if (i == 0) assertEquals(game.currentPinyin.code + " 应该回「" + game.currentPinyin.category + "」",
                    game.feedbackText.getText().toString());
            idle();
        }
        assertEquals("本轮 10 题，答对 9 题。", dialogText(result("练习完成"), R.id.tv_message));
        assertRound("拼音分类", 1);
    }

    @Test
    public void sortGoesOnAfterAPauseThatHeldItsStep() {
        PinyinPracticeActivity hub = hub();
        hub.findViewById(R.id.btn_pinyin_sort).performClick();
        ActivityController<PinyinSortActivity> c = Robolectric.buildActivity(PinyinSortActivity.class,
                next(hub, PinyinSortActivity.class)).setup();
        PinyinSortActivity game = c.get();
        // A right answer starts a delayed step to the next question. Pausing before it runs and
        // idling on both sides of resume shows that the held step still moves the game to question
        // 1.
        game.baskets[game.correctBasket].performClick();
        c.pause();
        idle();
        c.resume();
        idle();
        assertEquals(1, game.questionIndex);
    }

    @Test
    public void aTapOnTheTipAfterAWrongSortGoesOnOnce() {
        PinyinSortActivity game = open(hub(), R.id.btn_pinyin_sort, PinyinSortActivity.class);
        game.baskets[(game.correctBasket + 1) % 6].performClick();
        // Waits 2.5 s after a wrong sort, by which time the tip can be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));   // the tip turns tappable at 2 s
        game.findViewById(android.R.id.content).performClick();
        assertEquals(1, game.questionIndex);
        // After the tap has advanced to question 1, the timed step must not advance again, so the
        // index stays at 1.
        idle();
        assertEquals(1, game.questionIndex);
    }

    @Test
    public void blendJoinsInitialAndFinal() {
        PinyinBlendActivity game = open(hub(), R.id.btn_pinyin_blend, PinyinBlendActivity.class);
        layOut360(game);
        assertTrue(game.optionButtons[3].getWidth() > 0);
        // The stem speaks the initial, then the final without its tone mark.
        game.findViewById(R.id.card_stem).performClick();
        assertPlaying(game.pinyinSpeaker, game.currentSyllable.sheng);
        MediaPlayer first = game.pinyinSpeaker.player;
        idle();
        // Strips each tone-marked vowel to its plain letter, since the final is played without its
        // tone mark.
        String bare = game.currentSyllable.yun.replaceAll("[āáǎà]", "a").replaceAll("[ēéěè]", "e")
                .replaceAll("[īíǐì]", "i").replaceAll("[ōóǒò]", "o").replaceAll("[ūúǔù]", "u").replaceAll("[ǖǘǚǜ]", "ü");
        if (!bare.contains("ü")) {
            assertFalse(first == game.pinyinSpeaker.player);
            assertPlaying(game.pinyinSpeaker, bare);
        }
        for (int i = 0; ShadowDialog.getLatestDialog() == null; i++) {
            boolean right = i > 0;
            for (Button b : game.optionButtons) {
                if ((b.getTag() == game.currentSyllable) == right) { b.performClick(); break; }
            }
            if (i == 0) assertEquals("正确答案：" + game.currentSyllable.result, game.feedbackText.getText().toString());
            idle();
        }
        assertEquals("本轮 10 题，答对 9 题。", dialogText(result("练习完成"), R.id.tv_message));
        assertRound("拼读小达人", 1);
    }

    @Test
    public void matchClearsTilePairs() {
        PinyinMatchActivity game = open(hub(), R.id.btn_pinyin_match, PinyinMatchActivity.class);
        assertEquals(24, game.tiles.size());
        // A pinyin tile and another letter's picture: no match, both turn back.
        int a = -1, b = -1;
        // Picks the first pinyin tile without ü as a, then the first later picture tile of a
        // different letter as b.
        for (int i = 0; i < game.tiles.size() && b < 0; i++) {
            PinyinMatchActivity.TileItem t = game.tiles.get(i);
            if (a < 0 && t.isPinyin && !t.pinyin.contains("ü")) a = i;
            else if (a >= 0 && !t.isPinyin && !t.pinyin.equals(game.tiles.get(a).pinyin)) b = i;
        }
        tile(game, R.id.recycler_view, a).performClick();
        assertPlaying(game.audioPlayer, game.tiles.get(a).pinyin);
        tile(game, R.id.recycler_view, b).performClick();
        idle();
        // The mismatch leaves all 24 tiles in place and turns tile a back unselected.
        assertEquals(1, game.score);
        assertEquals(24, game.tiles.size());
        assertFalse(game.tiles.get(a).selected);
        // Pairs tile 0 with the first later tile of the same pinyin. Each matched pair is removed,
        // so the list shrinks until it is empty.
        while (!game.tiles.isEmpty()) {
            String p = game.tiles.get(0).pinyin;
            int partner = 1;
            while (!game.tiles.get(partner).pinyin.equals(p)) partner++;
            tile(game, R.id.recycler_view, 0).performClick();
            tile(game, R.id.recycler_view, partner).performClick();
            idle();
        }
        assertEquals("得分 60", game.scoreText.getText().toString());
        assertEquals("本局得分: 60", dialogText(result("恭喜通关"), R.id.tv_message));
        assertRound("拼音消消乐", 1);
    }

    @Test
    public void matchIgnoresATileTappedRightAfterRestart() {
        PinyinMatchActivity game = open(hub(), R.id.btn_pinyin_match, PinyinMatchActivity.class);
        // The tile view is taken before restart.
        View held = tile(game, R.id.recycler_view, 0);
        game.findViewById(R.id.btn_restart).performClick();
        // The list is not laid out again yet, so the held tile has no adapter position.
        held.performClick();
        assertEquals(24, game.tiles.size());
    }

    @Test
    public void toneRidePicksTheSlopeOfTheHeardTone() {
        PinyinToneRideActivity game = open(hub(), R.id.btn_pinyin_tone_ride, PinyinToneRideActivity.class);
        idle();
        // The stem asks for the character of the tone to find.
        game.findViewById(R.id.card_stem).performClick();
        // Tapping the stem speaks the character that carries the tone to find.
        assertEquals(game.currentGroup.hanzi[game.currentCorrectTone - 1], game.speech.lastText);
        int total = game.questions.size();
        for (int i = 0; ShadowDialog.getLatestDialog() == null; i++) {
            // currentCorrectTone % 4 + 1 maps 1→2, 2→3, 3→4 and 4→1, so the first pick is always a
            // wrong tone.
            int tone = i == 0 ? game.currentCorrectTone % 4 + 1 : game.currentCorrectTone;
            game.slopeButtons[tone - 1].performClick();
            if (i == 0) assertEquals("是 " + game.currentGroup.syllables[game.currentCorrectTone - 1]
                    + "（" + game.currentGroup.hanzi[game.currentCorrectTone - 1] + "）", game.feedbackText.getText().toString());
            idle();
        }
        // The question count is read from the game, so the expected result follows however many
        // questions the round holds.
        assertEquals("本轮 " + total + " 题，答对 " + (total - 1) + " 题。", dialogText(result("练习完成"), R.id.tv_message));
        assertRound("声调大冒险", 1);
    }
}
