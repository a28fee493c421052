/*
 * Drives the custom dictation input screen. Text is typed and parsed into words, some carrying a
 * pinyin note in full-width brackets, and then either the dictation game or the word reader is
 * started. The YuwenFlow helpers follow each started intent to the next screen, answer pinyin
 * options, and read the result dialogs and round records. The tests also check what the screens
 * save: the last input, user pinyin notes and the mistake book. Mode 0 asks for the pinyin and
 * then handwriting judged by the player; mode 1 asks for the pinyin only.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import app.quiz2.UserPinyinStore;
import app.study.MistakeStore;
import app.util.PinyinTextParser;

/** 自定义听写 (menu btn_custom_dictation / btn_dictation_reader): parse, game modes 0 and 1, review, reader. */
@RunWith(RobolectricTestRunner.class)
public class CustomDictationInputActivityTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the input screen from the menu button, types the text and taps parse, returning the
     * screen with its parse results in place.
     */
    private static CustomDictationInputActivity parsed(int menuButton, String input) {
        CustomDictationInputActivity in = open(menu(0), menuButton, CustomDictationInputActivity.class);
        ((EditText) in.findViewById(R.id.et_input)).setText(input);
        in.findViewById(R.id.btn_parse).performClick();
        return in;
    }

    private static boolean isPinyin(CustomDictationGameActivity g, String t) {
        // Used only while the current word has a pinyin note; for a word without one,
        // currentPinyin is null.
        return t.equals(g.currentPinyin.trim());
    }

    /** One stroke on the first writing cell. */
    private static void write(CustomDictationGameActivity g) {
        View cell = g.writeViews.get(0);
        // One down-move-up gesture from (10,10) to (40,40) over 20 ms, after which submit accepts
        // the cell as written.
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 40, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 40, 0));
    }

    @Test
    public void parseThenDictationModeZeroWithMistakeReview() {
        CustomDictationInputActivity in = open(menu(0), R.id.btn_custom_dictation, CustomDictationInputActivity.class);
        in.findViewById(R.id.btn_parse).performClick();
        assertEquals("请先粘贴或输入内容哦~", ShadowToast.getTextOfLatestToast());
        in.findViewById(R.id.btn_help).performClick();
        assertEquals("file:///android_asset/html/custom_dictation_help.html",
                next(in, WebViewActivity.class).getStringExtra("url"));

        in = parsed(R.id.btn_custom_dictation, "天空（tiān kōng） 你好");
        assertEquals("共识别 2 个词（📌1 个带注音）", ShadowToast.getTextOfLatestToast());
        assertEquals("开始听写 (2 个词)", text(in, R.id.btn_start));
        in.findViewById(R.id.btn_start).performClick();
        Intent started = next(in, CustomDictationGameActivity.class);
        // The pinyins extra holds one entry per word, with null where the word had no note.
        assertEquals(Arrays.asList("tiān kōng", null), started.getStringArrayListExtra("pinyins"));
        assertEquals("天空（tiān kōng） 你好",
                ctx().getSharedPreferences("custom_dictation", 0).getString("last_input", ""));

        CustomDictationGameActivity g = start(started);
        assertEquals("第 1 / 2 词", text(g, R.id.tv_progress));
        // A wrong pinyin goes to the mistake book; the right one opens the writing cells.
        answer(g, OPTS, false, t -> isPinyin(g, t));
        assertEquals("[天空]", MistakeStore.getDistinctItems(ctx(), "自定义听写").toString());
        answer(g, OPTS, true, t -> isPinyin(g, t));
        assertEquals(View.VISIBLE, g.findViewById(R.id.layout_write).getVisibility());
        // Submit with no strokes is refused with a toast.
        g.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先写字哦~", ShadowToast.getTextOfLatestToast());
        write(g);
        g.findViewById(R.id.btn_submit).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.layout_judge_actions).getVisibility());
        g.findViewById(R.id.btn_judge_correct).performClick();
        idle();

        // 你好 has no note: its pinyin comes from the characters.
        assertEquals("你好", g.currentWord);
        assertNull(g.currentPinyin);
        answer(g, OPTS, true, t -> t.equals("nǐ hǎo"));
        write(g);
        g.findViewById(R.id.btn_submit).performClick();
        // The player judges this word wrong. The result dialog then reports one word in the
        // mistake book and offers 复习错词.
        g.findViewById(R.id.btn_judge_wrong).performClick();
        idle();
        Dialog d = result("听写完成");
        assertEquals("全部完成！获得 4 颗星星\n错词本里有 1 个词，记得复习哦~", dialogText(d, R.id.tv_message));
        assertEquals("复习错词", dialogText(d, R.id.btn_primary));
        assertRound("自定义听写", 1);

        // Calling onResume by hand makes the input screen reload the mistake count.
        in.onResume();
        assertEquals("1", text(in, R.id.tv_mistake_count));
        CustomDictationGameActivity review = open(in, R.id.card_mistake, CustomDictationGameActivity.class);
        // The mistake card opens the game in review mode on 天空. A right answer removes 天空 from the
        // mistake store.
        assertTrue(review.mistakeMode);
        assertEquals("天空", review.currentWord);
        answer(review, OPTS, true, t -> isPinyin(review, t));
        assertTrue(MistakeStore.getMistakes(ctx(), "YUWEN", "自定义听写").isEmpty());
    }

    @Test
    public void listenModeOnePicksPinyinOnly() {
        CustomDictationInputActivity in = parsed(R.id.btn_custom_dictation, "大地（dà dì）");
        // The pinyin-only chip switches the start label and sends listenMode 1. Its result dialog
        // offers only 返回, with no tertiary button.
        in.findViewById(R.id.chip_pinyin_only).performClick();
        assertEquals("开始听音 (1 个词)", text(in, R.id.btn_start));
        in.findViewById(R.id.btn_start).performClick();
        CustomDictationGameActivity g = start(next(in, CustomDictationGameActivity.class));
        assertEquals(1, g.listenMode);
        answer(g, OPTS, true, t -> isPinyin(g, t));
        Dialog d = result("听写完成");
        assertEquals("返回", dialogText(d, R.id.btn_primary));
        assertEquals(View.GONE, d.findViewById(R.id.btn_tertiary).getVisibility());
    }

    @Test
    public void notesParseIntoWordsAndUnusableWordsAreSkipped() {
        ArrayList<PinyinTextParser.PinyinItem> items = new ArrayList<>();
        // Splitting on Chinese punctuation and spaces drops "abc" and "123", leaving 山水 and 月亮; 月亮
        // has no pinyin.
        PinyinTextParser.parseItems("山水，abc；  月亮、 123", items);
        assertEquals(2, items.size());
        assertEquals("月亮", items.get(1).text);
        assertNull(items.get(1).pinyin);

        // Single characters with notes in a row join into one word; over four characters is skipped.
        CustomDictationInputActivity in = parsed(R.id.btn_custom_dictation, "长（zhǎng）大（dà） 一二三四五 水果");
        assertEquals(Arrays.asList("长大", "水果"), in.selectedChars);
        assertEquals(Arrays.asList("zhǎng dà", null), in.extraList);
        assertEquals("「一二三四五」超出 1~4 字范围，已跳过\n", text(in, R.id.tv_warning));
        assertEquals("zhǎng dà", UserPinyinStore.loadUserPinyin(ctx()).get("长大"));
        // Clearing empties the parsed words, so start is refused with a toast and the screen stays
        // open.
        in.findViewById(R.id.btn_clear_input).performClick();
        assertTrue(in.selectedChars.isEmpty());
        in.findViewById(R.id.btn_start).performClick();
        assertEquals("请先点击「🔍 解析词组」再开始", ShadowToast.getTextOfLatestToast());
        assertFalse(in.isFinishing());
    }

    @Test
    public void readerReadsEachWordThreeTimesInTheRing() throws InterruptedException {
        // Makes the Chinese locale available, so the reader's TextToSpeech accepts it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        CustomDictationInputActivity in = parsed(R.id.btn_dictation_reader, "山水 月亮");
        assertEquals("开始报词 (2 个词)", text(in, R.id.btn_start));
        in.findViewById(R.id.btn_start).performClick();
        DictationReaderActivity r = start(next(in, DictationReaderActivity.class));
        TextToSpeech tts = r.speechHelper.tts;
        // onInit is fired by hand; Robolectric does not call it on its own.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("第 1 / 2 词", text(r, R.id.tv_progress));
        // The remote voice never answers here: its worker reports the end and the system voice takes over.
        for (int i = 0; i < 400 && !r.onlineFallback; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("在线语音不可用，已切换系统语音", ShadowToast.getTextOfLatestToast());
        assertEquals("山水", shadowOf(tts).getLastSpokenText());
        r.findViewById(R.id.btn_peek).performClick();
        assertEquals("山水  shān shuǐ", text(r, R.id.tv_word_peek));

        // 125 s of looper time covers the three readings of 山水 and the move to the second word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertEquals(3, Collections.frequency(shadowOf(tts).getSpokenTextList(), "山水"));
        assertEquals("第 2 / 2 词", text(r, R.id.tv_progress));
        // Next on the last word ends the session with the 报词完成 dialog and records one round.
        r.findViewById(R.id.btn_next).performClick();
        Dialog d = result("报词完成");
        assertEquals("共报读 2 个词", dialogText(d, R.id.tv_message));
        assertRound("报词朗读", 1);
    }

    @Test
    public void shufflingAfterTheThirdReadingReadsTheWordAtThatPlaceAgain() {
        CustomDictationInputActivity in = parsed(R.id.btn_dictation_reader, "山水 月亮");
        in.findViewById(R.id.btn_start).performClick();
        DictationReaderActivity r = start(next(in, DictationReaderActivity.class));
        // After 95 s all three readings of the first word are done, and the screen waits for its
        // timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));   // read at 0, 45 and 90 s
        assertEquals("本词已读完，等计时结束", text(r, R.id.tv_speak_status));
        // Shuffling at that point restarts the reading count for whatever word now sits at that
        // place.
        r.findViewById(R.id.btn_shuffle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, r.readCount);                       // its first reading, with two to come
    }
}
