package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.collection.BelviTorActivity;
import com.melvovex.studybox.repository.SpecialWordRepository;
import com.melvovex.studybox.repository.WordCollectRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import app.study.MistakeStore;

/** Job 1: 课本词语练习 (menu btn_words_practice): daily word, self-test cards, word quiz, fill the blank. */
@RunWith(RobolectricTestRunner.class)
public class ChineseWordPracticeActivityTest {

    private static final int[] QUIZ = {R.id.btn_option_1, R.id.btn_option_2, R.id.btn_option_3, R.id.btn_option_4};

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static ChineseWordPracticeActivity hub() {
        return open(menu(0), R.id.btn_words_practice, ChineseWordPracticeActivity.class);
    }

    private static View card(WordFlashcardActivity a, int position) {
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
        c.performClick();
        c.findViewById(rateId).performClick();
        idle();
    }

    @Test
    public void dailyWordAndFlashcardRoundWithReview() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        ChineseWordPracticeActivity p = hub();
        SpecialWordRepository.Item daily = p.dailyItem;
        assertTrue(daily.word.length() >= 2 && daily.word.length() <= 3);
        assertEquals(daily.word, text(p, R.id.tv_daily_text));
        assertEquals(daily.desc, text(p, R.id.tv_daily_meaning));
        shadowOf(p.practiceSession.ttsPlayer.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        p.findViewById(R.id.btn_daily_speak).performClick();
        assertEquals(daily.word, shadowOf(p.practiceSession.ttsPlayer.tts).getLastSpokenText());

        WordFlashcardLessonActivity lessons = open(p, R.id.btn_word_flashcard, WordFlashcardLessonActivity.class);
        // Lessons in lesson order, whatever the file order.
        assertEquals("第2课", ((android.widget.TextView) tile(lessons, R.id.recycler_units, 1)
                .findViewById(R.id.tv_content)).getText().toString());
        assertEquals("5 词", ((android.widget.TextView) tile(lessons, R.id.recycler_units, 0)
                .findViewById(R.id.tv_unit_tag)).getText().toString());
        WordFlashcardActivity cards = openTile(lessons, R.id.recycler_units, 0, WordFlashcardActivity.class);
        assertEquals("一年级上册 · 第1课 · 5 词", text(cards, R.id.tv_flashcard_subtitle));

        // Rating an unflipped card only tells to flip it first.
        card(cards, 0).findViewById(R.id.btn_rate_known).performClick();
        assertEquals("请先点击卡片查看答案再点击哦", ShadowToast.getTextOfLatestToast());
        rate(cards, 0, R.id.btn_rate_again);
        rate(cards, 1, R.id.btn_rate_fuzzy);
        for (int i = 2; i < 5; i++) rate(cards, i, R.id.btn_rate_known);

        Dialog d = result("第1课 · 刷完了");
        assertTrue(dialogText(d, R.id.tv_message).startsWith("本课 5 个词：记住 3 个，有点忘了 1 个，再看看 1 个。"));
        assertRound("词语自测卡", 1);
        assertEquals("[天空]", MistakeStore.getDistinctItems(ctx(), "词语自测卡").toString());
        assertTrue(WordCollectRepository.isCollected(ctx(), "大地"));

        // The mistake book's card opens the cards on the lesson and word it came from.
        BelviTorActivity book = Robolectric.buildActivity(BelviTorActivity.class, new Intent(ctx(), BelviTorActivity.class)
                .putExtra("extra_subject", "YUWEN").putExtra("extra_module", "词语自测卡")).setup().get();
        tile(book, R.id.recycler_collection, 0).performClick();
        WordFlashcardActivity fromBook = start(next(book, WordFlashcardActivity.class));
        assertEquals("第1课", fromBook.lessonTitle);
        assertEquals(0, fromBook.pager.getCurrentItem());

        assertEquals("只看这 2 个", dialogText(d, R.id.btn_primary));
        d.findViewById(R.id.btn_primary).performClick();
        idle();
        assertEquals("一年级上册 · 第1课 · 复习 2 个", text(cards, R.id.tv_flashcard_subtitle));
        rate(cards, 0, R.id.btn_rate_known);
        assertTrue(MistakeStore.getMistakes(ctx(), "YUWEN", "词语自测卡").isEmpty());
    }

