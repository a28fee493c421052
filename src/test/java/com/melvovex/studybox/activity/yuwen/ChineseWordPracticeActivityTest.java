/*
 * Robolectric tests for the word practice hub: the daily word card with speech and dictionary
 * lookup, lesson flashcards rated by hand, the word quiz in its directions and training mode, and
 * the fill-the-blank sentence levels. Each flow ends a round, checks the result dialog and the
 * mistake list, then reopens the words through a mistake card or the mistake book and clears them.
 * The last tests cover a volume without word data and the bank cleaning done by
 * WordSentenceRepository.sanitize.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.activity.collection.BelviTorActivity;
import com.melvovex.studybox.repository.ChineseDictRepository;
import com.melvovex.studybox.repository.SpecialWordRepository;
import com.melvovex.studybox.repository.WordCollectRepository;
import com.melvovex.studybox.repository.WordSentenceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.study.MistakeStore;

/** 课本词语练习 (menu btn_words_practice): daily word, self-test cards, word quiz, fill the blank. */
@RunWith(RobolectricTestRunner.class)
public class ChineseWordPracticeActivityTest {

    /**
     * The four option ids of WordQuizActivity, in button order, passed to answer().
     */
    private static final int[] QUIZ = {R.id.btn_option_1, R.id.btn_option_2, R.id.btn_option_3, R.id.btn_option_4};

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static ChineseWordPracticeActivity hub() {
        return open(menu(0), R.id.btn_words_practice, ChineseWordPracticeActivity.class);
    }

