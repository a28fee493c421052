/*
 * Covers the favourites and mistake-book screens opened from 我的: CollectionHomeActivity lists
 * subjects with counts, BelviTorActivity shows a subject's modules and then a module's cards, and
 * FavoriteActivity shows favourite cards that open their source page. Each test seeds MistakeStore
 * or FavoriteStore, walks the screens by clicking rows and feeding each started Intent into the
 * next buildActivity, and confirms removals through the latest dialog. The list and row helpers
 * force a layout pass so RecyclerView rows exist before they are read or clicked.
 */
package com.melvovex.studybox.activity.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.activity.MyActivity;
import com.melvovex.studybox.activity.poetry.PoetryLearnActivity;
import com.melvovex.studybox.activity.yuwen.WordQuizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.study.FavoriteItem;
import app.study.FavoriteStore;
import app.study.MistakeRecord;
import app.study.MistakeStore;

/** 收藏 and 错题本 from 我的, their module lists, cards, open, remove and training. */
@RunWith(RobolectricTestRunner.class)
public class CollectionHomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Without an explicit measure and layout the RecyclerView creates no view holders, so
     * findViewHolderForAdapterPosition would return null.
     */
    private static RecyclerView list(Activity a, int id) {
        RecyclerView recycler = a.findViewById(id);
        recycler.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(2400, MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 2400);
        return recycler;
    }

    private static View row(Activity a, int listId, int position) {
        // Re-lays out the list on every call, so rows reflect the adapter after a deletion or
        // refresh.
        return list(a, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The dialog's primary button confirms; idling the looper afterwards lets the resulting list
     * refresh, toast and finish run.
     */
    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_primary).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Also asserts the extra_mode string the 我的 button sends, "mistake" or "favorite", before the
     * home screen is built with it.
     */
    private static CollectionHomeActivity openHome(int buttonId, String mode) {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(buttonId).performClick();
        Intent intent = next(my, CollectionHomeActivity.class);
        assertEquals(mode, intent.getStringExtra("extra_mode"));
        return Robolectric.buildActivity(CollectionHomeActivity.class, intent).setup().get();
    }

    @Test
    public void mistakeBookListsModulesOpensCardsAndRemovesOne() {
        // Seeds two YUWEN 汉字听写 mistakes, one then resolved, plus one open MATH mistake, so the
        // open count is 2 overall and 1 for YUWEN.
        MistakeRecord open = new MistakeRecord("YUWEN", "汉字听写", "山", "写出：shān");
        open.answer = "山";
        MistakeStore.addMistake(context, open);
        MistakeStore.addMistake(context, new MistakeRecord("YUWEN", "汉字听写", "水", "写出：shuǐ"));
        MistakeStore.resolveMistake(context, "YUWEN", "汉字听写", "水");
        MistakeStore.addMistake(context, new MistakeRecord("MATH", "口算", "3+4", "3+4=?"));

        CollectionHomeActivity home = openHome(R.id.btn_to_mistakes, "mistake");
        // Row 0 shows the total of open mistakes (YUWEN 1 + MATH 1); row 1 is YUWEN, whose
        // resolved mistake is not counted.
        assertEquals("2", text(row(home, R.id.recycler_subjects, 0), R.id.tv_subject_count));
        View yuwen = row(home, R.id.recycler_subjects, 1);
        assertEquals("1", text(yuwen, R.id.tv_subject_count));
        yuwen.performClick();
        Intent intent = next(home, BelviTorActivity.class);
        assertEquals("YUWEN", intent.getStringExtra("extra_subject"));

        BelviTorActivity modules = Robolectric.buildActivity(BelviTorActivity.class, intent).setup().get();
        View module = row(modules, R.id.recycler_collection, 0);
        assertEquals("汉字听写", text(module, R.id.tv_module_name));
        assertEquals("待巩固 1 · 已掌握 1", text(module, R.id.tv_module_count));
        module.performClick();
        Intent cardsIntent = next(modules, BelviTorActivity.class);
        assertEquals("汉字听写", cardsIntent.getStringExtra("extra_module"));

        BelviTorActivity cards = Robolectric.buildActivity(BelviTorActivity.class, cardsIntent).setup().get();
        // The card page lists both records, the resolved one included, until 清除已掌握 is used.
        assertEquals(2, cards.cardItems.size());
        View first = row(cards, R.id.recycler_collection, 0);
        assertEquals("写出：shān", text(first, R.id.tv_card_title));
        assertEquals("答案：山", text(first, R.id.tv_card_subtitle));
        assertEquals(View.VISIBLE, cards.findViewById(R.id.tv_action).getVisibility());

        // 清除已掌握 drops the resolved card and keeps the open one.
        cards.findViewById(R.id.tv_action).performClick();
        confirmLatestDialog();
        assertEquals("已清除 1 条", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cards.cardItems.size());

        // Removing the last card of the module empties it, so the page opened on it closes.
        row(cards, R.id.recycler_collection, 0).findViewById(R.id.btn_card_delete).performClick();
        confirmLatestDialog();
        assertTrue(MistakeStore.getMistakesBySubject(context, "YUWEN").isEmpty());
        assertTrue(cards.isFinishing());
        assertEquals(1, MistakeStore.getMistakesBySubject(context, "MATH").size());
    }

    @Test
    public void wordQuizModuleStartsTrainingWithItsOpenWords() {
        // A 看拼音选词语 mistake makes the card page offer a start button that hands the open words to
        // WordQuizActivity.
        MistakeStore.addMistake(context, new MistakeRecord("YUWEN", "看拼音选词语", "山水", "山水"));
        Intent intent = new Intent(context, BelviTorActivity.class)
                .putExtra("extra_subject", "YUWEN").putExtra("extra_module", "看拼音选词语");
        BelviTorActivity cards = Robolectric.buildActivity(BelviTorActivity.class, intent).setup().get();
        // Host: the system TTS engine reports ready with a Chinese voice.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        // Reaches through speechController.ttsPlayer.tts to the TextToSpeech instance and calls
        // its init listener, which the test engine never calls by itself.
        shadowOf(cards.speechController.ttsPlayer.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        row(cards, R.id.recycler_collection, 0).findViewById(R.id.btn_card_speak).performClick();
        assertEquals("山水", shadowOf(cards.speechController.ttsPlayer.tts).getLastSpokenText());
        assertEquals(View.VISIBLE, cards.startButton.getVisibility());
        cards.startButton.performClick();
        ArrayList<String> words = next(cards, WordQuizActivity.class).getStringArrayListExtra("extra_training_words");
        assertEquals(1, words.size());
        assertEquals("山水", words.get(0));
    }

    @Test
    public void emptyMistakeBookShowsItsEmptyState() {
        // With no extras the card page falls back to the 语文 mistake book and shows its empty
        // state.
        BelviTorActivity a = Robolectric.buildActivity(BelviTorActivity.class).setup().get();
        assertEquals("语文错题本", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_empty).getVisibility());
        assertEquals("暂无错题", ((TextView) a.findViewById(R.id.tv_empty_title)).getText().toString());
    }

    @Test
    public void favouritesOpenTheirSourceAndCanBeRemoved() {
        // The hanzi favourite has a null last argument, the poem favourite "12"; the poem's card
        // must open PoetryLearnActivity with target_poem_id 12.
        FavoriteStore.addFavorite(context, new FavoriteItem("YUWEN", "汉字放大镜", "山", "shān", "hanzi", null));
        FavoriteStore.addFavorite(context, new FavoriteItem("POETRY", "诗词阅读", "静夜思", "床前明月光", "poem", "12"));

        CollectionHomeActivity home = openHome(R.id.btn_to_favorites, "favorite");
        assertEquals("2", text(row(home, R.id.recycler_subjects, 0), R.id.tv_subject_count));
        // Position 4 in the subject list is the poetry group, so the list order is part of what
        // this test fixes.
        row(home, R.id.recycler_subjects, 4).performClick();
        Intent poetryIntent = next(home, FavoriteActivity.class);
        assertEquals("POETRY", poetryIntent.getStringExtra("extra_subject"));

        FavoriteActivity poetry = Robolectric.buildActivity(FavoriteActivity.class,
                poetryIntent.putExtra("extra_module", "诗词阅读")).setup().get();
        View poem = row(poetry, R.id.recycler_collection, 0);
        assertEquals("静夜思", text(poem, R.id.tv_card_title));
        // Both the read button and a tap on the card must open the same poem id.
        poem.findViewById(R.id.btn_card_read).performClick();
        assertEquals(12, next(poetry, PoetryLearnActivity.class).getIntExtra("target_poem_id", 0));
        poem.performClick();
        assertEquals(12, next(poetry, PoetryLearnActivity.class).getIntExtra("target_poem_id", 0));

        Intent yuwenIntent = new Intent(context, FavoriteActivity.class)
                .putExtra("extra_subject", "YUWEN").putExtra("extra_module", "汉字放大镜");
        FavoriteActivity yuwen = Robolectric.buildActivity(FavoriteActivity.class, yuwenIntent).setup().get();
        View card = row(yuwen, R.id.recycler_collection, 0);
        card.performClick();
        // A hanzi favourite opens the dictionary searching for its character.
        assertEquals("山", next(yuwen, ChineseDictActivity.class).getStringExtra("extra_search_word"));
        card.findViewById(R.id.btn_card_delete).performClick();
        confirmLatestDialog();
        // After deleting the only YUWEN favourite the page finishes, while the POETRY favourite
        // stays.
        assertFalse(FavoriteStore.isFavorite(context, "YUWEN", "山"));
        assertTrue(yuwen.isFinishing());
        List<FavoriteItem> left = FavoriteStore.getFavoritesByGroup(context, "POETRY");
        assertEquals(1, left.size());
    }
}