    @Test
    public void wordQuizLessonThenTrainingFromLessonPageAndMistakeBook() {
        WordQuizLessonActivity lessons = open(hub(), R.id.btn_word_quiz_word2pinyin, WordQuizLessonActivity.class);
        WordQuizActivity q = openTile(lessons, R.id.recycler_units, 0, WordQuizActivity.class);
        assertEquals(5, q.questionCount);
        assertEquals(q.currentEntry.word, text(q, R.id.tv_question_text));
        String missed = q.currentEntry.word;
        answer(q, QUIZ, false, t -> t.equals(q.currentEntry.pinyin));
        while (q.questionIndex < 5) answer(q, QUIZ, true, t -> t.equals(q.currentEntry.pinyin));
        Dialog d = result("第1课 · 完成");
        assertTrue(dialogText(d, R.id.tv_message).startsWith("本次得分：40 分！"));
        assertRound("看词语选拼音", 1);
        assertEquals("[" + missed + "]", MistakeStore.getDistinctItems(ctx(), "看词语选拼音").toString());

        lessons.onResume();
        assertEquals("1", text(lessons, R.id.tv_mistake_count));
        WordQuizActivity training = open(lessons, R.id.card_mistake, WordQuizActivity.class);
        assertTrue(training.trainingMode);
        assertEquals(missed, training.currentEntry.word);

        // The mistake book's module page starts the same training with the open words.
        Intent book = new Intent(ctx(), BelviTorActivity.class)
                .putExtra("extra_subject", "YUWEN").putExtra("extra_module", "看词语选拼音");
        BelviTorActivity module = Robolectric.buildActivity(BelviTorActivity.class, book).setup().get();
        module.startButton.performClick();
        WordQuizActivity t = start(next(module, WordQuizActivity.class));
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
        assertEquals(byPinyin.currentEntry.word, byPinyin.correctAnswer);

        // Lesson 2 has pictures only from word_icons.json: 他们 and 耳朵.
        WordQuizActivity byEmoji = openTile(open(hub(), R.id.btn_word_quiz_icon2word, WordQuizLessonActivity.class),
                R.id.recycler_units, 1, WordQuizActivity.class);
        assertEquals(2, byEmoji.questionCount);
        assertTrue(Arrays.asList("👦", "👂").contains(text(byEmoji, R.id.tv_question_emoji)));
        assertEquals(View.GONE, byEmoji.findViewById(R.id.tv_question_text).getVisibility());

        // Whole-book mode (no lesson extra) has the book button; a book without words ends the quiz.
        {
            WordQuizActivity book = Robolectric.buildActivity(WordQuizActivity.class,
                    new Intent(ctx(), WordQuizActivity.class)).setup().get();
            assertEquals("一年级上册 ▾", text(book, R.id.btn_switch_book));
            assertEquals(10, book.questionCount);
            book.findViewById(R.id.btn_switch_book).performClick();
            RecyclerView books = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_books);
            books.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            books.layout(0, 0, 1080, 2400);
            books.findViewHolderForAdapterPosition(3).itemView.performClick();
            assertEquals(3, book.bookIndex);
            assertEquals("本册词语太少，无法生成关卡", ShadowToast.getTextOfLatestToast());
            assertTrue(book.isFinishing());
        }
    }

    @Test
    public void wordSentenceLevelRecordsAndReviewsItsMistake() {
        WordSentenceGroupActivity groups = open(hub(), R.id.btn_word_sentence, WordSentenceGroupActivity.class);
        assertEquals(1, ((RecyclerView) groups.findViewById(R.id.recycler_units)).getAdapter().getItemCount());
        WordSentenceQuizActivity q = openTile(groups, R.id.recycler_units, 0, WordSentenceQuizActivity.class);
        assertEquals(5, q.questions.size());
        assertTrue(text(q, R.id.tv_sentence).contains(q.currentItem.before()));
        String missed = q.currentItem.word;
        answer(q, OPTS, false, t -> t.equals(q.currentItem.word));
        while (q.questionIndex < 5) answer(q, OPTS, true, t -> t.equals(q.currentItem.word));
        assertRound("选词填空", 1);
        assertEquals("[" + missed + "]", MistakeStore.getDistinctItems(ctx(), "选词填空").toString());

        groups.onResume();
        assertEquals("1", text(groups, R.id.tv_mistake_count));
        WordSentenceQuizActivity review = open(groups, R.id.card_mistake, WordSentenceQuizActivity.class);
        assertEquals(missed, review.currentItem.word);
        answer(review, OPTS, true, t -> t.equals(review.currentItem.word));
        assertTrue(MistakeStore.getMistakes(ctx(), "YUWEN", "选词填空").isEmpty());
    }
}
