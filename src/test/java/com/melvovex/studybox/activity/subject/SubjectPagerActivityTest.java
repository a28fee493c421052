package com.melvovex.studybox.activity.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.DictionaryActivity;
import com.melvovex.studybox.activity.MainActivity;
import com.melvovex.studybox.activity.collection.BelviTorActivity;
import com.melvovex.studybox.activity.collection.FavoriteActivity;
import com.melvovex.studybox.activity.math.SymbolLevelActivity;
import com.melvovex.studybox.activity.poetry.PoetryEmojiGuessActivity;
import com.melvovex.studybox.activity.poetry.PoetryGameUnitActivity;
import com.melvovex.studybox.activity.yuwen.CustomDictationInputActivity;
import com.melvovex.studybox.activity.yuwen.PinyinLearnActivity;
import com.melvovex.studybox.repository.HanziRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.study.FavoriteItem;
import app.study.FavoriteStore;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import menu.MenuViewBase;

/** Job 1: MainActivity's four subject cards open SubjectPagerActivity on their page. */
@RunWith(RobolectricTestRunner.class)
public class SubjectPagerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void layout(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(2400, MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2400);
        ShadowLooper.idleMainLooper();
    }

    private static SubjectPagerActivity openFromMain(int cardId, int expectedIndex) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(cardId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SubjectPagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(expectedIndex, intent.getIntExtra("start_index", -1));
        SubjectPagerActivity pager = Robolectric.buildActivity(SubjectPagerActivity.class, intent).setup().get();
        layout(pager.getWindow().getDecorView());
        return pager;
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a book in the DialogUtils book picker that is showing. */
    private static void pickBook(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView books = dialog.findViewById(R.id.recycler_books);
        layout(books);
        books.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void eachSubjectCardOpensItsPage() {
        int[] cards = {R.id.card_chinese, R.id.card_english, R.id.card_poetry, R.id.card_math};
        for (int index = 0; index < 4; index++) {
            SubjectPagerActivity pager = openFromMain(cards[index], index);
            assertEquals(index, pager.currentIndex);
            assertTrue(pager.dots[index].isSelected());
            MenuViewBase page = pager.pages[index];
            assertNotNull(page.rootView);
            assertEquals(page.getTitle(), text(page.rootView, R.id.tv_title));
        }
    }

    @Test
    public void chinesePageShowsCountsPicksABookAndOpensItsScreens() {
        MistakeStore.addMistake(context, new MistakeRecord("YUWEN", "汉字听写", "山", "shān"));
        FavoriteStore.addFavorite(context, new FavoriteItem("YUWEN", "汉字放大镜", "水", null, "hanzi", null));
        HanziRepository.setCurrentVolume(0);
        SubjectPagerActivity pager = openFromMain(R.id.card_chinese, 0);
        View root = pager.pages[0].rootView;

        assertEquals("语文错题本", text(root, R.id.tv_rs_title_mistake));
        assertEquals("1", text(root, R.id.tv_rs_mistake_count));
        assertEquals("1", text(root, R.id.tv_rs_favorite_count));
        assertEquals("1", text(root, R.id.tv_badge_1));
        assertEquals("1", text(root, R.id.tv_badge_2));

        root.findViewById(R.id.btn_switch_book).performClick();
        pickBook(1);
        assertEquals("当前：一年级下册", text(root, R.id.btn_switch_book));
        assertEquals(1, HanziRepository.getCurrentVolume());

        root.findViewById(R.id.btn_pinyin).performClick();
        next(pager, PinyinLearnActivity.class);
        root.findViewById(R.id.btn_dictation_reader).performClick();
        assertEquals(2, next(pager, CustomDictationInputActivity.class).getIntExtra("start_mode", 0));
        root.findViewById(R.id.row_rs_mistake).performClick();
        assertEquals("YUWEN", next(pager, BelviTorActivity.class).getStringExtra("extra_subject"));
        root.findViewById(R.id.group_action_1).performClick();
        assertEquals("YUWEN", next(pager, FavoriteActivity.class).getStringExtra("extra_subject"));
        HanziRepository.setCurrentVolume(0);
    }

    @Test
    public void englishPoetryAndMathPagesPickBooksAndOpenTheirScreens() {
        SubjectPagerActivity english = openFromMain(R.id.card_english, 1);
        View en = english.pages[1].rootView;
        en.findViewById(R.id.btn_switch_book).performClick();
        pickBook(0);
        assertEquals("当前：通用版一年级上册", text(en, R.id.btn_switch_book));
        en.findViewById(R.id.btn_dictionary).performClick();
        next(english, DictionaryActivity.class);

        SubjectPagerActivity poetry = openFromMain(R.id.card_poetry, 2);
        View po = poetry.pages[2].rootView;
        po.findViewById(R.id.btn_learn_book_switch).performClick();
        pickBook(1);
        assertEquals("当前：小学一年级下册", text(po, R.id.btn_learn_book_switch));
        po.findViewById(R.id.btn_emoji_guess_poem).performClick();
        Intent game = next(poetry, PoetryGameUnitActivity.class);
        assertEquals(PoetryEmojiGuessActivity.class.getName(), game.getStringExtra("poetry_game_class"));
        assertEquals(1, game.getIntExtra("guess_mode", 0));
        assertEquals(1, game.getIntExtra("book_type", -1));

        SubjectPagerActivity math = openFromMain(R.id.card_math, 3);
        math.pages[3].rootView.findViewById(R.id.card_symbol).performClick();
        next(math, SymbolLevelActivity.class);
    }
}