    private static View card(WordFlashcardActivity a, int position) {
        // Jumps without animation; the pager's first child is its RecyclerView, which must be
        // measured and laid out at 1080×1800 before a view holder for the position exists.
        a.pager.setCurrentItem(position, false);
        RecyclerView rv = (RecyclerView) a.pager.getChildAt(0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Flips card {@code position} and rates it with {@code rateId}. */
    private static void rate(WordFlashcardActivity a, int position, int rateId) {
        View c = card(a, position);
        // The first click flips the card, then the rating button on the flipped card is pressed.
        c.performClick();
        c.findViewById(rateId).performClick();
        idle();
    }

    @Test
    public void dailyWordAndFlashcardRoundWithReview() throws Exception {
        // Chinese must be marked available and onInit fired with SUCCESS by hand before speak
        // reaches the shadow engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        ChineseWordPracticeActivity p = hub();
        SpecialWordRepository.Item daily = p.dailyItem;
        // The daily word is always two or three characters long.
        assertTrue(daily.word.length() >= 2 && daily.word.length() <= 3);
        assertEquals(daily.word, text(p, R.id.tv_daily_text));
        assertEquals(daily.desc, text(p, R.id.tv_daily_meaning));
        shadowOf(p.speechController.ttsPlayer.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        p.findViewById(R.id.btn_daily_speak).performClick();
        assertEquals(daily.word, shadowOf(p.speechController.ttsPlayer.tts).getLastSpokenText());
        p.findViewById(R.id.cv_daily_word).performClick();
        Intent toDict = next(p, ChineseDictActivity.class);
        assertEquals(daily.word, toDict.getStringExtra("extra_search_word"));
        // The dictionary opens on the word's entry; each word the card can show has one.
        ChineseDictRepository.initialized = false;
        ChineseDictRepository.database = null;
        ChineseDictActivity dict = start(toDict);
        for (int i = 0; i < 2; i++) {
            // Each pass waits up to 20 seconds for an empty task queued behind the executor's
            // work, then idles the main thread; two passes also cover work that the first pass's
            // callbacks queue.
            dict.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
            idle();
        }
        assertEquals(View.VISIBLE, dict.entryCard.getVisibility());
        assertEquals(daily.word, text(dict, R.id.tv_hz));
        for (SpecialWordRepository.Category c : SpecialWordRepository.loadCategories(ctx())) {
            for (SpecialWordRepository.Group g : c.groups) {
                for (SpecialWordRepository.Item w : g.items) {
                    if (w.word.length() <= 3) assertNotNull(w.word, ChineseDictRepository.queryWord(w.word));
                }
            }
        }

        WordFlashcardLessonActivity lessons = open(p, R.id.btn_word_flashcard, WordFlashcardLessonActivity.class);
        // Lessons in lesson order.
        assertEquals("第2课", ((TextView) tile(lessons, R.id.recycler_units, 1)
                .findViewById(R.id.tv_content)).getText().toString());
        // Lesson 1 is tagged with its 5 words.
        assertEquals("5 词", ((TextView) tile(lessons, R.id.recycler_units, 0)
                .findViewById(R.id.tv_unit_tag)).getText().toString());
        WordFlashcardActivity cards = openTile(lessons, R.id.recycler_units, 0, WordFlashcardActivity.class);
        assertEquals("一年级上册 · 第1课 · 5 词", text(cards, R.id.tv_flashcard_subtitle));

        card(cards, 4).findViewById(R.id.btn_lookup_dict).performClick();
        // Card 4 of lesson 1 is 我们, and its lookup opens the dictionary on that word.
        assertEquals("我们", next(cards, ChineseDictActivity.class).getStringExtra("extra_search_word"));
        card(cards, 4).findViewById(R.id.btn_favorite).performClick();
        assertTrue(WordCollectRepository.isCollected(ctx(), "我们"));
        // Rating an unflipped card only tells to flip it first.
        card(cards, 0).findViewById(R.id.btn_rate_known).performClick();
        assertEquals("请先点击卡片查看答案再点击哦", ShadowToast.getTextOfLatestToast());
        // Card 0 fuzzy, cards 1, 3 and 4 known, card 2 again: 3 known, 1 fuzzy, 1 again, as the
        // dialog reports.
        rate(cards, 0, R.id.btn_rate_fuzzy);
        rate(cards, 1, R.id.btn_rate_known);
        rate(cards, 2, R.id.btn_rate_again);
        for (int i = 3; i < 5; i++) rate(cards, i, R.id.btn_rate_known);

        Dialog d = result("第1课 · 刷完了");
        assertTrue(dialogText(d, R.id.tv_message).startsWith("本课 5 个词：记住 3 个，有点忘了 1 个，再看看 1 个。"));
        assertRound("词语自测卡", 1);
        // Only 大人 is recorded as a mistake.
        assertEquals("[大人]", MistakeStore.getDistinctItems(ctx(), "词语自测卡").toString());
        // 天空 is in the collection after the round, though only 我们 was favorited by hand.
        assertTrue(WordCollectRepository.isCollected(ctx(), "天空"));

        // The mistake book's card opens the cards on the lesson and word it came from.
        BelviTorActivity book = Robolectric.buildActivity(BelviTorActivity.class, new Intent(ctx(), BelviTorActivity.class)
                .putExtra("extra_subject", "YUWEN").putExtra("extra_module", "词语自测卡")).setup().get();
        tile(book, R.id.recycler_collection, 0).performClick();
        WordFlashcardActivity fromBook = start(next(book, WordFlashcardActivity.class));
        assertEquals("第1课", fromBook.lessonTitle);
        // The mistake book opens the pager at position 2, the card that was rated again.
        assertEquals(2, fromBook.pager.getCurrentItem());

        // The primary button offers the 2 cards not rated known; the dialog is still open after
        // the mistake book check.
        assertEquals("只看这 2 个", dialogText(d, R.id.btn_primary));
        d.findViewById(R.id.btn_primary).performClick();
        idle();
        assertEquals("一年级上册 · 第1课 · 复习 2 个", text(cards, R.id.tv_flashcard_subtitle));
        rate(cards, 1, R.id.btn_rate_known);
        // Rating the review's second card known empties the module's mistake list.
        assertTrue(MistakeStore.getMistakes(ctx(), "YUWEN", "词语自测卡").isEmpty());
    }

    @Test
    public void wordQuizLessonThenTrainingFromLessonPageAndMistakeBook() {
        WordQuizLessonActivity lessons = open(hub(), R.id.btn_word_quiz_word2pinyin, WordQuizLessonActivity.class);
        WordQuizActivity q = openTile(lessons, R.id.recycler_units, 0, WordQuizActivity.class);
        // Lesson 1 holds 5 questions.
        assertEquals(5, q.questionCount);
        assertEquals(q.currentEntry.word, text(q, R.id.tv_question_text));
        String missed = q.currentEntry.word;
        answer(q, QUIZ, false, t -> t.equals(q.currentEntry.pinyin));
        while (q.questionIndex < 5) answer(q, QUIZ, true, t -> t.equals(q.currentEntry.pinyin));
        Dialog d = result("第1课 · 完成");
        // One miss out of five questions shows a score of 40.
        assertTrue(dialogText(d, R.id.tv_message).startsWith("本次得分：40 分！"));
        assertRound("看词语选拼音", 1);
        assertEquals("[" + missed + "]", MistakeStore.getDistinctItems(ctx(), "看词语选拼音").toString());

        lessons.onResume();
        assertEquals("1", text(lessons, R.id.tv_mistake_count));
        WordQuizActivity training = open(lessons, R.id.card_mistake, WordQuizActivity.class);
        // The mistake card starts training mode on the missed word.
        assertTrue(training.trainingMode);
        assertEquals(missed, training.currentEntry.word);

        // The mistake book's module page starts the same training with the open words.
        Intent book = new Intent(ctx(), BelviTorActivity.class)
                .putExtra("extra_subject", "YUWEN").putExtra("extra_module", "看词语选拼音");
        BelviTorActivity module = Robolectric.buildActivity(BelviTorActivity.class, book).setup().get();
        module.startButton.performClick();
        WordQuizActivity t = start(next(module, WordQuizActivity.class));
        // Training is answered through correctAnswer, whatever the question's direction.
        answer(t, QUIZ, true, s -> s.equals(t.correctAnswer));
        result("特训完成");
        assertTrue(MistakeStore.getMistakes(ctx(), "YUWEN", "看词语选拼音").isEmpty());
    }

    @Test
    public void quizDirectionsPickTheirQuestionKindAndBookDialogSwitchesVolume() {
        WordQuizActivity byPinyin = openTile(open(hub(), R.id.btn_word_quiz_pinyin2word, WordQuizLessonActivity.class),
                R.id.recycler_units, 2, WordQuizActivity.class);
        assertEquals("看拼音选词语", text(byPinyin, R.id.tv_question_type));
        assertEquals(byPinyin.currentEntry.pinyin, text(byPinyin, R.id.tv_question_text));
        // In the pinyin-to-word direction the question shows the pinyin and the correct answer is
        // the word.
        assertEquals(byPinyin.currentEntry.word, byPinyin.correctAnswer);

        // Lesson 2 has pictures only from word_icons.json: 他们 and 耳朵.
        WordQuizActivity byEmoji = openTile(open(hub(), R.id.btn_word_quiz_icon2word, WordQuizLessonActivity.class),
                R.id.recycler_units, 1, WordQuizActivity.class);
        assertEquals(2, byEmoji.questionCount);
        assertTrue(Arrays.asList("👦", "👂").contains(text(byEmoji, R.id.tv_question_emoji)));
        // Emoji questions hide the text line and show only the picture.
        assertEquals(View.GONE, byEmoji.findViewById(R.id.tv_question_text).getVisibility());

        // Whole-book mode (no lesson extra) has the book button; a book without words ends the quiz.
        {
            // An intent without a lesson extra starts whole-book mode: the book button is shown
            // and a round holds 10 questions.
            WordQuizActivity book = Robolectric.buildActivity(WordQuizActivity.class,
                    new Intent(ctx(), WordQuizActivity.class)).setup().get();
            assertEquals("一年级上册 ▾", text(book, R.id.btn_switch_book));
            assertEquals(10, book.questionCount);
            book.findViewById(R.id.btn_switch_book).performClick();
            RecyclerView books = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_books);
            // The dialog's list is laid out 2400 tall so the view holder at position 3 exists.
            books.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            books.layout(0, 0, 1080, 2400);
            books.findViewHolderForAdapterPosition(3).itemView.performClick();
            // Book 3 is stored as picked, but it has too few words, so the quiz shows the toast
            // and finishes.
            assertEquals(3, book.bookIndex);
            assertEquals("本册词语太少，无法生成关卡", ShadowToast.getTextOfLatestToast());
            assertTrue(book.isFinishing());
        }
    }

    @Test
    public void wordSentenceLevelRecordsAndReviewsItsMistake() {
        WordSentenceGroupActivity groups = open(hub(), R.id.btn_word_sentence, WordSentenceGroupActivity.class);
        // 11 sentences of 一年级上册: levels of 10 and 1.
        assertEquals(2, ((RecyclerView) groups.findViewById(R.id.recycler_units)).getAdapter().getItemCount());
        WordSentenceQuizActivity q = openTile(groups, R.id.recycler_units, 0, WordSentenceQuizActivity.class);
        assertEquals(10, q.questions.size());
        // The shown sentence contains the text before the blank of the current item.
        assertTrue(text(q, R.id.tv_sentence).contains(q.currentItem.before()));
        String missed = q.currentItem.word;
        answer(q, OPTS, false, t -> t.equals(q.currentItem.word));
        while (q.questionIndex < 10) answer(q, OPTS, true, t -> t.equals(q.currentItem.word));
        Dialog d = result("练习完成");
        // Ten questions with one miss leaves 9 right.
        assertTrue(dialogText(d, R.id.tv_message).startsWith("本轮 10 题，答对 9 题。"));
        assertEquals("继续下一关", dialogText(d, R.id.btn_primary));
        d.findViewById(R.id.btn_primary).performClick();
        // 继续下一关 starts the next level, index 1 counted from 0.
        assertEquals(1, next(q, WordSentenceQuizActivity.class).getIntExtra("extra_level", 0));
        assertRound("选词填空", 1);
        assertEquals("[" + missed + "]", MistakeStore.getDistinctItems(ctx(), "选词填空").toString());

        groups.onResume();
        assertEquals("1", text(groups, R.id.tv_mistake_count));
        WordSentenceQuizActivity review = open(groups, R.id.card_mistake, WordSentenceQuizActivity.class);
        // The review starts on the word missed in the level.
        assertEquals(missed, review.currentItem.word);
        answer(review, OPTS, true, t -> t.equals(review.currentItem.word));
        assertTrue(MistakeStore.getMistakes(ctx(), "YUWEN", "选词填空").isEmpty());
    }

    @Test
    public void aVolumeWithoutWordFilesShowsItsPlaceholders() {
        ChineseWordPracticeActivity p = open(menu(4), R.id.btn_words_practice, ChineseWordPracticeActivity.class);
        WordFlashcardLessonActivity lessons = open(p, R.id.btn_word_flashcard, WordFlashcardLessonActivity.class);
        // The volume opened here has no word list, so a toast appears and no lessons are listed,
        // while the title still names the volume.
        assertEquals("本册还没有词语表数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) lessons.findViewById(R.id.recycler_units)).getAdapter().getItemCount());
        assertEquals("三年级上册", text(lessons, R.id.tv_section_title));
        WordSentenceGroupActivity sentences = open(p, R.id.btn_word_sentence, WordSentenceGroupActivity.class);
        assertEquals(0, ((RecyclerView) sentences.findViewById(R.id.recycler_units)).getAdapter().getItemCount());
        // A level past the bank's end has nothing to ask.
        WordSentenceQuizActivity none = start(new Intent(ctx(), WordSentenceQuizActivity.class)
                .putExtra("extra_grade", "一年级上册").putExtra("extra_level", 2));
        assertEquals("这里还没有可练习的句子哦", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    /**
     * Builds a bank entry with only the word, sentence and hint set; grade is left unset for
     * sanitize to fill.
     */
    private static WordSentenceRepository.Item item(String word, String sentence, String hint) {
        WordSentenceRepository.Item i = new WordSentenceRepository.Item();
        i.word = word;
        i.sentence = sentence;
        i.hint = hint;
        return i;
    }

    @Test
    public void fillTheBlankBankDropsLeakedRepeatedAndBlanklessItems() {
        // Five cases: a hint containing the answer, a repeated word, a sentence without a ____
        // blank, a sentence containing its own word, and an empty hint.
        List<WordSentenceRepository.Item> kept = WordSentenceRepository.sanitize(Arrays.asList(
                item("花朵", "红红的____开了。", "花朵很美"),
                item("花朵", "又一朵____。", null),
                item("小草", "小草绿了。", null),
                item("小鸟", "____里的小鸟叫。", null),
                item("白云", "天上飘着____。", "")));
        // Only the first 花朵 and 白云 survive; the repeated 花朵, blankless 小草 and leaked 小鸟 are
        // dropped.
        assertEquals(2, kept.size());
        // A hint that gives away the word is cleared while the item itself stays.
        assertNull(kept.get(0).hint);
        // An item without a grade gets 其他.
        assertEquals("其他", kept.get(0).grade);
        // before and after split the sentence at the ____ blank.
        assertEquals("红红的", kept.get(0).before());
        assertEquals("开了。", kept.get(0).after());
        // Level indexes count from 0, so index 1 is labelled 第 2 关.
        assertEquals("第 2 关", WordSentenceRepository.formatLevelLabel(1));
    }
}
